/*
 * Lets the user set up a delayed or time-lapse shot and starts it on the camera. Simple mode
 * offers a 5 or 10 second delay. Advanced mode adds delay, interval, shot count and an optional
 * bulb exposure time, each edited through a single shared picker that writes its values back into
 * TextViews. Those TextViews are the only store of the chosen values. On start, the texts are
 * converted to milliseconds and checked against the camera state, the time lapse is started
 * through BriberixAPI, and the values are returned as result extras. A back press or an unhandled
 * tap first hides an open picker, and otherwise closes the popup with RESULT_OK and no data.
 */
package com.briberix.views.PopupActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixAPI;
import com.briberix.util.BaseTools;
import com.briberix.util.UITools;
import com.briberix.views.BriberixPicker;

public class DelayShootActivity extends PopupActivity implements View.OnClickListener {

    /**
     * Extra keys under which the start result carries delay, interval and bulb time in
     * milliseconds, plus the shot count.
     */
    public static final String DELAY_SHOOT_KEY_DELAY = "delayTime";
    public static final String DELAY_SHOOT_KEY_INTERVAL = "delayInterval";
    public static final String DELAY_SHOOT_KEY_PAGE_NUMBER = "pageNumber";
    public static final String DELAY_SHOOT_KEY_BULB = "bulb";

    /**
     * Used both as the text colour of unselected quick-delay options and as the background of the
     * selected one.
     */
    private static final int selectedBackgroundColor = Color.rgb(255, 202, 114);

    private TextView clockFive, clockTen, delayTimeMin, delayTimeSec, pageNum, intervalMin, intervalSec, bulbTimeMin, bulbTimeSec, start;
    private Switch advanceSwitch, bulbSwitch;
    private LinearLayout advanceLayout;
    private RelativeLayout delayTimeLayout, intervalLayout, pageNumLayout, bulbLayout, bulbTimeLayout, simpleDelayTimeLayout;
    private BriberixPicker pickerView;
    /**
     * The times are in milliseconds. All but delaySimpleTime are filled in by
     * startDelayShootSucceed just before the result is sent.
     */
    private int delaySimpleTime, delayTime, intervalTime, pageNumber, bulbTime;

    public static final int DELAY_ACTIVITY_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_shot);
        findViews();
    }

    private void findViews() {
        pickerView = (BriberixPicker) this.findViewById(R.id.pickerView);
        advanceSwitch = (Switch) this.findViewById(R.id.clockSwitch);
        bulbSwitch = (Switch) this.findViewById(R.id.clockBSwitch);
        clockTen = (TextView) this.findViewById(R.id.clock_ten);
        clockFive = (TextView) this.findViewById(R.id.clock_five);
        delayTimeMin = (TextView) this.findViewById(R.id.clock_min_picker);
        delayTimeSec = (TextView) this.findViewById(R.id.clock_second_picker);
        intervalMin = (TextView) this.findViewById(R.id.clock_interval_picker_min);
        intervalSec = (TextView) this.findViewById(R.id.clock_interval_picker_second);
        pageNum = (TextView) this.findViewById(R.id.clock_number_picker);
        bulbTimeMin = (TextView) this.findViewById(R.id.clock_exposure_min_picker);
        bulbTimeSec = (TextView) this.findViewById(R.id.clock_exposure_second_picker);
        start = (TextView) this.findViewById(R.id.clock_start_shot);

        advanceLayout = (LinearLayout) this.findViewById(R.id.clock_high_layout);

        simpleDelayTimeLayout = (RelativeLayout) this.findViewById(R.id.clock_delay_layout);
        delayTimeLayout = (RelativeLayout) this.findViewById(R.id.clock_picker_layout);
        intervalLayout = (RelativeLayout) this.findViewById(R.id.clock_interval_picker_layout);
        pageNumLayout = (RelativeLayout) this.findViewById(R.id.clock_number_picker_layout);
        bulbLayout = (RelativeLayout) this.findViewById(R.id.clock_b_choose);
        bulbTimeLayout = (RelativeLayout) this.findViewById(R.id.clock_b_layout);

        this.clockTen.setOnClickListener(this);
        this.clockFive.setOnClickListener(this);
        this.delayTimeLayout.setOnClickListener(this);
        this.intervalLayout.setOnClickListener(this);
        this.pageNumLayout.setOnClickListener(this);
        this.bulbTimeLayout.setOnClickListener(this);
        this.start.setOnClickListener(this);

        // Done only hides the picker, because the change listeners have already written each value
        // into its TextView.
        pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerView.hide();
            }
        });

        // The bulb chooser is shown only when this CameraManager flag is set.
        bulbLayout.setVisibility(CameraManager.getInstance().isCanonCamera?View.VISIBLE:View.GONE);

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
              // Advanced and simple settings are mutually exclusive on screen: checking the switch
              // shows the advanced block and hides the 5/10 second row.
              if(isChecked){
                  advanceLayout.setVisibility(View.VISIBLE);
                  simpleDelayTimeLayout.setVisibility(View.GONE);
              }else{
                  advanceLayout.setVisibility(View.GONE);
                  simpleDelayTimeLayout.setVisibility(View.VISIBLE);
              }
            }
        });

        // Selects the 5 second option at start, so delaySimpleTime is 5000 and the option is
        // highlighted before any user input.
        this.clockFive.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only the finger lift acts. It first closes an open picker, and otherwise it
            // dismisses the popup without result data.
            case MotionEvent.ACTION_UP:
                if (pickerView.isShowed()) {
                    pickerView.hide();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (pickerView.isShowed()) {
            pickerView.hide();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The picker runs in two-column mode, with the second column as minutes (0 to 99) and the
        // third as seconds (0 to 59). Its current values are parsed from the TextViews. The
        // listener is replaced each time, so only the row last opened receives changes.
        if (v == delayTimeLayout) {
            this.pickerView.show();
            String[] descArray = {this.getString(R.string.clock_min), this.getString(R.string.clock_second)};
            pickerView.setPickerNumberAndDesc(2, descArray);
            pickerView.setSecondPickerMaxValue(99);
            pickerView.setSecondPickerMinValue(0);
            pickerView.setThirdPickerMaxValue(59);
            pickerView.setThirdPickerMinValue(3);
            pickerView.setSecondPickerCurrentValue(Integer.valueOf(delayTimeMin.getText().toString()));
            pickerView.setThirdPickerCurrentValue(Integer.valueOf(delayTimeSec.getText().toString()));
            pickerView.setOnPickerValueChangedListener(new BriberixPicker.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int whichPicker, int oldValue, int newValue) {
                    // whichPicker 1 is the minutes column and 2 is the seconds column. With 0
                    // minutes, seconds may not go below 3, so the shortest delay is 0:03; from 1
                    // minute on, 1:00 is allowed.
                    if (whichPicker == 1) {
                        if (newValue > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            pickerView.setThirdPickerMinValue(3);
                        }
                        delayTimeMin.setText(newValue + "");
                        // Seconds are re-read after the floor changes, so the label follows what
                        // the picker now shows.
                        delayTimeSec.setText(pickerView.getThirdPickerCurrentValue() + "");
                    }
                    if (whichPicker == 2) {
                        delayTimeSec.setText(newValue + "");
                    }
                }
            });
        } else if (v == intervalLayout) {
            this.pickerView.show();
            String[] descArray = {this.getString(R.string.clock_min), this.getString(R.string.clock_second)};
            pickerView.setPickerNumberAndDesc(2, descArray);
            pickerView.setSecondPickerMaxValue(99);
            pickerView.setSecondPickerMinValue(0);
            pickerView.setThirdPickerMaxValue(59);
            // Same layout as the delay picker, but with 0 minutes the interval must be at least 5
            // seconds.
            pickerView.setThirdPickerMinValue(5);
            pickerView.setSecondPickerCurrentValue(Integer.valueOf(intervalMin.getText().toString()));
            pickerView.setThirdPickerCurrentValue(Integer.valueOf(intervalSec.getText().toString()));
            pickerView.setOnPickerValueChangedListener(new BriberixPicker.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int whichPicker, int oldValue, int newValue) {
                    if (whichPicker == 1) {
                        if (newValue > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            pickerView.setThirdPickerMinValue(5);
                        }
                        intervalMin.setText(newValue + "");
                        intervalSec.setText(pickerView.getThirdPickerCurrentValue() + "");
                    }
                    if (whichPicker == 2) {
                        intervalSec.setText(newValue + "");
                    }
                }
            });
        } else if (v == pageNumLayout) {
            this.pickerView.show();
            String[] descArray = {this.getString(R.string.clock_number)};
            // Three digit columns: hundreds, tens and units. This gives a count from 1 to 999; for
            // example, 120 loads as 1, 2, 0.
            pickerView.setPickerNumberAndDesc(3, descArray);
            pickerView.setFirstPickerMaxValue(9);
            pickerView.setFirstPickerMinValue(0);
            pickerView.setSecondPickerMaxValue(9);
            pickerView.setSecondPickerMinValue(0);
            pickerView.setThirdPickerMaxValue(9);
            pickerView.setThirdPickerMinValue(1);
            int sum = Integer.valueOf(pageNum.getText().toString());
            pickerView.setThirdPickerCurrentValue((sum / 1) % 10);
            pickerView.setSecondPickerCurrentValue((sum / 10) % 10);
            pickerView.setFirstPickerCurrentValue((sum / 100) % 10);
            pickerView.setOnPickerValueChangedListener(new BriberixPicker.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int whichPicker, int oldValue, int newValue) {
                    // whichPicker 0 is hundreds and 1 is tens. Units may be 0 only while some
                    // higher digit is non-zero, so the count never reaches 0 through these
                    // columns.
                    if (whichPicker == 0) {
                        if (newValue > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else if (pickerView.getSecondPickerCurrentValue() > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            pickerView.setThirdPickerMinValue(1);
                        }
                    }
                    if (whichPicker == 1) {
                        if (newValue > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else if (pickerView.getFirstPickerCurrentValue() > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            pickerView.setThirdPickerMinValue(1);
                        }
                    }
                    // Rebuilds the count from the three digits; for example, columns 1, 2, 0 give
                    // 120.
                    pageNum.setText((pickerView.getFirstPickerCurrentValue() * 100 + pickerView.getSecondPickerCurrentValue() * 10 + pickerView.getThirdPickerCurrentValue()) + "");
                }
            });
        } else if (v == bulbTimeLayout) {
            this.pickerView.show();
            String[] descArray = {this.getString(R.string.clock_min), this.getString(R.string.clock_second)};
            pickerView.setPickerNumberAndDesc(2, descArray);
            pickerView.setSecondPickerMaxValue(99);
            pickerView.setSecondPickerMinValue(0);
            pickerView.setThirdPickerMaxValue(59);
            // A bulb exposure with 0 minutes must last at least 1 second.
            pickerView.setThirdPickerMinValue(1);
            pickerView.setSecondPickerCurrentValue(Integer.valueOf(bulbTimeMin.getText().toString()));
            pickerView.setThirdPickerCurrentValue(Integer.valueOf(bulbTimeSec.getText().toString()));
            pickerView.setOnPickerValueChangedListener(new BriberixPicker.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int whichPicker, int oldValue, int newValue) {
                    if (whichPicker == 1) {
                        if (newValue > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            pickerView.setThirdPickerMinValue(1);
                        }
                        bulbTimeMin.setText(newValue + "");
                        bulbTimeSec.setText(pickerView.getThirdPickerCurrentValue() + "");
                    }
                    if (whichPicker == 2) {
                        bulbTimeSec.setText(newValue + "");
                    }
                }
            });
        } else if (v == clockFive) {
            highLightSelectedTextView(clockFive);
            delaySimpleTime = 5 * 1000;
        } else if (v == clockTen) {
            highLightSelectedTextView(clockTen);
            delaySimpleTime = 10 * 1000;
        } else if (v == start) {
            if (startDelayShootSucceed()) {
                // Simple mode returns the quick 5 or 10 second delay, while advanced mode returns
                // the delay read from the pickers. Interval and bulb time are sent in both modes.
                int time = advanceSwitch.isChecked()?delayTime:delaySimpleTime;
                Intent data = new Intent();
                data.putExtra(DelayShootActivity.DELAY_SHOOT_KEY_DELAY, time);
                data.putExtra(DelayShootActivity.DELAY_SHOOT_KEY_INTERVAL, intervalTime);
                data.putExtra(DelayShootActivity.DELAY_SHOOT_KEY_PAGE_NUMBER, pageNumber);
                data.putExtra(DelayShootActivity.DELAY_SHOOT_KEY_BULB, bulbTime);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Converts minute and second texts into total seconds; for example, "2" and "30" give 150.
     * Non-numeric text makes Integer.valueOf throw.
     */
    private int getCalculatedSecond(String minStr, String secStr) {
        int minute = Integer.valueOf(minStr) * 60;
        int second = Integer.valueOf(secStr);
        return minute + second;
    }

    /**
     * @return true 启动成功， false，启动出错
     */
    private boolean startDelayShootSucceed() {
        // Stays true unless a dialog was shown or the camera failed to start; on false the popup
        // stays open for the user to change settings.
        boolean succeed = true;
        CameraManager manager = CameraManager.getInstance();
        if (!CameraManager.getInstance().canDelayShot()) {
            UITools.showSimpleDialog(null, this.getString(R.string.error_not_support),this);
            succeed = false;
        } else {
            // Each minutes-and-seconds pair becomes milliseconds; for example, 1 min 30 s gives
            // 90000.
            delayTime = this.getCalculatedSecond(delayTimeMin.getText().toString(), delayTimeSec.getText().toString()) * 1000;
            intervalTime = this.getCalculatedSecond(intervalMin.getText().toString(), intervalSec.getText().toString()) * 1000;
            // Simple mode always shoots a single frame.
            pageNumber = advanceSwitch.isChecked()?Integer.valueOf(pageNum.getText().toString()):1;
            bulbTime = getCalculatedSecond(bulbTimeMin.getText().toString(),bulbTimeSec.getText().toString())*1000;
            // Advanced bulb shooting needs the camera already in its bulb program. Advanced
            // non-bulb and simple shooting both need it out of that program, otherwise a tip
            // dialog is shown instead.
            if(advanceSwitch.isChecked()){
                if(bulbSwitch.isChecked()){
                    if (!manager.isBulbExpprogram()) {
                        UITools.showSimpleDialog(null, this.getResources().getString(R.string.clock_b_tip),this);
                        succeed = false;
                    } else {
                        try {
                            // Passes the shot count, interval, bulb time and delay, all as
                            // computed above.
                            BriberixAPI.startTimelapse(pageNumber, intervalTime, bulbTime, delayTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                            succeed = false;
                        }
                    }
                }else{
                    if (manager.isBulbExpprogram()) {
                        UITools.showSimpleDialog(null, this.getResources().getString(R.string.clock_current_mode_should_change_tip),this);
                        succeed = false;
                    } else {
                        // The shutter speed is truncated to whole seconds by the int cast.
                        int shutterSpeedSec  = (int) BaseTools.getShutterSpeed(CameraManager.getInstance().getCameraConfig().getSelectedShutterSpeed());
                        // The shutter must fit within the interval minus 2 seconds. For example,
                        // with a 5000 ms interval, a 4 s shutter is rejected and a 3 s shutter
                        // passes.
                        if (shutterSpeedSec > (intervalTime / 1000 - 2)) {
                            UITools.showSimpleDialog(null, this.getResources().getString(R.string.clock_shutter_small_interval_tip),this);
                            succeed = false;
                        } else {
                            try {
                                BriberixAPI.startTimelapse(pageNumber, intervalTime, 0, delayTime);
                            } catch (Exception e) {
                                Log.e("Briberix", "clock start high time lapse Exception" + e.toString());
                                succeed = false;
                            }
                        }
                    }
                }
            }else{
                if (manager.isBulbExpprogram()) {
                    UITools.showSimpleDialog(null, this.getResources().getString(R.string.clock_current_mode_should_change_tip),this);
                    succeed = false;
                } else {
                    try {
                        // Simple mode passes one shot, no interval, -1 as the bulb argument and
                        // the quick delay.
                        BriberixAPI.startTimelapse(1, 0, -1, delaySimpleTime);
                    } catch (Exception e) {
                        Log.e("Briberix", "clock start simple time lapse Exception" + e.toString());
                        succeed = false;
                    }
                }
            }
        }
        return succeed;
    }

    /**
     * Resets both quick options to the unselected look, then swaps text and background colours on
     * the chosen one.
     */
    private void highLightSelectedTextView(View v) {
        this.clockFive.setTextColor(selectedBackgroundColor);
        this.clockTen.setTextColor(selectedBackgroundColor);
        this.clockFive.setBackgroundColor(Color.TRANSPARENT);
        this.clockTen.setBackgroundColor(Color.TRANSPARENT);
        ((TextView) v).setTextColor(Color.BLACK);
        ((TextView) v).setBackgroundColor(selectedBackgroundColor);
    }

    @SuppressWarnings("unused")
	public void onEventMainThread(EventMessageConfigUpdated eventMessage) {
    }

    /**
     * Shows the bulb chooser only when the camera allows bulb in time-lapse mode, and sets both
     * switches to match the current bulb program. Setting advanceSwitch also fires its listener,
     * which swaps the visible layouts.
     */
    private void updateViewWithConfig() {
        CameraManager manager = CameraManager.getInstance();
        if (manager.canOpenBModeInTimeLapseMode()) {
            bulbLayout.setVisibility(View.VISIBLE);
            if (manager.isBulbExpprogram()) {
                advanceSwitch.setChecked(true);
                bulbSwitch.setChecked(true);
            } else {
                advanceSwitch.setChecked(false);
                bulbSwitch.setChecked(false);
            }
        } else {
            bulbLayout.setVisibility(View.GONE);
        }
    }
}
