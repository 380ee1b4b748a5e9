/*
 * Panel that lists the camera's white-balance choices and lets the user pick one. findViews fills
 * a ListView from the camera configuration held by CameraManager and scrolls to the selected
 * choice. Each row shows a check mark when its value matches the selection. Tapping a row shows a
 * wait dialog and asks the camera to apply that value. On success the selection is saved in the
 * configuration, an EventMessageConfigUpdated is posted and the list is redrawn.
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
import com.briberix.util.BaseUtils;
import com.briberix.util.UITools;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WhiteBalanceFragment extends PanelFragment {
    private ListView listView;
    private WhiteBalanceAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_white_balance, container, false);
        findViews(view);
        return view;
    }

    /**
     * Any exception during setup is caught and printed, and the steps after the failing one are
     * skipped.
     */
    private void findViews(View view) {
        try {
            listView = (ListView) view.findViewById(R.id.moreBalanceList);
            // The adapter holds the list returned by BaseUtils.removeRepeat, which is built from
            // the configured choices.
            adapter = new WhiteBalanceAdapter(BaseUtils.removeRepeat(CameraManager.getInstance().getCameraConfig().getWhiteBalanceChoices()), getActivity());
            listView.setAdapter(adapter);
            String currentValue = CameraManager.getInstance().getCameraConfig().getSelectedWhiteBalance();
            // The position is looked up in the configured choices list itself. indexOf gives -1
            // when the selected value is absent, and then no selection is set.
            int index = CameraManager.getInstance().getCameraConfig().getWhiteBalanceChoices().indexOf(currentValue);
            if (index != -1) {
                listView.setSelection(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        RelativeLayout rootLayout;
        TextView itemTextView;
        ImageView checkMarkerView;

    }

    public class WhiteBalanceAdapter extends BaseAdapter {
        private List<String> whiteBalanceChoices;
        private LayoutInflater layoutInflater;

        /**
         * The list is kept as given; getCount and getItem treat a null list as empty.
         */
        public WhiteBalanceAdapter(List<String> whiteBalanceChoices1, Context context) {
            layoutInflater = LayoutInflater.from(context);
            this.whiteBalanceChoices = whiteBalanceChoices1;
        }

        @Override
        public int getCount() {
            if (whiteBalanceChoices == null) {
                return 0;
            }
            return whiteBalanceChoices.size();
        }

        @Override
        public Object getItem(int position) {
            if (whiteBalanceChoices == null) {
                return null;
            }
            return whiteBalanceChoices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its holder attached as the tag. Otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.one_choose_item, null);
                viewHolder = new ViewHolder();
                viewHolder.checkMarkerView = (ImageView) convertView.findViewById(R.id.oneChooseFlag);
                viewHolder.itemTextView = (TextView) convertView.findViewById(R.id.oneChooseText);
                viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.oneChooseLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CameraConfig cameraConfig = CameraManager.getInstance().getCameraConfig();
            String selected = cameraConfig.getSelectedWhiteBalance();
            int flagVisibility;
            // The match ignores case, so a selected "Auto" checks a row holding "auto". INVISIBLE
            // rather than GONE keeps the row layout the same whether or not it is checked.
            flagVisibility = selected.equalsIgnoreCase(whiteBalanceChoices.get(position)) ? View.VISIBLE : View.INVISIBLE;
            viewHolder.checkMarkerView.setVisibility(flagVisibility);
            // The row text is the camera's localized label for the raw value under the
            // whiteBalance option key, while clicks and matching use the raw value.
            String itemStr = CameraManager.getInstance().getCamera().localizedCameraOption(whiteBalanceChoices.get(position), "whiteBalance");
            viewHolder.itemTextView.setText(itemStr);
            // The listener is reset on every bind, and position is final, so a recycled row always
            // acts for the position it was last bound to.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UITools.showWaitDialog(getString(R.string.setting_wait_str), getActivity());
                    CameraManager.getInstance().getCamera().setWhiteBalance(whiteBalanceChoices.get(position), new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            // Hides the wait dialog that was opened on click.
                            UITools.hideWaitDialog();
                        }

                        @Override
                        public void onSuccess(byte[] responseString) {
                            super.onSuccess(responseString);
                            // The new value is stored only on success, so the check mark moves
                            // only after the camera accepts the change.
                            // EventMessageConfigUpdated(true) informs bus subscribers, and
                            // notifyDataSetChanged rebinds the rows so the marks follow the new
                            // selection.
                            CameraManager.getInstance().getCameraConfig().setSelectedWhiteBalance(whiteBalanceChoices.get(position));
                            EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            return convertView;
        }
    }
}
