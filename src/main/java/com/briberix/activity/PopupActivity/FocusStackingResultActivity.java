/*
 * Tracks a running focus stacking session. It shows pages remaining and finished, and lets the
 * user end the session. onCreate binds the views, then reads the intent extras set by
 * FocusStackingFragment into fields and views, then starts a one-second timer that polls the
 * server for counts. Photo-added events trigger a camera config refresh, skipped when the base
 * file name repeats the previous photo. A focus-stack socket error shows a dialog that ends the
 * session. onDestroy stops focus stacking on the server only when the activity is finishing, and
 * it cancels the polling timer.
 */
package com.briberix.activity.PopupActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.eventMessage.EventMessageOpenLiveView;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.eventMessage.EventMessageSocketStatusChanged;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.views.SimplePromptDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: results of focus stacking
 */

public class FocusStackingResultActivity extends PopupActivity implements View.OnClickListener {
    private TextView tv_pageRemain;
    private TextView tv_pageFinished;
    private TextView btn_finishBracket;
    /**
     * These extra keys are filled by FocusStackingFragment when start is tapped.
     */
    public static final String FOCUS_STACKING_RESULT_KEY_FORWARD = "forwardPage";
    public static final String FOCUS_STACKING_RESULT_KEY_BACKWARD = "backwardPage";
    public static final String FOCUS_STACKING_RESULT_KEY_INTERVAL = "focusInterval";
    public static final String FOCUS_STACKING_RESULT_KEY_STRP_SIZE = "stepSize";
    public static final String FOCUS_STACKING_RESULT_KEY_FINISHED = "finishedPage";
    public static final String FOCUS_STACKING_RESULT_KEY_STEP = "focusStep";

    private static final String SAVED_STATE_ERROR_TIP = "error_tip_state";
    private static final String SAVED_STATE_FINISHED_NUM = "saved_state_finish";
    private static final String SAVED_STATE_REMAIN_NUM = "saved_state_remain";
    private static final String FINISH_BUTTON_STATE = "finish_button_state";
    /**
     * The total page count is forwardSteps + backwardSteps + 1. finishedCount is overwritten by
     * each poll.
     */
    int finishedCount;
    int forwardSteps;
    int backwardSteps;
    int stepSize;
    int interval;
    /**
     * The focus step distance from the extras, or -1 when the extra is missing.
     */
    double stepString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracket_exposure_result);
        findViews();
        // getIntentData writes into the TextViews, so findViews must run first.
        getIntentData();
        startUpdateConfigTimerTask();
    }

    private void findViews() {
        tv_pageRemain = (TextView) findViewById(R.id.tv_pageRemain);
        tv_pageFinished = (TextView) findViewById(R.id.tv_pageFinished);
        btn_finishBracket = (TextView) findViewById(R.id.btn_finishBracket);
        tv_pageRemain.setOnClickListener(this);
        tv_pageFinished.setOnClickListener(this);
        btn_finishBracket.setOnClickListener(this);

    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Each missing extra defaults to -1.
        forwardSteps = intent.getIntExtra(FOCUS_STACKING_RESULT_KEY_FORWARD, -1);
        backwardSteps = intent.getIntExtra(FOCUS_STACKING_RESULT_KEY_BACKWARD, -1);
        stepSize = intent.getIntExtra(FOCUS_STACKING_RESULT_KEY_STRP_SIZE, -1);
        finishedCount = intent.getIntExtra(FOCUS_STACKING_RESULT_KEY_FINISHED, -1);
        // For example, 2 forward and 2 backward shows 5 remaining before any page is finished.
        tv_pageRemain.setText(String.valueOf(forwardSteps + backwardSteps + 1));
        tv_pageFinished.setText(finishedCount + "");
        stepString = intent.getDoubleExtra(FOCUS_STACKING_RESULT_KEY_STEP, -1);
        interval = intent.getIntExtra(FOCUS_STACKING_RESULT_KEY_INTERVAL, -1);
        // Asks for live view to be opened if CameraManager reports it is not running.
        if (!CameraManager.getInstance().isLiveShowStarted) {
            EventBus.getDefault().post(new EventMessageOpenLiveView(1));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btn_finishBracket) {
            finishFocusStacking();
        }
    }

    /**
     * Sends stopBracket and closes. Because the activity is then finishing, onDestroy also sends
     * stopFocusStacking.
     */
    private void finishFocusStacking() {
        BriberixServerUtils.stopBracket(null);
        finish();
    }

    /**
     * The base name of the last added photo, used to handle at most one config refresh per name in
     * a row.
     */
    String lastPhotoName = "";

    public void onEventMainThread(EventMessagePhotoChanged eventPhotoChanged) {
        if (eventPhotoChanged.getStatusCode() == EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD) {
            // The base name is the text before the first dot, compared ignoring case. So
            // "IMG_1.JPG" followed by "img_1.raw" triggers only one refresh.
            if (lastPhotoName.equalsIgnoreCase(eventPhotoChanged.getCameraMedia().getFullFileName().split("\\.")[0])) {
                return;
            } else {
                lastPhotoName = eventPhotoChanged.getCameraMedia().getFullFileName().split("\\.")[0];
            }
            // On success the fresh config is stored in CameraManager and announced with
            // EventMessageConfigUpdated.
            BriberixServerUtils.getCameraConfig(new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] body) {
                    CameraManager.getInstance().updateCameraConfig(body);
                    EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    @Override
    public void onEventMainThread(EventMessageSocketStatusChanged event) {
        super.onEventMainThread(event);
        if (event.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_FOCUSSTACK_ERROR) {
            // The failed page is reported as finishedCount + 1, so 3 finished pages reports page
            // 4. The dialog is not cancelable, so only its OK button closes it, which also ends
            // the session.
            SimplePromptDialog dialog = SimplePromptDialog.getInstance(getString(R.string.bracket_shots_failed_title), String.format(getString(R.string.focus_stacking_failed_detail), "" + (finishedCount + 1)), getString(R.string.global_confirm), new SimplePromptDialog.OnEventClickListener() {

                @Override
                public void onOkButtonClicked(DialogFragment dialog) {
                    dialog.dismiss();
                    finishFocusStacking();
                }
            });
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates a real close from destruction for recreation. The server is
        // stopped only in the first case, while the timer is cancelled in both.
        if (isFinishing()) {
            BriberixServerUtils.stopFocusStacking(null);
        }
        stopUpdateConfigTimerTask();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved value is the total page count. onRestoreInstanceState subtracts the finished
        // count from it.
        outState.putInt(SAVED_STATE_FINISHED_NUM, finishedCount);
        outState.putInt(SAVED_STATE_REMAIN_NUM, forwardSteps + backwardSteps + 1);
        outState.putString(FINISH_BUTTON_STATE, btn_finishBracket.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int finishedPage = savedInstanceState.getInt(SAVED_STATE_FINISHED_NUM);
        finishedCount = finishedPage;
        int remainPage = savedInstanceState.getInt(SAVED_STATE_REMAIN_NUM);
        // For example, a total of 5 with 2 finished shows 3 remaining.
        tv_pageRemain.setText(String.valueOf(remainPage - finishedPage));
        tv_pageFinished.setText(String.valueOf(savedInstanceState.getInt(SAVED_STATE_FINISHED_NUM)));
        btn_finishBracket.setText(savedInstanceState.getString(FINISH_BUTTON_STATE));
    }


    private Timer timer = new Timer();
    private TimerTask updateInformationTimerTask;
    static final int UPDATE_CONFIG_INTERVAL = 1000;


    /**
     * Any earlier timer is cancelled first, so repeated starts do not stack pollers. A new Timer
     * is needed because a cancelled java.util.Timer cannot schedule again.
     */
    private void startUpdateConfigTimerTask() {
        this.stopUpdateConfigTimerTask();
        timer = new Timer();
        updateInformationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the query and all view
                // updates are moved to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("queryFocusStackFromServer!!!");
                        BriberixServerUtils.queryFocusStackFromServer(new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] mBackByte) {
                                String backString = new String(mBackByte);
                                try {
                                    JSONObject jsonObject = new JSONObject(backString);
                                    // optInt yields 0 for a missing field. Finished is the total
                                    // count minus errors: 4 taken with 1 error gives 3 finished,
                                    // and with a total of 5 that leaves 2 remaining.
                                    int focusStackingCount = jsonObject.optInt("focusStackingCount");
                                    int errorCount = jsonObject.optInt("errorCount");
                                    finishedCount = focusStackingCount - errorCount;
                                    int remainCount = forwardSteps + backwardSteps + 1 - finishedCount;
                                    tv_pageRemain.setText(remainCount + "");
                                    tv_pageFinished.setText(finishedCount + "");
                                    // The button text changes only when the remaining count
                                    // reaches exactly 0.
                                    if (remainCount == 0) {
                                        btn_finishBracket.setText(getString(R.string.clock_finished));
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
        // The first poll runs at once, then one runs every 1000 ms.
        timer.schedule(updateInformationTimerTask, 0, UPDATE_CONFIG_INTERVAL);

    }

    /**
     * Cancels and clears both the Timer and the task. Each field is checked for null, so this can
     * be called when nothing is scheduled.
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
