/*
 * Shows each HostWiFiInfo in a ListView row with its SSID, a check mark when it is associated, a
 * lock when it has an authentication value, and a three-step signal icon. getView inflates a row
 * or reuses a recycled one, keeps its view lookups in a ViewHolder stored as the row tag, and then
 * setData fills the row from the entry at that position. Tapping a row's info icon opens
 * SettingWifiInfoActivity for a result with the entry attached, so the context passed in must be
 * an Activity.
 */
package com.briberix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.SettingWifiInfoActivity;
import com.briberix.bean.HostWiFiInfo;

import java.util.List;

public class HostWiFiListAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up only after
     * notifyDataSetChanged.
     */
    private List<HostWiFiInfo> mDataSet = null;
    private Context mContext = null;

    public HostWiFiListAdapter(List<HostWiFiInfo> data, Context context) {
        this.mDataSet = data;
        this.mContext = context;
    }


    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataSet.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the entry's hashCode, so it depends on how HostWiFiInfo defines hashCode.
        return mDataSet.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final HostWiFiInfo wiFiInfo = mDataSet.get(position);
        ViewHolder holder;

        // A null convertView means there is no recycled row. The row is inflated with the parent
        // for layout params but not attached, because the ListView attaches it itself.
        if(convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.host_wifi_item, parent, false);
            holder = new ViewHolder();
            holder.checkMark = (ImageView)convertView.findViewById(R.id.check_mark);
            holder.ssidView = (TextView)convertView.findViewById(R.id.wifi_ssid);
            holder.lockMark = (ImageView)convertView.findViewById(R.id.lock_mark);
            holder.signal = (ImageView)convertView.findViewById(R.id.signal);
            holder.wifiInfo = (ImageView)convertView.findViewById(R.id.wifiInfo);
            setData(holder, wiFiInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // A recycled row still shows the entry it last displayed, so it must be filled again
            // for this position.
            setData(holder, wiFiInfo);
        }

        return convertView;
    }

    private void setData(ViewHolder holder, final HostWiFiInfo wiFiInfo) {

        // The string comparison ignores case, so "TRUE" also counts as associated. INVISIBLE
        // rather than GONE keeps the mark's space, so SSIDs stay aligned.
        holder.checkMark.setVisibility(wiFiInfo.getAssociated().equalsIgnoreCase("true") ? View.VISIBLE : View.INVISIBLE);
        holder.ssidView.setText(wiFiInfo.getSsid());
        holder.lockMark.setVisibility(TextUtils.isEmpty(wiFiInfo.getAuthentication()) ? View.INVISIBLE : View.VISIBLE);

        // Each bind sets a new listener that replaces the old one, so a recycled row opens the
        // entry it is showing now.
        holder.wifiInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SettingWifiInfoActivity.class);
                intent.putExtra("wifiInfo", wiFiInfo);
                ((Activity)mContext).startActivityForResult(intent, 0);

            }
        });

        // Float.valueOf throws NumberFormatException if the signal text is not numeric. For
        // example, -80 is not above -75 but is above -95, so it shows wifi_signal2. Exactly -75
        // also falls to wifi_signal2.
        float signalStrength = Float.valueOf(wiFiInfo.getSignal());

        if(signalStrength > -75){
            holder.signal.setImageResource(R.drawable.wifi_signal3);
        }else if(signalStrength > -95){
            holder.signal.setImageResource(R.drawable.wifi_signal2);
        }else{
            holder.signal.setImageResource(R.drawable.wifi_signal1);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView checkMark;
        public TextView ssidView;
        public ImageView lockMark;
        public ImageView signal;
        public ImageView wifiInfo;
    }
}
