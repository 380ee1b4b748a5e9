/*
 * Drives a panel that sets up and starts an exposure bracket. The user picks one parameter (EV,
 * f-number, shutter speed or ISO), sees its current camera value, and sets a step, a shot count
 * and a delay. Each parameter tab goes through onClick, which highlights the tab, reads the
 * current value from the shared CameraConfig, caps the shot count with
 * getMaxPagesNumberWithSelectedParam, and persists the mode. The value, step, count and delay rows
 * share one NumberPickerFragment, opened and closed through fragmentPickerListener, and step,
 * count, delay and mode are kept in SharedPreferences. The start row builds a list of camera
 * values centred on the current one and passes it in a Bundle to userFinishAllOperation.
 */
package com.briberix.activity.PopupActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.config.CameraConfig;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.eventMessage.EventMessageOpenLiveView;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.util.UITools;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick serves the four parameter tabs and the five
 * setting rows, telling them apart by identity. The aperture minus/plus buttons and the scroll
 * strip use their own anonymous listeners instead.
 */
public class BracketExposureFragment extends PanelFragment implements View.OnClickListener {


    /**
     * Taken once from CameraManager.getInstance() in the constructor and used by the aperture
     * buttons. Most other code calls getInstance() again each time it needs the manager.
     */
    private CameraManager manager;
    private TextView evView;
    private TextView fNumberView;
    private TextView shutterView;
    private TextView ISOView;
    private TextView initValueView;
    private TextView stepValueView;
    private TextView pagesValueView;
    private TextView timesValueView;
    /**
     * Row containers that act as buttons; onClick compares the clicked view against each of them.
     */
    private RelativeLayout valueLayout;
    private RelativeLayout stepLayout;
    private RelativeLayout pageLayout;
    private RelativeLayout startLayout;
    private RelativeLayout timeLayout;
    private HorizontalScrollView scrollView;
    private ImageView leftFlag;
    private ImageView rightFlag;
    private TextView minus;
    private TextView plus;
    /**
     * The shared picker panel. The host sets it through setPickerView, or onResume recovers it by
     * tag. Each row handler sets the range and done listener it needs before the picker is used.
     */
    private NumberPickerFragment pickerView;
    /**
     * Bracket request name for the f-number mode. Because it is a field, it keeps its last value
     * from one start to the next.
     */
    private String bracketTypeName;
    /**
     * Which camera parameter the bracket varies. The toString strings are written to
     * SharedPreferences under SAVED_STATE_SELECT_MODE and matched ignoring case in onViewCreated,
     * so changing them would stop a stored mode from being recognised.
     */
    private enum PARAM_MODE
    {
        PARAM_MODE_EV,
        PARAM_MODE_FNUMBER,
        PARAM_MODE_SHUTTER,
        PARAM_MODE_ISO;

        @Override
        public String toString() {
            return this == PARAM_MODE_EV?"mode_ev" : (this == PARAM_MODE_FNUMBER?"mode_fNumber":(this == PARAM_MODE_SHUTTER?"mode_shutter":"mode_iso"));
        }
    };
    /**
     * Current mode, null until onViewCreated or onActivityCreated sets it. While it is null,
     * getMaxPagesNumberWithSelectedParam matches no branch and returns 1, and the start row builds
     * an empty value list.
     */
    PARAM_MODE selectedParamMode = null;
    /**
     * These keys serve both the SharedPreferences store and the instance-state Bundle. The
     * init-value key is used only in the Bundle. The mode key holds a string in preferences and a
     * Serializable enum in the Bundle.
     */
    private static final String SAVED_STATE_INIT_VALUE = "saved_bracket_init_value";
    private static final String SAVED_STATE_STEP_VALUE = "saved_bracket_step_value";
    private static final String SAVED_STATE_PAGE_VALUE = "saved_bracket_page_value";
    private static final String SAVED_STATE_SELECT_MODE = "saved_bracket_param_mode";
    private static final String SAVED_STATE_TIME_VALUE = "saved_bracket_time_value";

    public BracketExposureFragment() {
        manager = CameraManager.getInstance();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run before updateViews, because updateViews changes the visibility of the
        // EV and f-number tabs that findViews assigns.
        View fragmentView = inflater.inflate(R.layout.fragment_bracket_exposure, container, false);
        findViews(fragmentView);
        updateViews();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Step and delay come back from SharedPreferences with defaults of 1 and 3. They are only
        // shown here; later handlers read them back by parsing the view text.
        String stepValue = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_STEP_VALUE, "1");
        stepValueView.setText(stepValue);
        String timeValue = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_TIME_VALUE, "3");
        timesValueView.setText(timeValue);

        // On a fresh instance selectedParamMode is still null at this point. The maximum therefore
        // comes out as 1, and a stored count above 1 is shown as 1. The tab click below recomputes
        // the count for the chosen mode.
        int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
        String pageValue = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_PAGE_VALUE, maxPageValue + "");
        // The stored count is capped for display only and is not rewritten. With a stored 7 and a
        // maximum of 5, the view shows 5 while the preference keeps 7.
        if(Integer.valueOf(pageValue) > maxPageValue)
        {
            pagesValueView.setText(maxPageValue + "");
        }
        else {
            pagesValueView.setText(pageValue);
        }
        // A stored mode takes priority over the camera-type default. performClick runs onClick
        // synchronously, and onClick sets the same mode again. Highlighting, value text and the
        // page cap are therefore all done before this method returns.
        String paramMode = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_SELECT_MODE, null);
        if(paramMode != null)
        {
            // A stored EV mode is reused only for CameraType.Nikon. CameraType.Cannon falls back
            // to f-number and CameraType.Sony to shutter speed. For any other type no tab is
            // clicked, and the mode stays as it was.
            if(paramMode.equalsIgnoreCase("mode_ev"))
            {
                if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
                    selectedParamMode = PARAM_MODE.PARAM_MODE_EV;
                    evView.performClick();
                }
                else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                    selectedParamMode = PARAM_MODE.PARAM_MODE_FNUMBER;
                    fNumberView.performClick();
                }
                else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                    selectedParamMode = PARAM_MODE.PARAM_MODE_SHUTTER;
                    shutterView.performClick();
                }
            }
            else if(paramMode.equalsIgnoreCase("mode_fNumber"))
            {
                selectedParamMode = PARAM_MODE.PARAM_MODE_FNUMBER;
                fNumberView.performClick();
            }
            else if(paramMode.equalsIgnoreCase("mode_shutter"))
            {
                selectedParamMode = PARAM_MODE.PARAM_MODE_SHUTTER;
                shutterView.performClick();
            }
            else{
                selectedParamMode = PARAM_MODE.PARAM_MODE_ISO;
                ISOView.performClick();
            }
        }
        else {
            // Without a stored mode, the default follows the camera type: EV for Nikon, f-number
            // for Cannon, shutter speed for Sony and Fuji. A type that matches none of these
            // leaves the mode null.
            if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
                selectedParamMode = PARAM_MODE.PARAM_MODE_EV;
            }
            else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                selectedParamMode = PARAM_MODE.PARAM_MODE_FNUMBER;
            }
            else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                selectedParamMode = PARAM_MODE.PARAM_MODE_SHUTTER;
                shutterView.performClick();
            }
            else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji){
                selectedParamMode = PARAM_MODE.PARAM_MODE_SHUTTER;
                shutterView.performClick();
            }
            // This click runs after the type-specific choice above. Sony and Fuji have already
            // clicked shutter, so the EV click applies only to the remaining types.
            if(selectedParamMode == PARAM_MODE.PARAM_MODE_FNUMBER) {
                fNumberView.performClick();
            }
            else if(selectedParamMode != PARAM_MODE.PARAM_MODE_SHUTTER) {
                evView.performClick();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recreated fragment starts with pickerView null, so the picker added under the tag
        // picker_tag is looked up again. If no fragment is found, the field keeps whatever it
        // held.
        NumberPickerFragment pickerFragment = (NumberPickerFragment)getFragmentManager().findFragmentByTag("picker_tag");
        if(pickerFragment != null) {
            setPickerView(pickerFragment);
        }
    }

    /**
     * Binds every view and installs every listener. It must run before any handler, since onClick
     * and the page-count helpers read these fields directly.
     */
    private void findViews(View fragmentView)
    {
        evView = (TextView)fragmentView.findViewById(R.id.tv_ev);
        fNumberView = (TextView)fragmentView.findViewById(R.id.tv_fNumber);
        shutterView = (TextView)fragmentView.findViewById(R.id.tv_shutter);
        ISOView = (TextView)fragmentView.findViewById(R.id.tv_iso);
        initValueView = (TextView)fragmentView.findViewById(R.id.tv_initValue);
        stepValueView = (TextView)fragmentView.findViewById(R.id.tv_stepValue);
        pagesValueView =  (TextView)fragmentView.findViewById(R.id.tv_pagesValue);
        timesValueView = (TextView)fragmentView.findViewById(R.id.tv_timesValue);
        valueLayout = (RelativeLayout)fragmentView.findViewById(R.id.layout_init);
        stepLayout = (RelativeLayout)fragmentView.findViewById(R.id.layout_step);
        pageLayout = (RelativeLayout)fragmentView.findViewById(R.id.layout_page);
        startLayout = (RelativeLayout)fragmentView.findViewById(R.id.layout_start);
        timeLayout = (RelativeLayout)fragmentView.findViewById(R.id.layout_time);
        leftFlag = (ImageView)fragmentView.findViewById(R.id.iv_list_left);
        rightFlag = (ImageView)fragmentView.findViewById(R.id.iv_list_right);
        scrollView = (HorizontalScrollView) fragmentView.findViewById(R.id.sv_params);
        minus = (TextView) fragmentView.findViewById(R.id.apertureMinus);
        plus = (TextView) fragmentView.findViewById(R.id.aperturePlus);
        // The aperture buttons pass the integers 0 (minus) and 1 (plus) to setFnumber instead of a
        // value from the choice list. onClick makes them visible only in the f-number tab for
        // CameraType.Sony. After a successful change, the new f-number is read back from the
        // server rather than computed here.
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITools.showWaitDialog(getActivity().getString(R.string.setting_wait_str), getActivity());
                manager.getCamera().setFnumber(0, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        // onFinish announces the change to EventBus subscribers with
                        // EventMessageConfigUpdated(true), then closes the wait dialog opened by
                        // the click.
                        EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        // Sleeps 1.5 seconds on whichever thread delivers this callback, then asks
                        // the server for the f-number.
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        BriberixServerUtils.getSingleConfig("f-number", new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] data) {
                                if (data != null) {
                                    // The response's f-number field is itself a JSON string, so it
                                    // is parsed a second time to reach its numeric value field.
                                    // The raw double goes into CameraConfig and only the display
                                    // is rounded. For example, 3.96 is stored as "3.96" and shown
                                    // as "4.0": new BigDecimal(double) keeps the exact binary
                                    // value, and setScale(1, ROUND_HALF_UP) rounds it.
                                    JSONObject jo = JSONObject.parseObject(new String(data));
                                    JSONObject value = JSONObject.parseObject(jo.getString("f-number"));
                                    manager.getCameraConfig().setSelectedFNumber(String.valueOf(value.getDoubleValue("value")));
                                    double f = value.getDoubleValue("value");
                                    BigDecimal b = new BigDecimal(f);
                                    double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    initValueView.setText(String.valueOf(f1));
                                }
                            }

                            // A failed read-back does nothing, so the displayed aperture stays as
                            // it was.
                            @Override
                            public void onFailure(int statusCode, byte[] data) {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        // The error code decoded from the server data picks the message: the four
                        // listed codes give error_config_io_error, and any other code gives
                        // error_unknown_error. The message is passed to
                        // fragmentPickerListener.handleErrorString.
                        int errorCode = BaseUtils.getErrorCodeFromServer(data);
                        if (errorCode == -107 || errorCode == -110 || errorCode == -1 || errorCode == -7)
                            fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                        else
                            fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                    }
                });
            }
        });
        // Same flow as the minus button, but passes 1 to setFnumber. The read-back, rounding and
        // error handling are identical.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITools.showWaitDialog(getActivity().getString(R.string.setting_wait_str), getActivity());
                manager.getCamera().setFnumber(1, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] data) {

                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        BriberixServerUtils.getSingleConfig("f-number", new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] data) {
                                if (data != null) {
                                    JSONObject jo = JSONObject.parseObject(new String(data));
                                    JSONObject value = JSONObject.parseObject(jo.getString("f-number"));
                                    manager.getCameraConfig().setSelectedFNumber(String.valueOf(value.getDoubleValue("value")));
                                    double f = value.getDoubleValue("value");
                                    BigDecimal b = new BigDecimal(f);
                                    double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    initValueView.setText(String.valueOf(f1));
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, byte[] data) {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        int errorCode = BaseUtils.getErrorCodeFromServer(data);
                        if (errorCode == -107 || errorCode == -110 || errorCode == -1 || errorCode == -7)
                            fragmentPickerListener.handleErrorString(R.string.error_config_io_error);
                        else
                            fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                    }
                });
            }
        });
        // Updates the left and right edge arrows from the scroll offset each time the strip is
        // touched. An OnTouchListener runs before the scroll view handles the event, so the arrows
        // reflect the offset before this touch moves it. Example with a 300-pixel viewport over a
        // 500-pixel row: offset 0 hides both arrows; 100 shows both (100+300<500); 200 hides only
        // the right one (200+300=500).
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scrollView.getScrollX() == 0) {
                    leftFlag.setVisibility(View.GONE);
                    rightFlag.setVisibility(View.GONE);
                } else if (scrollView.getScrollX() > 0 && scrollView.getScrollX() + scrollView.getWidth() < scrollView.getChildAt(0).getMeasuredWidth()) {
                    leftFlag.setVisibility(View.VISIBLE);
                    rightFlag.setVisibility(View.VISIBLE);
                } else if (scrollView.getScrollX() + scrollView.getWidth() == scrollView.getChildAt(0).getMeasuredWidth()) {
                    rightFlag.setVisibility(View.GONE);
                    leftFlag.setVisibility(View.VISIBLE);
                }
                // returning false lets the scroll view still handle the touch
                return false;
            }
        });
        // Both arrows start hidden, matching the offset-0 case, until the first touch updates
        // them.
        leftFlag.setVisibility(View.GONE);
        rightFlag.setVisibility(View.GONE);
        // All tabs and rows route to this class's onClick, which checks which view was clicked.
        evView.setOnClickListener(this);
        fNumberView.setOnClickListener(this);
        shutterView.setOnClickListener(this);
        ISOView.setOnClickListener(this);
        valueLayout.setOnClickListener(this);
        stepLayout.setOnClickListener(this);
        pageLayout.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
    }

    /**
     * Changes only the visibility of the EV and f-number tabs. EV is hidden for CameraType.Cannon
     * or when canChangeEV() is false. Otherwise it is shown for CameraType.Nikon, and other types
     * keep the layout's visibility. The f-number tab is hidden for one camera model string,
     * compared ignoring case. onClick calls this again after each auto value is replaced.
     */
    private void updateViews()
    {

        if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon )
        {
            evView.setVisibility(View.GONE);
        }
        else if(!CameraManager.getInstance().canChangeEV())
        {
            evView.setVisibility(View.GONE);
        }
        else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon )
        {
            evView.setVisibility(View.VISIBLE);

        }
        if(CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("DSC-RX0"))
        {
            fNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // The whole handler is wrapped, so an exception in any branch is printed and the rest of
        // that branch is skipped. Examples are a text that does not parse as a number or a list
        // index out of range.
        try{
            // Declared final because the auto-replacement callbacks below capture it.
            final CameraConfig cameraConfig = CameraManager.getInstance().getCameraConfig();
            if(v == evView)
            {

                // Hides the aperture buttons and pins the value text to the right edge. This
                // undoes the layout the CameraType.Sony f-number tab sets, and re-enables the
                // value and step rows that tab disables.
                minus.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                final RelativeLayout.LayoutParams layoutParamsWithNoAperture = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsWithNoAperture.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                initValueView.setLayoutParams(layoutParamsWithNoAperture);
                valueLayout.setEnabled(true);
                stepLayout.setEnabled(true);

                // Resets all four tabs first so that only the selected one ends up highlighted.
                clearButtonColor();

                evView.setBackgroundColor(getResources().getColor(R.color.clicked_color));
                evView.setTextColor(Color.BLACK);
                // The filtered list drops auto, bulb and the listed invalid entries, so its first
                // element is the first usable value. If EV is currently auto, that value is sent
                // to the camera. The config is changed only in onSuccess, after the camera accepts
                // it.
                final List<String> dataList = filterParameterWithRawArray(cameraConfig.getExposureCompensationChoices());
                if(cameraConfig.getSelectedExposureCompensation().equalsIgnoreCase("auto"))
                {
                    UITools.showWaitDialog(null,getActivity());
                    //We need first selected from list.
                    CameraManager.getInstance().getCamera().setEvValue(dataList.get(0), new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                        }

                        @Override
                        public void onSuccess(byte[] data) {
                            cameraConfig.setSelectedExposureCompensation(dataList.get(0));
                            updateViews();
                        }
                    });

                }
                // Runs right after the request is sent, so it shows the config value as it stands
                // at that moment. The success callback updates the config but not this text.
                initValueView.setText(CameraManager.getInstance().getCamera().localizedCameraOption(cameraConfig.getSelectedExposureCompensation(),"exposureCompensation"));
                selectedParamMode = PARAM_MODE.PARAM_MODE_EV;
                // Switching mode recomputes the cap on the shot count for the new parameter. The
                // stored count is then shown capped, as in onViewCreated.
                int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                String pageValue = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_PAGE_VALUE, maxPageValue + "");
                if(Integer.valueOf(pageValue) > maxPageValue)
                {
                    pagesValueView.setText(maxPageValue + "");
                }
                else {
                    pagesValueView.setText(pageValue);
                }
                // Persisting the mode string lets onViewCreated reopen this tab in a later
                // session.
                SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_SELECT_MODE,selectedParamMode.toString());
                String saveTmp =selectedParamMode.toString();
                // If the shared picker is open, shown by its parent container being visible, it is
                // closed, because it was set up for another row.
                if(fragmentPickerListener != null && ((ViewGroup)pickerView.getView().getParent()).getVisibility() == View.VISIBLE)
                    fragmentPickerListener.userFinishSelection(this);
            }
            else if(v == fNumberView)
            {
                // For CameraType.Sony the aperture is changed with the minus/plus buttons. The
                // buttons are shown, the value text is placed left of the minus button, and the
                // value and step rows are disabled. Step 1 and delay 3 are written to the screen
                // only, not to SharedPreferences.
                if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony)
                {
                    minus.setVisibility(View.VISIBLE);
                    plus.setVisibility(View.VISIBLE);
                    final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    p.addRule(RelativeLayout.LEFT_OF, R.id.apertureMinus);
                    initValueView.setLayoutParams(p);
                    valueLayout.setEnabled(false);
                    stepLayout.setEnabled(false);
                    stepValueView.setText("1");
                    timesValueView.setText("3");
                }
                else
                {
                    minus.setVisibility(View.GONE);
                    plus.setVisibility(View.GONE);
                    final RelativeLayout.LayoutParams layoutParamsWithNoAperture = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsWithNoAperture.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    initValueView.setLayoutParams(layoutParamsWithNoAperture);
                    valueLayout.setEnabled(true);
                    stepLayout.setEnabled(true);
                }
                clearButtonColor();
                fNumberView.setBackgroundColor(getResources().getColor(R.color.clicked_color));
                fNumberView.setTextColor(Color.BLACK);
                final List<String> dataList = filterParameterWithRawArray(cameraConfig.getFnumberChoices());
                // Same auto replacement as EV, using the first usable f-number from the filtered
                // list.
                if(cameraConfig.getSelectedFNumber().equalsIgnoreCase("auto"))
                {
                    UITools.showWaitDialog(null,getActivity());
                    //We need first selected from list.
                    CameraManager.getInstance().getCamera().setFnumber(dataList.get(0), new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                        }

                        @Override
                        public void onSuccess(byte[] data) {
                            cameraConfig.setSelectedFNumber(dataList.get(0));
                            updateViews();
                        }
                    });

                }
                initValueView.setText(CameraManager.getInstance().getCamera().localizedCameraOption(cameraConfig.getSelectedFNumber(),"otherOption"));
                selectedParamMode = PARAM_MODE.PARAM_MODE_FNUMBER;
                int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                String pageValue = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_PAGE_VALUE, maxPageValue + "");
                if(Integer.valueOf(pageValue) > maxPageValue)
                {
                    pagesValueView.setText(maxPageValue + "");
                }
                else {
                    pagesValueView.setText(pageValue);
                }
                SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_SELECT_MODE,selectedParamMode.toString());

                if(fragmentPickerListener != null && ((ViewGroup)pickerView.getView().getParent()).getVisibility() == View.VISIBLE)
                    fragmentPickerListener.userFinishSelection(this);
            }
            else if(v == shutterView)
            {
                minus.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                final RelativeLayout.LayoutParams layoutParamsWithNoAperture = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsWithNoAperture.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                initValueView.setLayoutParams(layoutParamsWithNoAperture);
                valueLayout.setEnabled(true);
                stepLayout.setEnabled(true);

                clearButtonColor();
                shutterView.setBackgroundColor(getResources().getColor(R.color.clicked_color));
                shutterView.setTextColor(Color.BLACK);
                final List<String> dataList = filterParameterWithRawArray(cameraConfig.getShutterSpeedChoices());
                // Besides auto, the current shutter speed is also replaced when it is bulb or one
                // of the three values that filterParameterWithRawArray removes. In those cases the
                // first value of the filtered list is requested instead.
                if(cameraConfig.getSelectedShutterSpeed().equalsIgnoreCase("auto") || cameraConfig.getSelectedShutterSpeed().equalsIgnoreCase("65535/65533")
                        || cameraConfig.getSelectedShutterSpeed().equalsIgnoreCase("65535/65534") || cameraConfig.getSelectedShutterSpeed().equalsIgnoreCase("65535/65535")
                        || cameraConfig.getSelectedShutterSpeed().equalsIgnoreCase("bulb"))
                {
                    UITools.showWaitDialog(null,getActivity());
                    //We need first selected from list.
                    CameraManager.getInstance().getCamera().setShutterSpeed(dataList.get(0), new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                        }

                        @Override
                        public void onSuccess(byte[] data) {
                            cameraConfig.setSelectedShutterSpeed(dataList.get(0));
                            updateViews();
                        }
                    });

                }
                // CameraType.Sony shows the shutter value after passing it through
                // BaseUtils.SonyGetShutterSpeed and then subZeroAndDot. Other types show the
                // camera's localized label.
                if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony)
                {
                    String sshutterSpeed = BaseUtils.subZeroAndDot(BaseUtils.SonyGetShutterSpeed((cameraConfig.getSelectedShutterSpeed())));
                    initValueView.setText(sshutterSpeed);
                }
                else
                {
                    initValueView.setText(CameraManager.getInstance().getCamera().localizedCameraOption(cameraConfig.getSelectedShutterSpeed(),"shutterSpeed"));
                }
                selectedParamMode = PARAM_MODE.PARAM_MODE_SHUTTER;
                int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                String pageValue = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_PAGE_VALUE, maxPageValue + "");
                if(Integer.valueOf(pageValue) > maxPageValue)
                {
                    pagesValueView.setText(maxPageValue + "");
                }
                else {
                    pagesValueView.setText(pageValue);
                }
                SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_SELECT_MODE,selectedParamMode.toString());
                if(fragmentPickerListener != null && ((ViewGroup)pickerView.getView().getParent()).getVisibility() == View.VISIBLE)
                    fragmentPickerListener.userFinishSelection(this);
            }
            else if(v == ISOView)
            {
                minus.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                final RelativeLayout.LayoutParams layoutParamsWithNoAperture = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsWithNoAperture.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                initValueView.setLayoutParams(layoutParamsWithNoAperture);
                valueLayout.setEnabled(true);

                stepLayout.setEnabled(true);

                clearButtonColor();
                ISOView.setBackgroundColor(getResources().getColor(R.color.clicked_color));
                ISOView.setTextColor(Color.BLACK);
                // Same pattern for ISO: an auto ISO is swapped for the first listed value before
                // the label is shown.
                final List<String> dataList = filterParameterWithRawArray(cameraConfig.getIsoChoices());
                if(cameraConfig.getSelectedISO().equalsIgnoreCase("auto"))
                {
                    UITools.showWaitDialog(null,getActivity());
                    //We need first selected from list.
                    CameraManager.getInstance().getCamera().setISOValue(dataList.get(0), new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                        }

                        @Override
                        public void onSuccess(byte[] data) {
                            cameraConfig.setSelectedISO(dataList.get(0));
                            updateViews();
                        }
                    });
                }
                initValueView.setText(CameraManager.getInstance().getCamera().localizedCameraOption(cameraConfig.getSelectedISO(),"iso"));
                selectedParamMode = PARAM_MODE.PARAM_MODE_ISO;
                int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                String pageValue = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_PAGE_VALUE, maxPageValue + "");
                if(Integer.valueOf(pageValue) > maxPageValue)
                {
                    pagesValueView.setText(maxPageValue + "");
                }
                else {
                    pagesValueView.setText(pageValue);
                }
                SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_SELECT_MODE,selectedParamMode.toString());
                if(fragmentPickerListener != null && ((ViewGroup)pickerView.getView().getParent()).getVisibility() == View.VISIBLE)
                    fragmentPickerListener.userFinishSelection(this);
            }
            else if(v == valueLayout)
            {
                // Opens the shared picker for the current mode's value. Each branch builds the
                // display strings from the config's choices, skipping auto labels, and sets the
                // range to 0 through size minus one. With no mode selected, no branch runs and the
                // picker opens without being reconfigured.
                if(fragmentPickerListener != null)
                    fragmentPickerListener.userBeginSelection(this);
                final CameraConfig config = CameraManager.getInstance().getCameraConfig();
                if(selectedParamMode == PARAM_MODE.PARAM_MODE_FNUMBER) {
                    List<String> dataList = config.getFnumberChoices();
                    final List<String> localizedList = new ArrayList<>();
                    // Here the localized label serves as the display text, as the value passed to
                    // setFnumber, and as the value stored in CameraConfig.
                    for(String key : dataList) {

                        String localizedStr = CameraManager.getInstance().getCamera().localizedCameraOption(key,"otherOption");
                        if(localizedStr.equalsIgnoreCase("auto") || localizedStr.equalsIgnoreCase("自动"))
                            continue;
                        localizedList.add(localizedStr);
                    }
                    pickerView.setPickerNumberAndDesc(1, null);
                    pickerView.setThirdPickerMinValue(0);
                    pickerView.setThirdPickerMaxValue(localizedList.size() - 1 );
                    pickerView.setThirdPickerDisplayValue(localizedList.toArray(new String[localizedList.size()]));

                    // The starting position is found by looking up the configured f-number among
                    // the labels. indexOf returns -1 when the configured value is not one of them.
                    pickerView.setThirdPickerCurrentValue(localizedList.indexOf(config.getSelectedFNumber()));
                    pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UITools.showWaitDialog(BracketExposureFragment.this.getString(R.string.setting_wait_str), getActivity());
                            if(fragmentPickerListener != null)
                                fragmentPickerListener.userFinishSelection(BracketExposureFragment.this);
                            // Done closes the picker first, then sends the picked label. Only on
                            // success are the config and value text updated. The shot count is
                            // then reset to the new maximum and saved, because the cap depends on
                            // where the new value sits in its list.
                            CameraManager.getInstance().getCamera().setFnumber(localizedList.get(pickerView.getThirdPickerCurrentValue()), new BribeRixCallBack() {
                                @Override
                                public void onFinish() {
                                    UITools.hideWaitDialog();
                                }

                                @Override
                                public void onSuccess(byte[] data) {
                                    config.setSelectedFNumber(localizedList.get(pickerView.getThirdPickerCurrentValue()));
                                    initValueView.setText(localizedList.get(pickerView.getThirdPickerCurrentValue()));
                                    int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                                    setPageNumberValue(maxPageValue + "");
                                }
                            });

                        }
                    });
                }
                else if(selectedParamMode == PARAM_MODE.PARAM_MODE_SHUTTER)
                {
                    // Two parallel lists keep display and camera values apart: localizedList holds
                    // what the picker shows, and valueList holds what is sent and stored. For
                    // CameraType.Sony the display is the converted label and the value is the raw
                    // key; for other types both hold the localized label. Auto and bulb labels,
                    // the listed non-English labels, the three invalid keys and 0/0 are skipped
                    // from both lists, so an index picked on screen maps to the same position in
                    // valueList.
                    List<String> dataList = config.getShutterSpeedChoices();
                    final List<String> localizedList = new ArrayList<>();
                    final List<String> valueList = new ArrayList<>();
                    for(String key : dataList) {
                        String localizedStr = CameraManager.getInstance().getCamera().localizedCameraOption(key,"shutterSpeed");
                        if(localizedStr.equalsIgnoreCase("auto") || localizedStr.equalsIgnoreCase("自动") || localizedStr.equalsIgnoreCase("B门")  || localizedStr.equalsIgnoreCase("bulb")
                                || key.equalsIgnoreCase("65535/65533") || key.equalsIgnoreCase("65535/65534") || key.equalsIgnoreCase("65535/65535") || key.equalsIgnoreCase("0/0"))
                            continue;
                        if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony)
                        {
                            String newStr = BaseUtils.subZeroAndDot(BaseUtils.SonyGetShutterSpeed(localizedStr));

                            localizedList.add(newStr);
                            valueList.add(key);
                        }
                        else
                        {
                            localizedList.add(localizedStr);
                            valueList.add(localizedStr);
                        }
                    }
                    pickerView.setPickerNumberAndDesc(1, null);
                    pickerView.setThirdPickerMinValue(0);
                    pickerView.setThirdPickerMaxValue(localizedList.size() - 1 );
                    pickerView.setThirdPickerDisplayValue(localizedList.toArray(new String[localizedList.size()]));
                    // The start position is looked up in valueList, because CameraConfig stores
                    // the camera value, which for CameraType.Sony differs from the label shown.
                    pickerView.setThirdPickerCurrentValue(valueList.indexOf(config.getSelectedShutterSpeed()));
                    pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UITools.showWaitDialog(BracketExposureFragment.this.getString(R.string.setting_wait_str), getActivity());
                            if(fragmentPickerListener != null)
                                fragmentPickerListener.userFinishSelection(BracketExposureFragment.this);
                            CameraManager.getInstance().getCamera().setShutterSpeed(valueList.get(pickerView.getThirdPickerCurrentValue()), new BribeRixCallBack() {
                                @Override
                                public void onFinish() {
                                    UITools.hideWaitDialog();
                                }

                                @Override
                                public void onSuccess(byte[] data) {
                                    config.setSelectedShutterSpeed(valueList.get(pickerView.getThirdPickerCurrentValue()));
                                    initValueView.setText(localizedList.get(pickerView.getThirdPickerCurrentValue()));
                                    int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                                    setPageNumberValue(maxPageValue + "");
                                }
                            });

                        }
                    });
                }
                else if(selectedParamMode == PARAM_MODE.PARAM_MODE_ISO)
                {
                    // Same single-list approach as f-number: the ISO label is shown, sent to the
                    // camera and stored.
                    List<String> dataList = config.getIsoChoices();
                    final List<String> localizedList = new ArrayList<>();
                    for(String key : dataList) {
                        String localizedStr = CameraManager.getInstance().getCamera().localizedCameraOption(key,"iso");
                        if(localizedStr.equalsIgnoreCase("auto") || localizedStr.equalsIgnoreCase("自动"))
                            continue;
                        localizedList.add(localizedStr);
                    }
                    pickerView.setPickerNumberAndDesc(1, null);
                    pickerView.setThirdPickerMinValue(0);
                    pickerView.setThirdPickerMaxValue(localizedList.size() - 1 );
                    pickerView.setThirdPickerDisplayValue(localizedList.toArray(new String[localizedList.size()]));
                    pickerView.setThirdPickerCurrentValue(localizedList.indexOf(config.getSelectedISO()));
                    pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UITools.showWaitDialog(BracketExposureFragment.this.getString(R.string.setting_wait_str), getActivity());
                            if(fragmentPickerListener != null)
                                fragmentPickerListener.userFinishSelection(BracketExposureFragment.this);
                            CameraManager.getInstance().getCamera().setISOValue(localizedList.get(pickerView.getThirdPickerCurrentValue()), new BribeRixCallBack() {
                                @Override
                                public void onFinish() {
                                    UITools.hideWaitDialog();
                                }

                                @Override
                                public void onSuccess(byte[] data) {
                                    config.setSelectedISO(localizedList.get(pickerView.getThirdPickerCurrentValue()));
                                    initValueView.setText(localizedList.get(pickerView.getThirdPickerCurrentValue()));
                                    int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                                    setPageNumberValue(maxPageValue + "");
                                }
                            });

                        }
                    });
                }
                else if(selectedParamMode == PARAM_MODE.PARAM_MODE_EV)
                {
                    // EV follows the same pattern: the localized exposure-compensation label is
                    // shown, sent through setEvValue and stored.
                    List<String> dataList = config.getExposureCompensationChoices();
                    final List<String> localizedList = new ArrayList<>();
                    for(String key : dataList) {
                        String localizedStr = CameraManager.getInstance().getCamera().localizedCameraOption(key,"exposureCompensation");
                        if(localizedStr.equalsIgnoreCase("auto") || localizedStr.equalsIgnoreCase("自动"))
                            continue;
                        localizedList.add(localizedStr);
                    }
                    pickerView.setPickerNumberAndDesc(1, null);
                    pickerView.setThirdPickerMinValue(0);
                    pickerView.setThirdPickerMaxValue(localizedList.size() - 1 );
                    pickerView.setThirdPickerDisplayValue(localizedList.toArray(new String[localizedList.size()]));
                    pickerView.setThirdPickerCurrentValue(localizedList.indexOf(config.getSelectedExposureCompensation()));
                    pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UITools.showWaitDialog(BracketExposureFragment.this.getString(R.string.setting_wait_str), getActivity());
                            if(fragmentPickerListener != null)
                                fragmentPickerListener.userFinishSelection(BracketExposureFragment.this);
                            CameraManager.getInstance().getCamera().setEvValue(localizedList.get(pickerView.getThirdPickerCurrentValue()), new BribeRixCallBack() {
                                @Override
                                public void onFinish() {
                                    UITools.hideWaitDialog();
                                }

                                @Override
                                public void onSuccess(byte[] data) {
                                    config.setSelectedExposureCompensation(localizedList.get(pickerView.getThirdPickerCurrentValue()));
                                    initValueView.setText(localizedList.get(pickerView.getThirdPickerCurrentValue()));
                                    int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                                    setPageNumberValue(maxPageValue + "");
                                }
                            });

                        }
                    });
                }


            }
            else if(v == stepLayout)
            {
                // Step is picked from 1 to 9, and each change applies at once. The text is updated
                // and saved, then the shot count is reset to the maximum for the new step. The
                // text must be set first, because getMaxPagesNumberWithSelectedParam reads the
                // step back from stepValueView.
                if(fragmentPickerListener != null)
                    fragmentPickerListener.userBeginSelection(this);
                pickerView.setPickerNumberAndDesc(1, null);
                pickerView.setThirdPickerMinValue(1);
                pickerView.setThirdPickerMaxValue(9);
                pickerView.setThirdPickerCurrentValue(Integer.valueOf(stepValueView.getText().toString()));
                pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                    @Override
                    public void onPickerValueChanged(int currentNumberIndex, int previousValue, int currentValue) {
                        stepValueView.setText(currentValue + "");
                        SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_STEP_VALUE,currentValue + "");
                        int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                        setPageNumberValue(maxPageValue + "");
                    }
                });
                // Done only closes the picker, since every change was already applied by the
                // value-change listener.
                pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(fragmentPickerListener != null)
                            fragmentPickerListener.userFinishSelection(BracketExposureFragment.this);
                    }
                });

            }
            else if(v == pageLayout)
            {
                // The count picker runs from 1 to the current maximum. That maximum is always odd
                // once it has been raised to at least 1.
                int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                if(fragmentPickerListener != null)
                    fragmentPickerListener.userBeginSelection(this);
                pickerView.setPickerNumberAndDesc(1, null);
                pickerView.setThirdPickerMinValue(1);
                pickerView.setThirdPickerMaxValue(maxPageValue);
                pickerView.setThirdPickerCurrentValue(Integer.valueOf(pagesValueView.getText().toString()));
                pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                    @Override
                    public void onPickerValueChanged(int currentNumberIndex, int previousValue, int currentValue) {
                        // Even counts are lowered to the odd number below, so the sequence built
                        // at start has as many shots on each side of the current value. For
                        // example, 4 becomes 3 and 5 stays 5. Only the text and the preference
                        // change; this listener does not move the picker.
                        int newPages = currentValue;
                        if(currentValue % 2 == 0 && currentValue >= 1) {
                            newPages = currentValue - 1;
                        }
                        setPageNumberValue(newPages + "");
                    }
                });
                pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(fragmentPickerListener != null)
                            fragmentPickerListener.userFinishSelection(BracketExposureFragment.this);
                    }
                });
            }
            else if(v == startLayout)
            {
                // Step, count and delay are parsed back from their text views. remainPage starts
                // at the full count and finishedPage at 0.
                int stepValue = Integer.valueOf(stepValueView.getText().toString());
                int pageValue = Integer.valueOf(pagesValueView.getText().toString());
                int timeValue = Integer.valueOf(timesValueView.getText().toString());
                Bundle args = new Bundle();
                args.putInt("remainPage", Integer.valueOf(pagesValueView.getText().toString()));
                args.putInt("finishedPage",0);
                args.putInt("finishedPage",0);
                List<String> bracketValueList = new ArrayList<>();
                if(selectedParamMode == PARAM_MODE.PARAM_MODE_EV)
                {
                    Log.d("CAMERA MANAGER", "onClick: 11111111111111");
                    args.putString("bracketType", "exposurecompensation");
                    // Example with 5 shots, step 2 and the current EV at index 10 of the
                    // unfiltered choices: the first index is 10 - (4/2)*2 = 6, and the values are
                    // those at indices 6, 8, 10, 12 and 14.
                    List<String> dataList = cameraConfig.getExposureCompensationChoices();
                    int selectIndex = dataList.indexOf(cameraConfig.getSelectedExposureCompensation());
                    // As in the other modes, the EV sequence is centred on the current value and
                    // moves forward by the step for each shot.
                    for(int i = 0; i < pageValue; i++) {
                        bracketValueList.add(dataList.get(selectIndex - ((pageValue - 1) / 2 * stepValue)));
                        selectIndex += stepValue;
                    }
                }
                else if(selectedParamMode == PARAM_MODE.PARAM_MODE_FNUMBER)
                {
                    // step is the shot count minus one, so step / 2 equals the (pageValue - 1) / 2
                    // used by the other modes.
                    int step = 0;
                    step = pageValue - 1;
                    Log.d("CAMERA MANAGER", "onClick: 222222222222:" + ((step / 2) * stepValue));
                    // The request name depends on camera type: aperture for Cannon, and f-number
                    // for the Nikon, Sony and Fuji types. The delay is sent in milliseconds, so
                    // the default of 3 becomes 3000.
                    if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon )
                    {
                        bracketTypeName = "aperture";
                    }
                    else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon)
                    {
                        bracketTypeName = "f-number";
                    }
                    else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony)
                    {
                        bracketTypeName = "f-number";

                    }
                    else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji)
                    {
                        bracketTypeName = "f-number";

                    }

                    args.putString("bracketType", bracketTypeName);
                    args.putInt("bracketDelayInterval", timeValue * 1000);
                    // For CameraType.Sony the list is built from the constants -1 and 1 rather
                    // than from the choices. It holds -1 followed by one 1 for each further shot,
                    // so 5 shots give -1, 1, 1, 1, 1 and 1 shot gives just -1. The chosen step
                    // size is not used here.
                    if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony)
                    {
                        if(pageValue == 1)
                        {
                            bracketValueList.add(String.valueOf(-1));
                        }
                        else
                        {
                            bracketValueList.add(String.valueOf(-1));
                            for(int i = 0; i < step;i++)
                            {
                                bracketValueList.add(String.valueOf(1));
                            }
                        }

                    }
                    else
                    {
                        // Other types walk the unfiltered f-number choices as in the EV case. For
                        // example, 3 shots with step 1 from index 5 give indices 4, 5 and 6.
                        List<String> dataList = cameraConfig.getFnumberChoices();
                        int selectIndex = dataList.indexOf(cameraConfig.getSelectedFNumber());
                        for(int i = 0; i < pageValue; i++) {
                            bracketValueList.add(dataList.get(selectIndex - ((step / 2) * stepValue)));
                            selectIndex += stepValue;
                        }
                    }
                }
                else if(selectedParamMode == PARAM_MODE.PARAM_MODE_SHUTTER)
                {
                    Log.d("CAMERA MANAGER", "onClick: 3333333333");
                    // Shutter speed uses the unfiltered choices and the same centred walk; the
                    // inner block only scopes its local variables.
                    args.putString("bracketType", "shutterspeed");
                    args.putInt("bracketDelayInterval", timeValue * 1000);
                    {
                        List<String> dataList = cameraConfig.getShutterSpeedChoices();
                        int selectIndex = dataList.indexOf(cameraConfig.getSelectedShutterSpeed());
                        for (int i = 0; i < pageValue; i++) {
                            bracketValueList.add(dataList.get(selectIndex - ((pageValue - 1) / 2 * stepValue)));
                            selectIndex += stepValue;
                        }
                    }
                }
                else if(selectedParamMode == PARAM_MODE.PARAM_MODE_ISO)
                {
                    Log.d("CAMERA MANAGER", "onClick: 4444444444");
                    // CameraType.Fuji gets a different bracketType string from the other types.
                    // The values themselves are built the same way.
                    if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji)
                    {
                        args.putString("bracketType", "500f");
                    }
                    else {
                        args.putString("bracketType", "iso");
                    }
                    args.putInt("bracketDelayInterval", timeValue * 1000);
                    List<String> dataList = cameraConfig.getIsoChoices();
                    int selectIndex = dataList.indexOf(cameraConfig.getSelectedISO());
                    for(int i = 0; i < pageValue; i++) {
                        bracketValueList.add(dataList.get(selectIndex - ((pageValue - 1) / 2 * stepValue)));
                        selectIndex += stepValue;
                    }
                }
                // When CameraManager reports that live view must close for shooting,
                // EventMessageOpenLiveView(0) is posted before the settings are handed off.
                if (CameraManager.getInstance().needCloseLiveShowWhenTakePhoto()) {
                    EventBus.getDefault().post(new EventMessageOpenLiveView(0));
                }
                // The finished sequence goes into the Bundle as a String array, and the host
                // receives it through userFinishAllOperation. This fragment itself does not start
                // the shots.
                args.putStringArray("bracketValues", bracketValueList.toArray(new String[bracketValueList.size()]));
                if(fragmentPickerListener != null)
                    fragmentPickerListener.userFinishAllOperation(this,args);
            }
            else if(v == timeLayout)
            {
                // Delay is picked from 1 to 59 seconds and, like the step, is saved on each
                // change. Each change also resets the shot count to the current maximum.
                if(fragmentPickerListener != null)
                    fragmentPickerListener.userBeginSelection(this);
                pickerView.setPickerNumberAndDesc(1, null);
                pickerView.setThirdPickerMinValue(1);
                pickerView.setThirdPickerMaxValue(59);
                pickerView.setThirdPickerCurrentValue(Integer.valueOf(timesValueView.getText().toString()));

                pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                    @Override
                    public void onPickerValueChanged(int currentNumberIndex, int previousValue, int currentValue) {
                        timesValueView.setText(currentValue + "");
                        SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_TIME_VALUE,currentValue + "");
                        int maxPageValue = getMaxPagesNumberWithSelectedParam(selectedParamMode);
                        setPageNumberValue(maxPageValue + "");
                    }
                });
                pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(fragmentPickerListener != null)
                            fragmentPickerListener.userFinishSelection(BracketExposureFragment.this);
                    }
                });
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * A background of 0x00 is an ARGB value with zero alpha, so the tab is fully transparent.
     * Callers then paint the chosen tab with clicked_color and black text.
     */
    private void clearButtonColor()
    {
        evView.setBackgroundColor(0x00);
        fNumberView.setBackgroundColor(0x00);
        shutterView.setBackgroundColor(0x00);
        ISOView.setBackgroundColor(0x00);
        evView.setTextColor(Color.WHITE);
        fNumberView.setTextColor(Color.WHITE);
        shutterView.setTextColor(Color.WHITE);
        ISOView.setTextColor(Color.WHITE);
    }

    //This function will remove auto, bulb and invalid (65535/65533, 65535/65534, 65535/65535) from list
    private List<String> filterParameterWithRawArray(List<String> originalList)
    {
        // Builds and returns a new list, leaving the config's list unchanged. Matching ignores
        // case and keeps the original order; an empty input gives an empty list.
        List<String> newList = new ArrayList<>();
        for(String element : originalList)
        {
            if(element.equalsIgnoreCase("auto"))
                continue;
            if(element.equalsIgnoreCase("65535/65533"))
                continue;
            if(element.equalsIgnoreCase("65535/65534"))
                continue;
            if(element.equalsIgnoreCase("65535/65535"))
                continue;

            if(element.equalsIgnoreCase("bulb"))
                continue;
            newList.add(element);
        }
        return newList;
    }

    private int getMaxPagesNumberWithSelectedParam(PARAM_MODE mode)
    {
        CameraConfig cameraConfig = CameraManager.getInstance().getCameraConfig();
        // The step is parsed from stepValueView, so callers must update that text before calling.
        // The branch is chosen by the field selectedParamMode. Shutter speed is measured against
        // the filtered list and the other modes against the full choices. A value not found in its
        // list gives index -1.
        int step = Integer.valueOf(stepValueView.getText().toString());

        int maxPageValue = 0;
        if(selectedParamMode == PARAM_MODE.PARAM_MODE_EV)
        {
            List<String> dataList = cameraConfig.getExposureCompensationChoices();
            maxPageValue = calculateMaxPagesNumber(dataList.size(), dataList.indexOf(cameraConfig.getSelectedExposureCompensation()), step);
        }
        else if(selectedParamMode == PARAM_MODE.PARAM_MODE_FNUMBER)
        {
            List<String> dataList = cameraConfig.getFnumberChoices();
            maxPageValue = calculateMaxPagesNumber(dataList.size(), dataList.indexOf(cameraConfig.getSelectedFNumber()), step);
        }
        else if(selectedParamMode == PARAM_MODE.PARAM_MODE_SHUTTER)
        {
            List<String> dataList = filterParameterWithRawArray(cameraConfig.getShutterSpeedChoices());
            maxPageValue = calculateMaxPagesNumber(dataList.size(), dataList.indexOf(cameraConfig.getSelectedShutterSpeed()), step);
        }
        else if(selectedParamMode == PARAM_MODE.PARAM_MODE_ISO)
        {
            List<String> dataList = cameraConfig.getIsoChoices();
            maxPageValue = calculateMaxPagesNumber(dataList.size(), dataList.indexOf(cameraConfig.getSelectedISO()), step);
        }
        // Any result below 1 becomes 1, so the count picker and page text always allow at least
        // one shot. For example, with step 1 and a value not found (index -1),
        // calculateMaxPagesNumber returns -1, which is raised to 1.
        if(maxPageValue <= 0)
            maxPageValue = 1;
        return maxPageValue;

    }

    /**
     * Counts how many shots fit centred on the current position. rightRemain is the number of
     * entries after it, and the other term of the min equals paramInitPosition, the entries before
     * it, so the shorter side limits the reach. With 13 entries and position 4, rightRemain is 8
     * and leftRemain is 4: step 1 gives 9 shots, step 2 gives 5, and step 3 gives (4/3)*2+1 = 3.
     * Integer division drops any partial step.
     */
    private int calculateMaxPagesNumber(int paramSumSize,int paramInitPosition, int stepLong)
    {
        Log.d("CAMERA MANAGER", "calculateMaxPagesNumber: paramSumSize=" + paramSumSize + "          " + "paramInitPosition:" + paramInitPosition + "           stepLong:" + stepLong);
        int rightRemain = (paramSumSize - 1) - paramInitPosition;
        int leftRemain = Math.min(rightRemain, ((paramSumSize - 1) - rightRemain));
        int maxPage = (leftRemain/stepLong) * 2 + 1;
        return maxPage;
    }
    /**
     * Unlike the capped display in the tab handlers, this both shows and saves the count, so the
     * next session starts from it.
     */
    private void setPageNumberValue(String newPages)
    {
        pagesValueView.setText(newPages);
        SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_PAGE_VALUE,newPages);
    }
    /**
     * Called by the host or by onResume. The row handlers and the tabs' close check read
     * pickerView, so it must be set before a row is tapped.
     */
    public void setPickerView(NumberPickerFragment pickerView) {
        this.pickerView = pickerView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the displayed init value, step and count as text, and the mode as a Serializable
        // enum. The delay is not in the Bundle; onViewCreated restores it from SharedPreferences.
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_STATE_INIT_VALUE, initValueView.getText().toString());
        outState.putString(SAVED_STATE_STEP_VALUE, stepValueView.getText().toString());
        outState.putString(SAVED_STATE_PAGE_VALUE, pagesValueView.getText().toString());
        outState.putSerializable(SAVED_STATE_SELECT_MODE, selectedParamMode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated. On recreation, these saved values replace the ones just loaded
        // from SharedPreferences and set by the tab click. The highlight is then redrawn from the
        // restored mode after all four tabs are cleared.
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null)
        {
            initValueView.setText(savedInstanceState.getString(SAVED_STATE_INIT_VALUE));
            stepValueView.setText(savedInstanceState.getString(SAVED_STATE_STEP_VALUE));
            pagesValueView.setText(savedInstanceState.getString(SAVED_STATE_PAGE_VALUE));
            // A missing key yields null, which leaves every tab cleared and the mode unset.
            selectedParamMode = (PARAM_MODE) savedInstanceState.getSerializable(SAVED_STATE_SELECT_MODE);
            clearButtonColor();
            if(selectedParamMode == PARAM_MODE.PARAM_MODE_EV)
            {
                evView.setBackgroundColor(getResources().getColor(R.color.clicked_color));
                evView.setTextColor(Color.BLACK);
            }
            else if(selectedParamMode == PARAM_MODE.PARAM_MODE_SHUTTER)
            {
                shutterView.setBackgroundColor(getResources().getColor(R.color.clicked_color));
                shutterView.setTextColor(Color.BLACK);
            }
            else if(selectedParamMode == PARAM_MODE.PARAM_MODE_FNUMBER)
            {
                fNumberView.setBackgroundColor(getResources().getColor(R.color.clicked_color));
                fNumberView.setTextColor(Color.BLACK);
            }
            else if(selectedParamMode == PARAM_MODE.PARAM_MODE_ISO)
            {
                ISOView.setBackgroundColor(getResources().getColor(R.color.clicked_color));
                ISOView.setTextColor(Color.BLACK);
            }
        }
    }
}
