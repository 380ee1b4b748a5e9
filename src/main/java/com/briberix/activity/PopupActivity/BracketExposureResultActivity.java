/*
 * Shows live progress of a bracket exposure run on the camera server and lets the user end it. On
 * first creation it asks the server to start the bracket with the type, values and interval from
 * the intent, and starts polling only once that call succeeds; a recreated instance just resumes
 * polling. Every second the timer queries the server, computes finished shots as bracketCount
 * minus errorCount and remaining shots as sumCount minus finished, and updates the two labels.
 * Event-bus handlers show a dialog when the server reports a bracket error and refresh the camera
 * config when a new photo arrives. Leaving through finish() stops the bracket in onDestroy.
 */
package com.briberix.activity.PopupActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.DownloadModel;
import com.briberix.config.CameraConfig;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.eventMessage.EventMessageSocketStatusChanged;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.views.SimplePromptDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as a download-queue listener in onCreate and unregisters in onDestroy; both of its
 * listener callbacks are empty here.
 */
public class BracketExposureResultActivity extends PopupActivity implements View.OnClickListener, DownloadTaskManager.DownloadQueueEventListener {

    /**
     * Intent extra keys for launching this screen; REMAIN carries the planned total shot count,
     * which is stored in sumCount, and FINISHED carries the starting finished count.
     */
    public static final String BRACKET_RESULT_KEY_TYPE ="bracketType";
    public static final String BRACKET_RESULT_KEY_VALUES="bracketValues";
    public static final String BRACKET_RESULT_KEY_DELAY="bracketDelay";
    public static final String BRACKET_RESULT_KEY_REMAIN="remainPage";
    public static final String BRACKET_RESULT_KEY_FINISHED="finishedPage";
    public static final String BRACKET_RESULT_KEY_INTERVAL="bracketDelayInterval";


    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState to carry label text,
     * counters and button text across recreation.
     */
    private static final String SAVED_STATE_REMAIN = "saved_state_remain";
    private static final String SAVED_STATE_FINISH = "saved_state_finish";
    private static final String SAVED_STATE_REMAIN_NUMBER = "saved_state_remain_number";
    private static final String SAVED_STATE_FINISH_NUMBER = "saved_state_finish_number";
    private static final String SAVED_STATE_ERROR_TIP = "error_tip_state";
    private static final String SAVED_STATE_FINISH_BUTTON = "finish_button_state";

    private TextView tv_pageRemain;
    private TextView tv_pageFinished;
    private TextView btn_finishBracket;

    /**
     * finishedCount is the number of shots taken without error, recomputed on each poll; sumCount
     * is the planned total, -1 when the intent lacks it.
     */
    int finishedCount;
    int sumCount;

    /**
     * Bracket parameters forwarded to startBracketExposure; type also chooses the labels in the
     * error dialog.
     */
    String type;
    String[] values;
    int interval;

    /**
     * Polling period in milliseconds for the timer.
     */
    static final int UPDATE_CONFIG_INTERVAL = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracket_exposure_result);

        // findViews must run first, because getIntentData writes the intent counts into the labels
        // it looks up.
        findViews();
        getIntentData();

        //first start
        if (savedInstanceState == null) {
            // Starts the bracket with 0 as the third argument; polling waits for success so it
            // never queries a run the server did not accept.
            BriberixServerUtils.startBracketExposure(type, values, 0, interval, new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] response) {
                    // The callback can arrive after the activity is gone, so no timer is started
                    // for a destroyed instance.
                    if (!isDestroyed()) {
                        startUpdateConfigTimerTask();
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        }
        //come back to the activity
        else {
            // The bracket is still running on the server after recreation, so only polling
            // restarts; the counters come back in onRestoreInstanceState.
            startUpdateConfigTimerTask();
        }

        DownloadTaskManager.getImpl().addEventListener(this);
    }

    /**
     * Base name (text before the first dot) of the last added photo, used to drop repeat events;
     * for example, "IMG_1.JPG" then "IMG_1.RAW" both give "IMG_1", so the second event is ignored.
     */
    String lastPhotoName = "";

    private void findViews() {
        tv_pageRemain = (TextView) findViewById(R.id.tv_pageRemain);
        tv_pageFinished = (TextView) findViewById(R.id.tv_pageFinished);

        btn_finishBracket = (TextView) findViewById(R.id.btn_finishBracket);

        tv_pageRemain.setOnClickListener(this);
        tv_pageFinished.setOnClickListener(this);
        btn_finishBracket.setOnClickListener(this);

        updateProgressView();
    }

    private void getIntentData() {
        Intent intent = getIntent();

        sumCount = intent.getIntExtra(BRACKET_RESULT_KEY_REMAIN, -1);
        finishedCount = intent.getIntExtra(BRACKET_RESULT_KEY_FINISHED, -1);

        tv_pageRemain.setText("" + sumCount);
        tv_pageFinished.setText("" + finishedCount);

        values = intent.getStringArrayExtra(BRACKET_RESULT_KEY_VALUES);
        type = intent.getStringExtra(BRACKET_RESULT_KEY_TYPE);

        interval = intent.getIntExtra(BRACKET_RESULT_KEY_INTERVAL, -1);
    }

    @Override
    public void onClick(View v) {
        // Only the finish button reacts; the two labels are registered but clicks on them do
        // nothing.
        if (v == btn_finishBracket) {
            finishBracketExposure();
        }
    }

    private void finishBracketExposure() {

        // finish() makes isFinishing true, so onDestroy stops the bracket on the server.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // stop the bracket when the activity is finishing
        if (isFinishing()) {
            // isFinishing separates a real exit from a configuration-change recreation, so
            // rotating the screen does not stop the shoot.
            BriberixServerUtils.stopBracket(null);
        }

        // The timer is stopped on every destroy, since a recreated instance starts its own.
        stopUpdateConfigTimerTask();
        DownloadTaskManager.getImpl().removeEventListener(this);
    }

    @Override
    public void onEventMainThread(EventMessageSocketStatusChanged msg) {
        super.onEventMainThread(msg);

        // Only the bracket-error status is handled here; the config is refreshed and the dialog is
        // built in onFinish, which reads the config cached in CameraManager.
        if (msg.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_BRACKET_ERROR) {
            BriberixServerUtils.getCameraConfig(new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] response) {

                }

                @Override
                public void onFinish() {
                    CameraConfig cfg = CameraManager.getInstance().getCameraConfig();
                    String bracketType = "";
                    String bracketValue = "";

                    // Matches type case-insensitively to a localized title and the camera's
                    // current value for that setting; "aperture" and "f-number" share one branch,
                    // and any other type leaves both strings empty in the message.
                    if (type.equalsIgnoreCase("exposurecompensation")) {
                        bracketType = getString(R.string.bracket_ev_button_title);
                        bracketValue = CameraManager.getInstance().getCamera().localizedCameraOption
                                (cfg.getSelectedExposureCompensation(), "exposureCompensation");
                    } else if (type.equalsIgnoreCase("aperture") || type.equalsIgnoreCase("f-number")) {
                        bracketType = getString(R.string.bracket_fnumber_button_title);
                        bracketValue = CameraManager.getInstance().getCamera().localizedCameraOption
                                (cfg.getSelectedFNumber(), "otherOption");
                    } else if (type.equalsIgnoreCase("shutterspeed")) {
                        bracketType = getString(R.string.bracket_shutter_button_title);
                        bracketValue = CameraManager.getInstance().getCamera().localizedCameraOption
                                (cfg.getSelectedShutterSpeed(), "shutterSpeed");
                    } else if (type.equalsIgnoreCase("iso")) {
                        bracketType = getString(R.string.bracket_iso_button_title);
                        bracketValue = CameraManager.getInstance().getCamera().localizedCameraOption
                                (cfg.getSelectedISO(), "iso");
                    }

                    SimplePromptDialog dialog = SimplePromptDialog.getInstance(
                            getString(R.string.bracket_shots_failed_title),
                            String.format(getString(R.string.bracket_shots_failed_detail), bracketType, bracketValue),
                            getString(R.string.global_confirm),
                            new SimplePromptDialog.OnEventClickListener() {
                                @Override
                                public void onOkButtonClicked(DialogFragment instance) {
                                    instance.dismiss();
                                }
                            }
                    );
                    // Not cancelable, so the dialog only closes through its confirm button.
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "");
                }
            });


        }
    }

    public void onEventMainThread(EventMessagePhotoChanged msg) {
        if (msg.getStatusCode() == EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD) {
            // Same base name as the previous event means the same shot, so no second config
            // refresh is requested.
            if (lastPhotoName.equalsIgnoreCase(msg.getCameraMedia().getFullFileName().split("\\.")[0])) {
                return;
            }
            lastPhotoName = msg.getCameraMedia().getFullFileName().split("\\.")[0];

            // With a planned total of zero, no config refresh is requested for new photos.
            if (sumCount == 0)
                return;

            BriberixServerUtils.getCameraConfig(new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] response) {
                    // Stores the fresh config and broadcasts EventMessageConfigUpdated so other
                    // subscribers can redraw from it.
                    CameraManager.getInstance().updateCameraConfig(response);
                    EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                }

                @Override
                public void onFinish() {

                }
            });


        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves both the displayed text and the numeric counters, plus the finish button's text,
        // so a recreated screen shows the same state.
        outState.putString(SAVED_STATE_REMAIN, tv_pageRemain.getText().toString());
        outState.putString(SAVED_STATE_FINISH, tv_pageFinished.getText().toString());
        outState.putInt(SAVED_STATE_FINISH_NUMBER, finishedCount);
        outState.putInt(SAVED_STATE_REMAIN_NUMBER, sumCount);
        outState.putString(SAVED_STATE_FINISH_BUTTON, btn_finishBracket.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so these values replace the ones getIntentData wrote from the
        // intent.
        tv_pageRemain.setText(savedInstanceState.getString(SAVED_STATE_REMAIN));
        tv_pageFinished.setText(savedInstanceState.getString(SAVED_STATE_FINISH));

        finishedCount = savedInstanceState.getInt(SAVED_STATE_FINISH_NUMBER);
        sumCount = savedInstanceState.getInt(SAVED_STATE_REMAIN_NUMBER);

        btn_finishBracket.setText(savedInstanceState.getString(SAVED_STATE_FINISH_BUTTON));
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so startUpdateConfigTimerTask creates a
     * new one each time.
     */
    private Timer timer = new Timer();
    private TimerTask updateInformationTimerTask;

    private void startUpdateConfigTimerTask() {
        // Cancelling any earlier timer first keeps at most one poller running.
        stopUpdateConfigTimerTask();
        timer = new Timer();

        updateInformationTimerTask = new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on a background thread; the query is posted to the UI thread
                // because its result updates views.
                BracketExposureResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("queryBracketFromServer!!!");
                        BriberixServerUtils.queryBracketFromServer(new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] response) {

                                String msg = new String(response);

                                try {
                                    JSONObject jsonObject = new JSONObject(msg);

                                    // optInt yields 0 for a missing key, so an empty reply shows
                                    // zero finished.
                                    int bracketCount = jsonObject.optInt("bracketCount");
                                    int errorCount = jsonObject.optInt("errorCount");

                                    // Failed shots do not count as finished; with sumCount 5,
                                    // bracketCount 5 and errorCount 1, finished is 4 and remaining
                                    // stays 1.
                                    finishedCount = (bracketCount - errorCount);

                                    int tempCount = sumCount - finishedCount;

                                    tv_pageRemain.setText("" + tempCount);
                                    tv_pageFinished.setText("" + finishedCount);

                                    // Only an exact zero remaining switches the button text to the
                                    // finished string; the timer keeps polling afterwards.
                                    if (tempCount == 0) {
                                        btn_finishBracket.setText(getString(R.string.clock_finished));
                                    }

                                } catch (JSONException e) {
                                    // A malformed reply is only logged; the labels keep their last
                                    // values and the next tick tries again.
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

        // First poll runs immediately, then once every UPDATE_CONFIG_INTERVAL milliseconds.
        timer.schedule(updateInformationTimerTask, 0, UPDATE_CONFIG_INTERVAL);
    }

    /**
     * The null checks let this run when nothing is scheduled, such as the first call from
     * startUpdateConfigTimerTask.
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

    private boolean isDownloadActive() {
        return DownloadTaskManager.getImpl().hasTask();
    }

    @Override
    public void progressUpdated(DownloadModel mTask, int progress, int currentFailCount,
                                int sumActiveTasks, int currentActiveTask) {
    }

    @Override
    public void taskStatusChanged(DownloadModel uploadModel) {
    }

    private void updateProgressView() {
    }
}
