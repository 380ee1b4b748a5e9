/*
 * A fragment version of the time-lapse progress popup, with the same countdown clock and
 * server-polled counters. It is created through newInstance with the shoot settings as arguments
 * and kept as a retained instance. Polling and the first countdown start in onCreate, not with the
 * view, so they keep running while the view is rebuilt. Socket events arrive through EventBus and
 * chain interval countdowns. A camera-removed event or the stop button removes the fragment.
 */
package com.briberix.activity.PopupActivity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.eventMessage.EventMessageSocketStatusChanged;
import com.briberix.manager.BriberixServerUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DelayShootResultFragment extends Fragment {

    private static final int UPDATE_CONFIG_INTERVAL = 1000;
    private Timer timer = new Timer();
    private TimerTask updateInformationTimerTask;
    private int finished;
    private int failed;
    private int remanent;

    private int delayTime;
    private int delayInterval;
    private int delayPageNumber;
    private int delayBulbTime;
    private CountDowner countDowner;

    private int num;
    TextView timeTextView;
    TextView finishedTextView;
    TextView failedTextView;
    TextView remainTextView;
    TextView stop;

    private static final int COUNTDOWN_INTERVAL = 1000;


    /**
     * Arguments must hold the int keys read in onCreate. Retaining the instance keeps fields, the
     * countdown and the poller across configuration changes, so onCreate does not run again.
     */
    public static DelayShootResultFragment newInstance(Bundle arguments) {
        DelayShootResultFragment delayShootResultFragment = new DelayShootResultFragment();
        delayShootResultFragment.setArguments(arguments);
        delayShootResultFragment.setRetainInstance(true);
        return delayShootResultFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Bundle.getInt returns 0 for an absent key; the values are used as milliseconds by
        // CountDowner.
        delayTime = arguments.getInt("delayTime");
        delayInterval = arguments.getInt("delayInterval");
        delayPageNumber = arguments.getInt("pageNumber");
        delayBulbTime = arguments.getInt("bulb");
        // Registration must be paired with the unregister in onDestroy, or the bus keeps a
        // reference to this fragment.
        EventBus.getDefault().register(this);
        startUpdateConfigTimerTask();
        num = delayPageNumber;
        countDowner = new CountDowner(delayTime, COUNTDOWN_INTERVAL);
        countDowner.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The container's context is used, so the fragment must be added to a view container; a
        // null container fails here.
        return LayoutInflater.from(container.getContext()).inflate(R.layout.activity_delay_shoot_result, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setClickable(true);//为了拦截点击
        findViews(view);
        // Views must be found before initViews uses them. initViews writes the current field
        // values, so a rebuilt view shows the last polled counts at once.
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopUpdateConfigTimerTask();
    }

    private void initViews() {
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BriberixServerUtils.stopTimelapse(null);
                finish();
            }
        });
        finishedTextView.setText(String.valueOf(finished));
        failedTextView.setText(String.valueOf(failed));
        remainTextView.setText(String.valueOf(remanent));
    }

    private void finish() {
        stopUpdateConfigTimerTask();
        // Allowing state loss lets the removal run even after the host activity has saved its
        // state, for example when a camera-removed event arrives in the background.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private void findViews(View view) {
        timeTextView = (TextView) view.findViewById(R.id.clock_rest_time);
        finishedTextView = (TextView) view.findViewById(R.id.clock_finish_photos);
        failedTextView = (TextView) view.findViewById(R.id.clock_fail_photos);
        remainTextView = (TextView) view.findViewById(R.id.clock_rest_photos);
        stop = (TextView) view.findViewById(R.id.finishClock);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Negative input is ignored. Minutes are not wrapped at 60, so 90 seconds shows "01 : 30 "
     * with a trailing space.
     */
    public void setClockDialogData(int restSeconds, int finished, int failed, int remain) {
        if (restSeconds < 0 || finished < 0 || failed < 0 || remain < 0) {
            return;
        }
        int hour = restSeconds / 3600;
        int min = restSeconds / 60;
        int sec = restSeconds % 60;
        DecimalFormat dfmt = new DecimalFormat("00");
        String timeString = dfmt.format(min) + " : " + dfmt.format(sec);
        timeString += " ";
        timeTextView.setText(timeString);
    }


    /**
     * 启动定时任务以更新状态
     */
    private void startUpdateConfigTimerTask() {
        // Cancels any earlier timer first, because a cancelled Timer cannot be reused.
        stopUpdateConfigTimerTask();
        timer = new Timer();
        updateInformationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips this tick while the fragment is detached, since there is no activity to
                // post the query to.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("queryFocusStackFromServer!!!");
                        BriberixServerUtils.queryTimeLapseFromServer(new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] data) {
                                // The reply can arrive after removal; without this check the view
                                // updates would touch a detached fragment.
                                if (!isAdded()) {
                                    return;
                                }
                                String timeLapse = new String(data);
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(timeLapse);
                                    finished = jsonObject.optInt("success");
                                    failed = jsonObject.optInt("failed");
                                    // optInt gives 0 for a missing key, so a reply without "count"
                                    // ends the clock.
                                    remanent = jsonObject.optInt("count");
                                    finishedTextView.setText(String.valueOf(finished));
                                    failedTextView.setText(String.valueOf(failed));
                                    remainTextView.setText(String.valueOf(remanent));
                                    if (remanent <= 0) {
                                        finishClock();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    }
                });
            }
        };
        timer.schedule(updateInformationTimerTask, 0, UPDATE_CONFIG_INTERVAL);
    }

    /**
     * 停止定时任务
     */
    private void stopUpdateConfigTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (updateInformationTimerTask != null) {
            updateInformationTimerTask.cancel();
            updateInformationTimerTask = null;
        }
    }

    private void finishClock() {
        setClockDialogData(0, finished, failed, remanent);
        // Relabels the stop button with the finished string; clicking it still sends the stop
        // request and removes the fragment.
        stop.setText(getResources().getString(R.string.clock_finished));
    }

    /**
     * EventBus calls this on the main thread by method name. Error and success events are ignored;
     * only ready and camera-removed events act.
     */
    public void onEventMainThread(EventMessageSocketStatusChanged event) {
        if (event.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_ERROR) {

        } else if (event.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_SUCCESS) {

        } else if (event.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_READY) {
            Log.e("Briberix", "receive time lapse ready");
            // Each ready event consumes one shot; an interval countdown starts only while shots
            // remain.
            num--;
            if (num > 0)
                startIntervalCountDowner();
        }
        if (event.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_CAMERA_REMOVE) {
            finish();
        }
    }

    private void startIntervalCountDowner() {
        if (countDowner != null)
            countDowner.cancel();
        countDowner = new CountDowner(delayInterval, COUNTDOWN_INTERVAL);
        countDowner.start();
    }

    /**
     * Ticks every 950 ms over the duration plus one interval. Unlike the activity's copy, it does
     * not record the remaining time, because the retained fragment never rebuilds it.
     */
    public class CountDowner extends CountDownTimer {
        public CountDowner(long millisInFuture, long countDownInterval) {
            super(millisInFuture + COUNTDOWN_INTERVAL, countDownInterval - 50);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With delayInterval 3000 the timer runs 4000 ms, and the first tick rounds to 4 and
            // shows "00 : 03 ".
            int value = Math.round((float) millisUntilFinished /
                    (float) COUNTDOWN_INTERVAL);
            setClockDialogData(value - 1, finished, failed, remanent);
            System.out.println("value = " + value);
        }


        @Override
        public void onFinish() {
            setClockDialogData(0, finished, failed, remanent);
        }

    }
}
