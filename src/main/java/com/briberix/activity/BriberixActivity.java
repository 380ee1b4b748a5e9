/*
 * Runs the main camera-control screen: live view from the camera, a shutter button, a settings
 * title line and a list of tool toggles. Each action becomes a BriberixServerUtils request whose
 * asynchronous BribeRixCallBack updates the screen. Tool panel state lives in StatusManager flags
 * and camera state in CameraManager, and each tool handler closes the other panels before showing
 * its own fragment. startLiveView leads to postLiveSuccessCallBack, which opens the stream on a
 * background thread for the MjpegView, and every stop goes through hideLiveshow and a callback
 * that runs resetLiveStatus and updateUI. Timers poll through mHandler, and EventBus events arrive
 * in the onEventMainThread methods.
 */
package com.briberix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briberix.R;
import com.briberix.activity.PopupActivity.BracketExposureFragment;
import com.briberix.activity.PopupActivity.BracketExposureResultFragment;
import com.briberix.activity.PopupActivity.ChangeAfMfFragment;
import com.briberix.activity.PopupActivity.ConfigurationFragment;
import com.briberix.activity.PopupActivity.DelayShootFragment;
import com.briberix.activity.PopupActivity.DelayShootResultFragment;
import com.briberix.activity.PopupActivity.FocusStackingFragment;
import com.briberix.activity.PopupActivity.FocusStackingResultFragment;
import com.briberix.activity.PopupActivity.ImageQualityFragment;
import com.briberix.activity.PopupActivity.ManualFocusFragment;
import com.briberix.activity.PopupActivity.MeteringFragment;
import com.briberix.activity.PopupActivity.NumberPickerFragment;
import com.briberix.activity.PopupActivity.PanelFragment;
import com.briberix.activity.PopupActivity.WhiteBalanceFragment;
import com.briberix.activity.briberixZoom.BriberixZoomActivity;
import com.briberix.adapter.RecyclerListAdapter;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.CameraMedia;
import com.briberix.bean.ClientInfo;
import com.briberix.bean.DownloadModel;
import com.briberix.bean.FtpStatusBean;
import com.briberix.bean.NetworkConnectMode;
import com.briberix.bean.WLanConfiguration;
import com.briberix.config.CameraConfig;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.eventMessage.EventMessageCurrentClientChange;
import com.briberix.eventMessage.EventMessageFtpStatus;
import com.briberix.eventMessage.EventMessageHideSaveNewPhoto;
import com.briberix.eventMessage.EventMessageLiveView;
import com.briberix.eventMessage.EventMessageOpenLiveView;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.eventMessage.EventMessageProgressDialog;
import com.briberix.eventMessage.EventMessageSocketStatusChanged;
import com.briberix.eventMessage.EventMessageWifiStatusChange;
import com.briberix.manager.CameraManager;
import com.briberix.manager.CameraMediaManager;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.manager.StatusManager;
import com.briberix.manager.UploadTaskManager;
import com.briberix.util.BaseUtils;
import com.briberix.util.ErrorHandler;
import com.briberix.util.MjpegInputStream;
import com.briberix.util.ScreenTools;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.util.UITools;
import com.briberix.util.helper.SimpleItemTouchHelperCallback;
import com.briberix.views.BatteryView;
import com.briberix.views.FocusView;
import com.briberix.views.IconTextView;
import com.briberix.views.JumpFtpStatusPromptView;
import com.briberix.views.MjpegView;
import com.briberix.views.RecordView;
import com.briberix.views.RecordingTimerView;
import com.briberix.views.ReferenceLineView;
import com.briberix.views.SaveNewPhotoPromptView;
import com.briberix.views.ShutterButton;
import com.briberix.views.SonyAutoFocusButton;
import com.briberix.views.TotalProgressIndicatorView;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTool;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The listener interfaces let the wifi dialog, the panel fragments, the update dialog, the tool
 * list, the download queue and the MjpegView scale gesture call straight into this activity, so
 * all of them share its fields and the StatusManager flags.
 */
public class BriberixActivity extends FragmentActivity implements View.OnClickListener, UITools.WifiStateDialogFragment.WifiStateDialogCallBack, PanelFragment.FragmentEventListener, UITools.UpdateDialogFragment.UpdateDialogCallBack, RecyclerListAdapter.FeatureToolsClickListener, DownloadTaskManager.DownloadQueueEventListener, MjpegView.OnScaleListener {

    private static final String TAG = "BriberixActivity";
    /**
     * The fragment tags let later code find, replace or remove a fragment with findFragmentByTag.
     * Tool panels go into fragment_container, the number picker into picker_container and result
     * fragments into bottom_container, so only one tool panel can be present at a time while a
     * result can show beside it.
     */
    public static final String FRAGMENT_TIME_PICKER_TAG = "picker_tag";
    private static final String FRAGMENT_WHITE_BALANCE_TAG = "white_balance_tag";
    private static final String FRAGMENT_METERING_TAG = "metering_tag";
    private static final String FRAGMENT_BRIBERIX_ZOOM_TAG = "briberix_zoom_tag";
    private static final String FRAGMENT_IMAGE_QUALITY_TAG = "image_quality_tag";
    private static final String FRAGMENT_TIME_LAPSE_TAG = "time_lapse_tag";
    private static final String FRAGMENT_MANUAL_FOCUS_TAG = "focus_tag";
    private static final String FRAGMENT_BRACKET_TAG = "bracket_tag";
    private static final String FRAGMENT_CHANGE_AF_TAG = "briberix_change_af_tag";
    public static final String HUAWEI = "HUAWEI";
    private ShutterButton shotButton;
    private Button openLiveViewButton;
    private AppCompatImageButton settingButton;
    private TextView infoText;
    private TextView cameraModelText;
    /**
     * Period in milliseconds of the config polling timer started by startUpdateConfigTimerTask;
     * the first poll runs at once and the next ones every 5 seconds.
     */
    static final int UPDATE_CONFIG_INTERVAL = 5000;
    /**
     * While a fragment with this tag exists, updateUI disables the live view button and the title
     * text, and an incoming photo does not open the confirm view.
     */
    private static final String FRAGMENT_RESULT_TAG = "feature_result_tag";
    private static final String FRAGMENT_CONFIGURATION_TAG = "configuration_tag";
    private static final String FRAGMENT_FOCUS_STACK_TAG = "focus_stack_tag";

    private BatteryView battery;
    private MjpegView mv;
    private FocusView focusView;
    private LinearLayout logoLayout;
    private FrameLayout fragmentContainer;
    private FragmentManager fragmentManager;

    /**
     * Debounce flag: set by onClick when a click is accepted and cleared by a Handler 200 ms
     * later; clicks that arrive while it is set are dropped.
     */
    boolean isClickQuickly;
    /**
     * Static, so it outlives this activity instance, and also saved in the bundle. While it is
     * true, socket and Wi-Fi events take the upgrade path, checkLive does not call initCamera, and
     * a camera removal leaves the open dialogs in place.
     */
    public static boolean isUpgradeInProgress = false;
    private IconTextView browserPhotoIcon;
    private IconTextView receiveIcon;
    private ReferenceLineView referenceLineView;
    private ImageView recordingIndicator;
    private FrameLayout pickerContainer;
    /**
     * Created once in initViews and kept in picker_container; panels show and hide that container
     * and call clearAllData instead of creating a new picker.
     */
    private NumberPickerFragment pickerFragment;

    private RecordingTimerView recordingTimerView;
    /**
     * Live view stream opened on a background thread in postLiveSuccessCallBack and then passed to
     * mv.setSource in a runnable on the UI thread.
     */
    private InputStream in;
    /**
     * Message codes for mHandler: MSG_GET_CONFIG fetches the full config, MSG_SUB_CONFIG the
     * smaller config used while live view runs, and MSG_FUJI_DOWNLOAD lists new camera media for
     * the isFujiCamera() case.
     */
    protected final static int MSG_GET_CONFIG = 3;
    protected final static int MSG_SUB_CONFIG = 4;
    protected final static int MSG_FUJI_DOWNLOAD = 5;
    /**
     * Set by startGetDownloadListTimerTask and set to null by stopGetDownloadListTimerTask; most
     * callers start a new media poll only when it is null.
     */
    private Timer timerFuji;
    private RecordView recordView;
    private ImageView liveViewTemp;
    InputStream liveViewInputStream;

    /**
     * SSID recorded when the user starts an upgrade; Wi-Fi events and wifiStateConfirmClicked
     * compare the current network against it before reconnecting. It is saved and restored with
     * the instance state.
     */
    String oldWifiName;

    /**
     * Gate for the config polling timer; set true in onResume and onRestart, and set from each
     * EventMessageConfigUpdated.
     */
    private boolean isUpdateConfigEnable;
    /**
     * True while the camera is unreachable or its config is not loaded. While it is set onClick
     * ignores clicks, the poller sends nothing, and updateUI and the update* helpers disable the
     * tools.
     */
    private boolean isErrorStauts;
    /**
     * True from the moment a photo request is sent until its callback, or the delayed live view
     * reopen after PHOTO_ADD, clears it; the update* helpers disable browsing, receiving and most
     * tools while it is set.
     */
    private boolean isShutting;
    private RecyclerView toolRecyclerView;
    RecyclerListAdapter toolListAdapter;
    private TotalProgressIndicatorView progressView;
    private SonyAutoFocusButton af;

    private static final String SAVED_STATE_CONNECTING = "saved_state_attempt_connect";
    private static final String SAVED_STATE_ERROR = "saved_state_is_error";
    private static final String SAVED_STATE_PANEL = "saved_state_panel_show";
    private static final String SAVED_STATE_UPGRADE = "saved_state_is_upgrage";
    private static final String SAVED_STATE_OLD_WIFI = "saved_state_old_wifi_name";
    private boolean isAttemptConnecting;
    /**
     * Set in onPause and cleared in onResume. While it is set, showWarnPrompt and showErrorPrompt
     * show nothing, and handleSonyCameraControlMode does not stop live view.
     */
    private boolean isActivityPause;
    private SaveNewPhotoPromptView saveNewPhotoPromptView;
    private TimerTask downloadFujiImageTask;
    private JumpFtpStatusPromptView jumpFtpStatusPromptView;
    /**
     * Vertical offset applied to a panel fragment in userBeginSelection, kept so
     * userFinishSelection can move the panel back by the opposite amount.
     */
    int movePositionY;


    /**
     * Opens a GET with a 5-second connect timeout and returns the body stream only for HTTP 200;
     * any other status returns null, and connection errors reach the caller as exceptions.
     */
    public static InputStream getHtml(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }

    /**
     * Wraps the body of a GET to path in a MjpegInputStream so frames can be read from it; a
     * protocol or I/O error leaves the result null.
     */
    public InputStream MjpegInputStream(String path) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpResponse res;
        InputStream stream = null;
        try {
            res = httpclient.execute(new HttpGet(URI.create(path)));
            stream = new MjpegInputStream(res.getEntity().getContent());
        } catch (ClientProtocolException e1) {
        } catch (IOException e1) {
        }
        return stream;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen is requested only in landscape, and before setContentView so the layout is
        // measured without the status bar.
        if (ScreenTools.isLandScape(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_briberix);

        initPermission();

        // The fragment manager must be set before initViews, which commits the picker fragment
        // through it.
        fragmentManager = getSupportFragmentManager();
        getSerial();
        // findViews must run before initViews and initListener, since both use the view fields it
        // fills; getSerial above only starts a request and touches no views.
        findViews();
        initViews();
        initListener();

        // Registers the onEventMainThread handlers; onDestroy unregisters them, and the download
        // listener added next is removed there too.
        EventBus.getDefault().register(this);
        DownloadTaskManager.getImpl().addEventListener(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When CameraManager already holds a camera, as after the activity is recreated, only
        // config polling restarts and the saved panel visibility is applied. Otherwise controls
        // are disabled, the socket reconnects and initCamera loads the config and enables the
        // controls when it succeeds.
        if (CameraManager.getInstance().isCameraInitialized()) {
            startUpdateConfigTimerTask();
            if (savedInstanceState != null) {
                fragmentContainer.setVisibility(savedInstanceState.getInt(SAVED_STATE_PANEL));
            }
        } else {
            disableAll();
            CameraManager.getInstance().reconnectSocket();
            initCamera();
        }
        /* only fetch the version on a fresh start */
        if (savedInstanceState == null) {
            getVersion();
        } else {
            // On recreation the upgrade flag and old SSID come from the bundle, so an upgrade that
            // was under way keeps its upgrade-specific event handling.
            isUpgradeInProgress = savedInstanceState.getBoolean(SAVED_STATE_UPGRADE);
            oldWifiName = savedInstanceState.getString(SAVED_STATE_OLD_WIFI);
        }

        // Reads the server's network mode and records in CameraManager whether it is "ap"; a null
        // mode makes equalsIgnoreCase return false, so AP mode is then off.
        BriberixServerUtils.getNetworkMode(new BribeRixCallBack() {
            @Override
            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                super.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onSuccess(byte[] response) {
                NetworkConnectMode network = JSON.parseObject(new String(response), NetworkConnectMode.class);
                CameraManager.getInstance().setApMode("ap".equalsIgnoreCase(network.getMode()));
            }
        });
        // Enables the zoom tool when the server reports it; socket events can later enable or
        // disable it again.
        getBriberixZoomStatus();
    }

    /**
     * Requests both storage permissions only when write access is missing and returns at once;
     * onCreate carries on without waiting for the user's answer.
     */
    private void initPermission() {
        String permissoins[] = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissoins, 1);
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if ("briberix".equalsIgnoreCase("briberix")) {
            super.attachBaseContext(newBase);
        } else if ("extenda".equalsIgnoreCase("briberix")) {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pinch zoom on the live view so the view is at its original scale when the
        // screen returns.
        mv.resetToOriginalScaleStatus();
        isActivityPause = true;
        // The media poll stops while the screen is hidden; onRestart starts it again for the
        // isFujiCamera() case.
        stopGetDownloadListTimerTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isUpdateConfigEnable = true;

        isActivityPause = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isUpdateConfigEnable = true;
        System.out.println("on Restart!!");
        // Writes "2" to config d207 and restarts the media poll; taskStatusChanged makes the same
        // pair of calls after a finished download.
        if (CameraManager.getInstance().isFujiCamera()) {
            BriberixServerUtils.setConfig("d207", "2", null);
            startGetDownloadListTimerTask();
        }
        if (jumpFtpStatusPromptView != null) {
            jumpFtpStatusPromptView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the media poll: after 1 s and then every 3 s the task posts MSG_FUJI_DOWNLOAD to
     * mHandler, so the request and its UI work run on the main thread rather than the Timer
     * thread. Ticks are skipped while any download or upload task exists. A new Timer is created
     * each time because a cancelled Timer cannot schedule again.
     */
    private void startGetDownloadListTimerTask() {
        timerFuji = new Timer();
        downloadFujiImageTask = new TimerTask() {

            @Override
            public void run() {
                if(isDownloadActive() || isUploadActive()){
                    return;
                }

                Message message = mHandler.obtainMessage(MSG_FUJI_DOWNLOAD);
                mHandler.sendMessage(message);
            }
        };
        timerFuji.schedule(downloadFujiImageTask, 1000, 3000);
    }

    /**
     * Cancels the poll and sets timerFuji to null, which is how other code tells that no poll is
     * running.
     */
    private void stopGetDownloadListTimerTask() {
        if(timerFuji != null){
            timerFuji.cancel();
            timerFuji = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * get all of the views in the activity_briberix layout
     */
    private void findViews() {
        receiveIcon = (IconTextView) findViewById(R.id.briberixReceive);
        browserPhotoIcon = (IconTextView) findViewById(R.id.briberixImg);
        settingButton = (AppCompatImageButton) findViewById(R.id.briberixSetting);
        shotButton = (ShutterButton) findViewById(R.id.briberixShot);
        openLiveViewButton = (Button) findViewById(R.id.briberixOpenDevice);
        infoText = (TextView) findViewById(R.id.titleInfo);
        cameraModelText = (TextView) findViewById(R.id.briberixTopCameraModel);

        battery = (BatteryView) findViewById(R.id.briberixTopCameraBattery);
        mv = (MjpegView) findViewById(R.id.liveView);
        logoLayout = (LinearLayout) findViewById(R.id.briberixLogoLayout);
        referenceLineView = (ReferenceLineView) findViewById(R.id.lineDraw);

        recordView = (RecordView) findViewById(R.id.recordView);
        recordingIndicator = (ImageView) findViewById(R.id.recording_icon);
        recordingTimerView = (RecordingTimerView) findViewById(R.id.recordingTimer);

        liveViewTemp = (ImageView) findViewById(R.id.liveView_temp);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        pickerContainer = (FrameLayout) findViewById(R.id.picker_container);
        toolRecyclerView = (RecyclerView) findViewById(R.id.toolRecyclerView);
        progressView = (TotalProgressIndicatorView) findViewById(R.id.briberix_progress_view);
        // Tapping the progress bar opens the download manager screen.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BriberixActivity.this, DownloadManagerActivity.class));
            }
        });
        af = (SonyAutoFocusButton) findViewById(R.id.briberix_af);
        saveNewPhotoPromptView = (SaveNewPhotoPromptView) findViewById(R.id.save_new_photo);
        jumpFtpStatusPromptView = (JumpFtpStatusPromptView) findViewById(R.id.jump_ftp_status);
    }

    /**
     * Initialize the focus view, the number picker and the tool list.
     */
    private void initViews() {
        focusView = (FocusView) findViewById(R.id.focusDraw);
        // The focus view and the live view hold references to each other, so focus frames can be
        // fitted to the displayed image size.
        focusView.setSurfaceView(mv);
        mv.setFocusView(focusView);
        // Pinch gestures on the live view end in onFujiScaleEnd.
        mv.setOnScaleListener(this);

        recordingIndicator.setVisibility(View.GONE);
        liveViewTemp.setVisibility(View.GONE);

        // The picker fragment is committed once and stays in picker_container for the life of the
        // activity; panels only change the container's visibility.
        pickerFragment = new NumberPickerFragment();
        fragmentManager.beginTransaction().replace(R.id.picker_container, pickerFragment, FRAGMENT_TIME_PICKER_TAG).commit();

        /* init the recycle view */
        toolListAdapter = new RecyclerListAdapter(this);
        toolRecyclerView.setAdapter(toolListAdapter);
        toolRecyclerView.setHasFixedSize(true);
        toolListAdapter.setOnToolsClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Landscape stacks the tools vertically along the screen edge; portrait lays them out in a
        // horizontal row, matching the slide directions in showPanelFragment.
        if (ScreenTools.isLandScape(this)) {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        toolRecyclerView.setLayoutManager(layoutManager);
        toolRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

                // stretch the items so that ten of them fill the list width
                int count = 10;
                // Example: items 80 px wide in a 1000 px list give 800 < 1000, so w = 200 and each
                // attached item grows by 200 / 10 = 20 px to 100. Items already wide enough keep
                // their width, and the division truncates any remainder.
                if (view.getLayoutParams().width * count < toolRecyclerView.getWidth()) {
                    int w = toolRecyclerView.getWidth() - view.getLayoutParams().width * count;
                    view.getLayoutParams().width += w / count;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        // Attaches drag and swipe handling from SimpleItemTouchHelperCallback, which is built on
        // the same adapter that feeds the list.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(toolListAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(toolRecyclerView);
    }

    /**
     * Only reads isTimeLapseOpened, so the caller must set it to the wanted state first. Any other
     * open panel flag is cleared and the container hidden, keeping at most one panel open; then
     * the time-lapse fragment replaces the container content and the container is shown or hidden
     * to match the flag.
     */
    @Override
    public void onTimeLapseClicked() {
        if (StatusManager.getInstance().isManualFocusOpened || StatusManager.getInstance().isBriberixZoomOpened ||
                StatusManager.getInstance().isMeteringOpened || StatusManager.getInstance().isBracketOpened || StatusManager.getInstance().isFocusStackOpened
                || StatusManager.getInstance().isWhiteBalanceOpened || StatusManager.getInstance().isAFOpened
                || StatusManager.getInstance().isImageQualityOpened) {
            StatusManager.getInstance().isManualFocusOpened = false;
            StatusManager.getInstance().isBriberixZoomOpened = false;
            StatusManager.getInstance().isMeteringOpened = false;
            StatusManager.getInstance().isBracketOpened = false;
            StatusManager.getInstance().isAFOpened = false;
            StatusManager.getInstance().isFocusStackOpened = false;
            StatusManager.getInstance().isWhiteBalanceOpened = false;
            StatusManager.getInstance().isImageQualityOpened = false;
            showPanelFragment(false);
        }
        boolean isOpened = StatusManager.getInstance().isTimeLapseOpened;
        if (isOpened) {
            DelayShootFragment delayShootFragment = new DelayShootFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, delayShootFragment, FRAGMENT_TIME_LAPSE_TAG).commit();
        }
        showPanelFragment(isOpened);
    }

    @Override
    public void onBriberixZoomClicked() {

        // Closes the other panels like the other tool handlers do; the zoom tool opens an activity
        // rather than a panel, so no fragment is committed here.
        if (StatusManager.getInstance().isTimeLapseOpened || StatusManager.getInstance().isManualFocusOpened
                || StatusManager.getInstance().isMeteringOpened || StatusManager.getInstance().isBracketOpened
                || StatusManager.getInstance().isFocusStackOpened || StatusManager.getInstance().isAFOpened
                || StatusManager.getInstance().isWhiteBalanceOpened || StatusManager.getInstance().isImageQualityOpened) {
            StatusManager.getInstance().isTimeLapseOpened = false;
            StatusManager.getInstance().isManualFocusOpened = false;
            StatusManager.getInstance().isBracketOpened = false;
            StatusManager.getInstance().isMeteringOpened = false;
            StatusManager.getInstance().isAFOpened = false;
            StatusManager.getInstance().isFocusStackOpened = false;
            StatusManager.getInstance().isWhiteBalanceOpened = false;
            StatusManager.getInstance().isImageQualityOpened = false;
            showPanelFragment(false);
        }
        // The zoom screen needs live view stopped. While live view runs, it opens from
        // stopLiveViewBriberixZoomCallBack. Otherwise it opens at once, and only if a config has been
        // loaded.
        if (StatusManager.getInstance().isBriberixZoomOpened) {
            if (isLiveshowShowed()) {
                hideLiveshow(true, stopLiveViewBriberixZoomCallBack);
            } else {
                if (CameraManager.getInstance().getCameraConfig() != null) {
                    startActivity(new Intent(this, BriberixZoomActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_connect_error, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void onReferenceLineClicked() {
        if (!isLiveshowShowed()) return;
        boolean isOpen = StatusManager.getInstance().isReferenceLineOpened;
        //Just for calculate the display size of center of reference line in SurfaceView.
        if (mv != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mv.getDisplayWidth(), mv.getDisplayHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            referenceLineView.setLayoutParams(params);
        }
        // Visibility follows the flag the caller has already set; INVISIBLE keeps the view's
        // layout while hiding it.
        if (isOpen) {
            referenceLineView.setVisibility(View.VISIBLE);
        } else {
            referenceLineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same panel pattern as the other tool handlers, with ChangeAfMfFragment; no capability check
     * is made here, since updateChangeAf sets whether the tool is enabled at all.
     */
    @Override
    public void onChangeAFClicked() {
        if (StatusManager.getInstance().isTimeLapseOpened || StatusManager.getInstance().isManualFocusOpened
                || StatusManager.getInstance().isMeteringOpened || StatusManager.getInstance().isBracketOpened
                || StatusManager.getInstance().isFocusStackOpened || StatusManager.getInstance().isBriberixZoomOpened
                || StatusManager.getInstance().isWhiteBalanceOpened || StatusManager.getInstance().isImageQualityOpened) {
            StatusManager.getInstance().isTimeLapseOpened = false;
            StatusManager.getInstance().isManualFocusOpened = false;
            StatusManager.getInstance().isBracketOpened = false;
            StatusManager.getInstance().isMeteringOpened = false;
            StatusManager.getInstance().isFocusStackOpened = false;
            StatusManager.getInstance().isWhiteBalanceOpened = false;
            StatusManager.getInstance().isBriberixZoomOpened = false;
            StatusManager.getInstance().isImageQualityOpened = false;
            showPanelFragment(false);
        }
        boolean isOpened = StatusManager.getInstance().isAFOpened;
        if (isOpened) {
            ChangeAfMfFragment changeAfMfFragment = new ChangeAfMfFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, changeAfMfFragment, FRAGMENT_CHANGE_AF_TAG).commit();
        }
        showPanelFragment(isOpened);
    }

    /**
     * Opens or closes live view to match StatusManager.isLiveViewOpened, which onClick toggles
     * before calling here. When live view is not allowed the flag is reset and updateUI refreshes
     * the tools. CameraType.Sony cameras with isSupportMoreFunctionCamera first read config d221:
     * a value of "0" refuses with a warning, any other value continues.
     */
    @Override
    public void onLiveViewClicked() {
        Log.d(TAG, "runtrace: 1111");
        if (!canOpenLiveView()) {
            showWarnPrompt(getString(R.string.error_not_support_live_show));
            StatusManager.getInstance().isLiveViewOpened = false;
            updateUI();
        } else {
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                if (StatusManager.getInstance().isSupportMoreFunctionCamera) {
                    BriberixServerUtils.getSingleConfig("d221", new BribeRixCallBack() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(byte[] response) {
                            String config = new String(response);
                            // The reply is a JSON object whose d221 entry is itself a JSON string
                            // holding a value field, so it is parsed twice to reach the inner
                            // value.
                            Object obj = JSONObject.parseObject(config).getString("d221");
                            String value = String.valueOf(JSONObject.parseObject(obj.toString()).getString("value"));
                            if (value.equalsIgnoreCase("0")) {
                                Log.d(TAG, "runtrace: 888");
                                showWarnPrompt(getString(R.string.error_not_support_live_show_sony));
                                StatusManager.getInstance().isLiveViewOpened = false;
                                updateUI();
                                return;
                            } else {
                                Log.d(TAG, "runtrace: 777");
                                if (StatusManager.getInstance().isLiveViewOpened) {
                                    showLiveshow(true, postLiveSuccessCallBack);
                                    MjpegView.isFirstTimeClick = true;
                                    if (StatusManager.getInstance().isSupportMoreFunctionCamera) {

                                        // Sends setSonyZoomOut with "1", and with "2" only after
                                        // the first call succeeds, so the two requests reach the
                                        // camera in that order.
                                        CameraManager.getInstance().getCamera().setSonyZoomOut("1", new BribeRixCallBack() {
                                            @Override
                                            public void onFinish() {

                                            }

                                            @Override
                                            public void onSuccess(byte[] response) {
                                                CameraManager.getInstance().getCamera().setSonyZoomOut("2", null);
                                            }
                                        });
                                    }
                                } else {
                                    hideLiveshow(true, stopLiveViewCallBack);
                                }
                            }
                            super.onSuccess(response);
                        }
                    });
                } else
                if (StatusManager.getInstance().isLiveViewOpened) {
                    Log.d(TAG, "trace: 4556");
                    showLiveshow(true, postLiveSuccessCallBack);
                    MjpegView.isFirstTimeClick = true;
                } else {
                    Log.d(TAG, "trace: 455677");
                    hideLiveshow(true, stopLiveViewCallBack);
                }
            } else {
                if (StatusManager.getInstance().isLiveViewOpened) {
                    Log.d(TAG, "trace: 45567788");
                    showLiveshow(true, postLiveSuccessCallBack);
                    MjpegView.isFirstTimeClick = true;
                } else {
                    hideLiveshow(true, stopLiveViewCallBack);
                }
            }
            // The configuration panel is refreshed at once, before the asynchronous start or stop
            // finishes; EventMessageLiveView with status 1 and resetLiveStatus refresh it again
            // later.
            if (isConfigurationPanelShowed()) {
                ConfigurationFragment fragment = (ConfigurationFragment) fragmentManager.findFragmentByTag(FRAGMENT_CONFIGURATION_TAG);
                fragment.updateWithConfig();
            }
        }
    }

    /**
     * Refuses and resets its flag when the camera cannot focus; otherwise it follows the common
     * panel pattern with ManualFocusFragment. updateLiveShow can later close this panel when focus
     * mode turns manual.
     */
    @Override
    public void onManualFocusClicked() {
        if (CameraManager.getInstance().isNotSupportFocus()) {
            showWarnPrompt(getString(R.string.focusmode_error));
            StatusManager.getInstance().isManualFocusOpened = false;
            updateUI();
        } else {
            if (StatusManager.getInstance().isTimeLapseOpened || StatusManager.getInstance().isMeteringOpened
                    || StatusManager.getInstance().isBriberixZoomOpened || StatusManager.getInstance().isAFOpened
                    || StatusManager.getInstance().isBracketOpened || StatusManager.getInstance().isFocusStackOpened
                    || StatusManager.getInstance().isWhiteBalanceOpened || StatusManager.getInstance().isImageQualityOpened) {
                StatusManager.getInstance().isTimeLapseOpened = false;
                StatusManager.getInstance().isMeteringOpened = false;
                StatusManager.getInstance().isBriberixZoomOpened = false;
                StatusManager.getInstance().isAFOpened = false;
                StatusManager.getInstance().isBracketOpened = false;
                StatusManager.getInstance().isFocusStackOpened = false;
                StatusManager.getInstance().isWhiteBalanceOpened = false;
                StatusManager.getInstance().isImageQualityOpened = false;
                showPanelFragment(false);
            }
            boolean isOpened = StatusManager.getInstance().isManualFocusOpened;
            if (StatusManager.getInstance().isManualFocusOpened) {
                ManualFocusFragment manualFocusFragment = new ManualFocusFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, manualFocusFragment, FRAGMENT_MANUAL_FOCUS_TAG).commit();
            }
            showPanelFragment(isOpened);
        }
    }

    /**
     * Same panel pattern with MeteringFragment; updateMeteringFlag closes this panel if metering
     * becomes unavailable while it is open.
     */
    @Override
    public void onMeteringClicked() {
        if (StatusManager.getInstance().isTimeLapseOpened || StatusManager.getInstance().isBriberixZoomOpened
                || StatusManager.getInstance().isManualFocusOpened || StatusManager.getInstance().isBracketOpened
                || StatusManager.getInstance().isAFOpened || StatusManager.getInstance().isFocusStackOpened
                || StatusManager.getInstance().isWhiteBalanceOpened || StatusManager.getInstance().isImageQualityOpened) {
            StatusManager.getInstance().isTimeLapseOpened = false;
            StatusManager.getInstance().isBriberixZoomOpened = false;
            StatusManager.getInstance().isManualFocusOpened = false;
            StatusManager.getInstance().isBracketOpened = false;
            StatusManager.getInstance().isAFOpened = false;
            StatusManager.getInstance().isFocusStackOpened = false;
            StatusManager.getInstance().isWhiteBalanceOpened = false;
            StatusManager.getInstance().isImageQualityOpened = false;
            showPanelFragment(false);
        }
        boolean isOpened = StatusManager.getInstance().isMeteringOpened;
        if (isOpened) {
            MeteringFragment meteringFragment = new MeteringFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, meteringFragment, FRAGMENT_METERING_TAG).commit();

        }
        showPanelFragment(isOpened);
    }

    /**
     * Checks run in order: a CameraType.Nikon camera in bulb exposure program is refused, then any
     * camera for which canOpenBracketExposure is false. Each refusal resets isBracketOpened and
     * calls updateUI so the tool toggle shows as off again. getCameraConfig() and its model must
     * be non-null for the model check further down.
     */
    @Override
    public void onBracketingClicked() {
        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon && CameraManager.getInstance().isBulbExpprogram()) {
            showWarnPrompt(getString(R.string.error_bracket_bulb));
            StatusManager.getInstance().isBracketOpened = false;
            updateUI();
        } else if (!CameraManager.getInstance().canOpenBracketExposure()) {
            showWarnPrompt(getString(R.string.bracket_switch_manual));
            StatusManager.getInstance().isBracketOpened = false;
            updateUI();
        } else {
            // For isFujiCamera() a running live view is stopped before the bracketing panel opens.
            if (CameraManager.getInstance().isFujiCamera()) {
                if (isLiveshowShowed()) {
                    hideLiveshow(true, stopLiveViewCallBack);
                }
            }
            if (StatusManager.getInstance().isTimeLapseOpened || StatusManager.getInstance().isBriberixZoomOpened
                    || StatusManager.getInstance().isManualFocusOpened || StatusManager.getInstance().isMeteringOpened
                    || StatusManager.getInstance().isAFOpened || StatusManager.getInstance().isFocusStackOpened
                    || StatusManager.getInstance().isWhiteBalanceOpened || StatusManager.getInstance().isImageQualityOpened) {
                StatusManager.getInstance().isTimeLapseOpened = false;
                StatusManager.getInstance().isBriberixZoomOpened = false;
                StatusManager.getInstance().isManualFocusOpened = false;
                StatusManager.getInstance().isAFOpened = false;
                StatusManager.getInstance().isMeteringOpened = false;
                StatusManager.getInstance().isFocusStackOpened = false;
                StatusManager.getInstance().isWhiteBalanceOpened = false;
                StatusManager.getInstance().isImageQualityOpened = false;
                showPanelFragment(false);
            }
            boolean isOpened = StatusManager.getInstance().isBracketOpened;
            if (isOpened) {
                BracketExposureFragment bracketExposureFragment = new BracketExposureFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, bracketExposureFragment, FRAGMENT_BRACKET_TAG).commit();
            }
            // extra warning for the ILCE-7RM4
            if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7RM4")) {
                showWarnPrompt(getString(R.string.a7r4_warning));
            }
            showPanelFragment(isOpened);
        }
    }

    /**
     * Bulb exposure program refuses for any camera. CameraType.Cannon and CameraType.Nikon also
     * refuse when focus is already manual or when focus is unsupported. Other camera types skip
     * those two checks; for isFujiCamera() live view is stopped and the camera is switched to
     * movie 0 and focusmode Manual before the panel opens.
     */
    @Override
    public void onFocusStackClicked() {

        if (CameraManager.getInstance().isBulbExpprogram()) {
            showWarnPrompt(getString(R.string.error_focus_bulb));
            StatusManager.getInstance().isFocusStackOpened = false;
            updateUI();
        } else if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon || CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
            if (CameraManager.getInstance().isFocusModeManual()) {
                //The focus mode is manual.
                showWarnPrompt(getString(R.string.focus_manual_now));
                StatusManager.getInstance().isFocusStackOpened = false;
                updateUI();
            } else if (CameraManager.getInstance().isNotSupportFocus()) {
                showWarnPrompt(getString(R.string.focusmode_error));
                StatusManager.getInstance().isFocusStackOpened = false;
                updateUI();

            } else {
                if (StatusManager.getInstance().isTimeLapseOpened || StatusManager.getInstance().isBriberixZoomOpened
                        || StatusManager.getInstance().isManualFocusOpened || StatusManager.getInstance().isMeteringOpened
                        || StatusManager.getInstance().isAFOpened || StatusManager.getInstance().isBracketOpened
                        || StatusManager.getInstance().isWhiteBalanceOpened || StatusManager.getInstance().isImageQualityOpened) {
                    StatusManager.getInstance().isTimeLapseOpened = false;
                    StatusManager.getInstance().isManualFocusOpened = false;
                    StatusManager.getInstance().isAFOpened = false;
                    StatusManager.getInstance().isBriberixZoomOpened = false;
                    StatusManager.getInstance().isMeteringOpened = false;
                    StatusManager.getInstance().isBracketOpened = false;
                    StatusManager.getInstance().isWhiteBalanceOpened = false;
                    StatusManager.getInstance().isImageQualityOpened = false;
                    showPanelFragment(false);
                }
                boolean isOpened = StatusManager.getInstance().isFocusStackOpened;
                if (StatusManager.getInstance().isFocusStackOpened) {
                    FocusStackingFragment focusStackingFragment = new FocusStackingFragment();
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, focusStackingFragment, FRAGMENT_FOCUS_STACK_TAG).commit();
                }
                showPanelFragment(isOpened);
            }
        } else {
            if (CameraManager.getInstance().isFujiCamera()) {
                if (isLiveshowShowed()) {
                    hideLiveshow(true, stopLiveViewCallBack);
                }
                // Both writes are sent with no callback, so the panel opens while they are still
                // in flight.
                BriberixServerUtils.setConfig("movie", 0, null);
                BriberixServerUtils.setConfig("focusmode", "Manual", null);
            }
            if (StatusManager.getInstance().isTimeLapseOpened || StatusManager.getInstance().isBriberixZoomOpened
                    || StatusManager.getInstance().isManualFocusOpened || StatusManager.getInstance().isMeteringOpened
                    || StatusManager.getInstance().isAFOpened || StatusManager.getInstance().isBracketOpened
                    || StatusManager.getInstance().isWhiteBalanceOpened || StatusManager.getInstance().isImageQualityOpened) {
                StatusManager.getInstance().isTimeLapseOpened = false;
                StatusManager.getInstance().isManualFocusOpened = false;
                StatusManager.getInstance().isBriberixZoomOpened = false;
                StatusManager.getInstance().isMeteringOpened = false;
                StatusManager.getInstance().isAFOpened = false;
                StatusManager.getInstance().isBracketOpened = false;
                StatusManager.getInstance().isWhiteBalanceOpened = false;
                StatusManager.getInstance().isImageQualityOpened = false;
                showPanelFragment(false);
            }
            boolean isOpened = StatusManager.getInstance().isFocusStackOpened;
            if (StatusManager.getInstance().isFocusStackOpened) {
                FocusStackingFragment focusStackingFragment = new FocusStackingFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, focusStackingFragment, FRAGMENT_FOCUS_STACK_TAG).commit();
            }
            if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7RM4")) {
                showWarnPrompt(getString(R.string.a7r4_warning));
            }
            showPanelFragment(isOpened);
        }
    }

    /**
     * Same panel pattern with WhiteBalanceFragment; updateWhiteBalanceUI decides whether the tool
     * is enabled.
     */
    @Override
    public void onWhiteBalanceClicked() {
        if (StatusManager.getInstance().isTimeLapseOpened || StatusManager.getInstance().isBriberixZoomOpened
                || StatusManager.getInstance().isManualFocusOpened || StatusManager.getInstance().isMeteringOpened
                || StatusManager.getInstance().isBracketOpened || StatusManager.getInstance().isAFOpened
                || StatusManager.getInstance().isFocusStackOpened || StatusManager.getInstance().isImageQualityOpened) {
            StatusManager.getInstance().isTimeLapseOpened = false;
            StatusManager.getInstance().isManualFocusOpened = false;
            StatusManager.getInstance().isMeteringOpened = false;
            StatusManager.getInstance().isAFOpened = false;
            StatusManager.getInstance().isBriberixZoomOpened = false;
            StatusManager.getInstance().isBracketOpened = false;
            StatusManager.getInstance().isFocusStackOpened = false;
            StatusManager.getInstance().isImageQualityOpened = false;
            showPanelFragment(false);
        }
        boolean isOpened = StatusManager.getInstance().isWhiteBalanceOpened;
        if (isOpened) {
            WhiteBalanceFragment whiteBalanceFragment = new WhiteBalanceFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, whiteBalanceFragment, FRAGMENT_WHITE_BALANCE_TAG).commit();
        }
        showPanelFragment(isOpened);
    }

    /**
     * Same panel pattern with ImageQualityFragment; updateImageQualityUI decides whether the tool
     * is enabled.
     */
    @Override
    public void onImageQualityClicked() {
        if (StatusManager.getInstance().isTimeLapseOpened || StatusManager.getInstance().isBriberixZoomOpened
                || StatusManager.getInstance().isManualFocusOpened || StatusManager.getInstance().isMeteringOpened
                || StatusManager.getInstance().isBracketOpened || StatusManager.getInstance().isAFOpened
                || StatusManager.getInstance().isFocusStackOpened || StatusManager.getInstance().isWhiteBalanceOpened) {
            StatusManager.getInstance().isTimeLapseOpened = false;
            StatusManager.getInstance().isManualFocusOpened = false;
            StatusManager.getInstance().isBriberixZoomOpened = false;
            StatusManager.getInstance().isMeteringOpened = false;
            StatusManager.getInstance().isAFOpened = false;
            StatusManager.getInstance().isBracketOpened = false;
            StatusManager.getInstance().isFocusStackOpened = false;
            StatusManager.getInstance().isWhiteBalanceOpened = false;
            showPanelFragment(false);
        }
        boolean isOpened = StatusManager.getInstance().isImageQualityOpened;
        if (isOpened) {
            ImageQualityFragment imageQualityFragment = new ImageQualityFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, imageQualityFragment, FRAGMENT_IMAGE_QUALITY_TAG).commit();
        }
        showPanelFragment(isOpened);
    }

    /**
     * When isRecordOpened is false the screen leaves record mode. Otherwise two specific model
     * strings are checked first by reading one config each, movierecordtarget must not be "None"
     * and evfmode must not equal one fixed value, and they enter record state from the callback.
     * Other models are refused when live view is unsupported or the camera reports it must switch
     * to video, and otherwise enter record state at once.
     */
    @Override
    public void onRecordClicked() {
        if (!StatusManager.getInstance().isRecordOpened) {
            //close record
            beginRecordState(false);
        } else if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 500D")) {
            if (CameraManager.getInstance().isNeedChangeCameraFunctionToVideo()) {
                showWarnPrompt(getString(R.string.info_record_open_false));
                StatusManager.getInstance().isRecordOpened = false;
                updateUI();
                return;
            }
            // Same nested JSON read as in onLiveViewClicked. A null reply changes nothing, so the
            // record flag stays set without entering record state.
            BriberixServerUtils.getSingleConfig("movierecordtarget", new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    if (response != null) {
                        String config = new String(response);
                        Object obj = JSONObject.parseObject(config).getString("movierecordtarget");
                        String value = String.valueOf(JSONObject.parseObject(obj.toString()).getString("value"));
                        if (value.equalsIgnoreCase("None")) {
                            showWarnPrompt(getString(R.string.info_record_open_false));
                            StatusManager.getInstance().isRecordOpened = false;
                            updateUI();
                        } else {
                            beginRecordState(true);
                        }
                    }
                }
            });
        } else if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 200D")) {
            // The evfmode check refuses with a prompt asking to switch mode, not the generic
            // record error used for the other model.
            BriberixServerUtils.getSingleConfig("evfmode", new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    if (response != null) {
                        String config = new String(response);
                        Object obj = JSONObject.parseObject(config).getString("evfmode");
                        String value = String.valueOf(JSONObject.parseObject(obj.toString()).getString("value"));
                        if (value.equalsIgnoreCase("Unknown value 0002")) {
                            showWarnPrompt(getString(R.string.info_record_switch_mode));
                            StatusManager.getInstance().isRecordOpened = false;
                            updateUI();
                        } else {
                            beginRecordState(true);
                        }
                    }
                }
            });
        } else if (!canOpenLiveView()) {
            // A refused record request resets isRecordOpened and calls updateUI so the record
            // toggle is drawn off again.
            showWarnPrompt(getString(R.string.error_not_support_live_show));
            StatusManager.getInstance().isRecordOpened = false;
            updateUI();
        } else if (CameraManager.getInstance().isNeedChangeCameraFunctionToVideo()) {
            showWarnPrompt(getString(R.string.info_record_open_false));
            StatusManager.getInstance().isRecordOpened = false;
            updateUI();
        } else {
            beginRecordState(true);
        }

    }


    /**
     * The progress bar is updated only when the top activity is unknown or is this screen, the
     * download screen or the upload screen, named with or without the package prefix. When
     * finishedCount equals totalSize every task is cleared and the bar hidden: with totalSize 5, a
     * count of 4 only moves the bar and 5 ends the batch.
     */
    @Override
    public void progressUpdated(DownloadModel model, int taskCount, int finishedCount, int updatedCount, int totalSize) {
        if (BaseUtils.getTopActivity(this) == null) {
            progressView.updateProgress(model, taskCount, finishedCount, updatedCount, totalSize);
            progressView.setVisibility(View.VISIBLE);
            if (finishedCount == totalSize) {
                DownloadTaskManager.getImpl().clearAllTask();
                progressView.setVisibility(View.GONE);
            }
        } else if (BaseUtils.getTopActivity(this).equalsIgnoreCase("activity.BriberixActivity")
                ||BaseUtils.getTopActivity(this).equalsIgnoreCase("com.briberix.activity.BriberixActivity")
                ||BaseUtils.getTopActivity(this).equalsIgnoreCase("activity.DownloadManagerActivity")
                ||BaseUtils.getTopActivity(this).equalsIgnoreCase("activity.UploadManagerActivity")
                || BaseUtils.getTopActivity(this).equalsIgnoreCase("com.briberix.activity.UploadManagerActivity")
                || BaseUtils.getTopActivity(this).equalsIgnoreCase("com.briberix.activity.DownloadManagerActivity")){
            progressView.updateProgress(model, taskCount, finishedCount, updatedCount, totalSize);
            progressView.setVisibility(View.VISIBLE);
            if (finishedCount == totalSize) {
                DownloadTaskManager.getImpl().clearAllTask();
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null states are ignored.
     */
    @Override
    public void taskStatusChanged(DownloadModel state) {
        if (state == null) {
            return;
        }
        if (state.getStatus() == DownloadModel.Status.COMPLETED) {
            // In controller mode a finished download shows its name and restarts
            // autoDownloadTimer, so photos arriving in the next 10 seconds are queued without
            // asking in handleSonyCameraControlMode.
            if (CameraManager.getInstance().isSonyInControllerMode()) {
                showWarnPrompt(getString(R.string.download_complete_sony, state.getName()));
                autoDownloadTimer.restart();
            } else if (CameraManager.getInstance().isFujiCamera()
                    && !"activity.AutoViewActivity".equalsIgnoreCase(BaseUtils.getTopActivity(this))) {
                // For isFujiCamera(), unless the auto-view screen is on top, clearing
                // isDownloading lets the media poll pick the next item, and the poll restarts if
                // it was stopped.
                isDownloading = false;
                if (timerFuji == null) {
                    BriberixServerUtils.setConfig("d207", "2", null);
                    startGetDownloadListTimerTask();
                }
            }
        } else if (state.getStatus() == DownloadModel.Status.ERROR) {
            showWarnPrompt(getString(R.string.download_fail_sony, state.getName()));
            if (CameraManager.getInstance().isFujiCamera()) {
                isDownloading = false;
            }
        } else if (state.getStatus() == DownloadModel.Status.START) {
            // A started download marks the auto-download window open at once; the window's
            // countdown only begins when restart() runs after the download completes.
            autoDownloadTimer.setExpired(false);
        }
    }

    /**
     * True while the download manager holds any task; both pollers skip their tick then, so
     * polling does not compete with a transfer.
     */
    private boolean isDownloadActive() {
        return DownloadTaskManager.getImpl().hasTask();
    }

    private boolean isUploadActive() {
        return UploadTaskManager.getImpl().hasTask();
    }

    /**
     * The panel visibility, upgrade flag and old SSID are read back in onCreate, and the error
     * flag in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_STATE_CONNECTING, isAttemptConnecting);
        outState.putBoolean(SAVED_STATE_ERROR, isErrorStauts);
        outState.putInt(SAVED_STATE_PANEL, fragmentContainer.getVisibility());
        outState.putBoolean(SAVED_STATE_UPGRADE, isUpgradeInProgress);
        outState.putString(SAVED_STATE_OLD_WIFI, oldWifiName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isErrorStauts = savedInstanceState.getBoolean(SAVED_STATE_ERROR);
        if (Build.MANUFACTURER.equalsIgnoreCase(BriberixActivity.HUAWEI)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reconnects the live stream that CameraManager still holds to the new views: plain live
        // view goes to mv; in record mode it goes to recordView when isYUVDataWhenTakeVideo() is
        // true and to mv otherwise. The recording timer restarts whenever a recording or a bulb
        // exposure is under way.
        if (CameraManager.getInstance().isLiveShowStarted && !CameraManager.getInstance().isRecordModeStarted) {
            Log.d(TAG, "trace: zzz1");
            liveViewInputStream = CameraManager.getInstance().getLiveViewInputStream();
            Log.d(TAG, "trace: zzz2");
            mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
            mv.setSource(CameraManager.getInstance().getLiveViewInputStream());
            Log.d(TAG, "trace: zzz3");
            recordView.setVisibility(View.GONE);
            if (CameraManager.getInstance().isBulbRecording) {
                recordingTimerView.startPlay();
            }
        } else if (CameraManager.getInstance().isLiveShowStarted && CameraManager.getInstance().isRecordModeStarted) {
            if (CameraManager.getInstance().isYUVDataWhenTakeVideo()) {
                recordView.setSource(CameraManager.getInstance().getLiveViewInputStream());
                recordView.startPlayback();
                recordView.setVisibility(View.VISIBLE);
            } else {
                mv.setSource(CameraManager.getInstance().getLiveViewInputStream());
                mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
                recordView.setVisibility(View.GONE);
            }
            recordingTimerView.startPlay();
        } else if (CameraManager.getInstance().isBulbRecording) {
            recordingTimerView.startPlay();
        } else {
            recordView.setVisibility(View.GONE);
        }
        updateUI();
    }

    private void initListener() {
        receiveIcon.setOnClickListener(this);
        openLiveViewButton.setOnClickListener(this);
        shotButton.setOnClickListener(this);
        browserPhotoIcon.setOnClickListener(this);
        infoText.setOnClickListener(this);
        fragmentContainer.setOnClickListener(this);
        // Reads the wireless configuration first and passes it to SettingMainActivity as the
        // "setting wlan" extra, also storing its SSID on the current client, which must be
        // non-null. When live view runs outside record mode it is stopped before the settings
        // screen opens.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITools.showWaitDialog(null, BriberixActivity.this);
                BriberixServerUtils.getWirelessConfiguration(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        if (isLiveshowShowed() && !CameraManager.getInstance().isEnterRecordMode) {
                            hideLiveshow(false, stopLiveViewSettingCallBack);
                            try {
                                new Thread();
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            WLanConfiguration configuration = JSON.parseObject(new String(response), WLanConfiguration.class);
                            Intent intent = new Intent(BriberixActivity.this, SettingMainActivity.class);
                            intent.putExtra("setting wlan", configuration);
                            BriberixClientManager.getInstance().getCurrentClient().setSsid(configuration.getSsid());
                            startActivity(intent);
                        } else {
                            WLanConfiguration configuration = JSON.parseObject(new String(response), WLanConfiguration.class);
                            Intent intent = new Intent(BriberixActivity.this, SettingMainActivity.class);
                            intent.putExtra("setting wlan", configuration);
                            BriberixClientManager.getInstance().getCurrentClient().setSsid(configuration.getSsid());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (isErrorStauts || isClickQuickly) {
            //if camera error, disable all click event
            return;
        }
        // Debounce: after an accepted click, further clicks are ignored for 200 ms.
        isClickQuickly = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClickQuickly = false;
            }
        }, 200);
        // The live view button does nothing while the panel container is visible, and the early
        // return also skips hideAllOfOtherPop.
        if (view == openLiveViewButton && !noOverLayViewShowed()) {
            return;
        }
        // Every other accepted click closes the open panels before its own action runs.
        hideAllOfOtherPop();
        if (view == openLiveViewButton) {
            if (canOpenLiveView()) {
                // Toggles the wanted state first; onLiveViewClicked then starts or stops live view
                // to match it.
                StatusManager.getInstance().isLiveViewOpened = !StatusManager.getInstance().isLiveViewOpened;
                doViewfinder();
                Log.d(TAG, "runtrace: 3");
            } else {
                showWarnPrompt(getString(R.string.error_not_support_live_show));
                Log.d(TAG, "runtrace: 4");
            }
        } else if (view == receiveIcon) {
            doReceive();
        } else if (view == infoText) {
            doTitleInfo();
        } else if (view == browserPhotoIcon) {
            doListImages();
        } else if (view == shotButton) {
            // shutter states 1 and 2 are the record states, 3 is bulb recording
            if (shotButton.getShutterState() == ShutterButton.SHUTTER_STATE_RECORDING || shotButton.getShutterState() == ShutterButton.SHUTTER_STATE_RECORD_READY) {
                doRecord();
            } else if (shotButton.getShutterState() == ShutterButton.SHUTTER_STATE_BULB_RECORDING
                    || CameraManager.getInstance().isBulbExpprogram()) {
                doBulbShot();
            } else {
                doShot();
            }
        } else if (view == fragmentContainer) {
            //onclick nonactive area to close the panels
            hideAllOfOtherPop();
        }
    }

    /**
     * Toggles a bulb exposure. In the bulb recording state it stops through stopTimelapse and
     * stops the on-screen timer; otherwise it starts through startTimelapse and runs the timer
     * from zero. CameraManager.isBulbRecording mirrors the state so onRestoreInstanceState can
     * restart the timer after recreation.
     */
    private void doBulbShot() {
        if (!CameraManager.getInstance().isSupportTakePhoto()) {
            showWarnPrompt(getString(R.string.error_not_support));
        } else {
            //do bulb shot, state 3 means bulb is recording
            if (shotButton.getShutterState() == ShutterButton.SHUTTER_STATE_BULB_RECORDING) {
                BriberixServerUtils.stopTimelapse(null);
                shotButton.changeToBulbState(false);
                recordingTimerView.stopPlay();
                CameraManager.getInstance().isBulbRecording = false;
            } else {
                try {
                    // The shutter state, the timer and isBulbRecording change only if
                    // startTimelapse returns without throwing.
                    BriberixServerUtils.startTimelapse(1, 0, 360000, 0);
                    shotButton.changeToBulbState(true);
                    recordingTimerView.resetStartTime();
                    recordingTimerView.startPlay();
                    CameraManager.getInstance().isBulbRecording = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Switches the screen into or out of video record mode, after clearing every panel flag and
     * hiding the panel. Entering restarts live view, either directly when
     * needChangeExpprogramWhenTakeVideo() is true or after briberixEnterRecordMode(true) finishes;
     * its success marks record mode, turns the shutter into the record button, disables the
     * time-lapse and live view tools and lets postLiveSuccessCallBack open the stream. Leaving
     * resets the flags at once and then asks the server to leave record mode before live view
     * stops.
     */
    private void beginRecordState(final boolean shouldRecordState) {
        StatusManager.getInstance().isManualFocusOpened = false;
        StatusManager.getInstance().isMeteringOpened = false;
        StatusManager.getInstance().isBracketOpened = false;
        StatusManager.getInstance().isBriberixZoomOpened = false;
        StatusManager.getInstance().isFocusStackOpened = false;
        StatusManager.getInstance().isAFOpened = false;
        StatusManager.getInstance().isWhiteBalanceOpened = false;
        StatusManager.getInstance().isImageQualityOpened = false;
        StatusManager.getInstance().isTimeLapseOpened = false;
        StatusManager.getInstance().isWhiteBalanceOpened = false;
        showPanelFragment(false);
        if (shouldRecordState) {
            if (isLiveshowShowed()) {
                hideLiveshow(false, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        // The running stream is released before live view is started again in
                        // record mode.
                        mv.stopPlayback(false);
                        if (CameraManager.getInstance().needChangeExpprogramWhenTakeVideo()) {
                            startLiveView(false, new BribeRixCallBack() {
                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onSuccess(byte[] response) {
                                    UITools.hideWaitDialog();
                                    CameraManager.getInstance().isEnterRecordMode = true;
                                    shotButton.changeToRecordState(shouldRecordState);
                                    StatusManager.getInstance().isTimeLapseEnable = false;
                                    StatusManager.getInstance().isLiveViewEnable = false;

                                    postLiveSuccessCallBack.onSuccess(response);
                                }
                            });
                        } else {
                            // The live view start is chained on onFinish of the record-mode
                            // request, so it follows that request rather than running beside it.
                            BriberixServerUtils.briberixEnterRecordMode(true, new BribeRixCallBack() {
                                @Override
                                public void onFinish() {

                                    startLiveView(false, new BribeRixCallBack() {
                                        @Override
                                        public void onFinish() {

                                        }

                                        @Override
                                        public void onSuccess(byte[] response) {
                                            UITools.hideWaitDialog();
                                            CameraManager.getInstance().isEnterRecordMode = true;
                                            shotButton.changeToRecordState(shouldRecordState);
                                            StatusManager.getInstance().isTimeLapseEnable = false;
                                            StatusManager.getInstance().isLiveViewEnable = false;

                                            postLiveSuccessCallBack.onSuccess(response);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            } else {
                UITools.showWaitDialog(null, this);
                if (CameraManager.getInstance().needChangeExpprogramWhenTakeVideo()) {
                    startLiveView(true, new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                        }

                        @Override
                        public void onSuccess(byte[] response) {
                            UITools.hideWaitDialog();
                            CameraManager.getInstance().isEnterRecordMode = true;
                            shotButton.changeToRecordState(shouldRecordState);
                            StatusManager.getInstance().isTimeLapseEnable = false;
                            StatusManager.getInstance().isLiveViewEnable = false;

                            postLiveSuccessCallBack.onSuccess(response);
                        }
                    });
                } else {
                    BriberixServerUtils.briberixEnterRecordMode(true, new BribeRixCallBack() {

                        @Override
                        public void onFinish() {
                            startLiveView(true, new BribeRixCallBack() {
                                @Override
                                public void onFinish() {
                                    UITools.hideWaitDialog();
                                }

                                @Override
                                public void onSuccess(byte[] response) {
                                    UITools.hideWaitDialog();
                                    CameraManager.getInstance().isEnterRecordMode = true;

                                    Message m = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("shouldRecordState", shouldRecordState);
                                    m.setData(bundle);

                                    handler.sendMessage(m);
                                    StatusManager.getInstance().isTimeLapseEnable = false;
                                    StatusManager.getInstance().isLiveViewEnable = false;

                                    postLiveSuccessCallBack.onSuccess(response);
                                }
                            });
                        }
                    });
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            boolean state = msg.getData().getBoolean("shouldRecordState");
                            shotButton.changeToRecordState(state);
                        }
                    };
                }
            }
        } else {
            // Leaving record mode: the shutter and tool flags change at once, before the server
            // answers.
            shotButton.changeToRecordState(shouldRecordState);
            StatusManager.getInstance().isTimeLapseEnable = true;
            StatusManager.getInstance().isLiveViewEnable = true;
            CameraManager.getInstance().isRecordModeStarted = false;
            CameraManager.getInstance().isEnterRecordMode = false;
            BriberixServerUtils.briberixEnterRecordMode(false, new BribeRixCallBack() {
                @Override
                public void onFinish() {

                    hideLiveshow(true, new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            recordingTimerView.stopPlay();
                            recordView.stopPlayback();
                            recordView.setVisibility(View.GONE);
                            // Reuses stopLiveViewCallBack, which resets the live state and hides
                            // the wait dialog after a 2-second delay.
                            stopLiveViewCallBack.onFinish();
                            updateUI();
                        }
                    });
                }
            });
            recordView.setVisibility(View.GONE);
            recordingTimerView.stopPlay();
        }
    }

    public Handler handler = new Handler();

    /**
     * Starts or stops movie capture depending on the shutter state; the wait dialog shown first is
     * hidden in the request callbacks.
     */
    private void doRecord() {
        UITools.showWaitDialog(null, this);
        // shutter state 1: recording in progress, stop it
        if (shotButton.getShutterState() == ShutterButton.SHUTTER_STATE_RECORD_READY) {
            // For CameraType.Cannon the record view stops at once and, 1 second later, is hidden
            // and mv is bound to the live stream again, except for the listed model strings, which
            // are not rebound here.
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                recordView.stopPlayback();
                mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
                mv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordView.setVisibility(View.GONE);
                        if(!CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 6D Mark II")
                        && !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 800D")
                                && !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 200D")
                                && !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 850D")
                                && !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS R")
                                &&!CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS M50")
                                &&!CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS RP")
                                && !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 90D")){
                            mv.setSource(CameraManager.getInstance().getLiveViewInputStream());
                        }
                    }
                }, 1000);
            }
            BriberixServerUtils.stopCaptureRecordMovie(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                    //Nikon camera needs the stop to finish before the live view is restarted.
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
                        recordingTimerView.stopPlay();
                        CameraManager.getInstance().isRecordModeStarted = false;
                        UITools.showWaitDialog(null, BriberixActivity.this);
                        hideLiveshow(false, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                // EventMessageOpenLiveView(1) is handled by this activity, which
                                // reopens live view unless isFujiCamera(); this runs only after
                                // the stop request has finished.
                                EventBus.getDefault().post(new EventMessageOpenLiveView(1));
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(byte[] response) {
                    super.onSuccess(response);
                    recordingTimerView.stopPlay();
                    CameraManager.getInstance().isRecordModeStarted = false;
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    super.onFailure(statusCode, errorResponse);
                }
            });
        // shutter state 2: ready to record, start it
        } else if (shotButton.getShutterState() == ShutterButton.SHUTTER_STATE_RECORDING) {
            // When isYUVDataWhenTakeVideo() is true, mv stops and recordView takes the live
            // stream, becoming visible 1 second later; otherwise recordView stays hidden and mv
            // keeps showing frames.
            if (CameraManager.getInstance().isYUVDataWhenTakeVideo()) {
                mv.stopPlayback(true);
                recordView.stopPlayback();

                recordView.setSource(CameraManager.getInstance().getLiveViewInputStream());
                recordView.startPlayback();
                recordView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordView.setVisibility(View.VISIBLE);
                    }
                }, 1000);

                Log.d("Briberix", "Record view Width = " + recordView.getWidth() + "   Height = " + recordView.getHeight());
            } else {
                recordView.setVisibility(View.GONE);
            }
            // On success the timer restarts from zero and isRecordModeStarted is set, which
            // updateTitleInfo uses to shorten the title to EV and ISO.
            BriberixServerUtils.startCaptureRecordMovie(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

                @Override
                public void onSuccess(byte[] response) {
                    recordingTimerView.resetStartTime();
                    recordingTimerView.startPlay();
                    CameraManager.getInstance().isRecordModeStarted = true;
                    updateUI();
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    // A failed start puts the shutter into its fail state and shows the record
                    // error.
                    shotButton.setRecordFailState();
                    showWarnPrompt(getString(R.string.info_record_open_false));
                    super.onFailure(statusCode, errorResponse);
                }
            });
        }
    }

    private boolean canOpenLiveView() {
        return !CameraManager.getInstance().isNotSupportLiveViewMode();
    }

    /**
     * Shows (true) or hides (false) fragment_container with a slide from the right edge in
     * landscape or the bottom in portrait. The first check reads as (visible == requested) and
     * returns early when the container is already in that state, so repeated calls do not replay
     * the animation. Hiding also hides the picker. The logo is toggled only when live view is off,
     * and the tool list is redrawn so its toggles match the flags.
     */
    private void showPanelFragment(boolean isRecordfinish) {
        if (fragmentContainer.getVisibility() == View.VISIBLE == isRecordfinish) {
            return;
        }
        fragmentContainer.setVisibility(isRecordfinish ? View.VISIBLE : View.GONE);
        Animation animation = AnimationUtils.loadAnimation(this, isRecordfinish ? (ScreenTools.isLandScape(BriberixActivity.this) ? R.anim.anim_right_in : R.anim.anim_bottom_in) : (ScreenTools.isLandScape(BriberixActivity.this) ? R.anim.anim_right_out : R.anim.anim_bottom_out));
        fragmentContainer.startAnimation(animation);
        if (!isRecordfinish) {
            pickerContainer.setVisibility(View.INVISIBLE);
        }
        if (!isLiveshowShowed()) {
            logoLayout.setVisibility(isRecordfinish ? View.GONE : View.VISIBLE);
        }
        toolRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * decide whether auto focus is enable
     *
     * @param x touch x
     * @param y touch y
     */
    private void doFocusDraw(float x, float y) {
        if (!isAutoFocusEnable()) {
            return;
        }
    }

    /**
     * when click live view icon,the function will be called in <br>
     * onClick method
     */
    private void doViewfinder() {
        onLiveViewClicked();
    }

    /**
     * Tests only whether the fragment manager holds the tagged fragment; a commit() is applied
     * later, so a pending add or remove is not seen yet.
     */
    private boolean isConfigurationPanelShowed() {
        ConfigurationFragment fragment = (ConfigurationFragment) fragmentManager.findFragmentByTag(FRAGMENT_CONFIGURATION_TAG);
        return fragment != null;
    }

    /**
     * Toggles the configuration panel from the title line; for isFujiCamera() nothing happens
     * while live view runs.
     */
    private void doTitleInfo() {
        if (!(CameraManager.getInstance().isFujiCamera() && isLiveshowShowed())) {
            if (isConfigurationPanelShowed()) {
                fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag(FRAGMENT_CONFIGURATION_TAG)).commit();
            } else {
                ConfigurationFragment configurationFragment = new ConfigurationFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, configurationFragment, FRAGMENT_CONFIGURATION_TAG).commit();
                mv.resetToOriginalScaleStatus();
            }
            // commit() is applied later, so isConfigurationPanelShowed still reports the state
            // before the toggle: after an add it is false and the container is shown, after a
            // remove it is true and the container is hidden.
            showPanelFragment(!isConfigurationPanelShowed());
        }
    }

    /**
     * when click receive icon,the function will be called in <br>
     * onClick method
     */
    private void doReceive() {
        // Any stored value for the FTP switch, not a particular one, blocks the receive screen
        // with a toast.
        String isFtpOpen = (String) SharePreferenceUtils.getValueFromSharedPreference("IS AUTO FTP SWITCH OPEN", null);
        if (isFtpOpen == null) {
            // While live view runs outside record mode it is stopped first and
            // stopLiveViewAutoViewCallBack opens the auto-view screen. In record mode the tap only
            // leaves record mode and opens nothing.
            if (isLiveshowShowed() && !CameraManager.getInstance().isEnterRecordMode) {
                hideLiveshow(false, stopLiveViewAutoViewCallBack);
            } else {
                if (CameraManager.getInstance().isEnterRecordMode || CameraManager.getInstance().isRecordModeStarted) {
                    beginRecordState(false);
                } else {
                    Intent intent = new Intent(this, AutoViewActivity.class);
                    startActivity(intent);
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.download_is_not_available), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * when click image icon,the function will be called in <br>
     * onClick method
     */
    private void doListImages() {
        // Same pattern as doReceive but for the photo wall: live view is stopped first and
        // stopLiveViewPhotoWallCallBack opens it; in record mode the tap only leaves record mode.
        if (isLiveshowShowed() && !CameraManager.getInstance().isEnterRecordMode) {
            hideLiveshow(false, stopLiveViewPhotoWallCallBack);
        } else {
            if (CameraManager.getInstance().isEnterRecordMode || CameraManager.getInstance().isRecordModeStarted) {
                beginRecordState(false);
            } else {
                Intent intent = new Intent(this, PhotoWallActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * when click shutter icon,the function will be called in <br>
     * onClick method
     */
    private void doShot() {
        // Three paths: cameras that need live view closed use closeLiveViewAndTakePhoto;
        // isFujiCamera() with live view on and auto-download not set to NO stops live view and
        // shoots from stopLiveViewAndTakePhotoCallBack; all others shoot directly. isShutting
        // stays set while the request runs, so updateUI disables the other controls.
        if (!CameraManager.getInstance().isSupportTakePhoto()) {
            showWarnPrompt(getString(R.string.error_not_support));
        } else {
            String isAutoSonyDownLoad = (String) SharePreferenceUtils.getValueFromSharedPreference("IS AUTO SONY DOWNLOAD FLAG", "SONY DOWNLOAD FLAG YES");
            if (needCloseLiveShowBeforeTakePhoto()) {
                closeLiveViewAndTakePhoto();
            } else if ((CameraManager.getInstance().isFujiCamera()) && (!isAutoSonyDownLoad.equalsIgnoreCase("SONY DOWNLOAD FLAG NO")) && isLiveshowShowed()) {
                hideLiveshow(true, stopLiveViewAndTakePhotoCallBack);
            } else {
                isShutting = true;      //正在拍照状态
                if (CameraManager.getInstance().isFujiCamera()) {
                    // Writes "1" to config d01b before shooting; stopLiveViewCallBack writes the
                    // same value after live view stops.
                    BriberixServerUtils.setConfig("d01b", "1", null);
                }
                updateUI();
                BriberixServerUtils.takePhoto(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        isShutting = false;     // 拍照结束状态
                        updateUI();

                        // The media poll restarts after each photo so the new file is picked up.
                        if (CameraManager.getInstance().isFujiCamera()) {
                            if (timerFuji == null) {
                                startGetDownloadListTimerTask();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] errorResponse) {
                        // Server error code -3 gets its own message; any other failure gets the
                        // general photo error.
                        if (BaseUtils.getErrorCodeFromServer(errorResponse) == -3) {
                            showWarnPrompt(getString(R.string.error_camera_is_full));
                        } else {
                            showWarnPrompt(getString(R.string.error_take_photo_error));
                        }
                        isShutting = false;
                        updateUI();
                    }
                });
            }
        }
    }


    /**
     * Reapplies every tool flag and control state from CameraManager and this activity's flags.
     * For the one listed model string and for MTP mode it stops after setting the model name, so
     * their flags stay as enableAll set them. Any exception is caught and logged, so a partly
     * loaded config leaves the screen partly updated instead of ending the activity.
     */
    public void updateUI() {
        try {
            CameraManager manager = CameraManager.getInstance();
            CameraConfig config = manager.getCameraConfig();
            if (config != null) {
                cameraModelText.setText(config.getCameraModel());
                if (config.getCameraModel().equalsIgnoreCase("Canon EOS 5D") ||
                CameraManager.getInstance().isMTPMode()) {
                    return;
                }
                updateTitleInfo(config);
                updateBatteryUI(config);
                updateSeekBar(config);
                updateTimeLapse();
                updateChangeAf();
                updateMeteringFlag();
                updateLiveShow();
                updateRecordUI();
                updateWhiteBalanceUI();
                updateImageQualityUI();
                updateBracketExplouse();
                updateFocusStackUI();
                updateFoucsUI(config);
                // The tool list is redrawn after all flags are set, so each toggle matches its
                // flag.
                toolRecyclerView.getAdapter().notifyDataSetChanged();
            }
            // While a result fragment is shown, the live view button and the title are disabled.
            boolean isShowFragmentPop = fragmentManager.findFragmentByTag(FRAGMENT_RESULT_TAG) != null;
            browserPhotoIcon.setEnabled(!isShutting && !isErrorStauts && !CameraManager.getInstance().isEnterRecordMode && !shotButton.isContinuousShooting());
            receiveIcon.setEnabled(!isShutting && !isErrorStauts && !CameraManager.getInstance().isEnterRecordMode && !shotButton.isContinuousShooting());
            openLiveViewButton.setEnabled(!isShutting && !isErrorStauts && !isShowFragmentPop);
            // A disabled live view button is drawn at half opacity.
            openLiveViewButton.setAlpha(openLiveViewButton.isEnabled() ? 1 : 0.5F);
            infoText.setEnabled(!isShowFragmentPop);
            shotButton.setEnabled(!isErrorStauts);
            // The autofocus button is usable only while live view runs and is shown only for
            // CameraType.Sony.
            af.setEnabled(manager.isLiveShowStarted);
            af.setVisibility(manager.isLiveShowStarted && CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            Log.e("briberix activity", "update config ui exception!");
        }
    }

    /**
     * Change-AF availability depends only on the camera, not on shooting or error state.
     */
    private void updateChangeAf() {
        StatusManager.getInstance().isChangeAFEnable = CameraManager.getInstance().canChangeAF();
    }

    /**
     * update flag whether time-lapse menu is enable
     */
    private void updateTimeLapse() {
        // Enabled only outside record mode, with no photo request, error or continuous shooting
        // under way.
        StatusManager.getInstance().isTimeLapseEnable = !CameraManager.getInstance().isEnterRecordMode && !isShutting && !isErrorStauts && !shotButton.isContinuousShooting();
    }

    /**
     * Like the time-lapse flag, and also requires canFocusStacking().
     */
    private void updateFocusStackUI() {
        StatusManager.getInstance().isFocusStackEnable = !isShutting && !isErrorStauts && CameraManager.getInstance().canFocusStacking() && !CameraManager.getInstance().isEnterRecordMode && !shotButton.isContinuousShooting();
    }

    /**
     * Same conditions as the time-lapse flag.
     */
    private void updateBracketExplouse() {
        StatusManager.getInstance().isBracketEnable = !isShutting && !isErrorStauts && !CameraManager.getInstance().isEnterRecordMode && !shotButton.isContinuousShooting();
    }

    /**
     * Like the time-lapse flag, and also requires canChangeImageQuality().
     */
    private void updateImageQualityUI() {
        StatusManager.getInstance().isImageQualityEnable = CameraManager.getInstance().canChangeImageQuality() && !isShutting && !isErrorStauts && !CameraManager.getInstance().isEnterRecordMode && !shotButton.isContinuousShooting();
    }

    /**
     * Like the time-lapse flag, and also requires canChangeWhiteBalance().
     */
    private void updateWhiteBalanceUI() {
        StatusManager.getInstance().isWhiteBalanceEnable = CameraManager.getInstance().canChangeWhiteBalance() && !isErrorStauts && !isShutting && !CameraManager.getInstance().isEnterRecordMode && !shotButton.isContinuousShooting();
    }

    /**
     * updateUI disables recording for isFujiCamera(). During a recording, manual focus is disabled
     * when the camera cannot focus during movies; this method never turns it back on.
     */
    private void updateRecordUI() {

        if (CameraManager.getInstance().isFujiCamera()) {
            StatusManager.getInstance().isRecordEnable = false;
        } else {
            StatusManager.getInstance().isRecordEnable = CameraManager.getInstance().isSupportTakeVideo() && !isErrorStauts && !isShutting && !shotButton.isContinuousShooting();
        }
        if (CameraManager.getInstance().isRecordModeStarted && !CameraManager.getInstance().canFocusDuringMovie()) {
            StatusManager.getInstance().isManualFocusEnable = false;
        }
    }

    /**
     * Builds the title from localized config values separated by two spaces: exposure program, EV,
     * shutter speed, F number and ISO. During a recording the program, shutter and F number are
     * left out, giving "  EV x  ISO y" with two leading spaces. A missing exposure compensation
     * shows "EV Auto". For CameraType.Sony the shutter text also passes through subZeroAndDot.
     */
    private void updateTitleInfo(CameraConfig config) {
        StringBuilder title = new StringBuilder();
        CameraManager manager = CameraManager.getInstance();
        if (!CameraManager.getInstance().isRecordModeStarted) {
            title.append(manager.getCamera().localizedCameraOption(config.getSelectedExpprogram(), "displayExppMode"));

        }
        title.append("  ");
        if (!TextUtils.isEmpty(config.getSelectedExposureCompensation())) {
            //some camera has the exposure compensation config,some not
            title.append("EV " + manager.getCamera().localizedCameraOption(config.getSelectedExposureCompensation(), "exposureCompensation"));
        } else {
            title.append("EV Auto");
        }
        title.append("  ");

        if (!CameraManager.getInstance().isRecordModeStarted) {
            String shutterSpeedValue = manager.getCamera().localizedCameraOption(config.getSelectedShutterSpeed(), "shutterSpeed");

            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && shutterSpeedValue != null) {
                title.append(BaseUtils.subZeroAndDot(BaseUtils.SonyGetShutterSpeed(shutterSpeedValue)));
            } else {
                title.append(BaseUtils.SonyGetShutterSpeed(shutterSpeedValue));
            }
            title.append("  ");
        }
        if (!CameraManager.getInstance().isRecordModeStarted) {
            title.append("F " + manager.getCamera().localizedCameraOption(config.getSelectedFNumber(), "otherOption"));
            title.append("  ");
        }

        String cameraModel = CameraManager.getInstance().getCameraConfig().getCameraModel();
        String ISOValue = manager.getCamera().localizedCameraOption(config.getSelectedISO(), "iso");
        // For the listed model strings, ISO shows "Auto" when the auto ISO setting is "on";
        // getSelectedAutoISO must then be non-null.
        if (cameraModel.equalsIgnoreCase("Z 5") || cameraModel.equalsIgnoreCase("Z 6") || cameraModel.equalsIgnoreCase("Z 6_2") || cameraModel.equalsIgnoreCase("Z 7")) {
            if (config.getSelectedAutoISO().equalsIgnoreCase("on")) {
                title.append("ISO Auto");
            } else
                title.append("ISO " + ISOValue);
        } else
            title.append("ISO " + ISOValue);

        infoText.setText(title.toString());
        infoText.setVisibility(isErrorStauts ? View.INVISIBLE : View.VISIBLE);
        // The recording dot follows isRecordModeStarted and the title hides while the error flag
        // is set.
        recordingIndicator.setVisibility(CameraManager.getInstance().isRecordModeStarted ? View.VISIBLE : View.GONE);
    }

    /**
     * update metering function flag to decide whether the metering icon is
     * enable
     */
    private void updateMeteringFlag() {
        // If metering becomes disabled while its panel is in the container, the flag is cleared
        // and the panel hidden.
        boolean enable = CameraManager.getInstance().canChangeMetering();
        StatusManager.getInstance().isMeteringEnable = enable && !isErrorStauts && !isShutting && !shotButton.isContinuousShooting();
        if (!StatusManager.getInstance().isMeteringEnable && fragmentManager.findFragmentByTag(FRAGMENT_METERING_TAG) != null) {
            StatusManager.getInstance().isMeteringOpened = false;
            showPanelFragment(false);
        }

    }

    /**
     * Example: "85%" becomes 85. A null or non-numeric level throws, is logged and is shown as
     * BatteryView.NO_POWER.
     */
    private void updateBatteryUI(CameraConfig config) {

        String percent = config.getBatteryLevel();
        try {
            int v = Integer.valueOf(percent.replace("%", ""));
            battery.setPower(v);
        } catch (Exception e) {
            Log.e("Briberix", " battery type " + e.toString());
            battery.setPower(BatteryView.NO_POWER);
        }
    }

    /**
     * Refreshes the configuration panel's seek bar only when that panel exists.
     */
    private void updateSeekBar(CameraConfig config) {
        if (isConfigurationPanelShowed()) {
            ConfigurationFragment fragment = (ConfigurationFragment) fragmentManager.findFragmentByTag(FRAGMENT_CONFIGURATION_TAG);
            fragment.updateSeekBar();
        }
    }

    private void updateFoucsUI(CameraConfig config) {
        boolean isManual = config.getSelectedFocusMode().equalsIgnoreCase("Manual");
    }

    /**
     * update the flags of the live show UI <br>
     */
    private void updateLiveShow() {
        // While live view runs: with autofocus, manual focus is enabled unless a photo or
        // continuous shooting is under way, and disabled for isSupportMoreFunctionCamera; with
        // manual focus mode it is the reverse, and an open manual focus panel is closed for other
        // cameras. Live view is stopped if the camera no longer allows it. When live view is off,
        // the reference line and manual focus panel are closed.
        if (isLiveshowShowed()) {
            if (!CameraManager.getInstance().isFocusModeManual()) {
                StatusManager.getInstance().isManualFocusEnable = !isShutting && !shotButton.isContinuousShooting();
                if (StatusManager.getInstance().isSupportMoreFunctionCamera) {
                    StatusManager.getInstance().isManualFocusEnable = false;
                }
            } else {
                if (fragmentManager.findFragmentByTag(FRAGMENT_MANUAL_FOCUS_TAG) != null && !StatusManager.getInstance().isSupportMoreFunctionCamera) {
                    showPanelFragment(false);
                }
                StatusManager.getInstance().isManualFocusEnable = false;
                StatusManager.getInstance().isManualFocusOpened = false;
                if (StatusManager.getInstance().isSupportMoreFunctionCamera) {
                    StatusManager.getInstance().isManualFocusEnable = true;
                }
            }
            if (!canOpenLiveView()) {
                hideLiveshow(true, stopLiveViewCallBack);
            }
            logoLayout.setVisibility(View.GONE);
        } else {
            hideReferenceLineAndManualFocus();
        }
        StatusManager.getInstance().isLiveViewEnable = !(isShutting || isErrorStauts || CameraManager.getInstance().isEnterRecordMode || shotButton.isContinuousShooting());
    }

    /**
     * hide all the pop layout that clickable in <br>
     * title bar or bottom bar or left bar or right bar, this method will also be called in <br>
     * onClick method, when the pop window is open and the user click <br>
     * any of other clickable buttons
     */
    private void hideAllOfOtherPop() {
        // Each open panel flag is cleared and its handler called; the handler then sees the flag
        // false and hides the container. The configuration panel is closed by toggling it through
        // doTitleInfo.
        if (isConfigurationPanelShowed()) {
            doTitleInfo();
        }
        if (StatusManager.getInstance().isTimeLapseOpened) {
            StatusManager.getInstance().isTimeLapseOpened = false;
            toolRecyclerView.getAdapter().notifyDataSetChanged();
            onTimeLapseClicked();
        }
        if (StatusManager.getInstance().isMeteringOpened) {
            StatusManager.getInstance().isMeteringOpened = false;
            onMeteringClicked();
        }
        if (StatusManager.getInstance().isManualFocusOpened) {
            StatusManager.getInstance().isManualFocusOpened = false;
            onManualFocusClicked();
        }
        if (StatusManager.getInstance().isWhiteBalanceOpened) {
            StatusManager.getInstance().isWhiteBalanceOpened = false;
            onWhiteBalanceClicked();
        }
        if (StatusManager.getInstance().isImageQualityOpened) {
            StatusManager.getInstance().isImageQualityOpened = false;
            onImageQualityClicked();
        }
        if (StatusManager.getInstance().isBracketOpened) {
            StatusManager.getInstance().isBracketOpened = false;
            onBracketingClicked();
        }
        if (StatusManager.getInstance().isFocusStackOpened) {
            StatusManager.getInstance().isFocusStackOpened = false;
            onFocusStackClicked();
        }
        if (StatusManager.getInstance().isBriberixZoomOpened) {
            StatusManager.getInstance().isBriberixZoomOpened = false;
            onBriberixZoomClicked();
        }
        if (StatusManager.getInstance().isAFOpened) {
            StatusManager.getInstance().isAFOpened = false;
            onChangeAFClicked();
        }

    }

    /**
     * this will open live show directly with camera
     *
     * @param showAnim
     * @param back
     */
    private void showLiveshow(boolean showAnim, final BribeRixCallBack back) {
        // Wrapper over startLiveView; back receives the capture start result.
        startLiveView(showAnim, back);
        Log.d(TAG, "runtrace: 999");
    }

    /**
     * this will close live show with camera
     *
     * @param showAnim
     * @param back
     */
    private void hideLiveshow(boolean showAnim, final BribeRixCallBack back) {
        // Marks live view stopped in CameraManager before the server answers, so isLiveshowShowed
        // is false from here on. When needSetFocusModeWhenLiveShow() is true, config d1a0 is set
        // to "0" first and the capture stop is sent only from that write's onSuccess;
        // startLiveView writes "1" to the same key.
        CameraManager.getInstance().setIsLiveShowStarted(false);
        if (showAnim) {
            UITools.showWaitDialog(getResources().getString(R.string.stoping_live_show), this);
        }
        if (CameraManager.getInstance().needSetFocusModeWhenLiveShow()) {
            BriberixServerUtils.setConfig("d1a0", "0", new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    BriberixServerUtils.stopLiveViewCapture(back);
                }
            });
        } else {
            BriberixServerUtils.stopLiveViewCapture(back);
        }
    }

    /**
     * this is called when live show is quit completely, all the icons should
     * recover from press state
     */
    private void resetLiveStatus() {
        // Clears every live and record flag in CameraManager and StatusManager, stops both stream
        // views and the recording timer, and turns the shutter back to photo mode. It does not
        // contact the server; callers run it after live view has stopped there.
        CameraManager.getInstance().setIsLiveShowStarted(false);
        CameraManager.getInstance().isRecordModeStarted = false;
        CameraManager.getInstance().isEnterRecordMode = false;

        StatusManager.getInstance().isLiveViewOpened = false;
        StatusManager.getInstance().isRecordOpened = false;
        if (isConfigurationPanelShowed()) {
            ConfigurationFragment fragment = (ConfigurationFragment) fragmentManager.findFragmentByTag(FRAGMENT_CONFIGURATION_TAG);
            fragment.updateWithConfig();
        }
        focusView.setVisibility(View.GONE);
        hideReferenceLineAndManualFocus();
        if (logoCouldShow()) {
            logoLayout.setVisibility(View.VISIBLE);
        }
        mv.stopPlayback(true);
        shotButton.changeToRecordState(false);
        recordView.stopPlayback();
        recordView.setVisibility(View.GONE);
        recordingTimerView.stopPlay();
    }

    /**
     * When Close LiveView, hide the reference line and the manual focus panel
     */
    private void hideReferenceLineAndManualFocus() {
        // Also used when live view stops, so the reference line and manual focus panel never
        // outlive it.
        referenceLineView.setVisibility(View.GONE);
        StatusManager.getInstance().isReferenceLineOpened = false;
        if (fragmentManager.findFragmentByTag(FRAGMENT_MANUAL_FOCUS_TAG) != null) {
            showPanelFragment(false);
        }
        StatusManager.getInstance().isManualFocusOpened = false;
    }


    /**
     * start the LiveShow
     */
    private void startLiveView(final boolean showAnim, final BribeRixCallBack bribeRixCallBack) {
        // Before capture starts, at most one preparatory config write is made, chosen in this
        // order: d1a0 "1", viewfinder "1", output "PC", controlmode "1"; capture starts only when
        // that write succeeds. On a failed write the caller's callback receives onFailure and then
        // onFinish, so its wait dialog can close.
        if (showAnim) {
            Log.d(TAG, "trace: 78900:" + CameraManager.getInstance().needSetFocusModeWhenLiveShow());
            UITools.showWaitDialog(getString(R.string.starting_live_show), this);
        }
        if (CameraManager.getInstance().needSetFocusModeWhenLiveShow()) {
            BriberixServerUtils.setConfig("d1a0", "1", new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    Log.d(TAG, "trace: 789");
                    BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    bribeRixCallBack.onFailure(statusCode, errorResponse);
                    bribeRixCallBack.onFinish();
                }
            });
        } else if (CameraManager.getInstance().needToChangeViewFinder()) {
            BriberixServerUtils.setConfig("viewfinder", "1", new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    Log.d(TAG, "trace: 789009");
                    BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    bribeRixCallBack.onFailure(statusCode, errorResponse);
                    bribeRixCallBack.onFinish();
                }
            });
        } else if (CameraManager.getInstance().needChangeToPCMode()) {
            BriberixServerUtils.setConfig("output", "PC", new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    Log.d(TAG, "trace: 789008");
                    BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    bribeRixCallBack.onFailure(statusCode, errorResponse);
                    bribeRixCallBack.onFinish();
                }
            });
        } else if (CameraManager.getInstance().supportControlMode()) {
            BriberixServerUtils.setConfig("controlmode", "1", new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    Log.d(TAG, "trace: 78900096");
                    BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    bribeRixCallBack.onFailure(statusCode, errorResponse);
                    bribeRixCallBack.onFinish();
                }
            });
        } else {
            Log.d(TAG, "trace: 7890000001");
            BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
        }
    }


    /**
     * when wifi change,show this dialog to tell user to connect to camera wifi
     */
    private void showWifiStateDialog() {
        // Offers the current SSID in the dialog so the user can see which network the phone is on.
        UITools.showWifiStateDialog(getString(R.string.alert_briberix_change_wifi), BaseUtils.getCurrentWifiSSID(),
                fragmentManager);
    }

    /**
     * decide whether request live view successful
     *
     * @return
     */
    public boolean isLiveshowShowed() {
        // Reads the flag set by postLiveSuccessCallBack and EventMessageLiveView, and cleared by
        // hideLiveshow and resetLiveStatus.
        return CameraManager.getInstance().isLiveShowStarted();
    }

    /**
     * decide whether no overlay is in the activity_briberix layout.
     *
     * @return
     */
    public boolean noOverLayViewShowed() {
        // True when the panel container is GONE or INVISIBLE.
        return fragmentContainer.getVisibility() != View.VISIBLE;
    }

    /**
     * if the configuration panel or the live show is showed, the logo should not be <br>
     * showed
     *
     * @return
     */
    private boolean logoCouldShow() {
        // Read as (no configuration panel and no live view) or error, so in the error state the
        // logo may show even over live view.
        return !isConfigurationPanelShowed()
                && !CameraManager.getInstance().isLiveShowStarted
                || isErrorStauts;
    }

    /**
     * check whether focus is enable
     *
     * @return
     */
    public boolean isAutoFocusEnable() {

        // Focus is allowed only while live view runs and the configuration panel is closed.
        return !isConfigurationPanelShowed() && isLiveshowShowed();
    }

    /**
     * Connect errors and timeouts show the camera-missing layout, disable controls and call
     * checkLive, which reloads the camera or returns to the connect screen. A camera add reloads
     * the config and zoom state. A camera removal stops live view and clears downloads, uploads,
     * cached files and the stored config. Live errors reset the live state.
     */
    public void onEventMainThread(EventMessageSocketStatusChanged socketMessage) {
        if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_CONNECT_ERROR) {
            Log.e("Briberix", "Connect Error " + socketMessage.getSocketStr());
            showCameraMiss();
            disableAll();
            checkLive();

        } else if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_CONNECT_CONNECTED) {
            Log.e("Briberix", "Connect Success ");
            // A successful reconnect ends an upgrade that was under way and closes its progress
            // dialog.
            if (BriberixActivity.isUpgradeInProgress) {
                BriberixActivity.isUpgradeInProgress = false;
                hideProgressDialog();
            }
        } else if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_CONNECT_TIMEOUT) {
            Log.e("Briberix", "Connect Error " + socketMessage.getSocketStr());
            showCameraMiss();
            disableAll();
            checkLive();

        } else if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_CAMERA_ADD) {
            Log.e("Briberix", "Camera Add");
            hideCameraMiss();
            initCamera();
            // For CameraType.Sony an extra full config fetch is queued and the media manager is
            // asked about MTP mode.
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                Message message = mHandler.obtainMessage(MSG_GET_CONFIG);
                mHandler.sendMessage(message);
                CameraMediaManager.getInstance().isMTPModeReceiveFromServer();
            }
            getBriberixZoomStatus();
            fujiSetMovie();
        } else if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_ERROR) {
            showWarnPrompt(getString(R.string.error_take_photo_error));
        } else if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_BRIBERIX_ZOOM_ADDED) {
            StatusManager.getInstance().isBriberixZoomEnable = true;
            toolListAdapter.notifyDataSetChanged();
        } else if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_BRIBERIX_ZOOM_REMOVE) {
            StatusManager.getInstance().isBriberixZoomEnable = false;
            toolListAdapter.notifyDataSetChanged();
        } else if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_PRE_CONFIG_CHANGE) {
            Log.e("Briberix", "Config change");
        } else if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_CAMERA_REMOVE) {
            Log.e("Briberix", "Receive Camera remove event");
            showCameraMiss();
            if (isLiveshowShowed()) {
                resetLiveStatus();
                shotButton.changeToRecordState(false);
            }
            recordingTimerView.stopPlay();
            disableAll();
            DownloadTaskManager.getImpl().clearAllTask();
            UploadTaskManager.getImpl().clearAllTask();
            showWarnPrompt(getResources().getString(R.string.error_camera_remove));
            stopUpdateConfigTimerTask();
            CameraManager.getInstance().clearCameraAndConfig();
            CameraManager.getInstance().isLiveShowStarted = false;
            CameraManager.getInstance().isRecordModeStarted = false;
            CameraManager.getInstance().isEnterRecordMode = false;
            // Deletes each entry listed directly in the downloader's default save directory;
            // entries inside subdirectories are not walked.
            String rootFilePath = FileDownloadUtils.getDefaultSaveRootPath();
            File file = new File(rootFilePath);
            if (file.isDirectory() && file.exists()) {
                File[] files = file.listFiles();
                for (File tmpfile : files) {
                    tmpfile.delete();
                }
            }
            PicassoTool.clearCache(Picasso.with(this));
            if (!BriberixActivity.isUpgradeInProgress) {
                UITools.hideAllDialog(fragmentManager);
            }
            updateUI();
            // For camera types other than CameraType.Sony the panel fragments are also removed
            // outright, so no stale panel remains for the next camera.
            if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
                removeFragmentByTagIfExist(FRAGMENT_BRACKET_TAG);
                removeFragmentByTagIfExist(FRAGMENT_CONFIGURATION_TAG);
                removeFragmentByTagIfExist(FRAGMENT_METERING_TAG);
                removeFragmentByTagIfExist(FRAGMENT_FOCUS_STACK_TAG);
                removeFragmentByTagIfExist(FRAGMENT_IMAGE_QUALITY_TAG);
                removeFragmentByTagIfExist(FRAGMENT_MANUAL_FOCUS_TAG);
                removeFragmentByTagIfExist(FRAGMENT_TIME_LAPSE_TAG);
                removeFragmentByTagIfExist(FRAGMENT_WHITE_BALANCE_TAG);
            }
            checkUpdate();
        } else if (socketMessage.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_CAMERA_LIVE_ERROR) {
            Log.e("Briberix", "onLiveShowErr" + socketMessage.getSocketStr());
            Log.e("Briberix", "onLiveShowErr" + socketMessage.getSocketStr());
            UITools.hideWaitDialog();
            // The live state is reset before the isLiveshowShowed check, so that check sees live
            // view already stopped.
            resetLiveStatus();
            if (isLiveshowShowed())
                hideLiveshow(true, stopLiveViewCallBack);
            if (isErrorStauts) {
                disableAll();
            }
            updateUI();
        }
    }

    private void getIndividualConfig(final String num) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BriberixServerUtils.getSingleConfig(num, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        String config = new String(response);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] errorResponse) {
                    }
                });

            }
        }, 1000);
    }

    /**
     * PHOTO_ADD: if a photo request is under way and the camera closes live view to shoot, live
     * view is reopened 3 seconds later on the UI thread and isShutting is cleared there; a newer
     * photo cancels and replaces any pending reopen. Any other status only clears the image cache.
     */
    public void onEventMainThread(EventMessagePhotoChanged messsage) {

        if (messsage.getStatusCode() == EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD) {
            Log.d(TAG, "onEventMainThread: File Added");
            if (isShutting) {
                if (CameraManager.getInstance().needCloseLiveShowWhenTakePhoto()) {
                    if (delayToOpenLiveViewTask != null) {
                        delayToOpenLiveViewTask.cancel();
                        delayToOpenLiveViewTask = null;
                    }
                    Timer timer = new Timer();
                    delayToOpenLiveViewTask = new TimerTask() {
                        @Override
                        public void run() {
                            BriberixActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLiveshow(false, postLiveSuccessCallBack);
                                    isShutting = false;
                                }
                            });

                        }
                    };
                    timer.schedule(delayToOpenLiveViewTask, 3000);
                }
            }
            updateUI();

            // Display mode is on when IS_DISPLAY_SWITCH_OPEN holds any value.
            String isShowResultSwitchOpen = (String) SharePreferenceUtils.getValueFromSharedPreference("IS_DISPLAY_SWITCH_OPEN", null);
            boolean isOpen = isShowResultSwitchOpen != null;
            boolean isNoResultFragement = fragmentManager.findFragmentByTag(FRAGMENT_RESULT_TAG) == null;
            // Videos are neither shown for review nor queued here.
            if (!messsage.getCameraMedia().isVideo()) {
                final CameraMedia mediaItem = messsage.getCameraMedia();
                saveNewPhotoPromptView.setCameraMedia(mediaItem);
                // Without display mode, or for isFujiCamera(), the photo goes to
                // handleSonyCameraControlMode.
                if (!isOpen || CameraManager.getInstance().isFujiCamera()) {
                    handleSonyCameraControlMode(mediaItem);
                } else if (isNoResultFragement) {
                    // With display mode and no result fragment, the confirm view opens unless the
                    // top screen is auto-view, download, upload or photo wall, named with or
                    // without the package prefix.
                    if (BaseUtils.getTopActivity(this) != null && (BaseUtils.getTopActivity(this).equalsIgnoreCase("activity.AutoViewActivity") ||
                            BaseUtils.getTopActivity(this).equalsIgnoreCase("activity.DownloadManagerActivity") ||
                            BaseUtils.getTopActivity(this).equalsIgnoreCase("activity.UploadManagerActivity") ||
                            BaseUtils.getTopActivity(this).equalsIgnoreCase("activity.PhotoWallActivity") ||
                            BaseUtils.getTopActivity(this).equalsIgnoreCase("com.briberix.activity.PhotoWallActivity") ||
                            BaseUtils.getTopActivity(this).equalsIgnoreCase("com.briberix.activity.UploadManagerActivity") ||
                            BaseUtils.getTopActivity(this).equalsIgnoreCase("com.briberix.activity.DownloadManagerActivity") ||
                            BaseUtils.getTopActivity(this).equalsIgnoreCase("com.briberix.activity.AutoViewActivity"))) {
                    } else {
                        showConfirmPhotoViewActivity(mediaItem);
                    }
                } else {
                    handleSonyCameraControlMode(mediaItem);
                }
            }
        } else {
            PicassoTool.clearCache(Picasso.with(this));
        }
    }

    public void onEventMainThread(EventMessageHideSaveNewPhoto hideMessage) {
        saveNewPhotoPromptView.hide();
    }

    /**
     * Runs only in controller mode. With the delay switch set, the photo is queued once, since
     * isContain skips duplicates, and live view stops to open the auto-view screen unless a result
     * fragment is shown or the activity is paused. Otherwise it is queued while autoDownloadTimer
     * is in its window after the last download, else the save prompt asks. isEnable is true when
     * the auto download setting is AUTO_DOWNLOAD_JPEG or unset.
     */
    private void handleSonyCameraControlMode(CameraMedia mediaItem) {
        if (!CameraManager.getInstance().isSonyInControllerMode()) return;
        String isDelayShow = (String) SharePreferenceUtils.getValueFromSharedPreference("IS_DELAY_DOWNLOAD_SWITCH_OPEN", null);
        boolean isNoResultFragement = fragmentManager.findFragmentByTag(FRAGMENT_RESULT_TAG) == null;
        boolean isDelay = isDelayShow != null;
        boolean isEnable = SharePreferenceUtils.getValueFromSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD", "AUTO_DOWNLOAD_JPEG").equalsIgnoreCase("AUTO_DOWNLOAD_JPEG");
        if (isDelay) {
            if (!DownloadTaskManager.getImpl().isContain(mediaItem)) {
                DownloadTaskManager.getImpl().addTaskWithCameraMedia(mediaItem, isEnable);
            }
            //If live show is opened, close it.
            if (isNoResultFragement && !isActivityPause) {
                hideLiveshow(false, stopLiveViewAutoViewCallBack);
            }
        } else {
            if (!autoDownloadTimer.isExpired()) {
                DownloadTaskManager.getImpl().addTaskWithCameraMedia(mediaItem, isEnable);
            } else {
                if (!saveNewPhotoPromptView.isShown()) {
                    saveNewPhotoPromptView.show();
                }
            }
        }
    }

    /**
     * Makes the new media the only item in CameraMediaManager, then stops live view;
     * stopLiveViewDetailViewCallBack opens PhotoDetailActivity with shotAndDisplay set.
     */
    private void showConfirmPhotoViewActivity(CameraMedia mediaItem) {

        CameraMediaManager.getInstance().clearMediaList();
        CameraMediaManager.getInstance().insertMediaAtFirstIndex(mediaItem);
        hideLiveshow(false, stopLiveViewDetailViewCallBack);

    }

    /**
     * A missing fragment is skipped, so callers can remove every panel tag without checking each
     * one.
     */
    private void removeFragmentByTagIfExist(String tag) {
        android.support.v4.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * any touch on the activity hides the pop panels
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In the error state touches pass through without closing panels.
        if (!isErrorStauts) {
            hideAllOfOtherPop();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
            Log.e("Briberix", "lock screen");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back does nothing in record mode. With live view on it first closes panels and stops live
     * view only when none is open; without live view it closes panels or, if none is open, leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (CameraManager.getInstance().isEnterRecordMode) {

        } else if (isLiveshowShowed()) {
            if (noOverLayViewShowed()) {
                hideLiveshow(true, stopLiveViewCallBack);
            } else {
                hideAllOfOtherPop();
            }
        } else if (!noOverLayViewShowed()) {
            hideAllOfOtherPop();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // isFinishing tells a real exit from a configuration change: only a finishing activity
        // clears the camera, while a recreated one stops playback here and rebinds the stream in
        // onRestoreInstanceState.
        boolean isFinish = isFinishing();
        DownloadTaskManager.getImpl().removeEventListener(this);
        if (CameraManager.getInstance().isLiveShowStarted && !isFinishing()) {
            mv.stopPlayback(false);
            recordView.stopPlayback();
        }
        if (isFinish) {
            CameraManager.getInstance().clearCameraAndConfig();
        }
        // The config timer is cancelled in both cases; the next onCreate starts a new one.
        stopUpdateConfigTimerTask();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Restores the logo when a child screen returns and nothing should cover it.
        if (logoCouldShow())
            logoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Prompts are dropped while paused, so errors from callbacks that arrive in the background are
     * not shown.
     */
    private void showErrorPrompt(String message) {
        if (isActivityPause) {
            return;
        }
        ErrorHandler.showErrorPrompt(this, (RelativeLayout) findViewById(R.id.layout_info), message);
    }

    public void showWarnPrompt(String message) {
        if (isActivityPause) {
            return;
        }
        ErrorHandler.showWarnPrompt(this, (RelativeLayout) findViewById(R.id.layout_info), message);
    }


    /**
     * show the camera missing layout
     */
    public void showCameraMiss() {
        // The camera-missing layout replaces the top bar, and any pending save prompt is hidden
        // with it.
        findViewById(R.id.briberixCameraMissLayout).setVisibility(View.VISIBLE);
        infoText.setText("");
        findViewById(R.id.briberixTopLayout).setVisibility(View.GONE);
        if (saveNewPhotoPromptView != null) {
            saveNewPhotoPromptView.hide();
        }

    }

    /**
     * Reverses showCameraMiss; called once a config has loaded.
     */
    public void hideCameraMiss() {
        findViewById(R.id.briberixCameraMissLayout).setVisibility(View.GONE);
        findViewById(R.id.briberixTopLayout).setVisibility(View.VISIBLE);

    }

    /**
     * Closes panels, stops live view without a dialog, then sets the error flag so clicks and
     * polling stop; setAllIconEnable(false) and updateUI grey out the controls.
     */
    private void disableAll() {
        hideAllOfOtherPop();
        if (isLiveshowShowed())
            hideLiveshow(false, stopLiveViewCallBack);
        isErrorStauts = true;
        setAllIconEnable(false);
        updateUI();
    }

    /**
     * Enable all the parameters
     */
    private void enableAll() {
        // Clears the error flag. For the one listed model string and for MTP mode the tools stay
        // disabled while photo browsing is allowed; in MTP mode the battery and title are also
        // refreshed here, because updateUI returns early then, and the title is greyed and not
        // clickable. getCameraConfig() must be non-null.
        isErrorStauts = false;
        boolean canNotEnableSome = CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 5D");
        setAllIconEnable(!canNotEnableSome && !CameraManager.getInstance().isMTPMode());
        infoText.setTextColor(Color.WHITE);
        infoText.setEnabled(true);
        if (canNotEnableSome) {
            browserPhotoIcon.setEnabled(true);
        }
        if (CameraManager.getInstance().isMTPMode()) {
            toolRecyclerView.getAdapter().notifyDataSetChanged();
            browserPhotoIcon.setEnabled(true);
            CameraConfig config = CameraManager.getInstance().getCameraConfig();
            updateBatteryUI(config);
            updateTitleInfo(config);
            infoText.setTextColor(Color.GRAY);
            infoText.setEnabled(false);
        }
    }

    /**
     * set all the components enable or disable
     *
     * @param enable
     */
    private void setAllIconEnable(boolean enable) {

        // Sets every tool flag and the four main controls at once; updateUI later narrows the tool
        // flags by camera capability and current state.
        CameraManager.getInstance();
        StatusManager.getInstance().isTimeLapseEnable = enable;
        StatusManager.getInstance().isReferenceLineEnable = enable;
        StatusManager.getInstance().isManualFocusEnable = enable;
        StatusManager.getInstance().isLiveViewEnable = enable;
        StatusManager.getInstance().isMeteringEnable = enable;
        StatusManager.getInstance().isChangeAFEnable = enable;
        StatusManager.getInstance().isRecordEnable = enable;
        StatusManager.getInstance().isImageQualityEnable = enable;
        StatusManager.getInstance().isWhiteBalanceEnable = enable;
        StatusManager.getInstance().isBracketEnable = enable;
        StatusManager.getInstance().isFocusStackEnable = enable;

        openLiveViewButton.setEnabled(enable);
        browserPhotoIcon.setEnabled(enable);
        shotButton.setEnabled(enable);
        receiveIcon.setEnabled(enable);

        if (enable) {
            openLiveViewButton.setTextColor(getResources().getColor(R.color.white));
        } else
            openLiveViewButton.setTextColor(getResources().getColor(R.color.white_gray));

    }


    /**
     * Reads the firmware version, stores it in CameraManager, queues a full config fetch and
     * checks for an update. When no update is needed and the subtype is "plus", the VH status is
     * read; if its result is true, VH is stopped and a warning dialog is shown. JSON errors are
     * ignored and leave the stored version unchanged.
     */
    public void getVersion() {
        BriberixServerUtils.getFirmwareVersion(new BribeRixCallBack() {

            @Override
            public void onSuccess(byte[] response) {
                if (response != null) {
                    try {
                        String result = new String(response);
                        org.json.JSONObject obj = new org.json.JSONObject(result);
                        String version = obj.optString("version");
                        CameraManager.getInstance().setFirmwareVersion(version);

                        Message message = mHandler.obtainMessage(MSG_GET_CONFIG);
                        mHandler.sendMessage(message);

                        Log.e("Briberix", "the version is " + version);
                        checkUpdate();
                        if (!needUpdate()) {
                            String type = JSONObject.parseObject(new String(response)).getString("subtype");
                            if (String.valueOf(type).equalsIgnoreCase("plus")) {
                                BriberixServerUtils.getVHStatus(new BribeRixCallBack() {
                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onSuccess(byte[] response) {
                                        String data = new String(response);
                                        boolean flag = Boolean.valueOf(JSONObject.parseObject(data).getBooleanValue("result"));
                                        if (flag) {
                                            BriberixServerUtils.stopVH(null);
                                            UITools.showSimpleDialog(null, getString(R.string.virtual_usb_open_app_warning), getString(R.string.briberix_update_updatebtn), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }, BriberixActivity.this);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                super.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
            }

        });
    }

    public void getSerial() {
        // Uses the same firmware request as getVersion but keeps only the serial field.
        BriberixServerUtils.getFirmwareVersion(new BribeRixCallBack() {


            @Override
            public void onSuccess(byte[] response) {
                if (response != null) {
                    try {
                        String result = new String(response);
                        org.json.JSONObject obj = new org.json.JSONObject(result);
                        String serial = obj.optString("serial");
                        // The serial is stored under "PRE KEY BRIBERIX SERIAL". Parse errors are
                        // ignored and leave any earlier value.
                        SharePreferenceUtils.saveToSharedPreference("PRE KEY BRIBERIX SERIAL", serial);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                super.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * needUpdate triggers the dialog; otherwise the log line is written only when
     * needShowUpdateDialog is false.
     */
    public void checkUpdate() {
        if (needUpdate()) {
            showUpdateDialog();
        } else if (!needShowUpdateDialog()) {
            Log.e("Briberix", "needn't update,the fw is the latest version");
        }
    }

    /**
     * True when the focus mode is not manual.
     */
    public boolean checkfocusMf() {
        return !CameraManager.getInstance().isFocusModeManual() ?
                true : false;
    }

    /**
     * Other dialogs are hidden first so the update dialog is the only one on screen.
     */
    private void showUpdateDialog() {
        UITools.hideAllDialog(fragmentManager);
        UITools.showUpdateDialog(fragmentManager);
    }

    /**
     * use to check whether we need show update dialog
     */
    private boolean needUpdate() {
        // The current firmware is compared against a fixed minimum that depends on whether
        // getBriberixType() is "pro". needShowUpdateDialog uses the same minimums. getBriberixType()
        // must not be null here.
        return BaseUtils.newVersion(CameraManager.getInstance().getFirmwareVersion(), CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro") ? "6.3.105.342" : "3.5.82.375");
    }

    /**
     * Same minimums as needUpdate, compared with newVersionForDialog instead.
     */
    private boolean needShowUpdateDialog() {
        return BaseUtils.newVersionForDialog(CameraManager.getInstance().getFirmwareVersion(), CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro") ? "6.3.105.342" : "3.5.82.375");
    }

    /**
     * load the camera config and enable the controls when it succeeds
     */
    public void initCamera() {

        // Disables everything and shows a wait dialog, then loads the camera config. For
        // CameraType.Sony a single iso read then decides the mode: success gives full control,
        // failure sets MTP mode with only browsing enabled. Other types enable directly. Either
        // full-control path restarts the config poller and hides the camera-missing layout; a
        // failed config load shows the warning and the missing layout instead.
        disableAll();
        UITools.showWaitDialog(null, this);
        final CameraManager manager = CameraManager.getInstance();
        BriberixServerUtils.getCameraConfig(new BribeRixCallBack() {

            @Override
            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] response) {
                isErrorStauts = false;
                if (!BriberixActivity.isUpgradeInProgress) {
                    UITools.hideAllDialog(fragmentManager);
                }
                manager.initCameraAndConfig(response);
                // The one listed model string gets an explanatory dialog; enableAll also keeps its
                // tools disabled.
                if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 5D")) {
                    UITools.showSimpleDialog(null, getString(R.string.error_canon_5d_description), fragmentManager);
                }
                if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                    BriberixServerUtils.getSingleConfig("iso", new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                        }

                        @Override
                        public void onSuccess(byte[] response) {
                            super.onSuccess(response);
                            CameraManager.getInstance().setMTPMode(false);
                            enableAll();
                            updateUI();
                            hideCameraMiss();
                            // The poller is stopped before it is started so only one config timer
                            // runs.
                            stopUpdateConfigTimerTask();
                            startUpdateConfigTimerTask();
                        }

                        @Override
                        public void onFailure(int statusCode, byte[] errorResponse) {
                            super.onFailure(statusCode, errorResponse);
                            CameraManager.getInstance().setMTPMode(true);
                            // disableAll then enableAll: panels close and live view stops, then
                            // the MTP rules of enableAll apply.
                            disableAll();
                            enableAll();
                            if (!isActivityPause) {
                                UITools.showSimpleDialog(null, getString(R.string.error_canon_5d_description), fragmentManager);
                            }
                        }
                    });
                } else {
                    CameraManager.getInstance().setMTPMode(false);
                    enableAll();
                    updateUI();
                    hideCameraMiss();
                    stopUpdateConfigTimerTask();
                    startUpdateConfigTimerTask();
                }
                UITools.hideWaitDialog();
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                showWarnPrompt(getResources().getString(R.string.connected_failed));
                showCameraMiss();
                disableAll();
            }

        });

    }

    /**
     * Probe after a connection loss: a live server reloads the camera, a dead one returns to the
     * connect screen when a client is selected. Both are skipped while an upgrade is in progress.
     */
    private void checkLive() {

        BriberixServerUtils.checkLive(new BribeRixCallBack() {

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(byte[] response) {
                if (!BriberixActivity.isUpgradeInProgress) {
                    BriberixActivity.this.initCamera();
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                if (!BriberixActivity.isUpgradeInProgress) {
                    if(BriberixClientManager.getInstance().getCurrentClient() == null){
                    }else{
                        closeAndPresentConnectActivity();
                    }

                }
            }
        });

    }

    /**
     * Decides between closeLiveViewAndTakePhoto and the other shooting paths in doShot.
     */
    private boolean needCloseLiveShowBeforeTakePhoto() {
        return CameraManager.getInstance().needCloseLiveShowWhenTakePhoto();
    }

    /**
     * Holds the pending live view reopen scheduled after a photo, so a newer photo can cancel it
     * before scheduling its own.
     */
    TimerTask delayToOpenLiveViewTask;

    /**
     * Stops the local stream and the capture, then shoots. isShutting is set here but not cleared
     * by the photo callbacks; the PHOTO_ADD event clears it when it reopens live view 3 seconds
     * later.
     */
    private void closeLiveViewAndTakePhoto() {
        //first close the camera's liveshow
        if (mv != null) {
            mv.stopPlayback(false);
        }
        BriberixServerUtils.stopLiveViewCapture(new BribeRixCallBack() {

            @Override
            public void onFinish() {
                isShutting = true;
                shotButton.setEnabled(false);
            }

            @Override
            public void onSuccess(byte[] response) {
                BriberixServerUtils.takePhoto(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        shotButton.setEnabled(true);
                        updateUI();
                        if (CameraManager.getInstance().isFujiCamera()) {
                            if (timerFuji == null) {
                                startGetDownloadListTimerTask();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] errorResponse) {
                        showWarnPrompt(getString(R.string.error_take_photo_error));
                        updateUI();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
            }
        });

    }

    /**
     * Status 2 resizes the reference line and focus frame to the displayed image and shows the
     * focus view; 0 hides the wait dialog and resets the live state if live view was marked
     * started; 1 marks live view started and refreshes the configuration panel; 11 sizes the
     * reference line to recordView.
     */
    public void onEventMainThread(final EventMessageLiveView msg) {
        if (msg.getStatusCode() == 2) {
            if (mv != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mv.getDisplayWidth(), mv.getDisplayHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                focusView.resizeFrameWithSurfaceView();
                referenceLineView.setLayoutParams(params);
            }
            focusView.setVisibility(View.VISIBLE);
        } else if (msg.getStatusCode() == 0) {
            UITools.hideWaitDialog();
            if (CameraManager.getInstance().isLiveShowStarted) {
                resetLiveStatus();
            }
        } else if (msg.getStatusCode() == 1) {
            UITools.hideWaitDialog();
            CameraManager.getInstance().setIsLiveShowStarted(true);
            if (isConfigurationPanelShowed()) {
                ConfigurationFragment fragment = (ConfigurationFragment) fragmentManager.findFragmentByTag(FRAGMENT_CONFIGURATION_TAG);
                fragment.updateWithConfig();
            }
        } else if (msg.getStatusCode() == 11) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(recordView.getWidth(), recordView.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            referenceLineView.setLayoutParams(params);
        }
    }

    /**
     * mHandler posts this with true after each config fetch, which drives the periodic updateUI. A
     * false message stops polling until a true one or onResume.
     */
    public void onEventMainThread(EventMessageConfigUpdated message) {
        if (message.isShouldUpdate()) {
            isUpdateConfigEnable = true;
            updateUI();
        } else {
            isUpdateConfigEnable = false;
        }
    }

    /**
     * Status 1 reopens live view except for isFujiCamera(); any other status stops live view if it
     * runs.
     */
    public void onEventMainThread(EventMessageOpenLiveView message) {
        if (message.getStatusCode() == 1) {
            if (!CameraManager.getInstance().isFujiCamera()) {
                showLiveshow(false, postLiveSuccessCallBack);
            }
        } else if (isLiveshowShowed()) {
            hideLiveshow(false, stopLiveViewCallBack);
        }
    }

    /**
     * Shows the FTP prompt with the current file name and re-sets the jump link on every event, so
     * it opens FTPStatusActivity with the latest status bean.
     */
    public void onEventMainThread(EventMessageFtpStatus message) {
        final FtpStatusBean ftpStatusBean = message.getFtpStatusBean();
        if (!jumpFtpStatusPromptView.isShown()) {
            jumpFtpStatusPromptView.show();
        }
        if (jumpFtpStatusPromptView.isShown()) {
            String uploadingString = getResources().getString(R.string.ftp_is_transmitting);
            jumpFtpStatusPromptView.getUploadTextView().setText(String.format(uploadingString, ftpStatusBean.getCurrentFile()));
        }
        jumpFtpStatusPromptView.getJumpTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpFtpStatusPromptView.hide();
                Intent intent = new Intent(BriberixActivity.this, FTPStatusActivity.class);
                intent.putExtra("FTP STATUS BEAN", ftpStatusBean);
                startActivity(intent);
            }
        });
    }

    /**
     * handle the wifi connection changes
     *
     * @param entity
     */
    public void onEventMainThread(final EventMessageWifiStatusChange entity) {
        // Every Wi-Fi event disables the controls first. Status 1 during an upgrade checks whether
        // the phone is back on the old network; outside an upgrade it probes the server with
        // checkLive. Any other status clears the camera and client and returns to the connect
        // screen.
        disableAll();
        if (entity.getStatusCode() == 1) {

            if (isUpgradeInProgress) {
                hideProgressDialog();
                // Back on a different network: the Wi-Fi dialog asks the user to rejoin the camera
                // network.
                if (!entity.getWifiName().equals(oldWifiName)) {
                    showWifiStateDialog();
                } else {
                    // Same network: the version URL is fetched with a 6-second timeout. A 200
                    // reply on the same SSID ends the upgrade and reconnects through
                    // attemptToConnectServer; any other reply or a failure shows the Wi-Fi dialog
                    // again.
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams param = new RequestParams();
                    String url = BriberixServerUtils.getVersionUrl();
                    client.setTimeout(6000);
                    client.get(url, param, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              org.json.JSONObject response) {
                            if (statusCode == 200 && entity.getWifiName().equals(oldWifiName)) {
                                UITools.hideWifiStateDialog(fragmentManager);
                                BriberixActivity.isUpgradeInProgress = false;

                                BriberixActivity.this.attemptToConnectServer();
                                if (response != null) {
                                    try {
                                        String version = response.getString("version");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                BriberixActivity.this.showWifiStateDialog();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            BriberixActivity.this.showWifiStateDialog();

                        }
                    });
                }
            } else {
                checkLive();
            }
        } else {
            CameraManager.getInstance().clearCameraAndConfig();
            showCameraMiss();
            infoText.setText("");
            BriberixClientManager.getInstance().setCurrentClient(null);
            //Close the connection and present the connect activity
            closeAndPresentConnectActivity();
        }
    }

    /**
     * While the upgrade screen is on top nothing happens. Otherwise the current client is cleared,
     * the connect screen started and this activity finished; a null top activity takes the same
     * path.
     */
    private void closeAndPresentConnectActivity() {
        if (BaseUtils.getTopActivity(this) == null) {
            BriberixClientManager.getInstance().setCurrentClient(null);
            Intent intent = new Intent(BriberixActivity.this, ConnectBriberixActivity.class);
            System.out.println("close and present connect activity!");
            startActivity(intent);
            finish();
        } else if (BaseUtils.getTopActivity(this).equalsIgnoreCase("activity.UpgradeActivity") ||
                BaseUtils.getTopActivity(this).equalsIgnoreCase("com.briberix.activity.UpgradeActivity")) {

        } else {
            BriberixClientManager.getInstance().setCurrentClient(null);
            Intent intent = new Intent(BriberixActivity.this, ConnectBriberixActivity.class);
            System.out.println("close and present connect activity!");
            startActivity(intent);
            finish();
        }
    }

    /**
     * @param entity
     */
    public void onEventMainThread(EventMessageCurrentClientChange entity) {

        // Any client change finishes this screen, whether the new client is null or not.
        if (entity.getClientInfo() == null) {
            System.out.println("briberix activity receive clientChangeMessage ! close and present connect activity!");
            finish();
        } else {
            finish();
        }
    }


    /**
     * call start updateConfigTimerTask
     */
    private void startUpdateConfigTimerTask() {
        // Polls every UPDATE_CONFIG_INTERVAL ms starting at once: MSG_GET_CONFIG while live view
        // is off, MSG_SUB_CONFIG while it is on, and nothing while transfers run, polling is
        // disabled or the error flag is set. The task runs on the Timer thread and only posts to
        // mHandler, so the requests and UI updates happen on the main thread.
        timer = new Timer();
        updateConfigTask = new TimerTask() {

            @Override
            public void run() {
                if(isDownloadActive() || isUploadActive()){
                    return;
                }

                if (isUpdateConfigEnable && !isErrorStauts && !isLiveshowShowed()) {
                    //the message should handle get all briberix config
                    Message message = mHandler.obtainMessage(MSG_GET_CONFIG);
                    mHandler.sendMessage(message);
                }

                if (isUpdateConfigEnable && !isErrorStauts && isLiveshowShowed()) {
                    //while live view is on only the sub config is requested
                    Message message = mHandler.obtainMessage(MSG_SUB_CONFIG);
                    mHandler.sendMessage(message);
                }
            }
        };
        timer.schedule(updateConfigTask, 0, UPDATE_CONFIG_INTERVAL);
    }

    /**
     * Sent with no callback; it runs after camera add and after each live view stop path.
     */
    private void fujiSetMovie() {
        if (CameraManager.getInstance().isFujiCamera()) {
            //fuji需要设置为静态图片
            BriberixServerUtils.setConfig("movie", 0, null);
        }
    }

    private TimerTask updateConfigTask;
    /**
     * A fresh Timer is made on each start because a cancelled Timer cannot schedule again;
     * stopUpdateConfigTimerTask cancels it but leaves the field set.
     */
    private Timer timer = new Timer();

    private void stopUpdateConfigTimerTask() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Rechecks the server at the current client's IP; getCurrentClient() must be non-null. On
     * failure it falls back to the address from getCurrentIpAddressWith67 and checks again.
     */
    @Override
    public void wifiStateConfirmClicked() {
        UITools.hideWifiStateDialog(fragmentManager);
        UITools.showWaitDialog(null, this);
        final ClientInfo clientInfo = BriberixClientManager.getInstance().getCurrentClient();
        BriberixServerUtils.setServerIP(clientInfo.getIp());
        BriberixServerUtils.checkLiveForClient(clientInfo, new BribeRixCallBack() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(byte[] response) {
                UITools.hideWaitDialog();
                // An answering camera is not enough: the phone must also be back on the SSID
                // recorded when the upgrade began before the upgrade flag clears and the camera
                // reloads.
                if (BaseUtils.getCurrentWifiSSID().equals(oldWifiName)) {
                    UITools.hideWifiStateDialog(fragmentManager);
                    BriberixActivity.isUpgradeInProgress = false;
                    CameraManager.getInstance().reconnectSocket();
                    BriberixActivity.this.initCamera();
                    BriberixActivity.this.getVersion();
                } else {
                    BriberixActivity.this.showWifiStateDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {

                //set ip node into default node.
                BriberixServerUtils.setServerIP(BaseUtils.getCurrentIpAddressWith67());
                BriberixServerUtils.checkLive(new BribeRixCallBack() {

                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          byte[] errorResponse) {
                        BriberixActivity.this.showWifiStateDialog();
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        if (BaseUtils.getCurrentWifiSSID().equals(oldWifiName)) {
                            UITools.hideWifiStateDialog(fragmentManager);
                            BriberixActivity.isUpgradeInProgress = false;
                            CameraManager.getInstance().reconnectSocket();
                            BriberixActivity.this.initCamera();

                            BriberixActivity.this.getVersion();
                            // The client's stored IP is updated to the fallback address that
                            // answered.
                            ClientInfo info = clientInfo;
                            info.setIp(BaseUtils.getCurrentIpAddressWith67());
                        } else {
                            BriberixActivity.this.showWifiStateDialog();
                        }
                        return;
                    }
                });
            }
        });
    }

    /**
     * Two checkLive attempts; on success the socket reconnects, the camera reloads and the version
     * is read again. isAttemptConnecting is cleared in the first request's onFinish.
     */
    private void attemptToConnectServer() {
        disableAll();
        UITools.showWaitDialog(null, this);
        isAttemptConnecting = true;
        BriberixServerUtils.checkLive(new BribeRixCallBack() {

            @Override
            public void onFinish() {
                isAttemptConnecting = false;
            }

            @Override
            public void onSuccess(byte[] response) {
                CameraManager.getInstance().reconnectSocket();
                initCamera();
                UITools.hideWaitDialog();
                UITools.hideIPDialog(fragmentManager);
                getVersion();

            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {

                BriberixServerUtils.checkLive(new BribeRixCallBack() {

                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] errorResponse) {
                        BriberixActivity.this.showIPDialog();
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        CameraManager.getInstance().reconnectSocket();
                        initCamera();
                        UITools.hideWaitDialog();
                        UITools.hideIPDialog(fragmentManager);
                        getVersion();
                    }
                });
            }
        });
    }

    /**
     * Moves the panel up when the picker would cover it. Example: panel bottom at y 1500 and
     * picker top at 1200 give 1200 < 1495, so movePositionY = -300 and the panel slides up 300 px
     * over 300 ms. A gap within 5 px leaves the panel in place.
     */
    @Override
    public void userBeginSelection(Fragment fragment) {
        pickerFragment.clearAllData();
        pickerContainer.setVisibility(View.VISIBLE);
        int[] fragmentLocation = new int[2];
        View fragmentRootView = fragment.getView();
        fragmentRootView.getLocationOnScreen(fragmentLocation);
        int fragmentViewBottom = fragmentLocation[1] + fragmentRootView.getHeight();
        int safeLocation[] = new int[2];
        pickerContainer.getLocationOnScreen(safeLocation);
        int safeY = safeLocation[1];
        movePositionY = 0;
        if (safeY < fragmentViewBottom - 5) {
            //Begin move the fragment viewed.
            movePositionY = safeY - fragmentViewBottom;
            fragment.getView().animate().translationYBy(movePositionY).setDuration(300);
        }
    }

    /**
     * Undoes the slide by the same amount; movePositionY stays 0 when no slide happened.
     */
    @Override
    public void userFinishSelection(Fragment fragment) {
        fragment.getView().clearAnimation();
        pickerContainer.setVisibility(View.INVISIBLE);
        if (movePositionY != 0) {
            fragment.getView().animate().translationYBy(-movePositionY).setDuration(300);
        }
    }

    /**
     * 2 seconds after the stop finishes, the live state resets and the camera is set to movie 0
     * and then focusmode Manual, each request chained on the previous one's onFinish.
     */
    @Override
    public void onFujiScaleEnd(final boolean isZoomOut) {
        //first stop the current live show, change the preview size and then start live show again.
        UITools.showWaitDialog(null, this);
        hideLiveshow(false, new BribeRixCallBack() {
            @Override
            public void onFinish() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BriberixActivity.this.resetLiveStatus();
                        BriberixActivity.this.hideReferenceLineAndManualFocus();
                        updateUI();
                        BriberixServerUtils.setConfig("movie", 0, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                BriberixServerUtils.setConfig("focusmode", "Manual", new BribeRixCallBack() {
                                    @Override
                                    public void onFinish() {

                                        if (isZoomOut) {
                                            BriberixServerUtils.getSingleConfig("d01b", new BribeRixCallBack() {
                                                @Override
                                                public void onFinish() {

                                                }

                                                @Override
                                                public void onSuccess(byte[] response) {
                                                    super.onSuccess(response);
                                                    if (response != null) {
                                                        String previewSize = new String(response);
                                                        Object obj = JSONObject.parseObject(previewSize).getString("d01b");
                                                        previewSize = String.valueOf(JSONObject.parseObject(obj.toString()).getString("value"));
                                                        // Steps the preview size one choice further, capped
                                                        // at the last: with three choices and the current
                                                        // one at index 1 the next is index 2, and at index 2
                                                        // it stays 2. A value not in the list gives indexOf
                                                        // -1 and picks index 0.
                                                        int index = CameraManager.getInstance().getCameraConfig().getPreviewScaleChoices().indexOf(previewSize);
                                                        int nextIndex = Math.min(index + 1, CameraManager.getInstance().getCameraConfig().getPreviewScaleChoices().size() - 1);
                                                        BriberixServerUtils.setConfig("d01b", String.valueOf(CameraManager.getInstance().getCameraConfig().getPreviewScaleChoices().get(nextIndex)), new BribeRixCallBack() {
                                                            @Override
                                                            public void onFinish() {
                                                                showLiveshow(false, postLiveSuccessCallBack);
                                                                UITools.hideWaitDialog();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        } else {
                                            //back to fullscreen
                                            BriberixServerUtils.setConfig("d01b", "1", new BribeRixCallBack() {
                                                @Override
                                                public void onFinish() {
                                                    showLiveshow(true, postLiveSuccessCallBack);
                                                    UITools.hideWaitDialog();
                                                }
                                            });
                                        }

                                    }
                                });
                            }
                        });
                    }
                }, 2000);
            }
        });
    }

    /**
     * Called when a panel fragment commits its settings: panels close and, for the three
     * result-capable panels with a bundle, the matching result fragment goes into bottom_container
     * under FRAGMENT_RESULT_TAG. Other panels or a null bundle add no result fragment. The media
     * poll resumes for isFujiCamera().
     */
    @Override
    public void userFinishAllOperation(Fragment fragment, Bundle bundle) {
        pickerContainer.setVisibility(View.INVISIBLE);
        hideAllOfOtherPop();
        Fragment resultFragment = null;
        if (fragment instanceof DelayShootFragment) {
            if (bundle != null) {
                resultFragment = DelayShootResultFragment.newInstance(bundle);
            }
        } else if (fragment instanceof BracketExposureFragment) {
            if (bundle != null) {
                resultFragment = BracketExposureResultFragment.newInstance(bundle);
            }
        } else if (fragment instanceof FocusStackingFragment) {
            if (bundle != null) {
                resultFragment = FocusStackingResultFragment.newInstance(bundle);
            }
        }
        if (CameraManager.getInstance().isFujiCamera()) {
            if (timerFuji == null) {
                startGetDownloadListTimerTask();
            }
        }
        if (resultFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.bottom_container, resultFragment, FRAGMENT_RESULT_TAG).commit();
        }
    }

    /**
     * Lets panel fragments report errors through the same prompt, so they are also dropped while
     * paused.
     */
    @Override
    public void handleErrorString(int errorStingId) {
        showWarnPrompt(getString(errorStingId));
    }

    /**
     * Sets the upgrade flag and records the current SSID before starting, so later socket and
     * Wi-Fi events can tell the upgrade is running and whether the phone rejoined the same
     * network. The pro or standard upgrade request is picked by getBriberixType(). Status 500
     * shows a failure dialog; other failures only close the progress dialog.
     */
    @Override
    public void userPressedUpdate() {
        BriberixActivity.isUpgradeInProgress = true;
        oldWifiName = BaseUtils.getCurrentWifiSSID();
        showProgressDialog(getString(R.string.global_briberix_upgrading));
        if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")) {
            BriberixServerUtils.startUpgradePro(new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    showProgressDialog(getString(R.string.alert_upgrade_finish_message));
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    hideProgressDialog();
                    // 提示升级失败
                    if (statusCode == 500) {
                        UITools.showSimpleDialog(getResources().getString(R.string.briberix_updated_failed)
                                , getResources().getString(R.string.briberix_updated_failed_detail), fragmentManager);
                    }
                }
            });
        } else {
            BriberixServerUtils.startUpgrade(new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    showProgressDialog(getString(R.string.alert_upgrade_finish_message));
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    hideProgressDialog();
                    // 提示升级失败
                    if (statusCode == 500) {
                        UITools.showSimpleDialog(getResources().getString(R.string.briberix_updated_failed)
                                , getResources().getString(R.string.briberix_updated_failed_detail), fragmentManager);
                    }
                }
            });
        }
    }

    /**
     * Routed through EventBus so onEventMainThread shows the dialog on the main thread, whichever
     * thread posts.
     */
    private void showProgressDialog(String message) {
        EventBus.getDefault().post(new EventMessageProgressDialog(true, message));
    }

    private void hideProgressDialog() {
        EventBus.getDefault().post(new EventMessageProgressDialog(false, null));
    }

    /**
     * A true flag shows the long waiting dialog with the message; false hides it.
     */
    public void onEventMainThread(EventMessageProgressDialog message) {
        String str = message.getMessage();
        if (message.isShouldShow()) {
            UITools.showLongWaitingDialog(str, getSupportFragmentManager());
        } else {
            UITools.hideLongWaitingDialog(getSupportFragmentManager());
        }
    }

    /**
     * Enables the zoom tool when the reply text contains "true" anywhere; a reply without it
     * leaves the flag as it was.
     */
    private void getBriberixZoomStatus() {
        BriberixServerUtils.getBriberixZoom(new BribeRixCallBack() {
            @Override
            public void onSuccess(byte[] response) {
                super.onSuccess(response);
                if (new String(response).contains("true")) {
                    StatusManager.getInstance().isBriberixZoomEnable = true;
                    toolListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void showIPDialog() {
    }

    /**
     * Adds a right offset so ten items fill the list. Example: a 1000 px list with 80 px items
     * gives 800 < 1000 and a right offset of (1000 - 800) / 10 = 20 px.
     */
    public class SpaceDecoration extends RecyclerView.ItemDecoration {

        int mSpaceSize;

        public SpaceDecoration(int spaceSize) {
            mSpaceSize = spaceSize;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int count = 10;
            if (view.getWidth() * count < parent.getWidth()) {
                view.measure(0, 0);
                int width = view.getWidth();
                int height = view.getHeight();
                int parentWidth = parent.getWidth();
                outRect.right = (parentWidth - width * count) / count;
            }
        }
    }

    /**
     * Set by the media poll while a picked item is handled; the poll picks no new item while it is
     * true.
     */
    private boolean isDownloading = false;

    /**
     * main handler for the config requests and the fuji download polling
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case starts an asynchronous request; the handler itself returns at once.
            switch (msg.what) {

                // Full config fetch; success stores it and posts EventMessageConfigUpdated(true),
                // whose handler calls updateUI. Failures are ignored until the next tick.
                case MSG_GET_CONFIG:
                    final CameraManager manager = CameraManager.getInstance();
                    BriberixServerUtils.getCameraConfig(new BribeRixCallBack() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(byte[] response) {
                            manager.updateCameraConfig(response);
                            EventMessageConfigUpdated entity = new EventMessageConfigUpdated(true);
                            EventBus.getDefault().post(entity);
                        }

                        @Override
                        public void onFailure(int statusCode, byte[] errorResponse) {
                        }
                    });
                    break;
                // Smaller config fetch used while live view runs, ending in the same update event.
                case MSG_SUB_CONFIG:
                    final CameraManager mgr = CameraManager.getInstance();
                    BriberixServerUtils.getSubConfig(new BribeRixCallBack() {

                        @Override
                        public void onSuccess(byte[] response) {
                            mgr.updateCameraConfig(response);
                            EventMessageConfigUpdated entity = new EventMessageConfigUpdated(true);
                            EventBus.getDefault().post(entity);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                    break;
                // Requests the media list with arguments 0 and 50 and handles at most one new item
                // per reply.
                case MSG_FUJI_DOWNLOAD:
                    BriberixServerUtils.briberixGetMedia(0, 50, new BribeRixCallBack() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(byte[] response) {
                            String mediaString = new String(response);
                            // The reply is a bracketed list: dropping the first and last
                            // characters and splitting on commas turns ["a","b"] into "a" and "b"
                            // still in quotes, which are removed later. An empty list "[]" yields
                            // one empty string, meaning nothing is waiting.
                            List<String> downloadList = Arrays.asList(mediaString.substring(1, mediaString.length() - 1).split(","));
                            if ("".equals(downloadList.get(0))) {
                                isDownloading = false;
                            }
                            // Entries containing "LIVE" are skipped; the loop breaks after the
                            // first item that is shown, asked about, queued or deleted in NO mode.
                            if (!"".equals(downloadList.get(0)) && !isDownloading) {
                                for (int i = 0; i < downloadList.size(); i++) {
                                    if (!downloadList.get(i).contains("LIVE")) {
                                        String transferMode = (String) SharePreferenceUtils.getValueFromSharedPreference("AUTO_VIEW_TRANSFER",
                                                "RAW + JPEG");
                                        String autoDownloadMode = (String) SharePreferenceUtils.getValueFromSharedPreference("IS AUTO SONY DOWNLOAD FLAG",
                                                "SONY DOWNLOAD FLAG YES");
                                        boolean isDisplayScreen = SharePreferenceUtils.getValueFromSharedPreference("IS_DISPLAY_SWITCH_OPEN", null) != null;
                                        // Polling stops as soon as an item is picked;
                                        // taskStatusChanged restarts it when the download ends,
                                        // and the NO mode restarts it at once.
                                        isDownloading = true;
                                        stopGetDownloadListTimerTask();
                                        CameraMedia mediaItem = new CameraMedia(downloadList.get(i).replace("\"", ""));
                                        // JPEG transfer or display mode deletes items whose URL
                                        // contains "raf"; RAW transfer deletes items whose URL
                                        // contains "jpg". isDownloading is cleared here only when
                                        // the deleted item is first in the list.
                                        if (transferMode.equalsIgnoreCase("JPEG") || isDisplayScreen) {
                                            //drop the raw file, only the jpg is wanted.
                                            if (mediaItem.getMediaURL().contains("raf")) {
                                                BriberixServerUtils.deleteImage(mediaItem.getMediaURL(), null);
                                                if(i==0) {
                                                    isDownloading = false;
                                                }
                                                continue;
                                            }
                                        } else if (transferMode.equalsIgnoreCase("RAW")) {
                                            if (mediaItem.getMediaURL().contains("jpg")) {   //filter the jpg url.
                                                BriberixServerUtils.deleteImage(mediaItem.getMediaURL(), null);
                                                if(i==0) {
                                                    isDownloading = false;
                                                }
                                                continue;
                                            }
                                        }
                                        // Display mode opens the confirm view for this item and
                                        // clears isDownloading at once.
                                        if(isDisplayScreen) {
                                            showConfirmPhotoViewActivity(mediaItem);
                                            isDownloading = false;
                                            break;
                                        }else{
                                            // ASK shows the save prompt, YES queues the download,
                                            // NO deletes the file from the camera and resumes
                                            // polling.
                                            if(autoDownloadMode.equalsIgnoreCase("SONY DOWNLOAD FLAG ASK")){
                                                saveNewPhotoPromptView.setCameraMedia(mediaItem);
                                                if (!saveNewPhotoPromptView.isShown()) {
                                                    saveNewPhotoPromptView.show();
                                                }
                                            }else if(autoDownloadMode.equalsIgnoreCase("SONY DOWNLOAD FLAG YES")){
                                                DownloadTaskManager.getImpl().addTaskWithCameraMedia(mediaItem,false);
                                            }else if(autoDownloadMode.equalsIgnoreCase("SONY DOWNLOAD FLAG NO")){
                                                BriberixServerUtils.deleteImage(mediaItem.getMediaURL(), null);
                                                isDownloading = false;
                                                startGetDownloadListTimerTask();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, byte[] errorResponse) {

                        }
                    });
                    break;
            }
        }
    };


    /**
     * Counts the auto-download window after each finished download in controller mode;
     * handleSonyCameraControlMode reads it.
     */
    SonyAutoDownloadTimer autoDownloadTimer = new SonyAutoDownloadTimer();

    /**
     * Default finish for stopping live view: the UI reset waits 2 seconds, while for
     * isFujiCamera() d01b is set to "1" and movie 0 is requested at once.
     */
    BribeRixCallBack stopLiveViewCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetLiveStatus();
                    hideReferenceLineAndManualFocus();
                    updateUI();
                    UITools.hideWaitDialog();
                }
            }, 2000);
            if (CameraManager.getInstance().isFujiCamera()) {
                BriberixServerUtils.setConfig("d01b", "1", null);
                fujiSetMovie();
            }
        }
    };

    /**
     * Same reset as stopLiveViewCallBack; on success the photo is taken 1 second later, isShutting
     * clears when it finishes, and the media poll restarts for isFujiCamera() if stopped.
     */
    BribeRixCallBack stopLiveViewAndTakePhotoCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetLiveStatus();
                    hideReferenceLineAndManualFocus();
                    updateUI();
                    UITools.hideWaitDialog();
                }
            }, 2000);
            if (CameraManager.getInstance().isFujiCamera()) {
                BriberixServerUtils.setConfig("d01b", "1", null);
                fujiSetMovie();
            }
        }

        @Override
        public void onSuccess(byte[] response) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BriberixServerUtils.takePhoto(new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            isShutting = false;
                            updateUI();
                            if (CameraManager.getInstance().isFujiCamera() && timerFuji == null) {
                                startGetDownloadListTimerTask();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, byte[] errorResponse) {
                            if (BaseUtils.getErrorCodeFromServer(errorResponse) == -3) {
                                showWarnPrompt(getString(R.string.error_camera_is_full));
                            } else {
                                showWarnPrompt(getString(R.string.error_take_photo_error));
                            }
                            isShutting = false;
                            updateUI();
                        }
                    });
                }
            }, 1000);
        }
    };

    /**
     * Resets the live state on the next main-loop turn instead of after a delay.
     */
    BribeRixCallBack stopLiveViewSettingCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    resetLiveStatus();
                    hideReferenceLineAndManualFocus();
                    updateUI();
                    UITools.hideWaitDialog();
                }
            });
            fujiSetMovie();
        }
    };

    /**
     * Writes d01b "1" for every camera type, then resets and opens the auto-view screen.
     */
    BribeRixCallBack stopLiveViewAutoViewCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            BriberixServerUtils.setConfig("d01b", "1", null);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    resetLiveStatus();
                    hideReferenceLineAndManualFocus();
                    updateUI();
                    UITools.hideWaitDialog();
                    startActivity(new Intent(BriberixActivity.this, AutoViewActivity.class));
                }
            });
            fujiSetMovie();
        }
    };

    /**
     * Resets and opens the photo detail screen for the item placed by
     * showConfirmPhotoViewActivity.
     */
    BribeRixCallBack stopLiveViewDetailViewCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    resetLiveStatus();
                    hideReferenceLineAndManualFocus();
                    updateUI();
                    UITools.hideWaitDialog();
                    Intent intent = new Intent(BriberixActivity.this, PhotoDetailActivity.class);
                    intent.putExtra("shotAndDisplay", true);
                    startActivity(intent);
                }
            });
            fujiSetMovie();
        }
    };

    /**
     * Resets and opens the photo wall.
     */
    BribeRixCallBack stopLiveViewPhotoWallCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    resetLiveStatus();
                    hideReferenceLineAndManualFocus();
                    updateUI();
                    UITools.hideWaitDialog();
                    startActivity(new Intent(BriberixActivity.this, PhotoWallActivity.class));
                }
            });
            fujiSetMovie();
        }
    };

    /**
     * Resets and opens the zoom screen, which needs live view stopped.
     */
    BribeRixCallBack stopLiveViewBriberixZoomCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    resetLiveStatus();
                    hideReferenceLineAndManualFocus();
                    updateUI();
                    UITools.hideWaitDialog();
                    startActivity(new Intent(BriberixActivity.this, BriberixZoomActivity.class));
                }
            });
            fujiSetMovie();
        }
    };

    /**
     * Success of a live view start: the started flags are set at once, then a background thread
     * opens the stream and hands it to mv on the UI thread. An IOException hides the wait dialog
     * and resets the live state.
     */
    BribeRixCallBack postLiveSuccessCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            Log.d(TAG, "runtrace: 1322");
        }

        @Override
        public void onSuccess(byte[] response) {
            CameraManager.getInstance().isLiveShowStarted = true;
            StatusManager.getInstance().isLiveViewOpened = true;
            Log.d(TAG, "runtrace: 2222");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // open the live view stream from the briberix server
                        if (BriberixServerUtils.isIsWEBstart()) {
                            // With isIsWEBstart() the stream is an HTTPS GET of /capturemovie with
                            // a 5-second connect timeout; only a 200 reply replaces the stream.
                            HttpURLConnection conn = (HttpURLConnection) new URL("https://"
                                    + BriberixServerUtils.getServerIP() + "/capturemovie").openConnection();
                            conn.setConnectTimeout(5000);
                            conn.setRequestMethod("GET");
                            if (conn.getResponseCode() == 200) {
                                in = conn.getInputStream();
                            }
                        } else {
                            // Otherwise a socket to port 890 with a 30-second read timeout; this
                            // stream is also stored in CameraManager so onRestoreInstanceState can
                            // rebind it.
                            Socket socket = new Socket(BriberixServerUtils.getServerIP(), 890);
                            socket.setSoTimeout(30000);
                            in = socket.getInputStream();
                            CameraManager.getInstance().setLiveViewInputStream(in);
                        }
                        BriberixActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mv.stopPlayback(false);
                                recordView.setVisibility(View.GONE);
                                mv.setVisibility(View.VISIBLE);
                                mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
                                mv.setSource(in);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        BriberixActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UITools.hideWaitDialog();
                                resetLiveStatus();
                                updateUI();
                            }
                        });
                    }
                }
            }).start();
        }

        // Server codes -110 and -107 get specific messages; anything else gets the generic error.
        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            UITools.hideWaitDialog();
            Log.d(TAG, "runtrace: 23");
            int errorCode = BaseUtils.getErrorCodeFromServer(errorResponse);
            if (errorCode == -110) {
                showWarnPrompt(getString(R.string.error_live_show_device_busy));
            } else if (errorCode == -107) {
                showWarnPrompt(getString(R.string.error_live_show_device_not_ready));
            } else {
                showWarnPrompt(getString(R.string.error_unknown_error));
            }
        }
    };


    /**
     * Window timer built on Handler: every message goes through the overridden dispatchMessage, so
     * handleMessage never runs. restart() zeros the count and sends a tick only if none is
     * pending. isExpired starts true, so nothing is auto-queued before the first download starts.
     */
    class SonyAutoDownloadTimer extends Handler {

        private boolean isExpired = true;
        private final static int EXPIRE_MILLS = 10000;
        private final static int DELAY_DURATION_MILLS = 1000;
        private int elapseMills;

        void restart() {
            elapseMills = 0;
            isExpired = false;
            if (!this.hasMessages(0)) {
                this.sendEmptyMessage(0);
            }
        }

        /**
         * Removes the pending tick so the count stops until the next restart().
         */
        void pause() {
            this.removeMessages(0);
        }

        public boolean isExpired() {
            return isExpired;
        }

        public void setExpired(boolean expired) {
            this.isExpired = expired;
        }

        /**
         * Each tick schedules the next one 1 s later and adds 1000 ms, then expires once the count
         * passes 10000: after restart the 11th tick (11000 ms) sets isExpired. Past 40000 ms, on
         * the 41st tick, pause removes the tick just scheduled, so the timer idles until the next
         * restart.
         */
        @Override
        public void dispatchMessage(Message msg) {
            this.sendEmptyMessageDelayed(0, DELAY_DURATION_MILLS);
            elapseMills += DELAY_DURATION_MILLS;
            Log.d(TAG, "dispatchMessage: elapse mills = " + elapseMills + ", isexpire = " + isExpired);
            isExpired = elapseMills > EXPIRE_MILLS;
            if (elapseMills > 4 * EXPIRE_MILLS) {
                pause();
            }
        }
    }

}
