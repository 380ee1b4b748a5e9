/*
 * Shows the camera's focus mode choices as a single-choice list and changes the focus mode when a
 * row is tapped. The choices come from the shared camera config, with duplicates removed, and each
 * row shows the localized name and a check mark on the current mode. A tap sends the new focus
 * mode to the server for Sony and Fuji cameras. Success records the new mode in the shared config
 * and redraws the list. EventMessageConfigUpdated is posted with false when the request starts and
 * with true when it finishes.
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

public class ChangeAfMfFragment extends PanelFragment {
    private ListView listView;
    private ChangeAfMfAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_metering, container, false);
        findViews(v);
        return v;
    }

    private void findViews(View view) {

        listView = (ListView) view.findViewById(R.id.moreMetering);

        CameraConfig cameraConfig = CameraManager.getInstance().getCameraConfig();
        // Any exception while building the adapter is swallowed, and the list is then left with no
        // adapter.
        try {
            adapter = new ChangeAfMfAdapter(BaseUtils.removeRepeat(cameraConfig.getFocusModelChoices()), getActivity());
            listView.setAdapter(adapter);
        } catch (Exception e) {

        }

    }

    public class ChangeAfMfAdapter extends BaseAdapter {

        private List<String> focusmodeChoices;
        private LayoutInflater inflater;

        public ChangeAfMfAdapter(List<String> focusmodeChoices, Context ctx) {
            super();
            // The list passed in is edited in place: entries equal to "Unknown value 8009",
            // ignoring case, are removed before it is stored.
            for (int i = 0; i < focusmodeChoices.size(); i++) {
                if (focusmodeChoices.get(i).equalsIgnoreCase("Unknown value 8009")) {
                    focusmodeChoices.remove(i);
                }
            }
            this.focusmodeChoices = focusmodeChoices;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            if (focusmodeChoices == null) {
                return 0;
            } else {
                return focusmodeChoices.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (focusmodeChoices == null) {
                return null;
            } else {
                return focusmodeChoices.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // One callback is built per row, capturing that row's position, so success records the
            // exact choice that was tapped.
            final BribeRixCallBack meteringCallBack = new BribeRixCallBack() {
                @Override
                public void onStart() {
                    EventBus.getDefault().post(new EventMessageConfigUpdated(false));
                }

                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                    EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                }

                @Override
                public void onSuccess(byte[] response) {
                    // Storing the choice locally makes the check mark move to this row when
                    // notifyDataSetChanged redraws the list.
                    CameraManager.getInstance().getCameraConfig().setSelectedFocusMode(focusmodeChoices.get(position));
                    if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {//sony单独处理
                        // For cameras other than Sony, a second setting follows: the first list
                        // entry sets "focusmode3" to "2", and every other entry sets it to "0",
                        // with no callback.
                        if (position == 0) {
                            BriberixServerUtils.setConfig("focusmode3", "2", null);
                        } else {
                            BriberixServerUtils.setConfig("focusmode3", "0", null);
                        }
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(int errorCode, byte[] errorResponse) {
                    int erroCode = BaseUtils.getErrorCodeFromServer(errorResponse);
                    // These four server codes show the config I/O error text; any other code shows
                    // the generic error, both through the inherited fragmentPickerListener.
                    if (erroCode == -107 || erroCode == -110 || erroCode == -1 || erroCode == -7) {
                        fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                    } else {
                        fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                    }
                }
            };
            ViewHolder holder = null;

            // Recycled rows keep their ViewHolder in the view tag, so the child lookups happen
            // only once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.one_choose_item, null);
                holder = new ViewHolder();
                holder.checkMarkView = (ImageView) convertView.findViewById(R.id.oneChooseFlag);
                holder.itemTextView = (TextView) convertView.findViewById(R.id.oneChooseText);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.oneChooseLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String afOptionName = CameraManager.getInstance().getCamera().localizedCameraOption(focusmodeChoices.get(position), "focusMode");
            holder.itemTextView.setText(afOptionName);

            // The comparison ignores case, matching the way the constructor filters choices.
            if (focusmodeChoices.get(position).equalsIgnoreCase(CameraManager.getInstance().getCameraConfig().getSelectedFocusMode())) {
                holder.checkMarkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkMarkView.setVisibility(View.INVISIBLE);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wait dialog is dismissed in the callback's onFinish.
                    UITools.showWaitDialog(getString(R.string.setting_wait_str), getActivity());
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                        BriberixServerUtils.setConfig("focusmode", focusmodeChoices.get(position), meteringCallBack);
                    } else if (CameraManager.getInstance().isFujiCamera()) {
                        BriberixServerUtils.setConfig("focusmode", focusmodeChoices.get(position), meteringCallBack);
                    }
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        TextView itemTextView;
        ImageView checkMarkView;
        RelativeLayout itemLayout;
    }

}
