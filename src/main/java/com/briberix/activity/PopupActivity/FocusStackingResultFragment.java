/*
 * Runs a focus-stacking session and shows its progress as remaining and finished shot counts.
 * onCreate registers on the EventBus, reads the step settings from the arguments and requests live
 * view if it has not started. After 2 seconds it asks the server to start stacking. Only when that
 * start succeeds does a Timer begin polling the server once a second, and the poll result rewrites
 * the counts. Photo-add events refresh the camera config. Socket status 12 checks the focus mode
 * and shows a failure dialog that ends the session. finishFocusStacking and onDestroy share the
 * cleanup of the timer and the pending start runnable.
 */
package com.briberix.activity.PopupActivity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.eventMessage.EventMessageOpenLiveView;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.eventMessage.EventMessageSocketStatusChanged;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;
import com.briberix.views.SimplePromptDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class FocusStackingResultFragment extends Fragment implements View.OnClickListener {

    private TextView tv_pageRemain;
    private TextView tv_pageFinished;
    private TextView btn_finishBracket;

    /**
     * Created here, replaced on every start and set to null when stopped, so the null check in
     * stopUpdateConfigTimerTask lets cleanup run more than once.
     */
    private Timer timer = new Timer();
    private TimerTask updateInformationTimerTask;
    private Handler startHandler;
    private Runnable startRunnable;

    /**
     * Starts from the "finishedPage" argument, then each poll overwrites it with
     * focusStackingCount minus errorCount.
     */
    int finishedCount;
    int forwardSteps, backwardSteps, stepSize, interval;
    double stepString;
    /**
     * Holds the part before the first dot of the last added photo's file name, so repeat events
     * for the same shot are skipped.
     */
    String     lastPhotoName = "";
    static final int UPDATE_CONFIG_INTERVAL = 1000;

    /**
     * setRetainInstance(true) keeps this instance through configuration changes, so onCreate, and
     * with it the delayed start request, does not run again on recreation.
     */
    public static FocusStackingResultFragment newInstance(Bundle args) {
        FocusStackingResultFragment fragement = new FocusStackingResultFragment();
        fragement.setArguments(args);
        fragement.setRetainInstance(true);
        return fragement;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getDataFromArgs();
        // Live view is requested, with argument 1, only when CameraManager reports it has not
        // started.
        if (!CameraManager.getInstance().isLiveShowStarted) {
            EventBus.getDefault().post(new EventMessageOpenLiveView(1));
        }
        startHandler = new Handler();
        // The runnable is stored in startRunnable so that finishFocusStacking and onDestroy can
        // cancel the start if the 2000 ms delay has not yet passed.
        startHandler.postDelayed(startRunnable = new Runnable() {
            @Override
            public void run() {
                BriberixServerUtils.startFocusStacking(forwardSteps, backwardSteps, stepString, stepSize, interval, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        super.onFailure(statusCode, data);
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        super.onSuccess(data);
                        // Polling begins only after a successful start, so a failed start leaves
                        // no timer running.
                        startUpdateConfigTimerTask();
                    }
                });
            }
        }, 2000);
    }

    private void getDataFromArgs() {
        Bundle data = getArguments();
        // Each missing key defaults to -1. If both page counts are missing, the total shown
        // becomes -1 + -1 + 1 = -1.
        forwardSteps = data.getInt("forwardPage", -1);
        backwardSteps = data.getInt("backwardPage", -1);
        stepSize = data.getInt("stepSize", -1);
        finishedCount = data.getInt("finishedPage", -1);
        stepString = data.getDouble("focusStep", -1);
        interval = data.getInt("focusInterval", -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_bracket_exposure_result, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Making the root clickable lets it consume touches instead of passing them to views
        // beneath the fragment.
        view.setClickable(true);
        findViews(view);
    }

    private void findViews(View view) {
        tv_pageRemain = (TextView) view.findViewById(R.id.tv_pageRemain);
        tv_pageFinished = (TextView) view.findViewById(R.id.tv_pageFinished);
        btn_finishBracket = (TextView) view.findViewById(R.id.btn_finishBracket);

        tv_pageRemain.setOnClickListener(this);
        tv_pageFinished.setOnClickListener(this);
        btn_finishBracket.setOnClickListener(this);

        // The total is forward plus backward plus one. For example, 3 forward and 2 backward give
        // 6.
        tv_pageRemain.setText(String.valueOf(forwardSteps + backwardSteps + 1));
        tv_pageFinished.setText(finishedCount+"");
    }

    @Override
    public void onClick(View v) {
        // Clicks on the two count labels also arrive here, but only the finish button does
        // anything.
        if (v == btn_finishBracket) {
            finishFocusStacking();
        }
    }

    private void finishFocusStacking() {
        // Polling stops and the pending start is cancelled before the server is told to stop, so
        // no start or query goes out after the stop request.
        stopUpdateConfigTimerTask();
        startHandler.removeCallbacks(startRunnable);
        BriberixServerUtils.stopBracket(null);
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void onEventMainThread(EventMessagePhotoChanged eventMessagePhotoChanged) {
        if (eventMessagePhotoChanged.getStatusCode() == EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD) {
            // The names are compared case-insensitively on the text before the first dot, so
            // IMG_1.JPG followed by IMG_1.CR2 triggers only one config refresh.
            if(lastPhotoName.equalsIgnoreCase(eventMessagePhotoChanged.getCameraMedia().getFullFileName().split("\\.")[0]))
            {
                return;
            }
            lastPhotoName = eventMessagePhotoChanged.getCameraMedia().getFullFileName().split("\\.")[0];
            BriberixServerUtils.getCameraConfig(new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] data) {
                    CameraManager.getInstance().updateCameraConfig(data);
                    // Other subscribers learn through this event that CameraManager holds fresh
                    // config.
                    EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    //handle bracker final result
    public void onEventMainThread(final EventMessageSocketStatusChanged event) {
        // Only status code 12 is handled here; all other socket status events are ignored.
        if (event.getStatusCode() == 12) {
            BriberixServerUtils.getSingleConfig("focusmode", new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] data) {
                    if (data != null) {
                        // The response's "focusmode" field is itself a JSON string. Its "value"
                        // decides between the focus-mode error message and the generic failure
                        // message.
                        if (JSONObject.parseObject(JSONObject.parseObject(new String(data)).getString("focusmode"))
                                .getString("value").equalsIgnoreCase("Unknown value 8013")) {
                            SimplePromptDialog dialog = SimplePromptDialog.getInstance(getString(R.string.bracket_shots_failed_title),
                                    getString(R.string.focusmode_error),
                                    getString(R.string.global_confirm),
                                    new SimplePromptDialog.OnEventClickListener() {
                                        @Override
                                        public void onOkButtonClicked(DialogFragment fragment) {
                                            fragment.dismiss();
                                            finishFocusStacking();
                                        }
                                    });
                            dialog.setCancelable(false);
                            dialog.show(getFragmentManager(), "");
                        } else {
                            // The failing shot is reported as finishedCount + 1, so with 4
                            // finished the message names shot 5.
                            SimplePromptDialog dialog = SimplePromptDialog.getInstance(getString(R.string.bracket_shots_failed_title),
                                    String.format(getString(R.string.focus_stacking_failed_detail), "" + (finishedCount + 1)),
                                    getString(R.string.global_confirm),
                                    new SimplePromptDialog.OnEventClickListener() {
                                        @Override
                                        public void onOkButtonClicked(DialogFragment fragment) {
                                            fragment.dismiss();
                                            finishFocusStacking();
                                        }
                                    });
                            dialog.setCancelable(false);
                            dialog.show(getFragmentManager(), "");
                        }
                    } else {
                        // A null response falls back to the same generic failure dialog, which
                        // also ends the session when OK is tapped.
                        SimplePromptDialog dialog = SimplePromptDialog.getInstance(getString(R.string.bracket_shots_failed_title),
                                String.format(getString(R.string.focus_stacking_failed_detail), "" + (finishedCount + 1)),
                                getString(R.string.global_confirm),
                                new SimplePromptDialog.OnEventClickListener() {
                                    @Override
                                    public void onOkButtonClicked(DialogFragment fragment) {
                                        fragment.dismiss();
                                        finishFocusStacking();
                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), "");
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike finishFocusStacking, this sends no stop request and does not remove the fragment.
        stopUpdateConfigTimerTask();
        startHandler.removeCallbacks(startRunnable);
        EventBus.getDefault().unregister(this);
    }

    private void stopUpdateConfigTimerTask() {
        // Both checks allow a second call, for example when onDestroy runs after
        // finishFocusStacking.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }

        if (updateInformationTimerTask != null) {
            updateInformationTimerTask.cancel();
            updateInformationTimerTask = null;
        }
    }

    private void startUpdateConfigTimerTask() {
        // clear old one first.
        stopUpdateConfigTimerTask();

        // A new Timer is needed each time because a cancelled java.util.Timer cannot schedule
        // tasks again.
        timer = new Timer();
        updateInformationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread. getActivity() is null once the fragment
                // has detached, so that tick is skipped.
                if (getActivity() == null) {
                    return;
                }

                // notify the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("queryFocusStackFromServer!!!");
                         // A new query is sent every tick whether or not the previous one has
                         // answered.
                         BriberixServerUtils.queryFocusStackFromServer( new BribeRixCallBack() {
                             @Override
                             public void onSuccess(byte[] data) {
                                 // The reply may arrive after the fragment is removed, when its
                                 // views and getString are no longer usable.
                                 if (!isAdded()) {
                                     return;
                                 }

                                 String jsonData = new String(data);
                                 try {
                                     org.json.JSONObject json = new org.json.JSONObject(jsonData);
                                     int total_sucesses = json.optInt("errorCount");
                                     int total_input = json.optInt("focusStackingCount");
                                     // With focusStackingCount 7 and errorCount 1, finished is 6,
                                     // and for a total of 10 the remaining count is 4.
                                     finishedCount = total_input-total_sucesses;

                                     int remain = forwardSteps + backwardSteps + 1 -finishedCount;


                                     tv_pageRemain.setText("" + (remain));
                                     tv_pageFinished.setText(finishedCount+"");



                                     // Only an exact zero relabels the button. A negative
                                     // remaining count leaves the label unchanged.
                                     if (remain == 0) {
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
        // A delay of 0 makes the first poll immediate, then it repeats every 1000 ms.
        timer.schedule(updateInformationTimerTask, 0, UPDATE_CONFIG_INTERVAL);
    }
}
