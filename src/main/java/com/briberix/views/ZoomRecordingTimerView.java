/*
 * Displays a blinking status dot and an elapsed-time readout while a recording runs in the zoom
 * screen, and stays hidden otherwise. startPlay shows the view and starts a Timer that posts an
 * update to the UI thread every half second; stopPlay cancels that Timer and hides the view. The
 * elapsed time counts from startTime, which is set only by resetStartTime and is kept across state
 * save and restore.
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

/**
 * A view which work in zoom module and display the time when recording  video
 */
public class ZoomRecordingTimerView extends LinearLayout {
    private ImageView redPointView;
    private TextView timerView;
    private Timer timer;
    private TimerTask flashTask;
    /**
     * Wall-clock milliseconds at the start of the recording; the readout shows the difference from
     * now.
     */
    private long startTime;
    private static final String SAVED_STATE_START_TIME="start_time";
    private static final String SAVED_STATE_SUPER="super";

    public ZoomRecordingTimerView(Context context) {
        super(context);
        init();
    }

    public ZoomRecordingTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.zoom_view_recording_timer, this);
        redPointView = (ImageView) rootView.findViewById(R.id.iv_redPoint);
        timerView = (TextView) findViewById(R.id.tv_timer);
        setVisibility(GONE);
    }

    public void startPlay() {
        setVisibility(VISIBLE);
        // The dot is the bulb image during bulb exposure and the recording image otherwise.
        if (CameraManager.getInstance().isBulbExpprogram()) {
            redPointView.setImageResource(R.drawable.bulb_dot);
        } else {
            redPointView.setImageResource(R.drawable.rec_status);
        }
        // Each call creates a new Timer, and stopPlay cancels the one stored most recently.
        timer = new Timer();
        flashTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so view changes are posted to the UI
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Toggling every 500 ms makes the dot blink once per second.
                        redPointView.setVisibility(redPointView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                        // The elapsed milliseconds are formatted as a time in GMT, so no zone
                        // offset is added: 3,725,000 ms shows as "01: 02: 05".
                        long timer = System.currentTimeMillis() - startTime;
                        Date date = new Date(timer);
                        SimpleDateFormat format = new SimpleDateFormat("HH: mm: ss");
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));
                        timerView.setText(format.format(date));
                    }
                });
            }
        };
        // With zero delay the first reading shows at once, then a new one every 500 ms.
        timer.schedule(flashTask, 0, 500);
    }

    public void stopPlay() {
        if (timer != null) {
            timer.cancel();
        }
        setVisibility(GONE);
    }

    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested inside a Bundle so startTime can be saved with it;
        // onRestoreInstanceState casts the state back to this Bundle shape.
        bundle.putParcelable(SAVED_STATE_SUPER,super.onSaveInstanceState());
        bundle.putLong(SAVED_STATE_START_TIME,startTime);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable(SAVED_STATE_SUPER);
        startTime = bundle.getLong(SAVED_STATE_START_TIME);
        super.onRestoreInstanceState(superState);
    }
}
