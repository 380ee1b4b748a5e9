/*
 * Shows a popup that tracks a running time-lapse shoot: a countdown clock plus finished, failed
 * and remaining photo counts. The settings arrive as intent extras, and the first countdown runs
 * for the initial delay. Each time-lapse-ready socket event starts a new countdown for the shot
 * interval until the shot count runs out. Separately, a timer polls the server every second and
 * overwrites the counters from its JSON reply, marking the clock finished once nothing remains.
 * Counters, the current countdown and the remaining milliseconds are saved and restored across
 * recreation.
 */
package com.briberix.activity.PopupActivity;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.DownloadModel;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.eventMessage.EventMessageSocketStatusChanged;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.manager.GlobalContext;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the download queue but ignores both of its callbacks; only the socket events and the
 * polling timer change what is shown.
 */
public class DelayShootResultActivity extends PopupActivity implements DownloadTaskManager.DownloadQueueEventListener {
    private static final String COUNT_DOWN_STATE = "count_down_state";
    private static final String FINISH_BUTTON_STATE = "finish_button_state";
    private static final String NUMBER_TIMER_STATE = "number_timer_state";
    private static final String DELAY_TIMER_STATE = "delay_timer_state";
    private static final String FAILED_PAGES_STATE = "failed_pages_state";
    private static final String FINISHED_PAGES_STATE = "finished_pages_state";
    private static final String REMAIN_PAGES_STATE = "remain_pages_state";

    /**
     * Polling period in milliseconds for the server status query.
     */
    private static final int UPDATE_CONFIG_INTERVAL = 1000;
    /**
     * Replaced on every start, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    private TimerTask updateInformationTimerTask;
    private int finished;
    private int failed;
    /**
     * Photos still to be taken. It starts at the page-number extra and is then overwritten by each
     * server reply.
     */
    private int remanent;

    private int delayTime;
    private int delayInterval;
    private int delayPageNumber;
    private int delayBulbTime;
    private CountDowner countDowner;

    /**
     * Ready events still expected. It only gates whether another interval countdown starts.
     */
    private int num;
    /**
     * Last tick's remaining time in milliseconds, kept so a recreated activity can resume the
     * countdown.
     */
    long millisUntilFinish;
    TextView timeTextView;
    TextView finishedTextView;
    TextView failedTextView;
    TextView remainTextView;
    TextView stop;

    private static final int COUNTDOWN_INTERVAL = 1000;
    SoundPool soundPool;
    int shootSucceedEffect;
    int shootFailedEffect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_shoot_result);
        findViews();
        initViews();
        // On recreation, onRestoreInstanceState builds the countdown from the saved remainder, so
        // it must not also start the full delay here.
        if (savedInstanceState == null) {
            countDowner = new CountDowner(delayTime, COUNTDOWN_INTERVAL);
            countDowner.start();
        }
        startUpdateConfigTimerTask();
        DownloadTaskManager.getImpl().addEventListener(this);
    }
    private void initViews(){
        // Allows up to 10 streams on the music stream. The returned sound IDs stay valid for the
        // lifetime of this pool.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,5);
        shootSucceedEffect=soundPool.load(GlobalContext.getInstance(),R.raw.shoot_stop,1);
        shootFailedEffect = soundPool.load(GlobalContext.getInstance(),R.raw.shoot_failed,1);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a null callback, so the result of the stop request is not observed before
                // the popup closes.
                BriberixServerUtils.stopTimelapse(null);
                finish();
            }
        });
        remainTextView.setText(remanent+"");
    }

    private void findViews() {

        timeTextView=(TextView)findViewById(R.id.clock_rest_time);
        finishedTextView=(TextView)findViewById(R.id.clock_finish_photos);
        failedTextView=(TextView)findViewById(R.id.clock_fail_photos);
        remainTextView=(TextView)findViewById(R.id.clock_rest_photos);
        stop=(TextView)findViewById(R.id.finishClock);

        // The delay and interval extras go straight into CountDownTimer, so they are read as
        // milliseconds; a missing extra gives 0.
        delayTime=getIntent().getIntExtra("delayTime",0);
        delayInterval=getIntent().getIntExtra("delayInterval",0);
        delayPageNumber=getIntent().getIntExtra("pageNumber",0);
        delayBulbTime=getIntent().getIntExtra("bulb",0);
        finished=0;
        failed =0;
        remanent=delayPageNumber;
        num=remanent;

        updateProgressView();
    }

    private void updateProgressView() {
    }

    private boolean isDownloadActive() {
        return DownloadTaskManager.getImpl().hasTask();
    }

    /**
     * Only restSeconds affects the display, and any negative argument leaves the clock untouched.
     * Minutes are not wrapped at 60, so 3725 seconds shows "62 : 05 " with a trailing space.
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

    @Override
    public void progressUpdated(DownloadModel model, int progress, int speed, int total, int queuesize) {
        ;
    }
    /**
     * Socket status dispatch on the main thread; the superclass handler runs first.
     */
    public void onEventMainThread(EventMessagePhotoChanged event){
    }
    @Override
    public void onEventMainThread(EventMessageSocketStatusChanged event){
        super.onEventMainThread(event);
        if (event.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_ERROR) {

        } else if (event.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_SUCCESS) {

        } else if (event.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_READY) {
            Log.e("Briberix", "receive time lapse ready");
            // With pageNumber 3, the first two ready events drop num to 2 and 1 and start interval
            // countdowns; the third drops it to 0 and starts none.
            num--;
            if (num > 0)
                startIntervalCountDowner();
        }
    }

    @Override
    public void taskStatusChanged(DownloadModel model) {

    }

    private void finishClock() {
        setClockDialogData(0, finished, failed, remanent);
        // This local shadows the timeTextView field and points at the stop button, so the button
        // text changes to the finished label while the clock shows "00 : 00 ".
        TextView timeTextView = (TextView) findViewById(R.id.finishClock);
        timeTextView.setText(getResources().getString(R.string.clock_finished));
    }

    private void startIntervalCountDowner() {
        // Cancels any countdown still running so two timers never write to the clock at once.
        if (countDowner != null)
            countDowner.cancel();
        countDowner = new CountDowner(delayInterval, COUNTDOWN_INTERVAL);
        countDowner.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling timer so its tasks no longer post server queries to a destroyed
        // activity.
        stopUpdateConfigTimerTask();
        DownloadTaskManager.getImpl().removeEventListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(REMAIN_PAGES_STATE,remanent);
        outState.putInt(FINISHED_PAGES_STATE,finished);
        outState.putInt(FAILED_PAGES_STATE,failed);
        outState.putLong(DELAY_TIMER_STATE,millisUntilFinish);
        outState.putInt(NUMBER_TIMER_STATE,num);
        outState.putString(FINISH_BUTTON_STATE,stop.getText().toString());
        outState.putString(COUNT_DOWN_STATE,timeTextView.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        remanent=savedInstanceState.getInt(REMAIN_PAGES_STATE,0);
        finished = savedInstanceState.getInt(FINISHED_PAGES_STATE,0);
        failed = savedInstanceState.getInt(FAILED_PAGES_STATE,0);
        millisUntilFinish = savedInstanceState.getLong(DELAY_TIMER_STATE,0);
        num = savedInstanceState.getInt(NUMBER_TIMER_STATE,0);

        remainTextView.setText(String.valueOf(remanent));
        finishedTextView.setText(String.valueOf(finished));
        failedTextView.setText(String.valueOf(failed));
        stop.setText(savedInstanceState.getString(FINISH_BUTTON_STATE));
        timeTextView.setText(savedInstanceState.getString(COUNT_DOWN_STATE));

        // The saved tick value is reduced by 2000 here; the constructor then adds 1000 back. A
        // saved 8000 ms therefore resumes as a 7000 ms countdown.
        countDowner =new CountDowner(millisUntilFinish-COUNTDOWN_INTERVAL*2,COUNTDOWN_INTERVAL);
        countDowner.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Counts down in seconds for the clock. The constructor adds one interval to the duration and
     * ticks every 950 ms, so each whole second gets a tick even with scheduling jitter.
     */
    public class CountDowner extends CountDownTimer {
        public CountDowner(long millisInFuture, long countDownInterval) {
            super(millisInFuture + COUNTDOWN_INTERVAL, countDownInterval - 50);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            DelayShootResultActivity.this.millisUntilFinish = millisUntilFinished;
            // Rounds to whole seconds and shows one less. For a 5000 ms delay the timer runs 6000
            // ms, and the first tick (value 6) shows "00 : 05 ".
            int value = Math.round((float) millisUntilFinished /
                    (float) COUNTDOWN_INTERVAL);
            setClockDialogData(value-1,finished,failed,remanent);
            System.out.println("value = " + value);
        }


        @Override
        public void onFinish() {
            setClockDialogData(0, finished, failed,remanent);
        }

    }

    /**
     * 启动定时任务以更新状态
     */
    private void startUpdateConfigTimerTask() {
        // Any earlier timer is cancelled first, so repeated starts never leave two pollers
        // running.
        stopUpdateConfigTimerTask();
        timer = new Timer();
        updateInformationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The server query and the view updates in its callback are issued from the UI
                // thread, not from the Timer's background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("queryFocusStackFromServer!!!");
                        BriberixServerUtils.queryTimeLapseFromServer(new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] data) {
                                String timeLapse=new String(data);
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(timeLapse);
                                    // optInt yields 0 for a missing key, so a reply without
                                    // "count" sets the remainder to 0 and finishes the clock.
                                    finished= jsonObject.optInt("success");
                                    failed = jsonObject.optInt("failed");
                                    remanent=jsonObject.optInt("count");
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
        // First query fires immediately, then every UPDATE_CONFIG_INTERVAL ms until stopped.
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

}
