/*
 * Keeps one of four state codes in shutterState and swaps the icon to match. Callers set
 * shoot-ready, record-ready or focus-running through the change methods. Only performClick moves
 * between record-ready and recording. The click listener reads getShutterState to decide what to
 * do. setEnabled greys the icon only in shoot-ready, so the other states keep their icons.
 */
package com.briberix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.briberix.R;

/**
 * Shutter button of the zoom screen. Like ShutterButton it has shoot, record-ready and recording
 * states, toggled by clicks while recording; instead of bulb it has a focus state that marks a
 * focus stacking run in progress.
 */
public class ZoomShutterButton
        extends ImageButton {
    /**
     * Callers read these codes through getShutterState and compare them by value, so each must
     * stay distinct.
     */
    public static final int SHUTTER_STATE_SHOOT_READY = 0;
    public static final int SHUTTER_STATE_RECORD_READY = 1;
    public static final int SHUTTER_STATE_RECORDING = 2;
    public static final int SHUTTER_STATE_FOCUS_RUNNING = 3;
    /**
     * Set to shoot-ready by init, which both constructors call.
     */
    private int shutterState;

    public ZoomShutterButton(Context context) {
        super(context);
        init();
    }

    public ZoomShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(R.drawable.tool_shutter);
        shutterState = SHUTTER_STATE_SHOOT_READY;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // As in ShutterButton, the icon follows the enabled state only in shoot-ready.
        if (shutterState == SHUTTER_STATE_SHOOT_READY) {
            if (enabled) {
                setImageResource(R.drawable.tool_shutter);
            } else {
                setImageResource(R.drawable.tool_shutter_unable);
            }
        }
    }

    /**
     * Sets only the two ready states. RECORDING is entered only through performClick.
     */
    public void changeToRecordState(boolean isRecording) {
        // Both branches overwrite any earlier state, including focus-running or recording, without
        // checking it.
        if (isRecording) {
            shutterState = SHUTTER_STATE_RECORD_READY;
            setImageResource(R.drawable.tool_rec);
        } else {
            shutterState = SHUTTER_STATE_SHOOT_READY;
            setImageResource(R.drawable.tool_shutter);
        }
    }

    /**
     * True while a focus stacking run goes on: the button shows a stop icon and a click stops the
     * run. False goes back to shoot-ready.
     */
    public void changeToFocusState(boolean isFocusRunning) {
        if (isFocusRunning) {
            shutterState = SHUTTER_STATE_FOCUS_RUNNING;
            setImageResource(R.drawable.tool_bulb_stop);
        } else {
            shutterState = SHUTTER_STATE_SHOOT_READY;
            setImageResource(R.drawable.tool_shutter);
        }
    }

    public int getShutterState() {
        return shutterState;
    }

    /**
     * Changes the icon only. shutterState stays as it is.
     */
    public void setRecordFailState() {
        setImageResource(R.drawable.tool_rec);
    }

    @Override
    public boolean performClick() {
        // Clicks toggle between RECORD_READY and RECORDING before the click listener runs, so
        // the listener sees RECORDING when a recording should start and RECORD_READY when it
        // should stop. Shoot-ready and the focus state are unchanged here.
        if (shutterState == SHUTTER_STATE_RECORD_READY) {
            // For example, two clicks starting from record-ready go to RECORDING with the stop
            // icon, then back to RECORD_READY with the rec icon.
            setImageResource(R.drawable.tool_rec_stop);
            shutterState = SHUTTER_STATE_RECORDING;
        } else if (shutterState == SHUTTER_STATE_RECORDING) {
            setImageResource(R.drawable.tool_rec);
            shutterState = SHUTTER_STATE_RECORD_READY;
        }
        // super.performClick runs the click listener after the toggle above and returns whether a
        // listener was set.
        return super.performClick();
    }
}
