/*
 * Binds a list of camera option values to single-text rows and shows each value's localized label
 * with one row highlighted. The highlight starts at the index of the given value and moves on
 * click. The click handler stores the new position, rebinds every row with notifyDataSetChanged,
 * restyles the clicked holder at once and then notifies the registered listener. The style passed
 * to the constructor picks both the option group the labels are localized from and the way the
 * selected row is highlighted.
 */
package com.briberix.views;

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

import java.util.List;

public class HorizontalRecycleAdapter extends RecyclerView.Adapter<HorizontalRecycleAdapter.ViewHolder> {

    private List<String> mDataSet;
    private LayoutInflater inflater;
    /**
     * Exposure-program rows highlight with black text on the accent background; scene rows
     * highlight with accent text on the R.color.hyaline background.
     */
    public static final int HORIZONTAL_STYLE_EXPPROGRAM = 0;
    public static final int HORIZONTAL_STYLE_SCENE = 1;
    private int mStyle;
    private int defaultSelectedPosition;
    private Context context;

    /**
     * Components of the accent colour (255, 202, 114) used for the highlighted row.
     */
    private static final int red = 255;
    private static final int green = 202;
    private static final int blue = 114;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public HorizontalRecycleAdapter(List<String> mDataSet, String value, int style, Context context) {
        this.mDataSet = mDataSet;
        this.mStyle = style;
        // indexOf returns -1 when value is not in the list, and then no row starts highlighted.
        this.defaultSelectedPosition = mDataSet.indexOf(value);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Must be set before rows are bound, because onBindViewHolder attaches click handlers only
     * while a listener is present.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.one_text, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.text = (TextView) view.findViewById(R.id.one_text);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    /**
     * Highlights the item in the exposure program style.
     * @param holder ViewHolder
     */
    public void selectedExpTextView(ViewHolder holder){
        holder.text.setTextColor(Color.BLACK);
        holder.text.setBackgroundColor(Color.rgb(red, green, blue));
    }

    /**
     * Highlights the item in the scene style.
     */
    public void selectedSceneTextView(ViewHolder holder){
        holder.text.setTextColor(Color.rgb(red, green, blue));
        holder.text.setBackgroundColor(context.getResources().getColor(R.color.hyaline));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Rows without data return early and keep whatever the recycled view last showed.
        if(mDataSet ==null || position >=mDataSet.size() || mDataSet.get(position) ==null){
            Log.e("Briberix", "at PhotoReceiveAdapter data is null ");
            return;
        }

        String text;
        if (mStyle == HORIZONTAL_STYLE_EXPPROGRAM) {
            text = CameraManager.getInstance().getCamera()
                    .localizedCameraOption(mDataSet.get(position), "exppMode");
        } else {
            text = CameraManager.getInstance().getCamera()
                    .localizedCameraOption(mDataSet.get(position), "scene");
        }
        viewHolder.text.setText(text);

        // Each row is first reset to the unselected look, because holders are recycled and may
        // still carry an earlier highlight.
        viewHolder.text.setTextColor(Color.WHITE);
        viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.hyaline));

        if (position == defaultSelectedPosition) {
            if (mStyle == HORIZONTAL_STYLE_EXPPROGRAM) {
                viewHolder.text.setTextColor(Color.BLACK);
                viewHolder.text.setBackgroundColor(Color.rgb(red, green, blue));
            } else {
                viewHolder.text.setTextColor(Color.rgb(red, green, blue));
                viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.hyaline));
            }
        }

        if (itemClickListener != null) {
            // The position is captured at bind time; notifyDataSetChanged below rebinds every row,
            // so later clicks capture fresh positions.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    defaultSelectedPosition = position;
                    notifyDataSetChanged();

                    if (mStyle == HORIZONTAL_STYLE_EXPPROGRAM) {
                        selectedExpTextView(viewHolder);
                    } else {
                        selectedSceneTextView(viewHolder);
                    }

                    // The listener receives no parent view, and the id is RecyclerView.NO_ID
                    // because this adapter does not override getItemId.
                    itemClickListener.onItemClick(null, viewHolder.itemView, position, HorizontalRecycleAdapter.this.getItemId(position));
                }
            });
        }

    }
}
