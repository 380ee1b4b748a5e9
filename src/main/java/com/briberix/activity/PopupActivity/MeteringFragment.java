/*
 * Shows the camera's metering modes as a single-choice list and sends the tapped mode to the
 * camera. findViews builds a MoreMeteringAdapter from CameraConfig's choices, and each row shows a
 * check mark when its mode equals the selected one. A tap sends setConfig under a key chosen by
 * camera type, and on success stores the choice in CameraConfig and redraws the list.
 */
package com.briberix.activity.PopupActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.config.CameraConfig;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.UITools;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MeteringFragment extends PanelFragment {

    private ListView listView;
    private MoreMeteringAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metering,container,false);
        findViews(view);
        return view;
    }

    /**
     * If reading the choices or building the adapter throws, the exception is swallowed and the
     * list keeps no adapter, so it shows no rows.
     */
    private void findViews(View view){
        listView=(ListView) view.findViewById(R.id.moreMetering);
        CameraConfig cameraConfig= CameraManager.getInstance().getCameraConfig();
        try {
            // The choices first pass through BaseUtils.removeRepeat before the adapter holds them.
            adapter=new MoreMeteringAdapter(BaseUtils.removeRepeat(cameraConfig.getMeteringModeChoices()), getActivity());
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Holds the list of mode strings and reads the current selection from CameraConfig each time a
     * row is drawn, rather than keeping its own copy.
     */
    public  class MoreMeteringAdapter extends BaseAdapter {
        private List<String> meteringChoices;
        private LayoutInflater inflater;

        public MoreMeteringAdapter(List<String> meteringChoices, Context context) {
            this.meteringChoices = meteringChoices;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list shows as an empty ListView instead of throwing.
            if(meteringChoices == null){
                return 0;
            }
            return meteringChoices.size();
        }

        @Override
        public Object getItem(int position) {
            if (meteringChoices == null) {
                return null;
            }
            return meteringChoices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // child views are cached in a ViewHolder stored as the tag.
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.one_choose_item, null);
                viewHolder = new ViewHolder();
                viewHolder.checkMarkView = (ImageView) convertView.findViewById(R.id.oneChooseFlag);
                viewHolder.itemTextView = (TextView) convertView.findViewById(R.id.oneChooseText);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.oneChooseLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The visible label comes from the camera's localisation of the raw mode string under
            // the "metering" category, while the raw string is what gets sent and compared.
            String showString = CameraManager.getInstance().getCamera().localizedCameraOption(meteringChoices.get(position), "metering");
            viewHolder.itemTextView.setText(showString);

            // The match ignores case, so "Spot" and "spot" would both tick this row.
            if (meteringChoices.get(position).equalsIgnoreCase(CameraManager.getInstance().getCameraConfig().getSelectedMeteringMode())) {
                viewHolder.checkMarkView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the mark's space, so the text does not shift between ticked and
                // unticked rows.
                viewHolder.checkMarkView.setVisibility(View.INVISIBLE);
            }
            // Built per getView call and capturing this row's position, so a recycled row always
            // sends and records the mode it currently shows.
            final BribeRixCallBack meteringCallBack = new BribeRixCallBack() {

                @Override
                public void onStart() {
                    // Posts false when the request starts and true from onFinish, so listeners of
                    // EventMessageConfigUpdated can tell a change in progress from a finished one.
                    EventBus.getDefault().post(new EventMessageConfigUpdated(false));
                }

                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                    EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                }

                @Override
                public void onSuccess(byte[] response) {
                    // The selection is stored only on success; notifyDataSetChanged then redraws
                    // every row so the check mark moves to the new mode.
                    CameraManager.getInstance().getCameraConfig().setSelectedMeteringMode(meteringChoices.get(position));
                    MoreMeteringAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    int errorCode = BaseUtils.getErrorCodeFromServer(errorResponse);
                    // Codes -107, -110, -1 and -7 are reported as error_config_io_error, and any
                    // other code as error_unknown_error.
                    if (errorCode == -107 || errorCode == -110
                            || errorCode == -1 || errorCode == -7) {
                        fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                    } else {
                        fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                    }
                }
            };
            // Reset on each getView so a recycled row never keeps the listener of its previous
            // position.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UITools.showWaitDialog(getString(R.string.setting_wait_str), getActivity());
                    // Canon uses the "meteringmode" key, while Nikon, Sony and Fuji all use
                    // "exposuremetermode" with the same raw mode string.
                    if(CameraManager.getInstance().getCameraType()== CameraManager.CameraType.Cannon){
                        BriberixServerUtils.setConfig("meteringmode", meteringChoices.get(position),meteringCallBack);
                    }else if(CameraManager.getInstance().getCameraType()==CameraManager.CameraType.Nikon){
                        BriberixServerUtils.setConfig("exposuremetermode", meteringChoices.get(position),meteringCallBack);
                    }else if(CameraManager.getInstance().getCameraType()==CameraManager.CameraType.Sony){
                        BriberixServerUtils.setConfig("exposuremetermode", meteringChoices.get(position),meteringCallBack);
                    }else if(CameraManager.getInstance().getCameraType()==CameraManager.CameraType.Fuji){
                        BriberixServerUtils.setConfig("exposuremetermode", meteringChoices.get(position),meteringCallBack);
                    }else{
                        // With no request sent, no callback would close the dialog, so it is
                        // hidden here at once.
                        UITools.hideWaitDialog();
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * Caches the three child views of a row so recycling skips findViewById.
     */
    private class ViewHolder {
        RelativeLayout itemLayout;
        TextView itemTextView;
        ImageView checkMarkView;
    }

}
