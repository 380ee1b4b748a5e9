/*
 * Shows an elapsed-time readout with a blinking dot while recording, and stays hidden until
 * startPlay. startPlay picks the dot image from the camera's bulb setting and schedules a 500 ms
 * Timer task that posts to the UI thread to toggle the dot and print the time since startTime.
 * stopPlay cancels the timer and hides the view, while resetStartTime sets the reference point.
 * Only startTime survives state saving.
 */
package com.briberix.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.manager.CameraManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingTimerView
        extends LinearLayout {
    private static final String SAVED_STATE_SUPER = "super";
    private static final String SAVED_STATE_START_TIME = "start_time";
    private TextView timerView;
    private ImageView redPointView;
    /**
     * Wall-clock milliseconds the readout counts from; while still zero the readout shows time
     * since the epoch, so resetStartTime is expected before startPlay.
     */
    private long startTime;
    private Timer timer;
    private TimerTask flashTask;

    /**
     * This constructor calls init(), so the child views are inflated.
     */
    public RecordingTimerView(Context context) {
        super(context);
        init();
    }

    public RecordingTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_recording_timer, this);
        redPointView = (ImageView) view.findViewById(R.id.iv_redPoint);
        timerView = (TextView) findViewById(R.id.tv_timer);
        this.setVisibility(View.GONE);
    }

    public void startPlay() {
        this.setVisibility(View.VISIBLE);
        if (CameraManager.getInstance()
                .isBulbExpprogram()) {
            redPointView.setImageResource(R.drawable.bulb_dot);
        } else {
            redPointView.setImageResource(R.drawable.rec_status);
        }
        // Each call creates a new Timer and overwrites the field, so stopPlay cancels only the
        // latest one.
        timer = new Timer();
        flashTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the view changes are posted to the
                // UI thread.
                post(new Runnable() {

                    @Override
                    public void run() {
                        // Toggling every 500 ms makes the dot blink with a one-second cycle.
                        redPointView.setVisibility(redPointView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                        long nowTime = System.currentTimeMillis() - startTime;
                        Date d = new Date(nowTime);

                        SimpleDateFormat sdf = new SimpleDateFormat("HH: mm: ss");

                        // Formatting the elapsed milliseconds as a GMT date turns the duration
                        // into hours, minutes and seconds: 3,725,000 ms gives 01: 02: 05. The hour
                        // field wraps after 24 hours.
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        timerView.setText(sdf.format(d));
                    }

                });

            }
        };
        // The first tick runs immediately, then every 500 ms.
        timer.schedule(flashTask, 0, 500);
    }

    public void stopPlay() {
        if (timer != null) {
            timer.cancel();
        }

        this.setVisibility(View.GONE);
    }

    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable(SAVED_STATE_SUPER, super.onSaveInstanceState());
        bundle.putLong(SAVED_STATE_START_TIME, startTime);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable(SAVED_STATE_SUPER);
        // Only the start time is restored; the timer is not restarted, so startPlay must be called
        // again.
        startTime = bundle.getLong(SAVED_STATE_START_TIME);
        super.onRestoreInstanceState(superState);
    }
}
