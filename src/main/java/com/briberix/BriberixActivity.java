/*
 * Main camera-control screen for a camera reached through a server over Wi-Fi. On creation it
 * wires the views, probes the server with BriberixAPI.checkLive, opens a socket.io connection and
 * loads the camera configuration, after which a Timer re-reads the configuration every 5000 ms.
 * Taps funnel through onClick, which gates on isErrorStauts and a 200 ms debounce, then launch
 * popup activities or drive live view, recording and shooting through BriberixAPI callbacks. Live
 * frames come over a separate TCP stream opened after live view starts and are handed to MjpegView
 * or RecordView. State is shared through the CameraManager singleton flags (isLiveShowStarted,
 * isEnterRecordMode, isRecordModeStarted) and this activity's isShutting and isErrorStauts, and
 * updateUI re-derives most icons from them. Socket events, a Wi-Fi connectivity receiver and
 * EventBus messages feed back into the same state and UI paths.
 */
package com.briberix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briberix.bean.BribeRixCallBack;
import com.briberix.config.CameraConfig;
import com.briberix.config.BriberixConfig;
import com.briberix.config.PhotoInfo;
import com.briberix.eventMessage.EventMessageBracketError;
import com.briberix.eventMessage.EventMessageCameraStatusChanged;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.eventMessage.EventMessageFocusStackError;
import com.briberix.eventMessage.EventMessageLiveView;
import com.briberix.eventMessage.EventMessageOpenLiveView;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixAPI;
import com.briberix.util.Backend;
import com.briberix.util.BaseTools;
import com.briberix.util.UITools;
import com.briberix.views.BatteryView;
import com.briberix.views.Delayer;
import com.briberix.views.FocusView;
import com.briberix.views.IconTextView;
import com.briberix.views.MeteringIconView;
import com.briberix.views.MjpegView;
import com.briberix.views.PopupActivity.BracketExposureActivity;
import com.briberix.views.PopupActivity.DelayShootActivity;
import com.briberix.views.PopupActivity.ManualFocusActivity;
import com.briberix.views.PopupActivity.MeteringActivity;
import com.briberix.views.RecordView;
import com.briberix.views.RecordingTimerView;
import com.briberix.views.ReferenceLineView;
import com.briberix.views.SetConfigPop;
import com.briberix.views.ShutterButton;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BriberixActivity extends Activity implements View.OnClickListener {

    /**
     * Request code shared by the auto-receive screen and the photo wall; onActivityResult reads
     * the "url" extra returned by either of them to refresh the thumbnail button.
     */
    private final int UPDATE_PHOTO_REQUEST = 111;

    /**
     * Created and registered in registerWifiListener during onCreate and unregistered in
     * onDestroy, so it lives as long as the activity.
     */
    private WiFiReceiver wiFiReceiver;
    private IconTextView clockIcon;
    private IconTextView lineIcon;
    private IconTextView focusIcon;
    private IconTextView viewfinderIcon;
    private MeteringIconView meteringIcon;
    private IconTextView recordIcon;
    private IconTextView moreIcon;
    private IconTextView receiveIcon;
    private ImageButton settingIBtn;
    private ShutterButton shotIbtn;
    private ImageButton browersPhotosButton;
    private Button openLiveViewButton;
    private TextView infoText;
    private TextView cameraModelText;
    private ImageView recordingIcon;
    /**
     * Debounce flag for onClick: set by the first accepted tap and cleared by a Handler 200 ms
     * later, so any further tap in that window is dropped.
     */
    boolean isClickQuickly = false;

    // logo
    private LinearLayout logoLayout;

    // top
    private LinearLayout errorTip;
    private TextView errorText;

    // main
    private ReferenceLineView referenceLineView;
    private FocusView focusView;
    /**
     * MjpegView that draws live-view frames; linked both ways with focusView in initViews, and its
     * display size drives the reference line and record view layouts.
     */
    private MjpegView mv;

    private SetConfigPop setConfigPop;

    private BatteryView battery;

    private ArrayList<IconTextView> shuttingSensitiveButtonArray;

    /**
     * Current socket.io connection; replaced on each reconnectSocket, which closes and detaches
     * the previous one first.
     */
    private Socket mSocket;

    /**
     * Static reference to this activity, set at the start of onCreate; the Wi-Fi dialog listener
     * and attemptToConnectServer use it as their Context.
     */
    public static Context context;

    /**
     * True from the moment a photo is requested until the camera reports a new file through the
     * file_added event or the capture fails; while true, updateUI disables most controls.
     */
    private boolean isShutting;

    /**
     * Guards showUpdateDialog against stacking a second update prompt; cleared by the dialog's
     * dismiss listener.
     */
    boolean updateDialogIsShowing;

    /**
     * Countdown view for delayed or time-lapse shooting; created anew by
     * clockStartCounterDownTimer and fed results by the timelapse socket events, which skip it
     * while it is null.
     */
    Delayer delayer;

    /**
     * Set by disableAll and cleared by enableAll or a successful initCamera; while true, onClick,
     * the viewfinder tap and the periodic config poll do nothing.
     */
    private boolean isErrorStauts = false;
    /**
     * Gate for the periodic config poll and for posting EventMessageConfigUpdated; set in onResume
     * and by a successful checkLive, cleared on checkLive failure, in onDestroy, or by a
     * config-updated event whose shouldUpdate is false.
     */
    private boolean isUpdateConfigEnable;

    // record
    private RecordView recordView;
    private RecordingTimerView recordingTimerView;

    // liveshow
    private ImageView liveViewTemp;

    /**
     * Wi-Fi name recorded when the user confirms a firmware upgrade; when Wi-Fi comes back,
     * reconnection is only accepted if the current network name equals it.
     */
    String oldWifiName = null;
    /**
     * True between confirming an upgrade and reconnecting on the same Wi-Fi; it suppresses the
     * connecting wait dialog and the IP dialog, and routes Wi-Fi reconnection through a version
     * probe.
     */
    private boolean isUpgradeInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any helper runs, because attemptToConnectServer, reached at the end of
        // onCreate, reads this static field.
        context = this;
        setContentView(R.layout.activity_briberix);

        // Loads persisted settings; onRestart reloads them and onSaveInstanceState writes them
        // back.
        BriberixConfig.initSettings(this);
        // refresh view
        findViews();
        // initViews relies on findViews having assigned every field, and it ends with disableAll
        // so no control works until a camera configuration has been loaded.
        initViews();

        // Set Listener
        initListener();

        // The image loader is configured before the connection starts, because file_added events
        // can display a thumbnail as soon as the socket is up.
        initImageload();
        // Starts the connection chain: checkLive, then socket, camera configuration and firmware
        // version.
        attemptToConnectServer();
        registerWifiListener();
        // Keeps the display awake while this window is visible, so live view and countdowns are
        // not cut off by the screen timeout.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // eventBus
        EventBus.getDefault().register(this);
    }

    /**
     * find all views
     */
    private void findViews() {
        clockIcon = (IconTextView) findViewById(R.id.briberixClock);
        lineIcon = (IconTextView) findViewById(R.id.briberixLine);
        focusIcon = (IconTextView) findViewById(R.id.briberixFocus);
        viewfinderIcon = (IconTextView) findViewById(R.id.briberixViewfinder);
        meteringIcon = (MeteringIconView) findViewById(R.id.briberixPhotometry);
        moreIcon = (IconTextView) findViewById(R.id.briberixMore);
        receiveIcon = (IconTextView) findViewById(R.id.briberixReceive);

        settingIBtn = (ImageButton) findViewById(R.id.briberixSetting);
        shotIbtn = (ShutterButton) findViewById(R.id.briberixShot);

        browersPhotosButton = (ImageButton) findViewById(R.id.briberixImg);
        openLiveViewButton = (Button) findViewById(R.id.briberixOpenDevice);

        infoText = (TextView) findViewById(R.id.titleInfo);
        cameraModelText = (TextView) findViewById(R.id.briberixTopCameraModel);

        battery = (BatteryView) findViewById(R.id.briberixTopCameraBattery);

        // The same view later receives liveViewInputStream from postLiveSuccessCallBack and is
        // stopped whenever RecordView takes over that stream.
        mv = (MjpegView) findViewById(R.id.liveView);

        logoLayout = (LinearLayout) findViewById(R.id.briberixLogoLayout);

        errorTip = (LinearLayout) findViewById(R.id.briberixSecondTopErrorLayout);

        errorText = (TextView) findViewById(R.id.briberixErrorText);
        referenceLineView = (ReferenceLineView) findViewById(R.id.lineDraw);

        // SetConfigView
        setConfigPop = (SetConfigPop) findViewById(R.id.setConfigPop);

        // record
        recordView = (RecordView) findViewById(R.id.recordView);
        recordIcon = (IconTextView) findViewById(R.id.briberixRecord);
        recordingIcon = (ImageView) findViewById(R.id.recording_icon);
        recordingTimerView = (RecordingTimerView) findViewById(R.id.recordingTimer);

        // liveview temp
        liveViewTemp = (ImageView) findViewById(R.id.liveView_temp);
    }

    private void initViews() {
        // focusView and mv hold references to each other, so both setters must run before live
        // view starts resizing the focus frame.
        focusView = (FocusView) findViewById(R.id.focusDraw);
        focusView.setSurfaceView(mv);
        mv.setFocusView(focusView);
        initFocusDraw();

        // Line and focus tools only act over live video, so they start disabled; updateLiveShow
        // re-enables them once live view is running.
        lineIcon.setEnabled(false);
        focusIcon.setEnabled(false);
        // record
        recordingIcon.setVisibility(View.GONE);

        // liveview
        liveViewTemp.setVisibility(View.GONE);
        // Puts the screen into its error state until initCamera succeeds; with no overlay or live
        // view active at this point, only the flag and the icons are affected.
        disableAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads settings other screens may have changed, then re-probes the server; a failed
        // probe disables the screen and, outside an upgrade, shows the IP dialog.
        BriberixConfig.initSettings(this);
        System.out.println("on Restart!!");
        checkLive();
    }

    /**
     * Init listener
     */
    private void initListener() {
        clockIcon.setOnClickListener(this);
        lineIcon.setOnClickListener(this);
        focusIcon.setOnClickListener(this);
        meteringIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        receiveIcon.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        openLiveViewButton.setOnClickListener(this);
        shotIbtn.setOnClickListener(this);
        browersPhotosButton.setOnClickListener(this);
        infoText.setOnClickListener(this);

        // The viewfinder icon has its own listener, so it bypasses the debounce and overlay checks
        // of onClick and only respects the error state.
        viewfinderIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isErrorStauts)
                    return;
                if (canOpenLiveView())
                    doViewfinder();
                else
                    UITools.showSimpleDialog("", getString(R.string.error_not_support),
                            getString(R.string.briberix_update_updatebtn), null,
                            BriberixActivity.this);
            }
        });
        settingIBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tells the settings screen the connection state: true unless the screen is in its
                // error state.
                Intent intent = new Intent(BriberixActivity.this, SettingMainActivity.class);
                if (isErrorStauts)
                    intent.putExtra("connectionStatus", false);
                else
                    intent.putExtra("connectionStatus", true);
                startActivity(intent);
            }
        });
        errorTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the error banner dismisses it early; otherwise showErrorTip hides it
                // after 10 seconds.
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * click listener
     */
    @Override
    public void onClick(final View v) {
        // While in the error state every view routed here is ignored; the state is left only
        // through enableAll or a successful initCamera.
        if (isErrorStauts)
            return;

        if (isClickQuickly)
            return;
        isClickQuickly = true;

        // The Handler runs on the main looper because onClick is called on the UI thread; with
        // taps at 0 ms, 150 ms and 250 ms, the first and third are accepted and the second is
        // dropped.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isClickQuickly = false;
            }
        }, 200);

        // ignore line/focus clicks without liveshow, and liveshow clicks while an overlay is shown
        if (!isLiveshowShowed() && (v == focusIcon || v == lineIcon) || (v == openLiveViewButton && !noOverLayViewShowed()))
            return;

        // Closing the config popup first means any tap other than the title text also dismisses
        // it; the title text is excluded because doTitleInfo toggles the popup itself and would
        // otherwise close and reopen it.
        hideAllOfOtherPop(v);

        // Mirrors the viewfinder icon's listener: unsupported cameras get a dialog instead of live
        // view.
        if (v == openLiveViewButton) {
            if (canOpenLiveView())
                doViewfinder();
            else
                UITools.showSimpleDialog("", getString(R.string.error_not_support),
                        getString(R.string.briberix_update_updatebtn), null,
                        BriberixActivity.this);
        } else if (v == clockIcon) {
            // Each icon's selected state is flipped before its handler runs, so the handler sees
            // the new state; onActivityResult flips the clock, focus and metering icons once more
            // when their popup returns RESULT_OK.
            clockIcon.toggle();
            doClock();

        } else if (v == lineIcon) {
            if (isLiveshowShowed()) {
                lineIcon.toggle();
                doLine();
            }
        } else if (v == focusIcon) {
            if (isLiveshowShowed()) {
                focusIcon.toggle();
                doFocus();
            }
        } else if (v == meteringIcon) {
            meteringIcon.toggle();
            doMetering();
        } else if (v == moreIcon) {
            doMore();
        } else if (v == receiveIcon) {
            doReceive();
        } else if (v == infoText) {
            doTitleInfo();
        } else if (v == browersPhotosButton) {
            doListImages();
        } else if (v == shotIbtn) {
            // shutter states 1 and 2 are the video stop/start states
            if (shotIbtn.getShutterState() == ShutterButton.SHUTTER_STATE_RECORDING ||
                    shotIbtn.getShutterState() == ShutterButton.SHUTTER_STATE_RECORD_READY)
                doRecord();
            else doShot();
        } else if (v == recordIcon) {
            // A selected record icon means record mode is on, so this tap leaves it; otherwise two
            // camera conditions are checked in order, the exposure program and the camera
            // function, each reported with a dialog, before record mode is entered.
            if (recordIcon.isIconSelected()) { // cancel
                beginRecordState(false);
            } else { // record
                if (CameraManager.getInstance().needChangeExpprogramWhenTakeVideo()) {
                    UITools.showSimpleDialog(null, getString(R.string.info_record_switch_mode),
                            this);
                } else if (CameraManager.getInstance().isNeedChangeCameraFunctionToVideo()) {
                    UITools.showSimpleDialog(null, getString(R.string.info_record_open_false), this);
                } else {
                    beginRecordState(true);
                }
            }
        }
    }

    /**
     * Enters (true) or leaves (false) record mode. Leaving flips the shutter and icons at once,
     * then stops live view and, in its completion, clears CameraManager's record flags, stops the
     * timer and record view, refreshes the UI and finishes through stopLiveViewCallBack. Entering
     * always restarts live view inside record mode: a running live view is stopped first, then
     * briberixEnterRecordMode runs, then startLiveView, and only a successful start switches the
     * shutter, icons and isEnterRecordMode and passes the result to postLiveSuccessCallBack to
     * open the frame stream.
     */
    private void beginRecordState(final boolean shouldRecordState) {
        // Hidden in record mode and shown again when leaving it; onCameraRemove also forces it
        // visible.
        browersPhotosButton.setVisibility(shouldRecordState ? View.INVISIBLE : View.VISIBLE);
        // Shown for both directions; each path hides it from its own completion callback.
        UITools.showWaitDialog(null, this);
        if (!shouldRecordState) { // stop
            shotIbtn.changeToRecordState(shouldRecordState);
            clockIcon.setEnabled(!shouldRecordState);
            viewfinderIcon.setEnabled(true);
            recordIcon.toggle();
            hideLiveshow(true, new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                    CameraManager.getInstance().isRecordModeStarted = false;
                    CameraManager.getInstance().isEnterRecordMode = false;
                    recordingTimerView.stopPlay();
                    recordView.stopPlayback();
                    recordView.setVisibility(View.GONE);
                    updateUI();
                    // Chains the shared stop completion so the live flag, overlays and logo are
                    // reset exactly as for an ordinary live-view stop.
                    stopLiveViewCallBack.onFinish();
                }
            });

            // Repeated before the camera answers so the record view and counter disappear
            // immediately instead of after the stop completes.
            recordView.setVisibility(View.GONE);
            recordingTimerView.stopPlay();
            return;
        }

        // shutter start
        if (isLiveshowShowed()) {
            // No second wait dialog here because one is already showing; mv stops reading the old
            // stream before the camera is switched into record mode.
            hideLiveshow(false,
                    new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            mv.stopPlayback(false);
                            BriberixAPI.briberixEnterRecordMode(true, new BribeRixCallBack() {
                                @Override
                                public void onFinish() {
                                    startLiveView(false, new BribeRixCallBack() {
                                        @Override
                                        public void onFinish() {
                                        }

                                        @Override
                                        public void onSuccess(byte[] result) {
                                            UITools.hideWaitDialog();
                                            // isEnterRecordMode is only set once live view has
                                            // restarted, so a failed start leaves the screen
                                            // outside record mode.
                                            CameraManager.getInstance().isEnterRecordMode = true;
                                            shotIbtn.changeToRecordState(shouldRecordState);
                                            clockIcon.setEnabled(!shouldRecordState);
                                            recordingIcon.setVisibility(shouldRecordState ? View.VISIBLE : View.GONE);
                                            recordIcon.toggle();
                                            viewfinderIcon.setEnabled(false);
                                            viewfinderIcon.setSelectedDisableEffect();
                                            postLiveSuccessCallBack.onSuccess(result);
                                        }
                                    });
                                }
                            });
                        }
                    });
        } else { // open liveshow
            // Live view was off, so after record mode is entered it is started with its own wait
            // dialog.
            BriberixAPI.briberixEnterRecordMode(true, new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    startLiveView(true, new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(byte[] result) {
                            UITools.hideWaitDialog();
                            CameraManager.getInstance().isEnterRecordMode = true;
                            shotIbtn.changeToRecordState(shouldRecordState);
                            clockIcon.setEnabled(!shouldRecordState);
                            recordingIcon.setVisibility(shouldRecordState ? View.VISIBLE : View.GONE);
                            recordIcon.toggle();
                            viewfinderIcon.setEnabled(false);
                            viewfinderIcon.setSelectedDisableEffect();
                            postLiveSuccessCallBack.onSuccess(result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Drives video capture from the shutter state. In SHUTTER_STATE_RECORD_READY it stops the
     * capture and restores the live picture; in SHUTTER_STATE_RECORDING it starts the on-screen
     * counter and the capture, and on success either shows the stream in RecordView, when the
     * camera sends YUV data while filming, or keeps MjpegView and refreshes the UI.
     */
    private void doRecord() {
        if (shotIbtn.getShutterState() == ShutterButton.SHUTTER_STATE_RECORD_READY) {
            UITools.showWaitDialog(null, this);
            BriberixAPI.stopCaptureRecordMovie(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                    CameraManager.getInstance().isRecordModeStarted = false;
                    // When the camera-type flag tested here is false, live view is stopped and
                    // restarted to obtain a fresh stream; otherwise the existing
                    // liveViewInputStream is rebound to mv after a 500 ms pause.
                    if (!CameraManager.getInstance().isCanonCamera) {
                        hideLiveshow(false, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                mv.stopPlayback(false);
                                // Reuses postLiveSuccessCallBack, so a new TCP frame stream is
                                // opened and handed to mv.
                                startLiveView(false, postLiveSuccessCallBack);
                            }
                        });
                    } else {
                        mv.stopPlayback(false);
                        recordView.stopPlayback();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mv.setSource(liveViewInputStream);

                        recordView.setVisibility(View.GONE);
                        if (recordView.getVisibility() == View.VISIBLE) {
                            recordView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onSuccess(byte[] result) {
                    super.onSuccess(result);
                }
            });
            // Stopped right away rather than in the callback, so the counter halts when the user
            // taps.
            recordingTimerView.stopPlay();

        } else if (shotIbtn.getShutterState() == ShutterButton.SHUTTER_STATE_RECORDING) {

            // The counter starts before the camera confirms the capture, so it also counts the
            // request time.
            recordingTimerView.startPlay();
            BriberixAPI.startCaptureRecordMovie(new BribeRixCallBack() {

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(byte[] result) {
                    CameraManager.getInstance().isRecordModeStarted = true;
                    if (CameraManager.getInstance().isYUVDataWhenTakeVideo()) {
                        mv.stopPlayback(false);
                        // RecordView takes over the same socket stream mv was reading, so mv is
                        // stopped first to leave a single reader.
                        recordView.setSource(liveViewInputStream);
                        recordView.startPlayback();
                        recordView.setVisibility(View.VISIBLE);
                        Log.d("Briberix", "Record view Width = " + recordView.getWidth()
                                + "   Height = " + recordView.getHeight());
                    } else {
                        // Without YUV data the picture stays in mv and only the controls are
                        // refreshed for the recording state.
                        updateUI();
                        recordView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * True unless CameraManager reports that the camera cannot do live view; used by the
     * viewfinder, the live-view button and updateLiveShow.
     */
    private boolean canOpenLiveView() {
        CameraManager manager = CameraManager.getInstance();
        if (manager.isNotSupportLiveViewMode())
            return false;
        return true;
    }

    private void doClock() {
        logoLayout.setVisibility(View.GONE);
        // Request code 1 is matched in onActivityResult, which starts the countdown with the
        // returned delay settings.
        startActivityForResult(new Intent(this, DelayShootActivity.class), 1);
    }

    private void doFocus() {
        // Request code 3; a RESULT_OK result flips focusIcon again.
        startActivityForResult(new Intent(this, ManualFocusActivity.class), 3);
    }

    private void doFocusDraw(float x, float y) {
        if(!isAutoFocusEnable())
            return;
    }

    /**
     * photometry
     */
    private void doMetering() {
        // Request code 5; a RESULT_OK result flips meteringIcon again.
        startActivityForResult(new Intent(this, MeteringActivity.class), 5);
    }

    /**
     * used to start or stop the live view
     */
    private void doViewfinder() {

        // The icon is flipped first, so its new state decides the direction: selected starts live
        // view behind a wait dialog, unselected stops it. A live-view error event also calls this,
        // which flips a selected icon back and stops live view.
        viewfinderIcon.toggle();
        if (viewfinderIcon.isIconSelected()) {
            showLiveshow(true, postLiveSuccessCallBack);
        } else {
            hideLiveshow(true, stopLiveViewCallBack);
        }
        // Runs right after the request, before the start or stop completes; resetLiveStatus and
        // the live-view started event refresh the popup again once the state has really changed.
        setConfigPop.updateWithConfig();
    }

    /**
     * used to draw reference line
     */
    private void doLine() {
        // The overlay is sized to the area mv actually draws into and centred, so the grid follows
        // the picture rather than the whole view.
        if (mv != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mv.getDisplayWidth(),
                    mv.getDisplayHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            referenceLineView.setLayoutParams(params);
        }
        if (lineIcon.isIconSelected()) {
            referenceLineView.setVisibility(View.VISIBLE);
        } else {
            referenceLineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * used to config camera
     */
    private void doTitleInfo() {
        // Opening the popup resets any zoom on mv; closing it brings the logo back only when live
        // view is off, since the logo would otherwise cover the picture.
        if (!setConfigPop.isShowed()) {
            setConfigPop.show();
            mv.resetToOriginalScaleStatus();
            logoLayout.setVisibility(View.GONE);
        } else {
            setConfigPop.hide();
            if (!CameraManager.getInstance().isLiveShowStarted)
                logoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * use to switch the acitivity to the MoreMainActivity
     */
    private void doMore() {
        startActivity(new Intent(this, MoreMainActivity.class));
    }

    /**
     * used to receive pictures
     */
    private void doReceive() {
        // The receive screen is launched first; then live view is stopped outside record mode, or
        // record mode is left through beginRecordState(false), which also stops live view.
        startActivityForResult(new Intent(this, AutoViewActivity.class), UPDATE_PHOTO_REQUEST);
        if (isLiveshowShowed() && !CameraManager.getInstance().isEnterRecordMode) {
            hideLiveshow(false, stopLiveViewCallBack);
        }
        if (CameraManager.getInstance().isEnterRecordMode ||
                CameraManager.getInstance().isRecordModeStarted) {
            beginRecordState(false);
        }
    }

    /**
     * used to list pictures
     */
    private void doListImages() {
        // Live view is stopped whenever it is running while the photo wall is open.
        startActivityForResult(new Intent(this, PhotoWallActivity.class), UPDATE_PHOTO_REQUEST);
        if (isLiveshowShowed())
            hideLiveshow(false, stopLiveViewCallBack);
    }

    /**
     * used to take photo
     */
    private void doShot() {
        // Cameras that report no photo support get a dialog and nothing is sent.
        if(!CameraManager.getInstance().isSupportTakePhoto()){
            UITools.showSimpleDialog(null, getString(R.string.error_not_support), this);
            return;
        }
        // When the camera requires it, closeLiveViewAndTakePhoto stops live view, shoots and
        // restarts live view.
        if (needCloseLiveShowBeforeTakePhoto()) {
            closeLiveViewAndTakePhoto();
        } else {
            // isShutting is set and the UI refreshed before the request, so dependent controls are
            // disabled until a file_added event or onFailure clears it; a successful reply alone
            // does not clear it.
            isShutting = true;
            updateUI();
            BriberixAPI.takePhoto(new BribeRixCallBack() {

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(int errorCode, byte[] result) {
                    Toast.makeText(BriberixActivity.this, getString(R.string.error_take_photo_error),
                            Toast.LENGTH_LONG).show();
                    isShutting = false;
                    updateUI();
                }
            });
        }
    }

    /**
     * used to update UI
     */
    public void updateUI() {
        // Re-derives the screen from CameraManager and the local flags and is called from taps,
        // callbacks, socket events and the config poll. Nothing changes until a configuration
        // exists; for the single model matched below only the model name is shown, leaving the
        // icons as enableAll set them.
        CameraManager manager = CameraManager.getInstance();

        CameraConfig config = manager.getCameraConfig();
        if (config != null) {
            cameraModelText.setText(config.getCameraModel());
            if (!config.getCameraModel().equalsIgnoreCase("Canon EOS 5D")) {
                updateTitleInfo(config);
                updateBatteryUI(config);
                updateSeekBar(config);
                updateMeteringFlag();
                updateLiveShow();
                updateRecordUI();

                // The clock stays off in record mode and while a shot is pending, so delayed
                // shooting cannot overlap either.
                clockIcon.setEnabled(!CameraManager.getInstance().isEnterRecordMode && !isShutting);

                moreIcon.setEnabled(!isShutting);
                receiveIcon.setEnabled(!isShutting);
                browersPhotosButton.setEnabled(!isShutting);
                openLiveViewButton.setEnabled(!isShutting);
            }
        }

    }

    private void updateRecordUI() {
        // Recording needs camera support, no error state and no pending shot; once recording has
        // started, focus is also disabled on cameras that cannot focus while filming.
        recordIcon.setEnabled(CameraManager.getInstance().isSupportTakeVideo() && !isErrorStauts
                && !isShutting);
        if (CameraManager.getInstance().isRecordModeStarted
                && !CameraManager.getInstance().canFocusDuringMovie())
            focusIcon.setEnabled(false);
    }

    /**
     * Builds the title line from the selected exposure program, exposure compensation, shutter
     * speed, aperture and ISO, each localised through the camera object; with sample values it
     * reads like "M  EV +1  1/125  F 5.6  ISO 200", and "EV Auto" replaces the compensation when
     * none is set.
     */
    private void updateTitleInfo(CameraConfig cameraConfig) {
        StringBuilder infosBuilder = new StringBuilder();
        CameraManager manager = CameraManager.getInstance();
        // exppro
        String selectedExppMode = manager.getCamera().localizedCameraOption(
                cameraConfig.getSelectedExpprogram(), "displayExppMode");
        infosBuilder.append(selectedExppMode).append("  ");
        // exposureCompensation
        if (!TextUtils.isEmpty(cameraConfig.getSelectedExposureCompensation())) {
            String selectedExposure = manager.getCamera().localizedCameraOption(
                    cameraConfig.getSelectedExposureCompensation(), "exposureCompensation");
            infosBuilder.append("EV " + selectedExposure);
        } else {
            infosBuilder.append("EV Auto");
        }
        infosBuilder.append("  ");
        // shutter speed
        String selectedShutter = manager.getCamera().localizedCameraOption(
                cameraConfig.getSelectedShutterSpeed(), "shutterSpeed");
        infosBuilder.append(selectedShutter).append("  ");
        // FNumber
        String selectedAperture = manager.getCamera().localizedCameraOption(
                cameraConfig.getSelectedFNumber(), "otherOption");
        infosBuilder.append("F " + selectedAperture).append("  ");
        // ISO
        String selectedISO = cameraConfig.getSelectedISO();
        infosBuilder.append("ISO " + selectedISO);

        // While recording the text becomes a run of spaces rather than empty; tapping it still
        // toggles the config popup.
        infoText.setText(CameraManager.getInstance().isRecordModeStarted ?
                "                                       "
                : infosBuilder.toString());
        infoText.setVisibility(isErrorStauts ? View.INVISIBLE : View.VISIBLE);
        // record icon
        recordingIcon.setVisibility(!CameraManager.getInstance().isRecordModeStarted ?
                View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Metering can be changed only when the camera allows it, there is no error and no shot
     * pending; the icon image is then redrawn.
     */
    private void updateMeteringFlag() {
        boolean canChangeMetering = CameraManager.getInstance().canChangeMetering();
        meteringIcon.setEnabled(canChangeMetering && !isErrorStauts && !isShutting);
        meteringIcon.updateIconImage();
    }

    private void updateBatteryUI(CameraConfig cameraConfigSave) {
        // The level arrives as text such as "87%", which becomes 87; any text that is not an
        // integer once "%" is removed falls back to BatteryView.NO_POWER.
        String temp = cameraConfigSave.getBatteryLevel().replace("%", "");
        try {
            int power = Integer.valueOf(temp);
            battery.setPower(power);
        } catch (Exception e) {
            Log.e("Briberix", " battery type " + e.toString());
            battery.setPower(BatteryView.NO_POWER);
        }
    }

    private void updateSeekBar(CameraConfig config) {
        setConfigPop.updateSeekBar();
    }

    /**
     * With live view on, the focus icon follows the focus mode (manual focus closes an open
     * manual-focus tool and disables the icon), the line icon is enabled unless shooting, live
     * view is stopped if the camera no longer supports it, and outside record mode the viewfinder
     * is shown selected-disabled and unclickable during a shot. With live view off, line and focus
     * are disabled and the viewfinder is usable unless shooting.
     */
    private void updateLiveShow() {
        if (isLiveshowShowed()) {
            if (!CameraManager.getInstance().isFocusModeManual()) {
                focusIcon.setEnabled(!isShutting);
            } else {
                if (focusIcon.isIconSelected()) {
                    focusIcon.toggle();
                    doFocus();
                }
                focusIcon.setEnabled(false);

            }
            lineIcon.setEnabled(!isShutting);
            if (!canOpenLiveView())
                hideLiveshow(true, stopLiveViewCallBack);

            logoLayout.setVisibility(View.GONE);
            // In record mode the viewfinder was disabled by beginRecordState and is left that way.
            if (!CameraManager.getInstance().isEnterRecordMode) {
                if (isShutting) {
                    viewfinderIcon.setSelectedDisableEffect();
                    viewfinderIcon.setClickable(false);
                } else {
                    viewfinderIcon.setEnabled(true);
                    viewfinderIcon.setClickable(true);
                }
            }
            return;
        }
        focusIcon.setEnabled(false);
        lineIcon.setEnabled(false);
        viewfinderIcon.setEnabled(!isShutting);
        viewfinderIcon.setClickable(true);

    }

    /**
     * used to set the pictures' thumbnail on the right button of the bottom
     * 
     * @param url
     */
    private void setImageThumbUI(String url) {
        // "-1" resets the button to the default drawable; any other URL is rewritten to its
        // thumbnail form by replacing "/raw" or "/image" with "/thumbnail", so ".../image/a.jpg"
        // becomes ".../thumbnail/a.jpg", which ImageLoader then loads asynchronously. A null URL
        // leaves the button unchanged.
        if (url != null) {
            if (url.equals("-1")) {
                browersPhotosButton.setImageResource(R.drawable.tool_photos_bg);
            } else {
                String temp = url;
                temp = temp.replace("/raw", "/thumbnail");
                temp = temp.replace("/image", "/thumbnail");
                ImageLoader.getInstance().displayImage(temp, browersPhotosButton);
            }

        }
    }

    /**
     * Builds a fresh Delayer for every run; the values arrive in seconds from onActivityResult.
     * The top offset is the summed height of the top, second-top and main layouts, which are
     * already laid out when the popup returns.
     */
    private void clockStartCounterDownTimer(int sum, int interval, int count, int bulb) {
        delayer = new Delayer(sum, count, this);
        delayer.setInterval(interval);
        delayer.setBulb(bulb);
        delayer.setLayoutWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        delayer.setLayoutHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        int top = ((LinearLayout) findViewById(R.id.briberixTopLayout)).getHeight()
                + ((RelativeLayout) findViewById(R.id.briberixSecondTopLayout)).getHeight()
                + ((RelativeLayout) findViewById(R.id.briberixMainLayout)).getHeight();
        delayer.setTopLayoutHeight(top);
        delayer.start();
    }

    /**
     * init focus draw
     */
    private void initFocusDraw() {
    }

    /**
     * Closes the config popup when anything other than the title text is touched; callers pass
     * null for touches and back presses that are not tied to a view.
     */
    private void hideAllOfOtherPop(View v) {
        if (setConfigPop.isShowed() && v != infoText)
            doTitleInfo();
    }

    private void updateFocusIcon() {
        focusIcon.setEnabled(checkfocusMf());
    }

    /**
     * Shared completion for stopping live view: clears the live flag and overlays, refreshes the
     * UI, turns off an active reference line or manual focus, and hides the wait dialog.
     */
    BribeRixCallBack stopLiveViewCallBack = new BribeRixCallBack() {

        @Override
        public void onFinish() {
            resetLiveStatus();
            updateUI();
            hideReferenceLineAndManualFocus();
            UITools.hideWaitDialog();
        }
    };

    private void showLiveshow(boolean shouldShowWait, BribeRixCallBack callBack) {
        startLiveView(shouldShowWait, callBack);
    }

    /**
     * used to hide liveshow
     */
    private void hideLiveshow(boolean isShowDialog, final BribeRixCallBack callBack) {
        // Stops live view on the camera, optionally behind a wait dialog. When the camera needs
        // its focus setting changed for live view, "d1a0" is first set to "0", undoing the "1"
        // written by startLiveView, and the stop is sent only after that write succeeds.
        if (isShowDialog)
            UITools.showWaitDialog(getResources().getString(R.string.stoping_live_show), this);
        if (CameraManager.getInstance().needSetFocusModeWhenLiveShow()) {
            BriberixAPI.setConfig("d1a0", "0", new BribeRixCallBack() {

                @Override
                public void onSuccess(byte[] result) {
                    BriberixAPI.stopLiveViewCapture(callBack);
                }

                @Override
                public void onFinish() {
                }
            });
        } else {
            BriberixAPI.stopLiveViewCapture(callBack);
        }
    }

    /**
     * Local half of stopping live view: clears CameraManager's flag, hides the focus and line
     * overlays, deselects the viewfinder, shows the logo when allowed and stops mv; it does not
     * contact the camera, so callers that need the camera stopped also call hideLiveshow.
     */
    private void resetLiveStatus() {
        CameraManager.getInstance().setIsLiveShowStarted(false);
        setConfigPop.updateWithConfig();
        focusView.setVisibility(View.INVISIBLE);
        referenceLineView.setVisibility(View.INVISIBLE);
        viewfinderIcon.setIsSelected(false);

        if (logoCouldShow())
            logoLayout.setVisibility(View.VISIBLE);

        mv.stopPlayback(true);
    }

    /**
     * Uses the same flip-then-handle steps as a tap, so the reference line is hidden through
     * doLine and manual focus through doFocus.
     */
    private void hideReferenceLineAndManualFocus() {
        if (lineIcon.isIconSelected()) {
            lineIcon.toggle();
            doLine();
        }
        if (focusIcon.isIconSelected()) {
            focusIcon.toggle();
            doFocus();
        }
    }

    /**
     * Starts live view after applying at most one preparatory setting, chosen in this order: the
     * "d1a0" focus setting, the viewfinder, PC output, then control mode. The capture starts only
     * from that write's onSuccess, and a failure is forwarded to the caller's onFailure, where
     * postLiveSuccessCallBack hides the wait dialog. When no setting is needed the capture starts
     * directly.
     */
    private void startLiveView(boolean shouldShowWait, final BribeRixCallBack bribeRixCallBack) {
        if (shouldShowWait)
            UITools.showWaitDialog(getResources().getString(R.string.starting_live_show), this);
        if (CameraManager.getInstance().needSetFocusModeWhenLiveShow()) {
            BriberixAPI.setConfig("d1a0", "1", new BribeRixCallBack() {

                @Override
                public void onFailure(int errorCode, byte[] result) {
                    bribeRixCallBack.onFailure(errorCode, result);
                }

                @Override
                public void onSuccess(byte[] result) {
                    BriberixAPI.startLiveViewCapture(bribeRixCallBack);
                }

                @Override
                public void onFinish() {
                }
            });
        } else if (CameraManager.getInstance().needToChangeViewFinder()) {
            BriberixAPI.setConfig("viewfinder", "1", new BribeRixCallBack() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(int errorCode, byte[] result) {
                    bribeRixCallBack.onFailure(errorCode, result);
                }

                @Override
                public void onSuccess(byte[] result) {
                    BriberixAPI.startLiveViewCapture(bribeRixCallBack);
                }
            });
        } else if (CameraManager.getInstance().needChangeToPCMode()) {
            BriberixAPI.setConfig("output", "PC", new BribeRixCallBack() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(byte[] result) {
                    BriberixAPI.startLiveViewCapture(bribeRixCallBack);
                }

                @Override
                public void onFailure(int errorCode, byte[] result) {
                    bribeRixCallBack.onFailure(errorCode, result);
                }
            });
        } else if (CameraManager.getInstance().supportControlMode()) {
            BriberixAPI.setConfig("controlmode", "1", new BribeRixCallBack() {

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(byte[] result) {
                    BriberixAPI.startLiveViewCapture(bribeRixCallBack);
                }

                @Override
                public void onFailure(int errorCode, byte[] result) {
                    bribeRixCallBack.onFailure(errorCode, result);
                }
            });
        } else {
            BriberixAPI.startLiveViewCapture(bribeRixCallBack);
        }
    }

    /**
     * show ip dialog
     */
    private void showIPDialog() {
        // Falls back to manual server entry: the screen is disabled, the camera state cleared and
        // the missing-camera layout shown, then after 500 ms the IP dialog appears. A valid entry
        // updates Backend's IP and URLs and probes it with checkLive; success stores the IP and
        // reconnects the socket, while failure calls this method again, so the dialog keeps
        // returning until a probe succeeds.
        disableAll();

        CameraManager manager = CameraManager.getInstance();
        manager.clearCameraAndConfig();
        showCameraMiss();
        final BribeRixCallBack callback = new BribeRixCallBack() {
            @Override
            public void onStart() {
                UITools.showWaitDialog(null, BriberixActivity.this);
            }

            @Override
            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] result) {
                // The address is stored in a private preferences file named after the application,
                // so it survives restarts.
                SharedPreferences sharedPreferences = getSharedPreferences(getApplicationInfo().name,
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();// 取得编辑器
                editor.putString("BRIBERIX_IP_ADDRESS", Backend.serverip);
                editor.commit();// 提交修改
                reconnectSocket();

            }

            @Override
            public void onFailure(int errorCode, byte[] result) {
                // Re-entering this method also repeats disableAll and clears the camera state
                // before the dialog is shown again.
                showIPDialog();
            }
        };

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                UITools.showIPDialog(getResources().getString(R.string.ip_dialog_tip),
                        Backend.wifiName, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // When the dialog has no text field, the current Backend.serverip
                                // is probed unchanged.
                                if (UITools.edt != null) {
                                    String ip = UITools.edt.getText().toString();
                                    if (ip != null && !ip.isEmpty() && check(ip)) {
                                        Backend.serverip = ip;
                                        Backend.initurl(context);
                                        System.out.println("in click listener--- = "
                                                + Backend.socketurl);
                                        UITools.hideIPDialog();
                                        BriberixAPI.checkLive(callback);
                                    } else {
                                        UITools.showSimpleDialog(
                                                null,
                                                getResources().getString(
                                                        R.string.setting_wired_check_ip_fail),
                                                BriberixActivity.this);
                                    }

                                } else {
                                    UITools.hideIPDialog();
                                    BriberixAPI.checkLive(callback);
                                }
                            }
                        }, BriberixActivity.this);
            }
        }, 500);

    }

    /**
     * Shown only when not already displayed, so repeated failures do not stack dialogs; its button
     * runs listener.
     */
    private void showWifiStateDialog() {
        if (!UITools.isWifiStateDialogShowing())
            UITools.showWifiStateDialog(getString(R.string.alert_briberix_change_wifi), Backend.wifiName, listener, BriberixActivity.this);
    }

    /**
     * Button handler of the Wi-Fi state dialog: probes the version URL and treats the camera as
     * back only if the reply has status 200 and the current Wi-Fi name still equals oldWifiName;
     * otherwise the dialog is shown again.
     */
    final View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UITools.hideWifiStateDialog();
            UITools.showWaitDialog(null, BriberixActivity.context, null);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            String urlstr = Backend.versionurl;
            client.setTimeout(6000);

            // Up to 2 retries spaced 2500 ms apart on top of the 6000 ms request timeout.
            client.setMaxRetriesAndTimeout(2, 2500);
            client.get(urlstr, params, new JsonHttpResponseHandler() {

                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (statusCode == 200 && Backend.wifiName.equals(oldWifiName)) {
                        UITools.hideWifiStateDialog();
                        // Clearing the upgrade flag here lets later reconnects show their dialogs
                        // again.
                        isUpgradeInProgress = false;
                        initCamera();
                    } else {
                        showWifiStateDialog();
                    }
                };

                @Override
                public void onFailure(int statusCode,
                        Header[] headers, String responseString, Throwable throwable) {
                    Log.e("Briberix", "onFailure " + " 1" + statusCode);
                    if (statusCode == 200 && Backend.wifiName.equals(oldWifiName)) {
                        UITools.hideWifiStateDialog();
                        initCamera();
                    } else
                        showWifiStateDialog();
                }

                @Override
                public void onCancel() {
                    Log.e("Briberix", "onCancel");
                    UITools.hideWaitDialog();
                    showWifiStateDialog();
                };

                @Override
                public void onFailure(int statusCode,
                        Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    Log.e("Briberix", "onFailure " + " 2" + statusCode);
                    if (statusCode == 200 && Backend.wifiName.equals(oldWifiName)) {
                        UITools.hideWifiStateDialog();
                        initCamera();
                    } else
                        showWifiStateDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {
                    Log.e("Briberix", "onFailure " + " 3" + statusCode);
                    if (statusCode == 200 && Backend.wifiName.equals(oldWifiName)) {
                        UITools.hideWifiStateDialog();
                    } else
                        showWifiStateDialog();
                }

            });

        }
    };

    /**
     * check Ip
     */
    private boolean check(String ip) {
        String num = "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)";
        return ip.matches("^" + num + "\\." + num + "\\." + num + "\\."
                + num + "$");
    }

    public boolean isLiveshowShowed() {
        return CameraManager.getInstance().isLiveShowStarted();
    }

    /**
     * True when neither the config popup nor the reference line is visible; the live-view button
     * and the back key use it to close overlays before acting.
     */
    public boolean noOverLayViewShowed() {
        return !setConfigPop.isShowed() && !lineIcon.isIconSelected();
    }

    /**
     * Parsed as (popup closed and live view off) or error state, so the logo always returns in the
     * error state.
     */
    private boolean logoCouldShow() {
        return !setConfigPop.isShowed() && !CameraManager.getInstance().isLiveShowStarted
                || isErrorStauts;
    }

    public boolean isAutoFocusEnable() {
        return !setConfigPop.isShowed() && isLiveshowShowed();
    }

    public void initImageload() {
        // Heap limit in KB; a 256 MB limit gives 262144, and a quarter of that, 65536, is the
        // figure passed as the memory cache size.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 使用最大可用内存值的1/4作为缓存的大小。
        int cacheSize = maxMemory / 4;
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Universal Image Loader is a process-wide singleton; this configuration decodes at most
        // 480x800, runs 2 download threads in FIFO order, caps the disk cache at 52,428,800 bytes
        // or 200 files, and uses 60 s connect and 30 s read timeouts.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800) // default = device screen dimensions
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                // default
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(cacheSize))
                .memoryCacheSize(cacheSize)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // default
                .imageDownloader(new BaseImageDownloader(this, 60000, 30000))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * reconnect socket
     */
    public void reconnectSocket() {

        // During an upgrade the upgrade dialogs stay in charge, so no connecting dialog is shown.
        if (!isUpgradeInProgress)
            UITools.showWaitDialog(getResources().getString(R.string.connecting_msg), this);

        // Closing first detaches every listener from the old socket, so its events cannot reach
        // the new session.
        closeSocket();
        initSocket();
    }

    public void initSocket() {

        try {
            // A malformed socket URL propagates as an unchecked exception instead of leaving
            // mSocket unset.
            mSocket = IO.socket(Backend.socketurl);
            System.out.println("mSocket--- = " + Backend.socketurl);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        try {
            // All handlers are attached before connect() so no early event is missed; connect
            // errors and timeouts share onConnectError, and each handler posts its work to the UI
            // thread because socket.io calls back on its own thread.
            mSocket.on("connect", onConnectSuccess);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);

            mSocket.on("camera_add", onCameraAdd);
            mSocket.on("camera_remove", onCameraRemove);

            mSocket.on("liveshow_error", onLiveShowErr);

            mSocket.on("file_added", onFileAdded);
            mSocket.on("file_removed", onFileDeleted);

            mSocket.on("timelapse_error", onTimelaspeErr);
            mSocket.on("timelapse", onTimelaspeSuccess);
            mSocket.on("timelapse_ready", onTimelaspeReady);

            mSocket.on("bracket_error", onBracketError);
            mSocket.on("focusstacking_error", onFocusStackError);
            mSocket.connect();
        } catch (Exception e) {
            Log.d("Briberix", "init socket.io error " + e.toString());
        }

    }

    /**
     * close socket
     */
    private void closeSocket() {
        // disconnect is sent only on an open connection; off() removes every registered handler
        // before close.
        if (mSocket != null) {
            if (mSocket.connected())
                mSocket.disconnect();
            mSocket.off();
            mSocket.close();
        }
    }

    /**
     * Hides dialogs unless an upgrade is running, then loads the camera configuration, whose
     * success ends the error state.
     */
    private final Emitter.Listener onConnectSuccess = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e("Briberix", "Connect Success ");
                    if (!isUpgradeInProgress)
                        UITools.hideAllDialog();
                    initCamera();
                }
            });
        }
    };

    /**
     * Marks the camera missing and disables the screen; args[0] carries the error object that is
     * logged.
     */
    private final Emitter.Listener onConnectError = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e("Briberix", "Connect Error " + args[0].toString());
                    showCameraMiss();
                    disableAll();
                }
            });
        }
    };

    private final Emitter.Listener onConnectTimeout = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e("Briberix", "Connect Error " + args[0].toString());
                    showCameraMiss();
                    disableAll();
                    checkLive();
                }
            });
        }
    };

    /**
     * A camera attached to the server clears the error banner, the IP dialog and the
     * missing-camera layout, then reloads the configuration.
     */
    private final Emitter.Listener onCameraAdd = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Briberix", "Camera Add");

                    hideErrorTip();
                    hideCameraMiss();

                    initCamera();
                }
            });
        }
    };

    /**
     * Completion for starting live view. Success marks live view started and opens a TCP
     * connection to the server on port 890 off the UI thread, since Android forbids network I/O
     * there; the stream, with a 30 s read timeout, is kept in liveViewInputStream and handed to mv
     * on the UI thread. Failure only hides the wait dialog.
     */
    BribeRixCallBack postLiveSuccessCallBack = new BribeRixCallBack() {

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(byte[] result) {
            CameraManager.getInstance().isLiveShowStarted = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        java.net.Socket socket = new java.net.Socket(Backend.serverip, 890);
                        socket.setSoTimeout(30000);
                        liveViewInputStream = socket.getInputStream();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateUI();
                                recordView.setVisibility(View.GONE);
                                // Best-fit display mode is set before the source, so the first
                                // frame is already scaled to fit the view.
                                mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
                                mv.setSource(liveViewInputStream);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onFailure(int statusCode, byte[] result) {
            UITools.hideWaitDialog();
        }
    };
    /**
     * Frame stream from the most recent live-view start; mv and recordView take turns reading it,
     * and doRecord rebinds it between them.
     */
    InputStream liveViewInputStream;
    /**
     * Resets the UI at once (thumbnail, missing-camera layout, live state, counter, error banner)
     * and after 1 s clears CameraManager's camera and flags and stops the config poll; other
     * screens learn of the removal through EventMessageCameraStatusChanged.
     */
    private final Emitter.Listener onCameraRemove = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Briberix", "Receive Camera remove event");
                    browersPhotosButton.setImageResource(R.drawable.tool_photos_bg);
                    showCameraMiss();
                    if (isLiveshowShowed())
                        resetLiveStatus();
                    browersPhotosButton.setVisibility(View.VISIBLE);
                    recordingTimerView.stopPlay();
                    // showErrorTip also calls disableAll, so the screen enters the error state
                    // with the banner.
                    showErrorTip(getResources().getString(R.string.error_camera_remove));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CameraManager.getInstance().clearCameraAndConfig();
                            CameraManager.getInstance().isLiveShowStarted = false;
                            CameraManager.getInstance().isRecordModeStarted = false;
                            CameraManager.getInstance().isEnterRecordMode = false;
                            stopUpdateConfigTimerTask();
                        }
                    }, 1000);

                    EventBus.getDefault().post(new EventMessageCameraStatusChanged(EventMessageCameraStatusChanged.MESSAGE_TYPE_CAMERA_REMOVED));
                }
            });

        }
    };

    /**
     * On a live-view error the dialog is shown, local live state is reset, record mode is left
     * through the record icon when active, and the camera is told to stop live view if it still
     * counts as live. performClick passes through onClick, so that exit is ignored in the error
     * state or within 200 ms of another tap.
     */
    private final Emitter.Listener onLiveShowErr = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Briberix", "onLiveShowErr" + args[0].toString());
                    Log.e("Briberix", "onLiveShowErr" + args[0].toString());

                    UITools.showSimpleDialog(null,
                            getResources().getString(R.string.error_live_show_error),
                            getResources().getString(R.string.briberix_update_updatebtn),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UITools.hideWaitDialog();
                                }
                            }, BriberixActivity.this);

                    UITools.hideWaitDialog();
                    resetLiveStatus();
                    if (CameraManager.getInstance().isEnterRecordMode)
                        recordIcon.performClick();

                    if (isLiveshowShowed())
                        hideLiveshow(true, stopLiveViewCallBack);

                    if (isErrorStauts)
                        disableAll();
                }
            });
        }
    };

    /**
     * URL of the last file_added event; two events in a row for the same file give one thumbnail
     * update and one EventMessagePhotoChanged.
     */
    String lastFileAdded = null;
    private final Emitter.Listener onFileAdded = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isShutting is cleared before the duplicate check, so even a repeated event
                    // re-enables the controls after a shot.
                    if (args[0] == null)
                        return;
                    isShutting = false;
                    updateUI();
                    String singleUrl = args[0].toString();
                    if (singleUrl.equals(lastFileAdded))
                        return;
                    lastFileAdded = singleUrl;

                    Log.e("Briberix", "receive file added event " + singleUrl);

                    try {
                        PhotoInfo photoInfo = new PhotoInfo();
                        // The server path is URL-encoded once and reused to build the image,
                        // thumbnail and raw URLs.
                        String url = BaseTools.toURLEncoded(singleUrl);
                        photoInfo.singleUrl = url;
                        photoInfo.imageurl = Backend.imageurl + "/" + url;
                        photoInfo.thumUrl = Backend.thumbnailurl + "/" + url;
                        photoInfo.RawUrl = Backend.RawUrl + "/" + url;

                        // The name runs from two characters past the last "%" up to the last ".";
                        // the form keeps the dot, so a path ending in ".JPG" gives ".JPG". A URL
                        // without a "." throws here and the event is dropped.
                        int start = url.lastIndexOf("%") + 2;
                        int end = url.lastIndexOf(".");
                        String name = url.substring(start, end);
                        int length = url.length();
                        String form = url.substring(end, length);

                        photoInfo.name = name;
                        photoInfo.form = form;

                        // The thumbnail URL is passed through setImageThumbUI, which also rewrites
                        // "/raw" and "/image" segments.
                        setImageThumbUI(photoInfo.thumUrl);
                        EventBus.getDefault().post(new EventMessagePhotoChanged(EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD, photoInfo));
                        return;
                    } catch (Exception e) {
                        // file names that cannot be parsed are ignored
                    }
                }
            });

        }
    };

    /**
     * Deletions are forwarded only while receive mode is on, and the message carries no photo.
     */
    private final Emitter.Listener onFileDeleted = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Briberix", "file deleted");
                    if (BriberixConfig.isReceiveMode) {
                        EventBus.getDefault().post(new EventMessagePhotoChanged(EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_DELETE, null));
                    }
                }
            });
        }
    };

    /**
     * Time-lapse results reach the active Delayer: false for timelapse_error here, true for
     * timelapse, and timelapse_ready resets it.
     */
    private final Emitter.Listener onTimelaspeErr = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Briberix", "timelaspe error");
                    if (delayer != null)
                        delayer.getShotResult(false);
                }
            });
        }
    };

    private final Emitter.Listener onTimelaspeSuccess = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Briberix", "timelaspe success");

                    if (delayer != null)
                        delayer.getShotResult(true);

                }
            });
        }
    };

    private final Emitter.Listener onTimelaspeReady = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Briberix", "timelaspe ready");

                    if (delayer != null)
                        delayer.resetTimeLapse();

                }
            });
        }
    };

    /**
     * Bracket and focus-stacking failures are rebroadcast on EventBus for subscribers outside this
     * activity.
     */
    private final Emitter.Listener onBracketError = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e("Briberix", "bracket error");
                    EventBus.getDefault().post(
                            new EventMessageBracketError());
                }
            });
        }
    };

    private final Emitter.Listener onFocusStackError = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e("Briberix", "focusstack error");
                    EventBus.getDefault().post(
                            new EventMessageFocusStackError());

                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from any popup may bring the logo back, subject to logoCouldShow.
        if (logoCouldShow())
            logoLayout.setVisibility(View.VISIBLE);

        // Both the receive screen and the photo wall report their latest image URL, which becomes
        // the thumbnail.
        if (requestCode == UPDATE_PHOTO_REQUEST && resultCode == RESULT_OK) {
            String extra = data.getExtras().getString("url");
            setImageThumbUI(extra);
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            // A RESULT_OK from the bracket screen reopens it with the same request code.
            startActivityForResult(new Intent(this, BracketExposureActivity.class), 7);
        }

        // delay shoot
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clockIcon.toggle();
            if (data != null) {
                int delayTime = data.getIntExtra("delayTime", 0);
                int delayInterval = data.getIntExtra("delayInterval", 0);
                int delayPageNumber = data.getIntExtra("pageNumber", 0);
                int delayBulbTime = data.getIntExtra("bulb", 0);
                // The popup returns milliseconds and the countdown takes whole seconds, so integer
                // division truncates: delayTime 5000 gives 5 and 1500 gives 1.
                clockStartCounterDownTimer(delayTime / 1000, delayInterval / 1000,
                        delayPageNumber,
                        delayBulbTime / 1000);
                // When shooting needs live view closed, it is stopped on the camera and reset
                // locally before the countdown fires.
                if (needCloseLiveShowBeforeTakePhoto()) {
                    hideLiveshow(false, stopLiveViewCallBack);
                    resetLiveStatus();
                }
            }
        }

        if (requestCode == 3 && resultCode == RESULT_OK) {
            focusIcon.toggle();
        }
        if (requestCode == 5 && resultCode == RESULT_OK) {
            meteringIcon.toggle();
        }
    }

    /**
     * Reacts to Wi-Fi connectivity changes. Losing Wi-Fi clears the camera and disables the
     * screen. Regaining it either reconnects normally or, during a firmware upgrade, checks that
     * the phone is back on oldWifiName and that the server answers before clearing
     * isUpgradeInProgress and reconnecting.
     */
    public class WiFiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Backend.getIp runs for every broadcast, before the action is checked.
            Backend.getIp(context);
            // Only CONNECTIVITY_ACTION is acted on; the WIFI_STATE_CHANGED broadcasts also
            // registered do nothing beyond the call above.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                final NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                        !networkInfo.isConnected()) {
                    Log.e("Inetify", "Wifi is disconnected: " + networkInfo);
                    CameraManager.getInstance().clearCameraAndConfig();
                    disableAll();

                    showCameraMiss();
                    infoText.setText("");
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                        networkInfo.isConnected()) {
                    Log.e("Inetify", "Wifi is connected: " + networkInfo);

                    BriberixConfig.wifiSSIDTemp = null;
                    if (isUpgradeInProgress) {
                        UITools.hideWaitDialog("upgradeOK");
                        // getExtraInfo holds the network name for Wi-Fi, compared with the name
                        // saved when the upgrade was confirmed; a different network brings up the
                        // Wi-Fi state dialog.
                        if (!networkInfo.getExtraInfo().equals(oldWifiName)) {
                            showWifiStateDialog();
                        } else {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            String urlstr = Backend.versionurl;
                            client.setTimeout(6000);
                            client.get(urlstr, params, new JsonHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                        JSONObject response) {
                                    if (statusCode == 200 &&
                                            networkInfo.getExtraInfo().equals(oldWifiName)) {
                                        UITools.hideWifiStateDialog();
                                        isUpgradeInProgress = false;
                                        // Reconnects through the same chain as onCreate:
                                        // checkLive, socket, camera configuration and version.
                                        attemptToConnectServer();
                                        if (response != null) {
                                            try {
                                                String message = response.getString("version");
                                                message.equals(BriberixConfig.wifiSSIDTemp);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } else {
                                        showWifiStateDialog();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode,
                                        Header[] headers, String responseString, Throwable throwable) {
                                    showWifiStateDialog();
                                }

                            });
                        }
                    } else {
                        // Outside an upgrade every Wi-Fi reconnect restarts the whole connection
                        // chain.
                        attemptToConnectServer();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Settings are written whenever the system saves instance state.
        BriberixConfig.saveSettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("主界面 onresume");
        // Re-enables the config poll on returning from other screens; a Wi-Fi state dialog marked
        // as showing is shown again with this activity as owner.
        isUpdateConfigEnable = true;
        if (UITools.isWifiStateDialogShowing()) {
            System.out.println("onResume() ");
            UITools.showWifiStateDialog(getString(R.string.alert_briberix_change_wifi),
                    Backend.wifiName, listener,
                    BriberixActivity.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any zoom on the live picture is reset when the screen is left.
        mv.resetToOriginalScaleStatus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity close the config popup unless the screen is in its error
        // state.
        if (!isErrorStauts)
            hideAllOfOtherPop(null);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 115) {
            Log.e("Briberix", "lock screen");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves record mode, then closes overlays or stops live view, and finishes the
        // activity only when nothing is open. The record-mode exit uses performClick and so goes
        // through onClick's error and debounce checks.
        if (CameraManager.getInstance().isEnterRecordMode) {
            recordIcon.performClick();
        } else if (isLiveshowShowed()) {
            if (noOverLayViewShowed()) {
                hideLiveshow(true, stopLiveViewCallBack);
            } else
                hideAllOfOtherPop(null);
        } else {
            if (!noOverLayViewShowed())
                hideAllOfOtherPop(null);
            else
                super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the socket, timer, receiver and EventBus; a CAMERA_REMOVED message is posted
        // before unregistering so other screens treat the camera as gone.
        closeSocket();
        isUpdateConfigEnable = false;
        timer.cancel();
        unRegisterWifiListener();

        // eventBus
        EventBus.getDefault().post(new EventMessageCameraStatusChanged(EventMessageCameraStatusChanged.MESSAGE_TYPE_CAMERA_REMOVED));
        EventBus.getDefault().unregister(this);

    }

    /**
     * Shows the banner for 10 seconds and also puts the screen into the error state through
     * disableAll.
     */
    public void showErrorTip(String message) {

        errorTip.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                errorTip.setVisibility(View.GONE);
            }
        }, 10000);
        errorText.setText("" + message);
        disableAll();
    }

    public void hideErrorTip() {
        errorTip.setVisibility(View.GONE);
        UITools.hideIPDialog();
    }

    /**
     * show miss camera tip.
     */
    public void showCameraMiss() {
        findViewById(R.id.briberixCameraMissLayout).setVisibility(View.VISIBLE);
        infoText.setText("");
    }

    public void hideCameraMiss() {
        findViewById(R.id.briberixCameraMissLayout).setVisibility(View.GONE);
    }

    public void registerWifiListener() {
        IntentFilter filter = new IntentFilter();
        wiFiReceiver = new WiFiReceiver();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wiFiReceiver, filter);
    }

    public void unRegisterWifiListener() {
        unregisterReceiver(wiFiReceiver);
    }

    /**
     * Closes overlays and stops live view on the camera while isErrorStauts is still false, then
     * enters the error state and disables the controls.
     */
    private void disableAll() {
        if (!noOverLayViewShowed())
            hideAllOfOtherPop(null);
        if (isLiveshowShowed()) {
            hideLiveshow(false, stopLiveViewCallBack);
        }
        isErrorStauts = true;
        setAllIconEnable(false);
    }

    /**
     * Leaves the error state; for the single camera model matched here the icons stay disabled.
     * Needs a loaded configuration, since the model is read from it.
     */
    private void enableAll() {
        isErrorStauts = false;
        boolean isCanon5D = CameraManager.getInstance().getCameraConfig().getCameraModel()
                .equalsIgnoreCase("Canon EOS 5D");
        setAllIconEnable(isCanon5D ? false : true);
    }

    /**
     * Only the thumbnail button's image is reset here; its enabled state is left to updateUI, and
     * openLiveViewButton also changes its text colour.
     */
    private void setAllIconEnable(boolean enable) {
        clockIcon.setEnabled(enable);
        lineIcon.setEnabled(enable);
        focusIcon.setEnabled(enable);
        viewfinderIcon.setEnabled(enable);
        meteringIcon.setEnabled(enable);
        moreIcon.setEnabled(enable);
        receiveIcon.setEnabled(enable);
        openLiveViewButton.setEnabled(enable);
        shotIbtn.setEnabled(enable);
        recordIcon.setEnabled(enable);
        if (enable)
            openLiveViewButton.setTextColor(getResources().getColor(R.color.white));
        else {
            browersPhotosButton.setImageResource(R.drawable.tool_photos_bg);
            openLiveViewButton.setTextColor(getResources().getColor(R.color.white_gray));
        }
    }

    /**
     * get version of firmware
     */
    public void getVersion() {
        // Fetches the firmware version from Backend.versionurl with a 6 s timeout; a 200 reply
        // whose JSON holds a "version" string stores it in BriberixConfig.briberixVersion and runs
        // checkUpdate, while a reply without it is only logged.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        String urlstr = Backend.versionurl;
        client.setTimeout(6000);
        client.get(urlstr, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    Log.e("Briberix", "get version OK");
                    if (responseBody != null) {

                        try {
                            String json = new String(responseBody);
                            String message = new JSONObject(json).getString("version");
                            if (message != null)
                                BriberixConfig.briberixVersion = message;
                            Log.e("Briberix", "the version is " + message);
                            checkUpdate();
                        } catch (JSONException e1) {
                            Log.e("Briberix", "Get Version number Exception " + e1.toString());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                Log.e("Briberix", "Get Version Error " + error.getMessage());
            }

        });
    }

    /**
     * check update
     */
    public void checkUpdate() {
        if (needUpdate()) {

            showUpdateDialog();
        } else {
            Log.e("Briberix", "needn't update,the fw is the latest version");
        }
    }

    /**
     * True when the focus mode is not manual.
     */
    public boolean checkfocusMf() {
        return !CameraManager.getInstance().isFocusModeManual();
    }

    /**
     * show update dialog
     */
    private void showUpdateDialog() {
        // Other dialogs are closed first; the flag then stops a second prompt while one is already
        // open.
        UITools.hideAllDialog();
        if (updateDialogIsShowing) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.briberix_update_title);
        builder.setMessage(getResources().getString(R.string.briberix_update_info) + "\n" +
                getResources().getString(R.string.briberix_current_version) +
                BriberixConfig.briberixVersion + "\n"
                + getResources().getString(R.string.briberix_new_version) + "1.8.9.105");
        builder.setPositiveButton(R.string.briberix_update_updatebtn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        // The upgrade flag and current Wi-Fi name are recorded before starting,
                        // because WiFiReceiver and the Wi-Fi state dialog use both when Wi-Fi
                        // comes back.
                        isUpgradeInProgress = true;
                        oldWifiName = Backend.wifiName;
                        System.out.println("Wifi is connected PositiveBu  oldwifiname = "
                                + oldWifiName);
                        UITools.showUpdateDialog(BriberixActivity.this);
                        BriberixAPI.startUpgrade(new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                UITools.hideUpdateDialog();
                            };

                            @Override
                            public void onSuccess(byte[] result) {
                                // The "upgradeOK" tag lets WiFiReceiver hide this specific wait
                                // dialog when Wi-Fi reconnects.
                                UITools.showWaitDialog(
                                        getString(R.string.alert_upgrade_finish_message),
                                        BriberixActivity.this,
                                        "upgradeOK");
                            }

                            @Override
                            public void onFailure(int errorCode, byte[] result) {
                                // Only error code 500 shows the failure dialog.
                                if (errorCode == 500) {
                                    UITools.showSimpleDialog(
                                            getResources().getString(R.string.briberix_updated_failed),
                                            getResources().getString(
                                                    R.string.briberix_updated_failed_detail),
                                            BriberixActivity.this);
                                }
                            }
                        });

                    }
                });
        builder.setNegativeButton(R.string.briberix_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateDialogIsShowing = false;
            }
        });
        noticeDialog.show();
        updateDialogIsShowing = true;
    }

    /**
     * @return need update or not
     */
    private boolean needUpdate() {
        // Without a known current version no update is offered; otherwise BaseTools.newVersion
        // decides from the local and the fixed target versions.
        boolean needsUpdate = false;
        if (BriberixConfig.briberixVersion != null && !BriberixConfig.briberixVersion.isEmpty()) {
            String localVersion = BriberixConfig.briberixVersion;
            String latestVersion = "1.8.9.105";
            needsUpdate = BaseTools.newVersion(localVersion, latestVersion);
        }
        return needsUpdate;
    }

    /**
     * Loads the full configuration. Success leaves the error state, builds CameraManager's camera
     * and config, warns about the one unsupported model, enables the icons, refreshes the UI and
     * starts the 5 s poll; failure shows the error banner and disables everything.
     */
    public void initCamera() {
        final CameraManager cameraManager = CameraManager.getInstance();
        BriberixAPI.getCameraConfig(new BribeRixCallBack() {
            @Override
            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] result) {
                isErrorStauts = false;

                cameraManager.initCameraAndConfig(result);
                boolean isCanon5D = CameraManager.getInstance().getCameraConfig().getCameraModel()
                        .equalsIgnoreCase("Canon EOS 5D");
                if (isCanon5D) {
                    UITools.showSimpleDialog(null,
                            getString(R.string.canon_5d_description),
                            BriberixActivity.this);
                }
                enableAll();
                updateUI();
                hideCameraMiss();

                // Each successful call schedules a poll task on the shared timer;
                // stopUpdateConfigTimerTask cancels them together.
                startUpdateConfigTimerTask();
            }

            @Override
            public void onFailure(int errorCode, byte[] result) {
                showErrorTip(getResources().getString(R.string.connected_failed));
                showCameraMiss();
                disableAll();
            }
        });
    }

    /**
     * Message codes for mHandler only; their values overlap request codes, but the two are never
     * compared.
     */
    protected static final int MSG_GET_CONFIG = 3;
    protected static final int MSG_SUB_CONFIG = 4;
    static final int UPDATE_CONFIG_INTERVAL = 5000;
    /**
     * Replaced with a new Timer in stopUpdateConfigTimerTask because a cancelled Timer cannot
     * schedule tasks again.
     */
    private Timer timer = new Timer();
    private TimerTask updateConfigTask;

    /**
     * Created on the main thread as the activity is built, so config requests and updateUI run
     * there even though the TimerTask posts from the timer thread. Both messages merge the reply
     * into CameraManager, refresh the UI and, while enabled, broadcast EventMessageConfigUpdated;
     * MSG_GET_CONFIG uses getCameraConfig and MSG_SUB_CONFIG uses getSubConfig.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_CONFIG:
                    final CameraManager manager = CameraManager.getInstance();
                    BriberixAPI.getCameraConfig(new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(byte[] result) {
                            manager.updateCameraConfig(result);
                            updateUI();
                            if (isUpdateConfigEnable)
                                EventBus.getDefault().post(
                                        new EventMessageConfigUpdated(isUpdateConfigEnable));
                        }
                    });
                    break;
                case MSG_SUB_CONFIG:
                    final CameraManager mgr = CameraManager.getInstance();
                    BriberixAPI.getSubConfig(new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(byte[] result) {
                            mgr.updateCameraConfig(result);
                            updateUI();
                            if (isUpdateConfigEnable)
                                EventBus.getDefault().post(
                                        new EventMessageConfigUpdated(isUpdateConfigEnable));
                        }
                    });
                    break;
            }
        };
    };

    private void startUpdateConfigTimerTask() {

        // Starting at once and then every 5000 ms, the task asks for the full config when live
        // view is off and the sub config when it is on; nothing is sent in the error state or
        // while isUpdateConfigEnable is false.
        updateConfigTask = new TimerTask() {
            @Override
            public void run() {
                if (isUpdateConfigEnable && !isErrorStauts && !isLiveshowShowed()) {
                    Message message = mHandler.obtainMessage(MSG_GET_CONFIG);
                    mHandler.sendMessage(message);
                }
                if (isUpdateConfigEnable && !isErrorStauts && isLiveshowShowed()) {
                    Message message = mHandler.obtainMessage(MSG_SUB_CONFIG);
                    mHandler.sendMessage(message);
                }
            }
        };
        timer.schedule(updateConfigTask, 0, 5000);
    }

    private void stopUpdateConfigTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = new Timer();
        }
    }

    /**
     * Probes the server on restart: success re-enables the poll, failure disables the screen,
     * stops the poll and, outside an upgrade, opens the IP dialog.
     */
    private void checkLive() {
        BriberixAPI.checkLive(new BribeRixCallBack() {
            @Override
            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] result) {
                super.onSuccess(result);
                isUpdateConfigEnable = true;
            }

            @Override
            public void onFailure(int errorCode, byte[] result) {
                super.onFailure(errorCode, result);
                disableAll();
                if (!isUpgradeInProgress) {
                    showIPDialog();
                    Log.e("Briberix", "checkLive() onfailure1!!!!");
                }

                isUpdateConfigEnable = false;
            }
        });

    }

    private boolean needCloseLiveShowBeforeTakePhoto() {
        CameraManager mgr = CameraManager.getInstance();
        return mgr.needCloseLiveShowWhenTakePhoto();
    }

    /**
     * Stops the local stream and camera live view, then shoots and restarts live view from
     * takePhoto's onFinish with postLiveSuccessCallBack, which reopens the frame stream. If the
     * stop fails, no photo is requested.
     */
    private void closeLiveViewAndTakePhoto() {
        if (mv != null)
            mv.stopPlayback(false);
        BriberixAPI.stopLiveViewCapture(new BribeRixCallBack() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(byte[] result) {
                isShutting = true;
                BriberixAPI.takePhoto(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        BriberixAPI.startLiveViewCapture(postLiveSuccessCallBack);
                    }

                    @Override
                    public void onFailure(int errorCode, byte[] result) {
                        Toast.makeText(BriberixActivity.this, getString(R.string.error_take_photo_error),
                                Toast.LENGTH_LONG).show();
                        isShutting = false;
                        updateUI();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, byte[] result) {
            }
        });

    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so these handlers
     * update views directly.
     */
    public void onEventMainThread(EventMessageLiveView eventMessageLiveView) {
        int statusCode = eventMessageLiveView.getStatusCode();
        if (statusCode == 2) { // focus view size update
            if (mv != null) {
                // The params follow mv's display size but are applied only to recordView;
                // focusView resizes itself from mv.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        mv.getDisplayWidth(),
                        mv.getDisplayHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                focusView.resizeFrameWithSurfaceView();
                focusView.invalidate();
                recordView.setLayoutParams(params);
            }
            focusView.setVisibility(View.VISIBLE);
        } else if (statusCode == 0) { // live view error
            UITools.hideWaitDialog();
            doViewfinder();
        } else if (statusCode == 1) { // live view started
            UITools.hideWaitDialog();
            // Live view is marked started here as well as in postLiveSuccessCallBack, and the
            // popup is refreshed for the new state.
            CameraManager.getInstance().setIsLiveShowStarted(true);
            setConfigPop.updateWithConfig();
        }
    }

    /**
     * Lets other screens switch the poll and its broadcasts on or off; true also refreshes the UI.
     */
    public void onEventMainThread(EventMessageConfigUpdated eventMessageConfigUpdated) {
        boolean shouldUpdate = eventMessageConfigUpdated.isShouldUpdate();
        if (shouldUpdate) {
            isUpdateConfigEnable = true;
            updateUI();
        } else {
            isUpdateConfigEnable = false;
        }
    }

    /**
     * Routed through performClick, so the same debounce, error and overlay checks as a tap apply.
     */
    public void onEventMainThread(EventMessageOpenLiveView eventMessageOpenLiveView) {
        openLiveViewButton.performClick();
    }

    /**
     * Tries the saved IP first, or the address from getCurrentIPWith67 when none is saved; on
     * failure it retries once with that address and then falls back to the IP dialog. Success
     * reconnects the socket, loads the camera and fetches the firmware version.
     */
    private void attemptToConnectServer() {
        String IP = Backend.getIPFromPreference(context);
        if (IP == null)
            IP = Backend.getCurrentIPWith67(context);

        Backend.serverip = IP;
        Backend.initurl(this);
        UITools.showWaitDialog(null, this);
        BriberixAPI.checkLive(new BribeRixCallBack() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(byte[] result) {
                reconnectSocket();
                initCamera();
                UITools.hideWaitDialog();
                getVersion();
            }

            @Override
            public void onFailure(int errorCode, byte[] result) {
                // The retry always uses getCurrentIPWith67 and replaces Backend's URLs before
                // probing.
                String IP = Backend.getCurrentIPWith67(context);
                Backend.serverip = IP;
                Backend.initurl(BriberixActivity.this);
                BriberixAPI.checkLive(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] result) {
                        showIPDialog();
                    }

                    @Override
                    public void onSuccess(byte[] result) {
                        reconnectSocket();
                        initCamera();
                        getVersion();
                    }
                });
            }
        });
    }

}
