/*
 * Runs one bracket exposure session on the server and shows its progress. onCreate reads the
 * session settings from the arguments and starts the bracket. When the start succeeds, a timer
 * polls the server once a second and rewrites the remaining and finished counts. EventBus events
 * drive the rest: each new photo refreshes the camera config, a bracket error opens a failure
 * dialog, and a camera removal ends the session. Ending always means removing the fragment, and
 * onDestroy then stops the bracket and the timer and unregisters from EventBus.
 */
package com.briberix.activity.PopupActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.config.CameraConfig;
import com.briberix.eventMessage.EventMessageConfigUpdated;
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

public class BracketExposureResultFragment extends Fragment implements View.OnClickListener {
    private TextView tv_pageRemain;
    private TextView tv_pageFinished;
    private TextView btn_finishBracket;
    /**
     * Base name, without extension, of the last photo handled; used to skip repeated add events
     * for the same shot.
     */
    String lastPhotoName = "";
    /**
     * sumCount is the total number of shots; finishedCount is later overwritten by each poll
     * result.
     */
    int sumCount, finishedCount, interval;
    String[] values;
    String type;
    private TimerTask updateInformationTimerTask;
    private static final int UPDATE_CONFIG_INTERVAL = 1000;
    /**
     * The stop method sets this to null and the start method replaces it, because a cancelled
     * Timer cannot be scheduled again.
     */
    private Timer timer = new Timer();

    public static BracketExposureResultFragment newInstance(Bundle arguments) {
        BracketExposureResultFragment fragment = new BracketExposureResultFragment();
        fragment.setArguments(arguments);
        // A retained instance keeps the running session across configuration changes, so onCreate,
        // which starts the bracket, does not run a second time.
        fragment.setRetainInstance(true);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getDataFromArgs();
        // Polling starts only after the server accepts the start request; if the start fails, the
        // counts stay at their argument values.
        BriberixServerUtils.startBracketExposure(type, values, 0, interval, new BribeRixCallBack() {
            @Override
            public void onSuccess(byte[] response) {
                startUpdateConfigTimerTask();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_bracket_exposure_result, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the view consume touches, so taps do not pass through to views underneath this
        // panel.
        view.setClickable(true);
        findViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing the fragment, including from finishBracketExposure, ends up here, so every exit
        // path stops the server-side bracket.
        BriberixServerUtils.stopBracket(null);
        stopUpdateConfigTimerTask();

    }

    private void getDataFromArgs() {
        Bundle bundle = getArguments();
        // The total shot count is read from the "remainPage" key; any missing int defaults to -1.
        sumCount = bundle.getInt("remainPage", -1);
        finishedCount = bundle.getInt("finishedPage", -1);
        values = bundle.getStringArray("bracketValues");
        type = bundle.getString("bracketType");
        interval = bundle.getInt("bracketDelayInterval", -1);
    }

    //绑定控件并显示初始的剩余和已完成张数
    private void findViews(View view) {
        tv_pageRemain = (TextView) view.findViewById(R.id.tv_pageRemain);
        tv_pageFinished = (TextView) view.findViewById(R.id.tv_pageFinished);
        btn_finishBracket = (TextView) view.findViewById(R.id.btn_finishBracket);

        tv_pageRemain.setOnClickListener(this);
        tv_pageFinished.setOnClickListener(this);
        btn_finishBracket.setOnClickListener(this);

        tv_pageRemain.setText("" + sumCount);
        tv_pageFinished.setText("" + finishedCount);

    }

    //当出现新图片时，重新获取相机配置
    public void onEventMainThread(EventMessagePhotoChanged msg) {
        if (msg.getStatusCode() == EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD) {
            // Only the text before the first dot is compared, so "A.JPG" and "A.RAW" count as one
            // photo and the second is ignored.
            if (lastPhotoName.equalsIgnoreCase(msg.getCameraMedia().getFullFileName().split("\\.")[0])) {
                return;
            } else {
                lastPhotoName = msg.getCameraMedia().getFullFileName().split("\\.")[0];
                // With a total of zero there is nothing to track, so no config refresh is
                // requested.
                if (sumCount == 0) {
                    return;
                }
                BriberixServerUtils.getCameraConfig(new BribeRixCallBack() {
                    @Override
                    public void onSuccess(byte[] response) {
                        CameraManager.getInstance().updateCameraConfig(response);
                        EventBus.getDefault().post(new EventMessageConfigUpdated(true));
                    }

                    @Override
                    public void onFinish() {

                    }
                });

            }
        }
    }

    public void onEventMainThread(EventMessageSocketStatusChanged msg) {
        if (msg.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_BRACKET_ERROR) {
            BriberixServerUtils.getCameraConfig(new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] response) {

                }

                @Override
                public void onFinish() {
                    // The callback can arrive after the fragment has been detached, and getString
                    // or getFragmentManager would then fail.
                    if (!isAdded()) {
                        return;
                    }
                    CameraConfig cameraConfig = CameraManager.getInstance().getCameraConfig();
                    String type_title = "";
                    String config = "";
                    // Picks a button title and the localized current value for the bracket type;
                    // any other type leaves both strings empty in the message.
                    if (type.equalsIgnoreCase("exposurecompensation")) {
                        type_title = getString(R.string.bracket_ev_button_title);
                        config = CameraManager.getInstance().getCamera().localizedCameraOption(cameraConfig.getSelectedExposureCompensation(), "exposureCompensation");
                    } else if (type.equalsIgnoreCase("aperture") || type.equalsIgnoreCase("f-number")) {
                        type_title = getString(R.string.bracket_fnumber_button_title);
                        config = CameraManager.getInstance().getCamera().localizedCameraOption(cameraConfig.getSelectedFNumber(), "otherOption");
                    } else if (type.equalsIgnoreCase("shutterspeed")) {
                        type_title = getString(R.string.bracket_shutter_button_title);
                        config = CameraManager.getInstance().getCamera().localizedCameraOption(cameraConfig.getSelectedShutterSpeed(), "shutterSpeed");
                    } else if (type.equalsIgnoreCase("iso")) {
                        type_title = getString(R.string.bracket_iso_button_title);
                        config = CameraManager.getInstance().getCamera().localizedCameraOption(cameraConfig.getSelectedISO(), "iso");
                    }

                    SimplePromptDialog dialog = SimplePromptDialog.getInstance(getString(R.string.bracket_shots_failed_title), String.format(getString(R.string.bracket_shots_failed_detail), type_title, config), getString(R.string.global_confirm), new SimplePromptDialog.OnEventClickListener() {
                        @Override
                        public void onOkButtonClicked(DialogFragment dialogFragment) {
                            finishBracketExposure();
                            dialogFragment.dismiss();
                        }
                    });
                    // Not cancelable, so the dialog closes only through its button, and that
                    // button always ends the session.
                    dialog.setCancelable(false);
                    dialog.show(getFragmentManager(), "");
                }
            });
        }

        // Independent of the error branch above; losing the camera ends the session right away
        // without a dialog.
        if (msg.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_CAMERA_REMOVE) {

            finishBracketExposure();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == btn_finishBracket){
            finishBracketExposure();
        }
    }


    private void finishBracketExposure() {
        stopUpdateConfigTimerTask();
        // Removing the fragment triggers onDestroy, which also tells the server to stop the
        // bracket.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    private void startUpdateConfigTimerTask() {
        // Cancels any earlier timer first, so two pollers never run together.
        stopUpdateConfigTimerTask();
        timer = new Timer();
        updateInformationTimerTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread; a detached fragment has no
                // activity to post to, so that tick is skipped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //声明传入TimerTask中的线程是要显示到View的,所以放在UITread中
                        System.out.println("queryBracketFromServer!!!");
                        BriberixServerUtils.queryBracketFromServer(new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] response) {
                                if (!isAdded()) {
                                    return;
                                }
                                String responseStr = new String(response);
                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    int bracketCount = jsonObject.optInt("bracketCount");
                                    int errorCount = jsonObject.optInt("errorCount");
                                    // Failed shots do not count as finished. For example,
                                    // bracketCount 7 and errorCount 1 give 6 finished, and with a
                                    // total of 10 that leaves 4 remaining.
                                    finishedCount = bracketCount - errorCount;
                                    int remainCount = sumCount - finishedCount;
                                    tv_pageRemain.setText("" + remainCount);
                                    tv_pageFinished.setText("" + finishedCount);
                                    // At zero remaining, the button label changes to the finished
                                    // text, but polling keeps running until the fragment is
                                    // removed.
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
        // The first poll runs at once, then one poll every UPDATE_CONFIG_INTERVAL milliseconds.
        timer.schedule(updateInformationTimerTask, 0, UPDATE_CONFIG_INTERVAL);
    }

    private void stopUpdateConfigTimerTask() {
        // Both fields are nulled after cancelling, so repeated calls do nothing further.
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
