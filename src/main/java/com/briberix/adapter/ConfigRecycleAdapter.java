/*
 * Shows a list of camera setting values in a RecyclerView with one highlighted entry. The style
 * chosen at construction decides how each raw value is turned into display text. Shutter values
 * are localized by the camera on Fuji and otherwise formatted from a Sony shutter string. ISO
 * values are always localized by the camera, and the default style shows the value as it is. A
 * click moves the highlight, rebinds all rows and forwards the position to an
 * AdapterView.OnItemClickListener.
 */
package com.briberix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.manager.CameraManager;
import com.briberix.util.BaseUtils;

import java.util.List;

public class ConfigRecycleAdapter
    extends RecyclerView.Adapter<ConfigRecycleAdapter.ViewHolder> {

  /**
   * Values for the style argument, read in onBindViewHolder to choose the text conversion.
   */
  public static final int HORIZONTAL_STYLE_DEFAULT = 0;
  public static final int HORIZONTAL_STYLE_SHUTTER = 1;
  public static final int HORIZONTAL_STYLE_ISO = 2;

  private List<String> mDataSet;
  private int mStyle;
  private LayoutInflater inflater;
  private Context context;
  /**
   * Index of the highlighted row. It stays 0 when no default id is given, and it is -1 when the id
   * is not in the list, so then no row is highlighted.
   */
  private int defaultSelectedPosition = 0;
  private AdapterView.OnItemClickListener itemClickListener;

  /**
   * The text field is set in onCreateViewHolder, not in the constructor.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public TextView text;

    public ViewHolder(View v) {
      super(v);
    }
  }

  public ConfigRecycleAdapter(List<String> values, String deafultId, int style,
      Context context
  ) {
    mDataSet = values;
    mStyle = style;
    if (deafultId != null){
      defaultSelectedPosition = values.indexOf(deafultId);
    }
    this.context = context;
    inflater = LayoutInflater.from(context);
  }


  /**
   * Applies the highlight colors directly, so the clicked row changes right away before the rebind
   * runs.
   */
  public void selectedExpTextView(ViewHolder viewHolder) {
    viewHolder.text.setTextColor(Color.BLACK);
    viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.clicked_color));
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
    this.itemClickListener = onItemClickListener;
  }

  @Override
  public ConfigRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = inflater.inflate(R.layout.config_one_text, parent, false);
    ViewHolder vh = new ViewHolder(v);
    vh.text = (TextView) v.findViewById(R.id.config_one_text);
    return vh;
  }

  @Override
  public void onBindViewHolder(final ConfigRecycleAdapter.ViewHolder viewHolder, final int position) {
    // Rows with a null list, an index out of range or a null value keep their old text and only
    // log an error.
    if (mDataSet != null
        && position < mDataSet.size()
        && mDataSet.get(position) != null) {
      String text;
      if (mStyle == HORIZONTAL_STYLE_SHUTTER) {
        if (CameraManager.getInstance().isFujiCamera()){
          text = CameraManager.getInstance().getCamera().localizedCameraOption(mDataSet.get(position), "shutterSpeed");
        }
        else {
          text = BaseUtils.subZeroAndDot(
              BaseUtils.SonyGetShutterSpeed(mDataSet.get(position)));
        }
      } else if (mStyle == HORIZONTAL_STYLE_ISO) {
        text = CameraManager.getInstance().getCamera().localizedCameraOption(mDataSet.get(position), "iso");
      } else {
        text = mDataSet.get(position);
      }
      viewHolder.text.setText(text);
      // Every row first gets the normal colors, because recycled views may still carry the
      // highlight.
      viewHolder.text.setTextColor(context.getResources().getColor(R.color.white_gray));
      viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.hyaline));
      if (position == defaultSelectedPosition){
        viewHolder.text.setTextColor(Color.BLACK);
        viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.clicked_color));
      }

      if (itemClickListener != null) {
        // Clicks are only wired when a listener is already set. Rows bound before
        // setOnItemClickListener stay unclickable until they are bound again.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The position is captured at bind time. Storing it and then calling
            // notifyDataSetChanged rebinds every row, which clears the old highlight.
            defaultSelectedPosition = position;
            notifyDataSetChanged();

            selectedExpTextView(viewHolder);
            // The parent argument is null. getItemId is not overridden, so it returns
            // RecyclerView.NO_ID.
            itemClickListener.onItemClick(null, viewHolder.itemView, position, getItemId(position));
          }
        });
      }
    } else {
      Log.e("Briberix", "at PhotoReceiveAdapter data is null ");
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the RecyclerView asks for no rows.
    if (mDataSet == null) {
      return 0;
    }
    return mDataSet.size();
  }
}
