/*
 * Shows a list of Wi-Fi channels, ticks the one the device currently uses, and sends the tapped
 * channel back to the device. onCreate shows a wait dialog and loads the wireless configuration
 * into wLanConfiguration. For the "pro" device type it then fetches the channel list from the
 * server; for any other type it uses a fixed list. The adapter is attached only once the
 * configuration has parsed, because binding each row reads the current channel from it. A tap
 * saves the channel through BriberixServerUtils, and on success returns it to the caller.
 */
package com.briberix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.WLanConfiguration;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;

public class ChannelActivity extends Activity {

    private RecyclerView channelList;

    private NavigationBar navigationBar;

    /**
     * Set by whichever getWirelessConfiguration callback runs; MyListAdapter reads its channel to
     * place the check mark, so it must be non-null before an adapter is set.
     */
    WLanConfiguration wLanConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);
        findViews();

        UITools.showWaitDialog(null, this);
        // The type string is compared ignoring case, so "Pro" and "PRO" also take the server-list
        // path.
        if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")) {
            BriberixServerUtils.getWirelessConfiguration(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

                @Override
                public void onSuccess(byte[] body) {
                    String bodyString = new String(body);
                    wLanConfiguration = JSON.parseObject(bodyString, WLanConfiguration.class);
                    if(wLanConfiguration != null){
                        // The list is requested only after a configuration parsed to non-null, so
                        // rows are never bound without a current channel.
                        BriberixServerUtils.getChannelList(new BribeRixCallBack() {

                            @Override
                            public void onSuccess(byte[] body) {
                                String bodyString = new String(body);
                                // Trims two characters from each end of a JSON-style string array,
                                // e.g. ["1","2"] becomes 1","2.
                                bodyString = bodyString.substring(2, bodyString.length() - 2);
                                // Splitting on the quote-comma-quote separator then yields the
                                // bare entries, e.g. {"1","2"}.
                                String[] modes = bodyString.split("\",\"");

                                MyListAdapter adapter = new MyListAdapter(modes);
                                channelList.setAdapter(adapter);
                            }

                            @Override
                            public void onFinish() { }
                        });
                    }
                }
            });
        }else{
            BriberixServerUtils.getWirelessConfiguration(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

                @Override
                public void onSuccess(byte[] body) {
                    String bodyString = new String(body);
                    wLanConfiguration = JSON.parseObject(bodyString, WLanConfiguration.class);
                    // Non-pro devices get a fixed choice of "auto" plus channels 1 through 11.
                    String[] modes = {"auto","1","2","3","4","5","6","7","8","9","10","11"};

                    if(wLanConfiguration != null){
                        MyListAdapter adapter = new MyListAdapter(modes);
                        channelList.setAdapter(adapter);
                    }
                }
            });
        }
    }

    private void findViews() {
        channelList = (RecyclerView) findViewById(R.id.channel_list);//初始化recyclerView列表
        channelList.setLayoutManager(new LinearLayoutManager(this));
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds an array of channel names to rows; the array is kept by reference, not copied.
     */
    public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {
        private String[] mDataSet;

        public MyListAdapter(String[] DataSet) {
            mDataSet = DataSet;
        }

        @Override
        public MyListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.one_choose_item, parent, false);//加载列表项布局

            return new MyListAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyListAdapter.ViewHolder holder, int position) {
            holder.textView.setText(mDataSet[position]);
            // The mark shows only on the row whose text matches the configured channel ignoring
            // case, so "auto" matches "AUTO"; all other rows stay invisible but keep their layout
            // space.
            holder.checkMark.setVisibility(mDataSet[position].equalsIgnoreCase(wLanConfiguration.getChannel()) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;//提示
            private ImageView checkMark;//选中标记

            public ViewHolder(View v) {
                super(v);
                textView = (TextView) v.findViewById(R.id.oneChooseText);
                checkMark = (ImageView) v.findViewById(R.id.oneChooseFlag);
                v.setOnClickListener(new View.OnClickListener() {//点击某项时，设置所选信道并返回给调用方

                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        // The chosen channel is returned to the caller under the "value" extra.
                        intent.putExtra("value", mDataSet[getAdapterPosition()]);


                        UITools.showWaitDialog(null, ChannelActivity.this);
                        // Only the channel argument is supplied; the two leading arguments are
                        // passed as null.
                        BriberixServerUtils.setWirelessConfiguration(null, null, mDataSet[getAdapterPosition()], new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                UITools.hideWaitDialog();
                            }

                            @Override
                            public void onSuccess(byte[] body) {
                                // -1 equals Activity.RESULT_OK; the result and finish happen only
                                // after the device accepts the change, so a failed save leaves the
                                // screen open.
                                setResult(-1,intent);
                                finish();
                            }
                        });
                    }
                });
            }

        }

    }


}
