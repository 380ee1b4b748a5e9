/*
 * Lists saved clients by SSID in a ListView. Each row has an info button that opens
 * ForgetBriberixClientActivity with the client passed as an extra. Rows are recycled through a
 * ViewHolder kept in the view's tag. Status, progress and check-mark views are always hidden here,
 * so each row shows only the title and the info button.
 */
package com.briberix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.ForgetBriberixClientActivity;
import com.briberix.bean.ClientInfo;

import java.util.List;

/**
 * List adapter for ClientInfo entries. Each row shows the SSID and an info button that opens
 * ForgetBriberixClientActivity for that client.
 */
public class CamFISSDPAdapter extends BaseAdapter {

  private List<ClientInfo> mDataSet;

  private Context mContext;



  /**
   * The context must be an Activity, because getView starts activities from it without a new-task
   * flag.
   */
  public CamFISSDPAdapter( Activity context,  List<ClientInfo> dataSet) {
    mContext = context;
    this.mDataSet = dataSet;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public int getCount() {
    return mDataSet.size();
  }

  @Override
  public Object getItem(int position) {
    return mDataSet.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Item ids come from ClientInfo.hashCode, so equal clients report equal ids.
    return mDataSet.get(position).hashCode();
  }

  @Override
  public View getView(final int position, View v, ViewGroup p) {
    View view;
    final ClientInfo receiveInfo = mDataSet.get(position);
    ViewHolder holder;
    // A new row is inflated only when the ListView offers no recycled view. Otherwise the holder
    // stored in the tag is reused.
    if (v == null) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_briberix_ssdp, p, false);
      holder = new ViewHolder();
      holder.titleView = (TextView) view.findViewById(R.id.tv_title);
      holder.detailView = (TextView) view.findViewById(R.id.connect_state);
      holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
      holder.checkMarkView = (ImageView) view.findViewById(R.id.check_mark);
      holder.rightInfoView = (ImageView) view.findViewById(R.id.connect_info);
      view.setTag(holder);
    } else {
      view  = v;
      holder = (ViewHolder) view.getTag();
    }
    holder.titleView.setText(receiveInfo.getSsid());
    // These views are hidden again on every bind, because a recycled row may have had them shown.
    holder.detailView.setVisibility(View.GONE);
    holder.progressBar.setVisibility(View.INVISIBLE);
    holder.checkMarkView.setVisibility(View.GONE);
    // A new listener is set on each bind, so the button always opens the client of the row's
    // current position, not of a row this view showed before.
    holder.rightInfoView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(mContext, ForgetBriberixClientActivity.class);
        // The receiving activity reads the client under the key client_info_key, so ClientInfo
        // must be storable as an Intent extra.
        intent.putExtra("client_info_key", receiveInfo);
        mContext.startActivity(intent);
      }
    });

    return view;
  }

  static class ViewHolder {
    public TextView titleView;
    public TextView detailView;
    public ProgressBar progressBar;
    public ImageView checkMarkView;
    public ImageView rightInfoView;
  }
}
