/*
 * Builds the panel where the user sets up a delayed shot or a time-lapse run, and starts it.
 * findViews wires the views and the two switches. onViewCreated restores earlier choices from
 * shared preferences. Each click on a value row reconfigures one shared NumberPickerFragment,
 * whose change listener writes the chosen digits back into the row's text views and saves them
 * right away. The start button runs startDelayShootSucceed, which turns the shown minutes and
 * seconds into milliseconds, checks them against the camera state and calls
 * BriberixServerUtils.startTimelapse. After that the values go to the host's listener in a Bundle.
 * pickerView must be set, by setPickerView or onResume, before any value row is clicked.
 */
package com.briberix.activity.PopupActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.DelayShootActivity;
import com.briberix.eventMessage.EventMessageOpenLiveView;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.GlobalContext;
import com.briberix.util.BaseUtils;
import com.briberix.util.DateTransferUtils;
import com.briberix.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;

/**
 * Side panel fragment; it reports to the inherited fragmentPickerListener, which it expects the
 * host activity to back.
 */
public class DelayShootFragment extends PanelFragment implements View.OnClickListener {

    /**
     * Shared-preference keys, all stored as strings. The three time keys hold a total in seconds
     * (for example "150" for 2 min 30 s), the page key holds the frame count, and the simple key
     * holds 5000 or 10000 in milliseconds.
     */
    private static final String SAVED_STATE_DELAY_TIME_SEC = "delay_time_sec";
    private static final String SAVED_STATE_INTERVAL_TIME_SEC = "delay_interval_time_sec";
    private static final String SAVED_STATE_PAGE_NUMBER = "delay_page_number";
    private static final String SAVED_STATE_BULB_TIME_SEC = "delay_bulb_time_sec";
    private static final String SAVED_STATE_DELAY_SIMPLE_TIME = "delay_simple_time";


    /**
     * Read once, when the field is set up. highLightSelectedTextView uses it as the text colour of
     * the unselected option and as the background of the selected one.
     */
    private final int selectedBackgroundColor = GlobalContext.getInstance().getResources().getColor(R.color.clicked_color);

    /**
     * Keys of the Bundle passed to userFinishAllOperation; the delay, interval and bulb values are
     * in milliseconds, the page number is a plain count.
     */
    public static final String DELAY_SHOOT_KEY_DELAY = "delayTime";
    public static final String DELAY_SHOOT_KEY_INTERVAL = "delayInterval";
    public static final String DELAY_SHOOT_KEY_PAGE_NUMBER = "pageNumber";
    public static final String DELAY_SHOOT_KEY_BULB = "bulb";
    public static final int DELAY_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Simple-mode delay in milliseconds, set only to 5000 or 10000 by the two preset buttons, or
     * restored from preferences.
     */
    private int delaySimpleTime;
    /**
     * delayTime, intervalTime and bulbTime are in milliseconds and are only filled in by
     * startDelayShootSucceed; until then they stay 0.
     */
    private int delayTime;
    private int intervalTime;
    private int pageNumber;
    private int bulbTime;
    private TextView clockFive;
    private TextView clockTen;

    private SwitchCompat advanceSwitch;
    SwitchCompat bulbSwitch;
    private TextView delayTimeMin;
    private TextView delayTimeSec;
    private TextView intervalMin;
    private TextView intervalSec;
    private TextView pageNum;
    private TextView bulbTimeMin;
    private TextView bulbTimeSec;
    private TextView start;

    private LinearLayout advanceLayout;
    private RelativeLayout simpleDelayTimeLayout;
    private RelativeLayout delayTimeLayout;
    private RelativeLayout intervalLayout;
    private RelativeLayout pageNumLayout;
    private RelativeLayout bulbLayout;
    private RelativeLayout bulbTimeLayout;

    /**
     * One picker serves every value row; onClick resets its ranges, values and listener each time,
     * so the last row clicked owns it.
     */
    private NumberPickerFragment pickerView;

    public void setPickerView(NumberPickerFragment pickerView) {
        this.pickerView = pickerView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before onViewCreated reads the saved values into them, so findViews
        // runs here.
        View rootView = inflater.inflate(R.layout.fragment_delay_shoot, container, false);
        findViews(rootView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void findViews(View rootView) {

        advanceSwitch = rootView.findViewById(R.id.clockSwitch);
        bulbSwitch = rootView.findViewById(R.id.clockBSwitch);
        clockTen = rootView.findViewById(R.id.clock_ten);
        clockFive = rootView.findViewById(R.id.clock_five);

        delayTimeMin = rootView.findViewById(R.id.clock_min_picker);
        delayTimeSec = rootView.findViewById(R.id.clock_second_picker);

        intervalMin = rootView.findViewById(R.id.clock_interval_picker_min);
        intervalSec = rootView.findViewById(R.id.clock_interval_picker_second);

        pageNum = rootView.findViewById(R.id.clock_number_picker);

        bulbTimeMin = rootView.findViewById(R.id.clock_exposure_min_picker);
        bulbTimeSec = rootView.findViewById(R.id.clock_exposure_second_picker);

        start = rootView.findViewById(R.id.clock_start_shot);

        advanceLayout = rootView.findViewById(R.id.clock_high_layout);
        simpleDelayTimeLayout = rootView.findViewById(R.id.clock_delay_layout);
        delayTimeLayout = rootView.findViewById(R.id.clock_picker_layout);
        intervalLayout = rootView.findViewById(R.id.clock_interval_picker_layout);
        pageNumLayout = rootView.findViewById(R.id.clock_number_picker_layout);
        bulbLayout = rootView.findViewById(R.id.clock_b_choose);
        bulbTimeLayout = rootView.findViewById(R.id.clock_b_layout);

        clockTen.setOnClickListener(this);
        clockFive.setOnClickListener(this);

        delayTimeLayout.setOnClickListener(this);
        intervalLayout.setOnClickListener(this);
        pageNumLayout.setOnClickListener(this);
        bulbTimeLayout.setOnClickListener(this);
        start.setOnClickListener(this);

        // The bulb option row is only offered when the camera allows bulb mode during time-lapse.
        bulbLayout.setVisibility(CameraManager.getInstance().canOpenBModeInTimeLapseMode() ? View.VISIBLE : View.GONE);
        // Sets the starting visibility from the switch's current state, because the change
        // listener below only reacts to later changes.
        bulbTimeLayout.setVisibility(bulbSwitch.isChecked() ? View.VISIBLE : View.GONE);

        bulbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bulbTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    bulbTimeLayout.setVisibility(View.GONE);
                }
            }
        });

        advanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Decides per toggle between two paths: a separate activity when the server
                // reports isIsWEBstart, or the inline advanced rows in place of the simple delay
                // row.
                Log.d("benmebenme", "onCheckedChanged: "+BriberixServerUtils.isIsWEBstart());
                if (isChecked) {
                    // In this branch the switch stays checked but advanceLayout is not shown, so
                    // the panel keeps its simple layout.
                    if (BriberixServerUtils.isIsWEBstart()) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), DelayShootActivity.class);
                        startActivity(intent);
                    } else {
                        advanceLayout.setVisibility(View.VISIBLE);
                        simpleDelayTimeLayout.setVisibility(View.GONE);
                    }

                    Log.d("定时", "onCheckedChanged: ");
                } else {
                    advanceLayout.setVisibility(View.GONE);
                    simpleDelayTimeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs after the listener is registered, so checking the switch here also shows
        // bulbTimeLayout through the listener.
        if (CameraManager.getInstance().isBulbExpprogram() && CameraManager.getInstance().canOpenBModeInTimeLapseMode()) {
            bulbSwitch.setChecked(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // An empty string means nothing was saved yet, and the text views keep their layout text.
        // A saved total in seconds is split by DateTransferUtils into a minute view and a second
        // view.
        String delayTimeSaved = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_DELAY_TIME_SEC, "");
        if (!TextUtils.isEmpty(delayTimeSaved)) {
            delayTimeMin.setText(DateTransferUtils.getMinuteFromTotalSecond(Integer.valueOf(delayTimeSaved)) + "");
            delayTimeSec.setText(DateTransferUtils.getSecondFromTotalSecond(Integer.valueOf(delayTimeSaved)) + "");
        }



        String intervalTimeSaved = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_INTERVAL_TIME_SEC, "");
        if (!TextUtils.isEmpty(intervalTimeSaved)) {
            intervalMin.setText(DateTransferUtils.getMinuteFromTotalSecond(Integer.valueOf(intervalTimeSaved)) + "");
            intervalSec.setText(DateTransferUtils.getSecondFromTotalSecond(Integer.valueOf(intervalTimeSaved)) + "");
        }

        // The page number is saved as the displayed text itself, so it is restored unchanged.
        String pageNumSaved = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_PAGE_NUMBER, "");
        if (!TextUtils.isEmpty(pageNumSaved)) {
            pageNum.setText(pageNumSaved);
        }

        String bulbTimeSaved = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_BULB_TIME_SEC, "");
        if (!TextUtils.isEmpty(bulbTimeSaved)) {
            bulbTimeMin.setText(DateTransferUtils.getMinuteFromTotalSecond(Integer.valueOf(bulbTimeSaved)) + "");
            bulbTimeSec.setText(DateTransferUtils.getSecondFromTotalSecond(Integer.valueOf(bulbTimeSaved)) + "");
        }

        String simpleDelayTimeSaved = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_DELAY_SIMPLE_TIME, "");
        if (!TextUtils.isEmpty(simpleDelayTimeSaved)) {
            delaySimpleTime = Integer.valueOf(simpleDelayTimeSaved);
            // Any saved value other than 5000 highlights the ten-second button.
            if (delaySimpleTime == 5000) {
                highLightSelectedTextView(clockFive);
            } else {
                highLightSelectedTextView(clockTen);
            }
        } else {
            // Nothing saved yet: a simulated click runs onClick's clockFive branch, which
            // highlights it and saves 5000 as the default.
            clockFive.performClick();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked at attach time so that a host without FragmentEventListener fails at once with
        // an IllegalStateException.
        if (!(activity instanceof FragmentEventListener)) {
            throw new IllegalStateException("delay shoot fragment 所在的activity必须实现call back接口");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looks up the picker by the tag "picker_tag" in the fragment manager. If it is found, it
        // becomes pickerView, and its done button reports this fragment through
        // userFinishSelection.
        NumberPickerFragment fragment = (NumberPickerFragment) getFragmentManager().findFragmentByTag("picker_tag");
        if (fragment != null) {
            setPickerView(fragment);
            pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragmentPickerListener.userFinishSelection(DelayShootFragment.this);
                }
            });
        }
    }

    /**
     * Views are matched by identity. Each value-row branch first tells the listener a selection
     * began, then reconfigures pickerView, so pickerView must not be null here.
     */
    @Override
    public void onClick(View v) {
        if (v == delayTimeLayout) {
            if (fragmentPickerListener != null) {
                fragmentPickerListener.userBeginSelection(this);
            }

            String[] str = new String[2];
            str[0] = getString(R.string.clock_min);
            str[1] = getString(R.string.clock_second);
            // Two pickers, minutes then seconds. They are filled through the "second" and "third"
            // picker setters, and they report as pickerIndex 1 and 2.
            pickerView.setPickerNumberAndDesc(2, str);
            // Minutes 0–99 and seconds 0–59 give a largest delay of 99*60+59 = 5999 seconds; a
            // zero delay is allowed.
            pickerView.setSecondPickerMaxValue(99);
            pickerView.setSecondPickerMinValue(0);

            pickerView.setThirdPickerMaxValue(59);
            pickerView.setThirdPickerMinValue(0);

            // Parses the displayed text, so these views must hold plain integer strings.
            pickerView.setSecondPickerCurrentValue(Integer.valueOf(delayTimeMin.getText().toString()));
            pickerView.setThirdPickerCurrentValue(Integer.valueOf(delayTimeSec.getText().toString()));


            pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int pickerIndex, int oldVal, int newVal) {
                    // pickerIndex 1 is the minutes picker and pickerIndex 2 the seconds picker.
                    if (pickerIndex == 1) {
                        if (newVal > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            pickerView.setThirdPickerMinValue(0);
                        }
                        delayTimeMin.setText(newVal + "");
                        // A minute change also re-reads the seconds picker so both views match the
                        // picker.
                        delayTimeSec.setText(pickerView.getThirdPickerCurrentValue()+"");
                    }
                    if (pickerIndex == 2) {
                        delayTimeSec.setText(newVal + "");
                    }
                    // Saves the new total after every change; for example, 2 and 30 are saved as
                    // "150".
                    SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_DELAY_TIME_SEC, String.valueOf(getCalculatedSecond(delayTimeMin.getText().toString(), delayTimeSec.getText().toString())));
                }
            });

        } else if (v == intervalLayout) {
            if (fragmentPickerListener != null) {
                fragmentPickerListener.userBeginSelection(this);
            }
            String[] str = new String[2];
            str[0] = getString(R.string.clock_min);
            str[1] = getString(R.string.clock_second);

            pickerView.setPickerNumberAndDesc(2, str);
            pickerView.setSecondPickerMaxValue(99);
            pickerView.setSecondPickerMinValue(0);

            pickerView.setThirdPickerMaxValue(59);
            // With zero minutes the seconds cannot go below 1, so the interval is at least 1
            // second. The listener lowers that floor to 0 once minutes are above 0, so 1:00 is
            // allowed.
            pickerView.setThirdPickerMinValue(1);

            pickerView.setSecondPickerCurrentValue(Integer.valueOf(intervalMin.getText().toString()));
            pickerView.setThirdPickerCurrentValue(Integer.valueOf(intervalSec.getText().toString()));

            pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int pickerIndex, int oldVal, int newVal) {
                    if (pickerIndex == 1) {
                        if (newVal > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            pickerView.setThirdPickerMinValue(1);
                        }
                        intervalMin.setText(newVal + "");
                        intervalSec.setText(pickerView.getThirdPickerCurrentValue()+"");
                    }
                    if (pickerIndex == 2) {
                        intervalSec.setText(newVal + "");
                    }
                    SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_INTERVAL_TIME_SEC, String.valueOf(getCalculatedSecond(intervalMin.getText().toString(), intervalSec.getText().toString())));
                }
            });
        } else if (v == pageNumLayout) {
            if (fragmentPickerListener != null) {
                fragmentPickerListener.userBeginSelection(this);
            }

            String[] str = new String[1];
            str[0] = getString(R.string.clock_number);

            // Three single-digit pickers for hundreds, tens and units under one description,
            // giving page counts from 1 to 999.
            pickerView.setPickerNumberAndDesc(3, str);
            pickerView.setFirstPickerMaxValue(9);
            pickerView.setFirstPickerMinValue(0);
            pickerView.setSecondPickerMaxValue(9);
            pickerView.setSecondPickerMinValue(0);
            pickerView.setThirdPickerMaxValue(9);
            int t=Integer.valueOf(pageNum.getText().toString());

            // The units floor is 1 only when the count is below 10. This keeps the count from
            // reaching 0 while allowing round numbers such as 20.
            if(t>=10)
                pickerView.setThirdPickerMinValue(0);
            else
                pickerView.setThirdPickerMinValue(1);

            // Splits the count into digits. For 125 this gives units 5, tens 2 and hundreds 1; for
            // 7 it gives 7, 0 and 0.
            pickerView.setThirdPickerCurrentValue(t/1%10);
            pickerView.setSecondPickerCurrentValue(t/10%10);
            pickerView.setFirstPickerCurrentValue(t/100%10);

            pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int pickerIndex, int oldVal, int newVal) {
                    // Index 0 is hundreds and index 1 is tens. The units floor drops to 0 only
                    // when some higher digit is nonzero, so the combined count stays at least 1.
                    if (pickerIndex == 0) {
                        if (newVal > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            if(pickerView.getSecondPickerCurrentValue()>0)
                                pickerView.setThirdPickerMinValue(0);
                            else
                                pickerView.setThirdPickerMinValue(1);
                        }
                    }
                    if(pickerIndex==1){
                        if (newVal > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            if(pickerView.getFirstPickerCurrentValue()>0)
                                pickerView.setThirdPickerMinValue(0);
                            else
                                pickerView.setThirdPickerMinValue(1);
                        }
                    }
                    // Rebuilds the count from the three digits, e.g. 1*100+2*10+5 = 125, and saves
                    // it as text.
                    pageNum.setText(pickerView.getFirstPickerCurrentValue()*100+pickerView.getSecondPickerCurrentValue()*10+pickerView.getThirdPickerCurrentValue() + "");
                    SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_PAGE_NUMBER, pageNum.getText().toString());
                }
            });
        }
        else if (v == bulbTimeLayout) {
            if (fragmentPickerListener != null) {
                fragmentPickerListener.userBeginSelection(this);
            }
            String[] str = new String[2];
            str[0] = getString(R.string.clock_min);
            str[1] = getString(R.string.clock_second);
            pickerView.setPickerNumberAndDesc(2, str);

            pickerView.setSecondPickerMaxValue(99);
            pickerView.setSecondPickerMinValue(0);

            pickerView.setThirdPickerMaxValue(59);
            pickerView.setThirdPickerMinValue(1);

            pickerView.setSecondPickerCurrentValue(Integer.valueOf(bulbTimeMin.getText().toString()));
            pickerView.setThirdPickerCurrentValue(Integer.valueOf(bulbTimeSec.getText().toString()));


            pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int pickerIndex, int oldVal, int newVal) {
                    if (pickerIndex == 1) {
                        if (newVal > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            pickerView.setThirdPickerMinValue(1);
                        }
                        // Same minutes/seconds rule as the interval: the bulb time is at least 1
                        // second when minutes are 0.
                        bulbTimeMin.setText(newVal + "");
                        bulbTimeSec.setText(pickerView.getThirdPickerCurrentValue()+"");
                    }
                    if (pickerIndex == 2) {
                        bulbTimeSec.setText(newVal + "");
                    }
                    SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_BULB_TIME_SEC, String.valueOf(getCalculatedSecond(bulbTimeMin.getText().toString(), bulbTimeSec.getText().toString())));
                }
            });
        } else if (v == clockFive) {
            highLightSelectedTextView(clockFive);
            // The preset is stored in milliseconds, the same unit startDelayShootSucceed passes on
            // as the simple delay.
            delaySimpleTime = 5000;
            SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_DELAY_SIMPLE_TIME, String.valueOf(delaySimpleTime));
        } else if (v == clockTen) {
            highLightSelectedTextView(clockTen);
            delaySimpleTime = 10000;
            SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_DELAY_SIMPLE_TIME, String.valueOf(delaySimpleTime));
        } else if (v == start) {
            // Only a true result continues. Live view may be switched off through the event bus,
            // and then the host receives the settings.
            if (startDelayShootSucceed()) {
                if (CameraManager.getInstance().needCloseLiveShowWhenTakePhoto()) {
                    EventBus.getDefault().post(new EventMessageOpenLiveView(0));
                }
                // The Bundle's delay is the advanced delay when the advanced switch is on,
                // otherwise the simple preset. Interval, page number and bulb time are sent in
                // both cases.
                int totalTime = advanceSwitch.isChecked()?delayTime:delaySimpleTime;
                Bundle bundle = new Bundle();
                bundle.putInt(DelayShootFragment.DELAY_SHOOT_KEY_DELAY, totalTime);
                bundle.putInt(DelayShootFragment.DELAY_SHOOT_KEY_INTERVAL, intervalTime);
                bundle.putInt(DelayShootFragment.DELAY_SHOOT_KEY_PAGE_NUMBER, pageNumber);
                bundle.putInt(DelayShootFragment.DELAY_SHOOT_KEY_BULB, bulbTime);
                if (fragmentPickerListener != null) {
                    fragmentPickerListener.userFinishAllOperation(this, bundle);
                }
            }
        }


    }

    /**
     * Minutes and seconds to total seconds, e.g. "2" and "30" give 150. Both strings must parse as
     * integers, or Integer.valueOf throws NumberFormatException.
     */
    private int getCalculatedSecond(String minute, String second) {
        return Integer.valueOf(minute) * 60 + Integer.valueOf(second);
    }


    /**
     * Returns false after passing an error string to the listener when the camera or the settings
     * reject the run. Otherwise it calls startTimelapse and returns true; an exception from
     * startTimelapse is caught and logged, and the method still returns true.
     */
    private boolean startDelayShootSucceed() {
        CameraManager manager = CameraManager.getInstance();
        if (!CameraManager.getInstance().canDelayShot()) {
            fragmentPickerListener.handleErrorString(R.string.error_not_support);
            return false;
        }
        // All times become milliseconds here, e.g. 0 min 10 s gives 10000.
        delayTime = getCalculatedSecond(delayTimeMin.getText().toString(), delayTimeSec.getText().toString()) * 1000;
        intervalTime = getCalculatedSecond(intervalMin.getText().toString(), intervalSec.getText().toString()) * 1000;
        // Simple mode always shoots a single frame, whatever the page row shows.
        pageNumber = advanceSwitch.isChecked() ? Integer.valueOf(pageNum.getText().toString()) : 1;
        bulbTime = getCalculatedSecond(bulbTimeMin.getText().toString(), bulbTimeSec.getText().toString()) * 1000;
        if (advanceSwitch.isChecked()) {
            if (bulbSwitch.isChecked()) {
                // Bulb time-lapse needs the camera to already be in its bulb exposure program.
                if (!manager.isBulbExpprogram()) {
                    fragmentPickerListener.handleErrorString(R.string.clock_b_tip);
                    return false;
                }
                // The gap between shots (interval minus bulb time) must be at least 2000 ms on
                // Cannon and 8000 ms on other types. For example, a 10 s interval with a 5 s bulb
                // passes on Cannon (5000) but fails elsewhere. A single-frame run skips this
                // check.
                if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                    if ((intervalTime - bulbTime) < 2000 && pageNumber != 1) {
                        fragmentPickerListener.handleErrorString(R.string.clock_b_small_interval_tip);
                        return false;
                    }
                }
                else {
                    if ((intervalTime - bulbTime) < 8000 && pageNumber != 1) {
                        fragmentPickerListener.handleErrorString(R.string.clock_b_small_interval_tip_nikon);
                        return false;
                    }
                }
                try {
                    // Arguments are frame count, interval, bulb time and start delay, all times in
                    // milliseconds.
                    BriberixServerUtils.startTimelapse(pageNumber, intervalTime, bulbTime, delayTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {

                // Without the bulb switch, a camera in bulb program is refused. The message asks
                // for a mode change when bulb time-lapse is possible, and reports the feature as
                // unsupported otherwise.
                if (manager.isBulbExpprogram()) {
                    if (CameraManager.getInstance().canOpenBModeInTimeLapseMode()) {
                        fragmentPickerListener.handleErrorString(R.string.clock_current_mode_should_change_tip);
                    } else {
                        fragmentPickerListener.handleErrorString(R.string.error_not_support);
                    }
                    return false;
                }

                // Only non-Cannon cameras check the interval against the selected shutter speed,
                // which is scaled from seconds to milliseconds. A multi-frame run needs at least
                // 2000 ms between the end of one exposure and the next shot.
                if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Cannon) {

                    if ((intervalTime - (int) BaseUtils.getShutterSpeed(CameraManager.getInstance().getCameraConfig().getSelectedShutterSpeed()) * 1000) < 2000 && pageNumber != 1) {
                        fragmentPickerListener.handleErrorString(R.string.clock_shutter_small_interval_tip_nikon);
                        return false;
                    }
                }
                try {
                    // A bulb time of 0 is passed because bulb mode is off on this path.
                    BriberixServerUtils.startTimelapse(pageNumber, intervalTime, 0, delayTime);
                } catch (Exception e) {
                    Log.e("Briberix", "clock start high time lapse Exception" + e.toString());
                }
                return true;
            }
        } else {
            // Simple mode has the same bulb-program refusal as the advanced non-bulb path.
            if (manager.isBulbExpprogram()) {
                if (CameraManager.getInstance().canOpenBModeInTimeLapseMode()) {
                    fragmentPickerListener.handleErrorString(R.string.clock_current_mode_should_change_tip);
                } else {
                    fragmentPickerListener.handleErrorString(R.string.error_not_support);
                }
                return false;
            }
            try {
                // One frame, no interval, a bulb value of -1, and the preset delay.
                BriberixServerUtils.startTimelapse(1, 0, -1, delaySimpleTime);
                return true;
            } catch (Exception e) {
                Log.e("Briberix", "clock start simple time lapse Exception" + e.toString());
            }
        }
        return true;
    }


    /**
     * Resets both presets to the unselected style first, so exactly one of them ends up
     * highlighted. The selected one gets black text on the highlight colour.
     */
    private void highLightSelectedTextView(View v) {
        clockFive.setTextColor(selectedBackgroundColor);
        clockTen.setTextColor(selectedBackgroundColor);
        clockFive.setBackgroundColor(Color.TRANSPARENT);
        clockTen.setBackgroundColor(Color.TRANSPARENT);
        TextView tmp = (TextView) v;
        tmp.setTextColor(Color.BLACK);
        tmp.setBackgroundColor(selectedBackgroundColor);
    }


}
