/*
 * Builds a camera-settings panel of horizontal lists for exposure program, scene mode, exposure
 * compensation, shutter speed, ISO and aperture. Each list is filled from the shared CameraConfig
 * held by the CameraManager singleton. Tapping a value shows a wait dialog and sends the value to
 * the camera through a BribeRixCallBack. The value is stored in the config only on success,
 * EventMessageConfigUpdated is posted so subscribers can refresh, and failures become error string
 * resources handed to fragmentPickerListener. findViews must run before updateWithConfig, which is
 * public and can be called again to redraw labels, visibility and the program and scene lists from
 * the current config.
 */
package com.briberix.activity.PopupActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.briberix.R;
import com.briberix.adapter.ConfigRecycleAdapter;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.config.CameraConfig;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.UITools;
import com.briberix.views.HorizontalRecycleAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Views and the four setting adapters are built once per onCreateView, and their click handlers
 * keep the CameraManager and CameraConfig read at that moment.
 */
public class ConfigurationFragment extends PanelFragment {

    private static final String TAG = "configuration pop";

    /**
     * Exposure-program and scene-mode lists, whose adapters are rebuilt on every updateWithConfig
     * call rather than in findViews.
     */
    private RecyclerView expModeRecyclerView;
    private RecyclerView sceneModeRecyclerView;
    private HorizontalRecycleAdapter expModeAdapter;
    private HorizontalRecycleAdapter sceneModeAdapter;

    /**
     * Each setting pairs a label showing the current value, or "Auto", with a horizontal list of
     * choices.
     */
    private TextView evTextView;
    private RecyclerView evRecyclerView;
    private ConfigRecycleAdapter evAdapter;

    private TextView shutterTextView;
    private TextView isoTextView;
    private TextView apertureTextView;
    private RecyclerView shutterRecyclerView;
    private ConfigRecycleAdapter shutterAdapter;
    private RecyclerView isoRecyclerView;
    private ConfigRecycleAdapter isoAdapter;
    private RecyclerView apertureRecyclerView;
    private ConfigRecycleAdapter apertureAdapter;

    /**
     * Step buttons used in place of the aperture list on Sony cameras. Each click asks the camera
     * to move the f-number one step and then reads the new value back.
     */
    private TextView minus;
    private TextView plus;
    /**
     * Row holding the minus and plus buttons, hidden for every camera type other than Sony.
     */
    private LinearLayout sonyAperture;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_configuration, container, false);
        // findViews must come first, since it fills the view fields that updateWithConfig reads.
        findViews(view);
        updateWithConfig();
        return view;
    }

    /**
     * Looks up every view and gives each list a horizontal LinearLayoutManager. It then builds the
     * EV, shutter, ISO and aperture adapters and their click handlers from the config as it stands
     * now.
     */
    private void findViews(View view) {
        expModeRecyclerView = (RecyclerView) view.findViewById(R.id.expModeRecyle);
        sceneModeRecyclerView = (RecyclerView) view.findViewById(R.id.sceneModeRecyle);
        evTextView = (TextView) view.findViewById(R.id.evParams);
        evRecyclerView = (RecyclerView) view.findViewById(R.id.evRecyclerView);
        shutterTextView = (TextView) view.findViewById(R.id.shutterParams);
        shutterRecyclerView = (RecyclerView) view.findViewById(R.id.shutterRecyclerView);
        apertureTextView = (TextView) view.findViewById(R.id.apertureParams);
        apertureRecyclerView = (RecyclerView) view.findViewById(R.id.apertureRecyclerView);
        isoTextView = (TextView) view.findViewById(R.id.isoParams);
        isoRecyclerView = (RecyclerView) view.findViewById(R.id.isoRecyclerView);
        minus = (TextView)view.findViewById(R.id.apertureMinus);
        plus = (TextView)view.findViewById(R.id.aperturePlus);
        sonyAperture = (LinearLayout)view.findViewById(R.id.sonyAperture);

        // Each RecyclerView gets its own layout manager instance, because one instance cannot be
        // attached to two lists.
        LinearLayoutManager expLayoutManage = new LinearLayoutManager(getActivity());
        expLayoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
        expModeRecyclerView.setLayoutManager(expLayoutManage);

        LinearLayoutManager sceneLayoutManage = new LinearLayoutManager(getActivity());
        sceneLayoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
        sceneModeRecyclerView.setLayoutManager(sceneLayoutManage);

        LinearLayoutManager evLayoutManage = new LinearLayoutManager(getActivity());
        evLayoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
        evRecyclerView.setLayoutManager(evLayoutManage);

        LinearLayoutManager shutterLayoutManage = new LinearLayoutManager(getActivity());
        shutterLayoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
        shutterRecyclerView.setLayoutManager(shutterLayoutManage);

        LinearLayoutManager isoLayoutManage = new LinearLayoutManager(getActivity());
        isoLayoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
        isoRecyclerView.setLayoutManager(isoLayoutManage);

        LinearLayoutManager apertureLayoutManage = new LinearLayoutManager(getActivity());
        apertureLayoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
        apertureRecyclerView.setLayoutManager(apertureLayoutManage);

        // Captured by every click handler below. Choice lists are read from this config object,
        // while successful results are written through manager.getCameraConfig() when the callback
        // runs.
        final CameraManager manager = CameraManager.getInstance();
        final CameraConfig config = manager.getCameraConfig();

        evAdapter = new ConfigRecycleAdapter(config.getExposureCompensationChoices(), config.getSelectedExposureCompensation(), 0, getActivity());
        evAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same EV choice list the adapter was built from, so the
                // tapped value is that list's entry.
                final String afterValue = config.getExposureCompensationChoices().get(position);
                // The wait dialog opened here is closed only in the callback's onFinish.
                UITools.showWaitDialog(getActivity().getString(R.string.setting_wait_str), getActivity());

                // The string is sent as-is. The config keeps its old selection unless onSuccess
                // runs.
                manager.getCamera().setEvValue(afterValue, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        // Hides the dialog opened in onItemClick and posts the update event with
                        // true.
                        UITools.hideWaitDialog();
                        EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        manager.getCameraConfig().setSelectedExposureCompensation(afterValue);
                    }

                    @Override
                    public void onFailure(int code, byte[] data) {
                        // The error code parsed from the response body picks the message. -107,
                        // -110, -1 and -7 map to the config I/O error string, and anything else
                        // maps to the unknown-error string.
                        switch (BaseUtils.getErrorCodeFromServer(data)) {
                            case -107:
                            case -110:
                            case -1:
                            case -7:
                                fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                                break;
                            default:
                                fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                        }
                    }
                });

            }
        });
        evRecyclerView.setAdapter(evAdapter);
        // The null check on the list keeps indexOf from throwing a NullPointerException. Without a
        // selection, nothing is scrolled.
        if(config.getExposureCompensationChoices() != null && config.getSelectedExposureCompensation() != null){
            // Scrolls two places before the selected value. For example, a selection at index 5
            // scrolls to index 3, leaving two items ahead of it.
            evRecyclerView.scrollToPosition(config.getExposureCompensationChoices().indexOf(config.getSelectedExposureCompensation()) - 2);
        }

        shutterAdapter = new ConfigRecycleAdapter(config.getShutterSpeedChoices(), config.getSelectedShutterSpeed(), 1, getActivity());
        shutterAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String afterValue = config.getShutterSpeedChoices().get(position);
                UITools.showWaitDialog(getActivity().getString(R.string.setting_wait_str), getActivity());

                // Same pattern as EV: the request comes first, and the new shutter speed is stored
                // only on success.
                manager.getCamera().setShutterSpeed(afterValue, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                        EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        manager.getCameraConfig().setSelectedShutterSpeed(afterValue);
                    }

                    @Override
                    public void onFailure(int code, byte[] data) {
                        // Same mapping as EV, except that -7 is not listed here and so reports the
                        // unknown-error string.
                        switch (BaseUtils.getErrorCodeFromServer(data)) {
                            case -107:
                            case -110:
                            case -1:
                                fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                                break;
                            default:
                                fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                        }
                    }
                });

            }
        });
        shutterRecyclerView.setAdapter(shutterAdapter);
        if(config.getShutterSpeedChoices() != null && config.getSelectedShutterSpeed() != null){
            shutterRecyclerView.scrollToPosition(config.getShutterSpeedChoices().indexOf(config.getSelectedShutterSpeed()) - 2);
        }

        isoAdapter = new ConfigRecycleAdapter(config.getIsoChoices(), config.getSelectedISO(), 2, getActivity());
        isoAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String afterValue = config.getIsoChoices().get(position);

                // On Sony bodies set to Raw or RAW+JPEG, the multi-frame noise-reduction ISO
                // choice is refused locally with a toast and no request is sent. Format names and
                // the choice are compared ignoring case.
                if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony
                &&(CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("Raw")
                        ||CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("RAW+JPEG"))
                && afterValue.equalsIgnoreCase("Auto ISO Multi Frame Noise Reduction")){
                    Toast.makeText(getContext(), R.string.error_not_support,Toast.LENGTH_LONG).show();
                }else {
                    UITools.showWaitDialog(getActivity().getString(R.string.setting_wait_str), getActivity());

                    // Any other ISO choice follows the usual path: wait dialog, request, store on
                    // success, then the update event.
                    manager.getCamera().setISOValue(afterValue, new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                            EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                        }

                        @Override
                        public void onSuccess(byte[] response) {
                            manager.getCameraConfig().setSelectedISO(afterValue);
                        }

                        @Override
                        public void onFailure(int code, byte[] data) {
                            switch (BaseUtils.getErrorCodeFromServer(data)) {
                                case -107:
                                case -110:
                                case -1:
                                case -7:
                                    fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                                    break;
                                default:
                                    fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                            }
                        }
                    });
                }

            }
        });
        isoRecyclerView.setAdapter(isoAdapter);
        if(config.getIsoChoices() != null && config.getSelectedISO() != null) {
            isoRecyclerView.scrollToPosition(config.getIsoChoices().indexOf(config.getSelectedISO()) - 2);
        }

        // Aperture list built from the f-number choices. On Sony cameras updateSeekBar hides it in
        // favour of the minus/plus row.
        apertureAdapter = new ConfigRecycleAdapter(config.getFnumberChoices(), config.getSelectedFNumber(), 0, getActivity());
        apertureAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String afterValue = config.getFnumberChoices().get(position);
                UITools.showWaitDialog(getActivity().getString(R.string.setting_wait_str), getActivity());

                // This overload takes the chosen f-number string, while the minus/plus buttons use
                // the overload taking an int step.
                manager.getCamera().setFnumber(afterValue, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                        EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        manager.getCameraConfig().setSelectedFNumber(afterValue);
                    }

                    @Override
                    public void onFailure(int code, byte[] data) {
                        switch (BaseUtils.getErrorCodeFromServer(data)) {
                            case -107:
                            case -110:
                            case -1:
                            case -7:
                                fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                                break;
                            default:
                                fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                        }
                    }
                });

            }
        });
        apertureRecyclerView.setAdapter(apertureAdapter);
        if(config.getFnumberChoices() != null && config.getSelectedFNumber() != null) {
            apertureRecyclerView.scrollToPosition(config.getFnumberChoices().indexOf(config.getSelectedFNumber()) - 2);
        }
    }

    /**
     * Runs the three refreshes in order. Any exception, such as one from a null config in
     * updateEXPView, is logged and skips the remaining steps, so a failure in updateSeekBar also
     * leaves the program and scene lists untouched.
     */
    public void updateWithConfig() {

        try {
            updateSeekBar();
            updateEXPView();
            updateSceneView();
        }catch (Exception e){Log.e(TAG, "exception at updateWithConfig()");}
    }

    /**
     * Sets each setting's list visibility, label text and the aperture step buttons from
     * CameraManager's capability checks, and returns early when there is no config.
     */
    public void updateSeekBar() {
        final CameraManager manager = CameraManager.getInstance();
        final CameraConfig cameraConfig = manager.getCameraConfig();

        if (cameraConfig == null) {
            return;
        }

        // During recording the list stays visible even when EV cannot be changed, but the label
        // uses the movie-specific check. For example, recording with canChangeEVDuringMovie false
        // shows the list with the text "Auto".
        evRecyclerView.setVisibility(manager.isRecordModeStarted || manager.canChangeEV() ? View.VISIBLE : View.GONE);
        if (manager.isRecordModeStarted ? manager.canChangeEVDuringMovie() : manager.canChangeEV()) {
            // The stored EV value passes through BaseUtils.toDecimal before display.
            evTextView.setText(BaseUtils.toDecimal(cameraConfig.getSelectedExposureCompensation()));
        } else {
            evTextView.setText("Auto");
        }

        // ISO follows the same rule as EV: the list is visible while recording, and the label
        // depends on the movie-specific check.
        isoRecyclerView.setVisibility(manager.isRecordModeStarted || manager.canChangeISO() ? View.VISIBLE : View.GONE);
        if (manager.isRecordModeStarted ? manager.canChangeISODuringMovie() : manager.canChangeISO()) {
            isoTextView.setText(manager.getCamera().localizedCameraOption(cameraConfig.getSelectedISO(),
                    "iso"));
        } else {
            isoTextView.setText("Auto");
        }

        // Shutter speed has no recording branch, so both its list and its label follow
        // canChangeShutterSpeed alone.
        shutterRecyclerView.setVisibility(manager.canChangeShutterSpeed() ? View.VISIBLE : View.GONE);
        if (manager.canChangeShutterSpeed()) {

            if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                // Sony values go through SonyGetShutterSpeed and then subZeroAndDot before
                // display, while other cameras use the camera's localized option text.
                String shutterSpeed = BaseUtils.SonyGetShutterSpeed(cameraConfig.getSelectedShutterSpeed());
                shutterSpeed = BaseUtils.subZeroAndDot(shutterSpeed);
                shutterTextView.setText(shutterSpeed);
            }else{
                shutterTextView.setText(manager.getCamera().localizedCameraOption(cameraConfig.getSelectedShutterSpeed(),
                        "shutterSpeed"));
            }
        } else {
            shutterTextView.setText("Auto");
        }

        // Aperture uses the same recording rule as EV and ISO, with canChangeFNumberDuringMovie
        // deciding the label while recording.
        apertureRecyclerView.setVisibility(manager.isRecordModeStarted || manager.canChangeAperture() ? View.VISIBLE : View.GONE);
        if (manager.isRecordModeStarted ? manager.canChangeFNumberDuringMovie() : manager.canChangeAperture()) {
            apertureTextView.setText(manager.getCamera().localizedCameraOption(cameraConfig.getSelectedFNumber(),
                    "otherOption"));
        } else {
            apertureTextView.setText("Auto");
        }
        // The buttons are shown under the same rule as the aperture list but enabled only by
        // canChangeAperture. While recording without that ability they appear but ignore taps.
        minus.setVisibility(manager.isRecordModeStarted || manager.canChangeAperture() ? View.VISIBLE : View.GONE);
        plus.setVisibility(manager.isRecordModeStarted || manager.canChangeAperture() ? View.VISIBLE : View.GONE);
        minus.setEnabled(manager.canChangeAperture());
        plus.setEnabled(manager.canChangeAperture());

        // Only one aperture control remains. Sony hides the list and keeps the step row, and every
        // other type hides the step row, overriding the list visibility set above for Sony.
        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
            apertureRecyclerView.setVisibility(View.GONE);
        }else {
            sonyAperture.setVisibility(View.GONE);
        }

        // 0 steps the aperture down, 1 steps it up
        minus.setOnClickListener(new View.OnClickListener(){

            // Both step listeners are replaced on every updateSeekBar call, so repeated refreshes
            // do not stack handlers.
            @Override
            public void onClick(View view) {
                UITools.showWaitDialog(getActivity().getString(R.string.setting_wait_str), getActivity());
                // Sends step 0, and the response body is not used. The actual new f-number is
                // fetched separately in onSuccess.
                manager.getCamera().setFnumber(0, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        // Posts the update before hiding the dialog. The re-read value arrives
                        // later through a second event from the inner call.
                        EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        try{
                            // Blocks the thread running this callback for 1500 ms before querying
                            // the f-number. An interrupt only prints the trace, and the query
                            // still runs.
                            Thread.sleep(1500);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }

                        // Reads back only the f-number setting and stores it as the current
                        // selection.
                        BriberixServerUtils.getSingleConfig("f-number", new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] data) {
                                if (data != null) {
                                    // Expects a JSON object whose f-number field holds JSON that
                                    // is parsed again. Its numeric value field is formatted to one
                                    // decimal, so 5.6 becomes "5.6" and 8 becomes "8.0".
                                    JSONObject afterConfig = JSONObject.parseObject(new String(data));
                                    JSONObject apertureData = JSONObject.parseObject(afterConfig.getString("f-number"));
                                    double aperture = apertureData.getDoubleValue("value");
                                    String strAperture = String.format("%.1f", aperture);
                                    manager.getCameraConfig().setSelectedFNumber(strAperture);
                                }
                            }

                            @Override
                            public void onFailure(int i, byte[] bytes) {

                            }

                            @Override
                            public void onFinish() {
                                // Second update event, carrying the value just read back.
                                EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, byte[] data) {
                        // Same error mapping as the EV, ISO and aperture lists, including -7.
                        switch (BaseUtils.getErrorCodeFromServer(data)) {
                            case -107:
                            case -110:
                            case -1:
                            case -7:
                                fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                                break;
                            default:
                                fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                        }
                    }
                });
            }
        });

        // Mirror of the minus handler with step 1. The wait, the read-back and the error mapping
        // are identical.
        plus.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                UITools.showWaitDialog(getActivity().getString(R.string.setting_wait_str), getActivity());
                manager.getCamera().setFnumber(1, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        try{
                            Thread.sleep(1500);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }

                        BriberixServerUtils.getSingleConfig("f-number", new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] data) {
                                if (data != null) {
                                    JSONObject afterConfig = JSONObject.parseObject(new String(data));
                                    JSONObject apertureData = JSONObject.parseObject(afterConfig.getString("f-number"));
                                    double aperture = apertureData.getDoubleValue("value");
                                    String strAperture = String.format("%.1f", aperture);
                                    manager.getCameraConfig().setSelectedFNumber(strAperture);
                                }
                            }

                            @Override
                            public void onFailure(int i, byte[] bytes) {

                            }

                            @Override
                            public void onFinish() {
                                EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, byte[] data) {
                        switch (BaseUtils.getErrorCodeFromServer(data)) {
                            case -107:
                            case -110:
                            case -1:
                            case -7:
                                fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                                break;
                            default:
                                fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the exposure-program adapter from the current config and wires its click handler.
     * It then scrolls to the selection and sets the visibility of both the program and scene
     * lists.
     */
    private void updateEXPView(){

        // There is no null check on the config here, so a missing config throws and is caught in
        // updateWithConfig.
        expModeAdapter = new HorizontalRecycleAdapter(CameraManager.getInstance().getCameraConfig().getExpprogramChoices()
                                                    , CameraManager.getInstance().getCameraConfig().getSelectedExpprogram()
                                                    , 0, getActivity());

        // The scene list shows only when program changes are supported and the selected program is
        // a scene program.
        if(CameraManager.getInstance().supportChangeExpprogram()){
            if(CameraManager.getInstance().isSceneExpprogram()){
                sceneModeRecyclerView.setVisibility(View.VISIBLE);
            }else{
                sceneModeRecyclerView.setVisibility(View.GONE);
            }
        }else{
            sceneModeRecyclerView.setVisibility(View.GONE);
        }

        expModeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                // The selection is written to the config before any request, so isSceneExpprogram
                // below already sees the new program. Nothing here restores the old value if
                // setConfig fails.
                CameraManager.getInstance().getCameraConfig().setSelectedExpprogram(
                        CameraManager.getInstance().getCameraConfig().getExpprogramChoices().get(position));


                if(CameraManager.getInstance().isSceneExpprogram()){
                    sceneModeRecyclerView.setVisibility(View.VISIBLE);
                }else{
                    sceneModeRecyclerView.setVisibility(View.GONE);
                }

                // Sent under the key expprogram with the tapped choice. Only onFinish posts the
                // update event, and failures go to the base callback's onFailure.
                BriberixServerUtils.setConfig("expprogram",
                        CameraManager.getInstance().getCameraConfig().getExpprogramChoices().get(position),
                        new BribeRixCallBack() {

                            @Override
                            public void onFinish() {

                                EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                            }

                            @Override
                            public void onFailure(int code, byte[] data) {
                                super.onFailure(code, data);
                            }

                        });
            }
        });
        expModeRecyclerView.setAdapter(expModeAdapter);
        // Unlike the setting lists, the program list scrolls straight to the selected index with
        // no offset. A selection not in the list gives -1.
        int selectedIndex = CameraManager.getInstance().getCameraConfig().getExpprogramChoices().indexOf(CameraManager.getInstance().getCameraConfig().getSelectedExpprogram());
        expModeRecyclerView.smoothScrollToPosition(selectedIndex);

        // Final visibility pass. When changes are unsupported, both lists are hidden; when
        // supported, the scene list is only turned on here, never off.
        if(CameraManager.getInstance().supportChangeExpprogram()){
            expModeRecyclerView.setVisibility(View.VISIBLE);
            if(CameraManager.getInstance().isSceneExpprogram()){
                sceneModeRecyclerView.setVisibility(View.VISIBLE);
            }
        }else{
            expModeRecyclerView.setVisibility(View.GONE);
            sceneModeRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the scene-mode adapter from the filtered scene choices. When the config has no scene
     * list, nothing is changed and any earlier adapter stays.
     */
    private void updateSceneView(){

        final CameraConfig config = CameraManager.getInstance().getCameraConfig();

        if (config.getSceneChoices() != null){
            // Adapter positions index this filtered list, so click handling and scrolling must use
            // it rather than the raw choices.
            final List<String> filtedSceneChoice = BaseUtils.filterScene(config.getSceneChoices());
            sceneModeAdapter = new HorizontalRecycleAdapter(filtedSceneChoice
                    , config.getSelectedScene()
                    , 1, getActivity());

            sceneModeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Sends the chosen scene under the key scenemode. The config's selected scene
                    // is not written here, and onFinish posts no update event.
                    BriberixServerUtils.setConfig("scenemode",
                            filtedSceneChoice.get(position),
                                new BribeRixCallBack() {

                                    @Override
                                    public void onFinish() {
                                    }
                                });
                }
            });
            sceneModeRecyclerView.setAdapter(sceneModeAdapter);
            // The index is looked up in the filtered list, so a selected scene removed by the
            // filter gives -1.
            int selectedIndex = filtedSceneChoice.indexOf(config.getSelectedScene());
            sceneModeRecyclerView.smoothScrollToPosition(selectedIndex);
        }
    }
}
