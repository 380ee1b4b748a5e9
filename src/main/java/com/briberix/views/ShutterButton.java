/*
 * An image button that tracks one of four shutter states and swaps its icon to match, and adds
 * press-and-hold burst shooting. A long press in the shoot-ready state starts a burst by sending a
 * config for the camera type through BriberixServerUtils, dims the button and posts a
 * config-updated event. The touch listener ends the burst on release or cancel with the matching
 * config. changeToRecordState, changeToBulbState and performClick move between states, and the
 * state is saved with the view so the icon can be rebuilt on restore.
 */
package com.briberix.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.util.UITools;

import de.greenrobot.event.EventBus;

public class ShutterButton
        extends ImageButton {
    public static final int SHUTTER_STATE_SHOOT_READY = 0;
    public static final int SHUTTER_STATE_RECORD_READY = 1;
    public static final int SHUTTER_STATE_RECORDING = 2;
    public static final int SHUTTER_STATE_BULB_RECORDING = 3;
    private static final String SAVED_SUPER_STATE = "saved_super_state";
    private static final String SAVED_SHUTTER_STATE = "saved_shutter_state";
    /**
     * One of the SHUTTER_STATE constants; it decides which icon setEnabled, performClick and
     * restore show.
     */
    private int shutterState;
    /**
     * True from a long press that starts a burst until the touch event that ends it.
     */
    private boolean isContinuousShooting;

    public ShutterButton(Context context) {
        super(context);
        init();
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(R.drawable.tool_shutter);
        shutterState = SHUTTER_STATE_SHOOT_READY;
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (shutterState == SHUTTER_STATE_SHOOT_READY) {
                    // Burst shooting is refused in bulb mode: a dialog is shown and false is
                    // returned, so the long press is not consumed; the context must be a
                    // FragmentActivity for the cast.
                    if (CameraManager.getInstance().isBulbExpprogram()) {
                        UITools.showSimpleDialog(null, getContext().getString(R.string.error_continue_shot_bulb),
                                ((FragmentActivity) getContext()).getSupportFragmentManager());
                        return false;
                    } else {
                        if (CameraManager.getInstance()
                                .getCameraType() == CameraManager.CameraType.Cannon) {
                            // For the Cannon camera type the shutter is held fully pressed until
                            // the touch listener releases it.
                            BriberixServerUtils.setConfig("eosremoterelease", "Press Full", null);
                        } else if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
                            // For Nikon the burst count comes from shared preferences (default
                            // "3") and is sent as a float with 0.01 added, so 3 becomes 3.01; a
                            // photo is taken once the config call finishes. A non-numeric stored
                            // value makes Integer.valueOf throw.
                            BriberixServerUtils.setConfig("burstnumber", Integer.valueOf(
                                    SharePreferenceUtils.getValueFromSharedPreference("CONTINUOUS_SHOOTING", "3")) + 0.01f, new BribeRixCallBack() {
                                @Override
                                public void onFinish() {
                                    BriberixServerUtils.takePhoto(null);
                                }
                            });
                        }

                        // Other camera types still enter burst state and dim the button, though no
                        // config is sent.
                        isContinuousShooting = true;
                        setAlpha(0.7f);
                        EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Ends a burst on finger up or cancel outside bulb mode by sending the counterpart
                // config: Cannon releases the press, and Nikon sets the burst count back to 1.01.
                if (isContinuousShooting && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !CameraManager.getInstance().isBulbExpprogram()) {
                    if (CameraManager.getInstance()
                            .getCameraType() == CameraManager.CameraType.Cannon) {
                        BriberixServerUtils.setConfig("eosremoterelease", "Release Full", null);
                    } else if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
                        BriberixServerUtils.setConfig("burstnumber", 1.01f, null);
                    }
                    isContinuousShooting = false;
                    setAlpha(1f);
                    EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                } else if (CameraManager.getInstance().isBulbExpprogram()) {
                    isContinuousShooting = false;
                    setAlpha(1f);
                    EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                }
                // Returning false lets the normal click and long-click handling still run.
                return false;
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the shoot-ready state has a disabled icon; in other states the current icon is
        // kept.
        if (shutterState == SHUTTER_STATE_SHOOT_READY) {
            if (enabled) {
                setImageResource(R.drawable.tool_shutter);
            } else {
                setImageResource(R.drawable.tool_shutter_unable);
            }
        }
    }

    /**
     * Passing true enters record-ready, not recording; recording itself starts on the next
     * performClick.
     */
    public void changeToRecordState(boolean isRecording) {
        if (isRecording) {
            shutterState = SHUTTER_STATE_RECORD_READY;
        } else {
            shutterState = SHUTTER_STATE_SHOOT_READY;
        }
        if (shutterState == SHUTTER_STATE_SHOOT_READY) {
            setImageResource(R.drawable.tool_shutter);
        } else if (shutterState == SHUTTER_STATE_RECORD_READY) {
            setImageResource(R.drawable.tool_rec);
        } else if (shutterState == SHUTTER_STATE_RECORDING) {
            setImageResource(R.drawable.tool_rec_stop);
        }
    }

    public int getShutterState() {
        return shutterState;
    }

    public void setRecordFailState() {
        setImageResource(R.drawable.tool_rec);
    }

    public void changeToBulbState(boolean isBulbRecording) {
        if (isBulbRecording) {
            shutterState = SHUTTER_STATE_BULB_RECORDING;
        } else {
            shutterState = SHUTTER_STATE_SHOOT_READY;
        }
        if (shutterState == SHUTTER_STATE_SHOOT_READY) {
            setImageResource(R.drawable.tool_shutter);
        } else if (shutterState == SHUTTER_STATE_BULB_RECORDING) {
            setImageResource(R.drawable.tool_bulb_stop);
        }
    }

    @Override
    public boolean performClick() {
        // A click toggles between record-ready and recording and swaps the icon; in bulb recording
        // it re-applies the stop icon, and in shoot-ready it leaves the state alone before the
        // normal click dispatch.
        if (shutterState == SHUTTER_STATE_RECORD_READY) {
            setImageResource(R.drawable.tool_rec_stop);
            shutterState = SHUTTER_STATE_RECORDING;
        } else if (shutterState == SHUTTER_STATE_RECORDING) {
            setImageResource(R.drawable.tool_rec);
            shutterState = SHUTTER_STATE_RECORD_READY;
        } else if (shutterState == SHUTTER_STATE_BULB_RECORDING) {
            setImageResource(R.drawable.tool_bulb_stop);
        }
        return super.performClick();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SAVED_SUPER_STATE, super.onSaveInstanceState());
        bundle.putInt(SAVED_SHUTTER_STATE, shutterState);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable(SAVED_SUPER_STATE);
        // Falls back to shoot-ready when the key is absent.
        shutterState = bundle.getInt(SAVED_SHUTTER_STATE, SHUTTER_STATE_SHOOT_READY);

        if (shutterState == SHUTTER_STATE_SHOOT_READY) {
            setImageResource(R.drawable.tool_shutter);
        } else if (shutterState == SHUTTER_STATE_RECORD_READY) {
            setImageResource(R.drawable.tool_rec);
        } else if (shutterState == SHUTTER_STATE_RECORDING) {
            setImageResource(R.drawable.tool_rec_stop);
        } else if (shutterState == SHUTTER_STATE_BULB_RECORDING) {
            setImageResource(R.drawable.tool_bulb_stop);
        }
        // Re-applies the enabled state so a disabled shoot-ready button gets its disabled icon
        // back after restore.
        setEnabled(isEnabled());
        super.onRestoreInstanceState(superState);
    }

    public boolean isContinuousShooting() {
        return isContinuousShooting;
    }
}
