/*
 * Lists the camera's image-format choices from the current CameraConfig as a single-choice list,
 * with a check mark on the selected one. findViews builds the adapter from the choices with
 * duplicates removed. For each row, getView shows a camera-localized label and binds a click
 * handler. The handler ignores a fixed set of raw values and sends any other choice to the camera.
 * On success it records the choice in CameraConfig, posts EventMessageConfigUpdated and redraws
 * the list.
 */
package com.briberix.activity.PopupActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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

/**
 * Image Quality
 */
public class ImageQualityFragment extends PanelFragment {

    private static final String TAG = "image quality fragment";

    private ListView listView;

    private MorePicAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_image_quality, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        listView = (ListView) view.findViewById(R.id.morePicList);

        // If building the list throws, the error is only logged and the ListView keeps no adapter.
        CameraConfig config = CameraManager.getInstance().getCameraConfig();
        try {
            List<String> list = BaseUtils.removeRepeat(config.getImageFormatChoices());
            adapter = new MorePicAdapter(list, getActivity());
            listView.setAdapter(adapter);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView checkMarkView;
        TextView itemTextView;
        RelativeLayout itemLayout;
    }

    public class MorePicAdapter extends BaseAdapter {

        private List<String> imageFormatChoices;

        private LayoutInflater inflater;

        public MorePicAdapter(List<String> imageFormatChoices, Context context) {
            this.imageFormatChoices = imageFormatChoices;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null choice list yields zero rows rather than an exception.
            return imageFormatChoices == null ? 0 : imageFormatChoices.size();
        }

        @Override
        public Object getItem(int i) {
            return imageFormatChoices == null ? null : imageFormatChoices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.one_choose_item, null);

                holder = new ViewHolder();
                holder.checkMarkView = (ImageView) view.findViewById(R.id.oneChooseFlag);
                holder.itemTextView = (TextView) view.findViewById(R.id.oneChooseText);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.oneChooseLayout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Only the label is localized, using the "imageQuality" category. The raw choice
            // string is still used for comparing with the selection and for setting the format.
            String picFormat = CameraManager.getInstance().getCamera().localizedCameraOption(imageFormatChoices.get(i), "imageQuality");
            holder.itemTextView.setText(picFormat);
            // The comparison ignores case. INVISIBLE rather than GONE keeps the row layout the
            // same whether or not the mark shows.
            if (imageFormatChoices.get(i).equalsIgnoreCase(CameraManager.getInstance().getCameraConfig().getSelectedImageFormat())) {
                holder.checkMarkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkMarkView.setVisibility(View.INVISIBLE);
            }
            // The listener is replaced on every bind, so a recycled row always acts on its current
            // position i.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping any of these seven raw values does nothing: no wait dialog appears
                    // and no request is sent.
                    if (imageFormatChoices.get(i).equalsIgnoreCase("Unknown value 0303")  ||
                            imageFormatChoices.get(i).equalsIgnoreCase("Unknown value 0302")   ||
                            imageFormatChoices.get(i).equalsIgnoreCase("Unknown value 0313")   ||
                            imageFormatChoices.get(i).equalsIgnoreCase("Unknown value 0312")   ||
                            imageFormatChoices.get(i).equalsIgnoreCase("Unknown value 03d3")   ||
                            imageFormatChoices.get(i).equalsIgnoreCase("Unknown value 03d2")   ||
                            imageFormatChoices.get(i).equalsIgnoreCase("Unknown value 03e3") ) {
                        return;
                    }
                    // The wait dialog opens before the request, and onFinish closes it on both
                    // success and failure.
                    UITools.showWaitDialog(getString(R.string.setting_wait_str),getActivity());
                    CameraManager.getInstance().getCamera().setImageFormat(imageFormatChoices.get(i), new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                        }

                        @Override
                        public void onSuccess(byte[] data) {
                            super.onSuccess(data);
                            // The local selection changes only after the camera accepts the
                            // format. notifyDataSetChanged then moves the check mark to the new
                            // row.
                            CameraManager.getInstance().getCameraConfig().setSelectedImageFormat(imageFormatChoices.get(i));
                            EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            return view;
        }
    }
}
