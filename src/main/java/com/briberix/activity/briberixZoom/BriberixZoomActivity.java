/*
 * Runs a camera focus-motor screen that talks to a remote controller through BriberixServerUtils
 * and shares camera and status flags with the CameraManager and StatusManager singletons. The
 * first time the window gains focus, a setup wizard in a full-screen popup walks through picking
 * or calibrating a lens and then choosing a capture mode. After that the main screen drives the
 * motor with held arrows, sets and visits A/B points, and takes photos, runs focus stacking or
 * records video over a socket live view stream. A one-second timer polls the focus position, and
 * each answer refreshes the seek bar, the goto icons, the shutter state and the progress text.
 * Most server work is chained asynchronously, with each callback's onSuccess or onFinish starting
 * the next request.
 */
package com.briberix.activity.briberixZoom;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.adapter.SelectLensAdapter;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.CameraLensBean;
import com.briberix.config.CameraConfig;
import com.briberix.eventMessage.EventMessageLiveView;
import com.briberix.eventMessage.EventMessageOpenLiveView;
import com.briberix.eventMessage.EventMessageSocketStatusChanged;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.StatusManager;
import com.briberix.util.BaseUtils;
import com.briberix.util.ErrorHandler;
import com.briberix.util.UITools;
import com.briberix.views.BatteryView;
import com.briberix.views.BlackNumberPicker;
import com.briberix.views.FocusView;
import com.briberix.views.MjpegView;
import com.briberix.views.RecordView;
import com.briberix.views.ZoomRecordingTimerView;
import com.briberix.views.ZoomShutterButton;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick and one onTouch serve every button on the main screen and in all three popups,
 * telling them apart by object identity. The popup views are reassigned each time a popup is
 * rebuilt, so the comparisons always match the window shown last.
 */
public class BriberixZoomActivity extends PopupActivity implements View.OnClickListener, View.OnTouchListener {
    public static final int IN_THE_SECOND_SCREEN = 1;
    public static final int IN_THE_THIRD_SCREEN = 2;
    public static final boolean ISQUALS = false;

    private boolean isShow = false;

    /**
     * true means the stacking run goes from A to B; it is kept in step with abIconFlag, which is
     * the value actually sent to the server.
     */
    private boolean isAToB = true;//当前ab按钮状态
    /**
     * Repeating timers that exist only while an arrow is held down; timerX belongs to the right
     * arrows and timerY to the left arrows.
     */
    private Timer timerX, timerY;
    private TimerTask timerTaskX, timerTaskY;
    /**
     * Number of motor steps per arrow tick, 1 to 20, set from the step list popup or the wizard
     * spinner. The start value 2 matches the second list entry.
     */
    private int stepNum = 2;
    private View mView;
    private LinearLayout exit, moreLayout, switchModeLayout, stepSizeLayout, focusZoneLayout;
    private TextView modelText, infoText, stepSizeTv, zoomInfo;
    private BatteryView battery;
    private BlackNumberPicker minPicker, secPicker;
    private EditText inputLensName;
    private ZoomRecordingTimerView recordingTimerView;
    private ImageView aLock, bLock, gotoA, gotoB;
    private ImageView leftTipsImage, rightTipsImage;
    private ImageView aTobIcon;
    private ImageButton leftArrows, rightArrows, liveView;
    private ZoomShutterButton shotButton;
    private SeekBar distanceSeek;
    private MjpegView mv;
    /**
     * Socket stream opened in postLiveSuccessCallBack and handed to both mv and CameraManager, so
     * record mode can reuse the same stream.
     */
    private InputStream liveViewInputStream;
    private ListPopupWindow stepListPopupWindow;
    private FocusView focusView;
    private PopupWindow initPopWindow, selectLensWindow, morePopWindow;
    private LinearLayout zoomFocuslayout, zoomFocusZoomlayout, zoomFocusFocuslayout;
    /**
     * Wizard pages inside initPopWindow; each transition hides one and shows the next.
     */
    private LinearLayout firstPopup, secondPopup, thirdPopup, selectDirectionLayout, isSaveLensLayout;//对应InitPopWindow的各个页面
    private TextView chooseLens, reset, doNotInit, zoomFocusBack, selectDirectionBack, back, setPosTitle, introduce, initTitle, selectDirectionTitle;
    private TextView addLensTv;
    private ImageView zoomIcon, focusIcon;
    private ImageView selectDirectionLeftArrows, selectDirectionRightArrows;
    private RecordView recordView;
    private ImageView initLeftArrows, initRightArrows;//InitPopWindow的左右箭头
    private Button nextStep, zoomFocusOkBtn, selectDirectionOkBtn;
    private Button setPos, initOkBtn;
    private Button isSaveLensYesBtn, isSaveLensNoBtn;
    private ImageView shotIcon, recordIcon, stackingIcon, programIcon;
    private LinearLayout shotLayout, recordLayout, stackingLayout, programLayout;//初始化页面的模式按钮
    private ListView selectLensListView;
    private ImageView selectLensBack;
    private Button selectLensOkBtn;
    private SelectLensAdapter lensAdatpter;
    private ImageView moreClose;
    private Button moreOkBtn;
    private RelativeLayout zoomMoreClockLayout;
    private LinearLayout timePickerLayout;
    private TextView pickerDoneTv, clockMinTv, clockSecTv;
    private EditText maxValueEt;

    private Spinner setPosSpinner;//设置步长
    private SeekBar stepSeek;//InitPopWindow中的SeekBar
    public static final int SHOW_SHOT_ICON = 10, SHOW_RECORD_ICON = 11, SHOW_STACKING_ICON = 12, SHOW_PROGRAM_ICOM = 13;
    public static final int SHOT_MODE = 21, STACKING_MODE = 22, RECORD_MODE = 23, HYPERLAPSE_MODE = 24;//当前模式：拍照、堆栈、录像、延时
    /**
     * Direction string passed to focusTimeLapse; it is "ab" or "ba", toggled by aTobIcon.
     */
    private String abIconFlag = "ab"; //abIconFlag是ab标志
    /**
     * Whether a new lens calibrates zoom or focus; it is set on the zoom/focus page and sent with
     * setLens when the lens is saved.
     */
    private String zoomOrFocus = "zoom"; //zoomFcous是zoom或者focus
    /**
     * screenNum tracks the set-position page: 1 while waiting for the start position, 2 while
     * waiting for the end position. lensNum is the selected row in the lens list.
     */
    private int screenNum, lensNum;
    /**
     * Distance between points A and B as last reported by the poll. It is the default and the
     * upper bound for the maximum photo count in stacking.
     */
    private int maxPageValue;
    /**
     * isALock/isBLock are true while the point is editable, which is when its goto button is
     * disabled. isClickGotoA/B are true while a move to that point is running. isLeftInfinity
     * records the direction chosen in the wizard.
     */
    private boolean isALock = false, isBLock = false, isClickGotoA = false, isClickGotoB = false, isLeftInfinity = true;

    /**
     * Once a stored lens is accepted by the server, the wizard needs only a start position and
     * skips the zoom/focus page and the end position.
     */
    private boolean isSetSelectLens = false;//true表示设置当前镜头

    /**
     * Labels for both step pickers; list index i stands for step size i + 1.
     */
    private List<String> stepList = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20");
    /**
     * Filled asynchronously by initdata; it stays empty until the server answers, so the lens list
     * and the OK button do nothing before then.
     */
    private List<CameraLensBean> lensBeanList = new ArrayList<CameraLensBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shown, and a second unattached copy is inflated into mView. mView is only
        // used as the parent argument when the popups are shown.
        setContentView(R.layout.activity_briberix_zoom);
        mView = LayoutInflater.from(this).inflate(R.layout.activity_briberix_zoom, null);
        // The screen stays on because a stacking run or a recording can last long without any
        // touch.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        findViews();
        initdata();
    }

    private int isquals = 0;
    /**
     * 0 matches none of the mode constants, so the shutter does nothing until the wizard or
     * doNotInit sets a mode.
     */
    private int modeNum = 0;

    /**
     * Requests the stored lens list once, when the activity is created. The body is parsed as a
     * JSON array of CameraLensBean and replaces the whole list.
     */
    private void initdata() {
        BriberixServerUtils.getLensList(new BribeRixCallBack() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(byte[] response) {
                super.onSuccess(response);
                lensBeanList = JSON.parseArray(new String(response), CameraLensBean.class);

            }
        });
    }

    /**
     * Binds the main-screen views, links the live view surface with the focus overlay, fills the
     * title bar from the current CameraConfig and sets up the step-size popup.
     */
    private void findViews() {
        exit = (LinearLayout) findViewById(R.id.layout_zoom_exit);
        mv = (MjpegView) findViewById(R.id.liveView);
        stepSizeLayout = (LinearLayout) findViewById(R.id.zoom_layout_step_size);
        moreLayout = (LinearLayout) findViewById(R.id.zoom_layout_more);
        switchModeLayout = (LinearLayout) findViewById(R.id.zoom_layout_switch_mode);
        modelText = (TextView) findViewById(R.id.zoom_camera_model_text);
        battery = (BatteryView) findViewById(R.id.zoom_battery);
        infoText = (TextView) findViewById(R.id.zoom_titleInfo);
        aLock = (ImageView) findViewById(R.id.zoom_lock_a);
        bLock = (ImageView) findViewById(R.id.zoom_lock_b);
        gotoA = (ImageView) findViewById(R.id.zoom_goto_a);
        gotoB = (ImageView) findViewById(R.id.zoom_goto_b);
        leftTipsImage = (ImageView) findViewById(R.id.zoom_left_tips);
        rightTipsImage = (ImageView) findViewById(R.id.zoom_right_tips);
        aTobIcon = (ImageView) findViewById(R.id.zoom_a_to_b_icon);
        leftArrows = (ImageButton) findViewById(R.id.zoom_left_arrows);
        rightArrows = (ImageButton) findViewById(R.id.zoom_right_arrows);
        shotButton = (ZoomShutterButton) findViewById(R.id.zoom_shot);
        // mv is looked up twice. This second lookup, zoom_liveView, is the instance the focus
        // overlay and all playback code use.
        mv = (MjpegView) findViewById(R.id.zoom_liveView);//把liveView传入
        recordView = (RecordView) findViewById(R.id.zoom_recordView);
        liveView = (ImageButton) findViewById(R.id.zoom_lv);
        focusZoneLayout = (LinearLayout) findViewById(R.id.zoom_layout_focus_zone);
        distanceSeek = (SeekBar) findViewById(R.id.zoom_seek_bar);
        stepSizeTv = (TextView) findViewById(R.id.zoom_step_size_tv);
        focusView = (FocusView) findViewById(R.id.focusDraw);
        recordingTimerView = (ZoomRecordingTimerView) findViewById(R.id.zoom_recordingTimer);
        zoomInfo = (TextView) findViewById(R.id.zoom_info);

        // The focus overlay and the MJPEG view hold references to each other, so the frame can
        // follow the picture size (see the status 2 event).
        focusView.setSurfaceView(mv);
        mv.setFocusView(focusView);
        // Tints the progress track with a half-transparent white.
        distanceSeek.getProgressDrawable().setColorFilter(0x80ffffff, PorterDuff.Mode.SRC_ATOP);
        // getCameraConfig is used without a null check here, although other paths test it. This
        // screen therefore expects a connected camera when it opens.
        final CameraConfig config = CameraManager.getInstance().getCameraConfig();
        modelText.setText(CameraManager.getInstance().getCameraConfig().getCameraModel());
        updateBatteryUI(config);
        updateTitleInfo(config);

        exit.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        gotoA.setOnClickListener(this);
        gotoB.setOnClickListener(this);
        stepSizeLayout.setOnClickListener(this);
        switchModeLayout.setOnClickListener(this);
        shotButton.setOnClickListener(this);
        liveView.setOnClickListener(this);
        aTobIcon.setOnClickListener(this);
        aLock.setOnClickListener(this);
        bLock.setOnClickListener(this);
        leftArrows.setOnTouchListener(this);
        rightArrows.setOnTouchListener(this);

        recordView.setVisibility(View.GONE);

        /**步长stepSize*/
        stepListPopupWindow = new ListPopupWindow(this);
        stepListPopupWindow.setAdapter(new ArrayAdapter<String>(this, R.layout.step_list_item, stepList));
        stepListPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        stepListPopupWindow.setHeight(400);
        stepListPopupWindow.setAnchorView(stepSizeLayout);
        stepListPopupWindow.setModal(true);
        stepListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                stepListPopupWindow.dismiss();
                // Maps the list position to a step size, for example tapping "5" at index 4 gives
                // stepNum 5. The next held-arrow tick uses the new value.
                stepNum = index + 1;
                stepSizeTv.setText("" + stepNum);
            }
        });
    }

    private Timer timer;
    private TimerTask updateSeekbarTask;

    /**
     * Starts the 1 s poll. The TimerTask runs on the Timer's own thread and only posts message 5
     * (MSG_SEEKBAR), so the request and the view updates happen in mHandler on the main thread.
     */
    private void startUpdateSeekbarTimerTask() {
        timer = new Timer();
        updateSeekbarTask = new TimerTask() {
            @Override
            public void run() {

                final Message mes = mHandler.obtainMessage(5);
                mHandler.sendMessage(mes);Log.d("ben_test", "run: ");
            }
        };
        // No initial delay, so the first poll fires at once and then every 1000 ms until onDestroy
        // cancels the stored timer.
        timer.schedule(updateSeekbarTask, 0, 1000);
    }

    private boolean isActivityPause;

    @Override
    protected void onPause() {
        super.onPause();
        // showWarnPrompt checks this flag, so no prompt is drawn while the activity is in the
        // background.
        isActivityPause = true;
    }

    @Override
    protected void onResume() {
        //跳转到当前页面把isActivityPause设置为false
        super.onResume();
        isActivityPause = false;
    }

    /**
     * Clears every live view and record flag in both singletons and removes both video surfaces.
     * After this, the next liveView tap starts live view again instead of stopping it.
     */
    private void resetLiveStatus() {
        CameraManager.getInstance().setIsLiveShowStarted(false);
        CameraManager.getInstance().isRecordModeStarted = false;
        CameraManager.getInstance().isEnterRecordMode = false;
        StatusManager.getInstance().isLiveViewOpened = false;
        StatusManager.getInstance().isRecordOpened = false;
        mv.stopPlayback(true);
        shotButton.changeToRecordState(false);
        recordView.stopPlayback();
        recordView.setVisibility(View.GONE);
        mv.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs the wizard at the first focus gain instead of in onCreate, because a PopupWindow
        // needs the activity window to be in place. isShow keeps later focus changes, such as
        // after a dialog, from reopening it.
        if (hasFocus && !isShow) {
            showInitPopupWindow();
            isShow = true;
        }
    }

    private void updateBatteryUI(final CameraConfig config) {
        String percentage = config.getBatteryLevel();
        try {
            // Accepts a reading like "85%" and shows 85. A null or non-numeric value throws, and
            // the catch shows NO_POWER instead.
            int per = Integer.valueOf(percentage.replace("%", ""));
            battery.setPower(per);
        } catch (Exception e) {
            Log.e("Briberix", " battery type " + e.toString());
            battery.setPower(BatteryView.NO_POWER);
        }
    }

    /**
     * Builds the title line as "<program>  EV <ev>  <shutter>  F <f>  ISO <iso>", with two spaces
     * between parts. Each raw config value is turned into display text with localizedCameraOption.
     */
    private void updateTitleInfo(CameraConfig config) {
        StringBuilder sb = new StringBuilder();
        //update exposure program
        CameraManager cameraManager = CameraManager.getInstance();

        // While a recording is running, program, shutter and F number are left out, so the line
        // becomes just "EV …  ISO …".
        if (!CameraManager.getInstance().isRecordModeStarted) {
            String expPro = cameraManager.getCamera().localizedCameraOption(config.getSelectedExpprogram(), "displayExppMode");
            sb.append(expPro);
        }
        sb.append("  ");

        //update exposure compensation
        if (!TextUtils.isEmpty(config.getSelectedExposureCompensation())) {
            String ev = cameraManager.getCamera().localizedCameraOption(config.getSelectedExposureCompensation(), "exposureCompensation");
            sb.append("EV " + ev);
        } else {
            sb.append("EV Auto");
        }
        sb.append("  ");

        //update shutter speed
        if (!CameraManager.getInstance().isRecordModeStarted) {
            String shutterSpeedTemp = cameraManager.getCamera().localizedCameraOption(config.getSelectedShutterSpeed(), "shutterSpeed");
            // Sony shutter text is also passed through subZeroAndDot. Every other camera type gets
            // SonyGetShutterSpeed alone, including a null value.
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && shutterSpeedTemp != null) {
                sb.append(BaseUtils.subZeroAndDot(BaseUtils.SonyGetShutterSpeed(shutterSpeedTemp)));
            } else {
                sb.append(BaseUtils.SonyGetShutterSpeed(shutterSpeedTemp));
            }
            sb.append("  ");
        }
        //update F number(fnumber)
        if (!CameraManager.getInstance().isRecordModeStarted) {
            String fNumber = cameraManager.getCamera().localizedCameraOption(config.getSelectedFNumber(), "otherOption");
            sb.append("F " + fNumber);
            sb.append("  ");
        }

        //update ISO
        String cameraModel = CameraManager.getInstance().getCameraConfig().getCameraModel();
        String iso = cameraManager.getCamera().localizedCameraOption(config.getSelectedISO(), "iso");
        // For Z 5, Z 6 and Z 7 with auto ISO on, the fixed text "ISO Auto" is shown instead of the
        // ISO value. Because of the && short-circuit, getSelectedAutoISO is read only for those
        // three models.
        if ((cameraModel.equalsIgnoreCase("Z 5") || cameraModel.equalsIgnoreCase("Z 6") ||
                cameraModel.equalsIgnoreCase("Z 7")) && config.getSelectedAutoISO().equalsIgnoreCase("on")) {

            sb.append("ISO Auto");
        } else {
            sb.append("ISO " + iso);
        }

        infoText.setText(sb.toString());
    }

    /**
     * Formats the stacking progress, for example 3 done, 150 max and 65 s gives "<photos>: 3/150
     * <interval>: 65s".
     */
    private void updateZoomInfo(int WShow, int max, int time) {
        zoomInfo.setText(getString(R.string.zoom_more_photo) + ": " + WShow + "/" + max + " " +
                getString(R.string.zoom_interval) + ": " + time + "s");
    }

    /**
     * Central click dispatcher. Each branch either changes local UI state, moves between wizard
     * pages, or sends a controller request whose callback finishes the work.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    //ID按钮的单击事件
    public void onClick(View v) {

        // Placeholders; only the stacking branch computes real values and passes them to the
        // server.
        int shotTimeInterval = 5000;//拍照间隔时间默认5s
        int shotMaxTime = 0;

        // With live view running, the activity closes only after the stop request finishes,
        // through stopLiveViewAndFinishCallBack, so the camera is not left streaming.
        if (v == exit) {
            if (CameraManager.getInstance().isLiveShowStarted()) {
                hideLiveshow(true, stopLiveViewAndFinishCallBack);
            } else {
                this.finish();
            }
        } else if (v == aLock) {//点A锁
            // Tapping while editable locks the point: the icon changes, goto A is enabled again,
            // and the current motor position is stored on the controller as posA.
            if (isALock) {
                isALock = false;
                Drawable drawable = getResources().getDrawable(R.drawable.zoom_point_a_locked);
                aLock.setBackground(drawable);
                gotoA.setClickable(true);
                Drawable drawable1 = getResources().getDrawable(R.drawable.zoom_goto_a_normal);
                gotoA.setBackground(drawable1);
                BriberixServerUtils.setFocusPos("posA", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        super.onSuccess(response);

                    }
                });
            } else {
                // Tapping while locked makes the point editable and disables goto A, so the motor
                // cannot be sent to a point that is being redefined.
                isALock = true;
                Drawable drawable = getResources().getDrawable(R.drawable.zoom_point_a_unlock);
                aLock.setBackground(drawable);
                Drawable drawableGotoA = getResources().getDrawable(R.drawable.zoom_goto_a_disable);
                gotoA.setClickable(false);
                gotoA.setBackground(drawableGotoA);
            }
        } else if (v == bLock) {//点B锁
            if (isBLock) {
                isBLock = false;
                Drawable drawable = getResources().getDrawable(R.drawable.zoom_point_b_locked);
                bLock.setBackground(drawable);
                gotoB.setClickable(true);
                Drawable drawableGotoB = getResources().getDrawable(R.drawable.zoom_goto_b_normal);
                gotoB.setBackground(drawableGotoB);
                BriberixServerUtils.setFocusPos("posB", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        super.onSuccess(response);

                    }
                });
            } else {
                isBLock = true;
                Drawable drawable = getResources().getDrawable(R.drawable.zoom_point_b_unlock);
                bLock.setBackground(drawable);
                gotoB.setClickable(false);
                Drawable drawableGotoB = getResources().getDrawable(R.drawable.zoom_goto_b_disable);
                gotoB.setBackground(drawableGotoB);
            }
        } else if (v == gotoA) {//点A
            // Second tap while a move to A is running stops it. The poll also resets this flag and
            // icon once the controller reports moving false.
            if (isClickGotoA) {
                BriberixServerUtils.stopFocusTimeLapse(null);
                Drawable drawable = getResources().getDrawable(R.drawable.zoom_goto_a_normal);
                gotoA.setBackground(drawable);
                isClickGotoA = false;
            } else {
                // Starts a move to the stored posA with the arguments false and 50, and switches
                // the icon to its stop look. The flag makes the next tap stop the move.
                BriberixServerUtils.setFocusMoveToPos("posA", false, 50, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        super.onSuccess(response);

                    }
                });
                Drawable drawable = getResources().getDrawable(R.drawable.zoom_goto_a_stop);
                gotoA.setBackground(drawable);
                isClickGotoA = true;
            }
        } else if (v == gotoB) {//点B
            if (isClickGotoB) {
                BriberixServerUtils.stopFocusTimeLapse(null);
                Drawable drawable = getResources().getDrawable(R.drawable.zoom_goto_b_normal);
                gotoB.setBackground(drawable);
                isClickGotoB = false;
            } else {
                BriberixServerUtils.setFocusMoveToPos("posB", false, 50, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        super.onSuccess(response);

                    }
                });

                Drawable drawable = getResources().getDrawable(R.drawable.zoom_goto_b_stop);
                gotoB.setBackground(drawable);
                isClickGotoB = true;
            }
        } else if (v == aTobIcon) {//ab切换
            // Flips the stacking direction; the new abIconFlag is used by the next stacking start.
            if (isAToB) {
                isAToB = false;
                abIconFlag = "ba";
                Drawable drawable = getResources().getDrawable(R.drawable.zoom_b_to_a);
                aTobIcon.setBackground(drawable);
            } else {
                isAToB = true;
                abIconFlag = "ab";
                Drawable drawable = getResources().getDrawable(R.drawable.zoom_a_to_b);
                aTobIcon.setBackground(drawable);
            }
        } else if (v == stepSizeLayout) {
            //点击改变步长
            stepListPopupWindow.show();
        } else if (v == switchModeLayout) {//切换模式
            // The wizard is rebuilt from scratch and then jumps straight to the mode page, so
            // changing mode does not repeat the lens setup.
            showInitPopupWindow();
            firstPopup.setVisibility(View.GONE);
            thirdPopup.setVisibility(View.VISIBLE);
        } else if (v == liveView) {
            // The toggle follows StatusManager.isLiveViewOpened, not a local flag. In record mode,
            // isRecordOpened is set first because intoRecordMode reads it to decide between
            // entering and leaving record mode.
            if (CameraManager.getInstance().getCameraConfig() != null) {
                if (!StatusManager.getInstance().isLiveViewOpened) {
                    // In record mode, live view is started as part of entering record mode instead
                    // of on its own.
                    if (modeNum == RECORD_MODE) {
                        StatusManager.getInstance().isRecordOpened = true;
                        intoRecordMode();
                    } else {
                        showLiveshow(true, postLiveSuccessCallBack);
                    }
                    liveView.setImageResource(R.drawable.tool_lv_open);
                    MjpegView.isFirstTimeClick = true;
                } else {
                    if (modeNum == RECORD_MODE) {
                        StatusManager.getInstance().isRecordOpened = false;
                        intoRecordMode();
                    } else {
                        hideLiveshow(true, stopLiveViewCallBack);
                    }
                    liveView.setImageResource(R.drawable.tool_lv_close);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.camera_connect_error, Toast.LENGTH_SHORT).show();
            }
        } else if (v == shotButton) {
            // shutter state 1: recording, 2: ready to record
            if (shotButton.getShutterState() != ZoomShutterButton.SHUTTER_STATE_RECORDING &&
                    shotButton.getShutterState() != ZoomShutterButton.SHUTTER_STATE_RECORD_READY) {
                // The shutter acts by mode only when it is not in a record state; record states
                // are handled by doRecord below.
                if (modeNum == SHOT_MODE) {
                    if (CameraManager.getInstance().getCameraConfig() != null) {
                        doShot();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.camera_connect_error, Toast.LENGTH_SHORT).show();
                    }
                } else if (modeNum == STACKING_MODE) {//按钮变为etop，说明东西正在执行
                    // One button both starts and stops stacking. In the running state a tap stops
                    // the time-lapse and hides the progress text.
                    if (shotButton.getShutterState() != ZoomShutterButton.SHUTTER_STATE_FOCUS_RUNNING) {
                        // The interval comes from the text views in the "more" popup. If that
                        // popup has never been built, 0 min and 5 s are used, giving 5000 ms; for
                        // example 1 min 30 s gives 90000 ms.
                        final int min = clockMinTv == null ? 0 : Integer.parseInt(clockMinTv.getText().toString());
                        final int sec = clockSecTv == null ? 5 : Integer.parseInt(clockSecTv.getText().toString());
                        shotTimeInterval = (min * 60 + sec) * 1000;

                        // The photo limit is the typed value, or maxPageValue when the field is
                        // empty or the popup was never opened. A non-numeric entry would throw
                        // here.
                        shotMaxTime = maxValueEt == null ? maxPageValue : (maxValueEt.getText().toString().equalsIgnoreCase("") ? maxPageValue : Integer.parseInt(maxValueEt.getText().toString()));/*max页数*/
                        zoomInfo.setVisibility(View.VISIBLE);
                        // The leading 2 is passed through unchanged. Direction, interval in ms and
                        // photo limit come from the values above.
                        BriberixServerUtils.focusTimeLapse(2, abIconFlag, shotTimeInterval, shotMaxTime, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(byte[] response) {
                                super.onSuccess(response);
                            }

                            @Override
                            public void onFailure(int statusCode, byte[] response) {
                                super.onFailure(statusCode, response);
                            }
                        });
                        // The button switches to the running state right away, without waiting for
                        // the reply. The poll switches it back when the motor reports it is no
                        // longer moving.
                        shotButton.changeToFocusState(true);
                    } else {
                        zoomInfo.setVisibility(View.GONE);
                        BriberixServerUtils.stopFocusTimeLapse(null);
                        shotButton.changeToFocusState(false);
                    }
                } else if (modeNum == RECORD_MODE) {
                    // In record mode the first shutter tap only enters record mode (with live
                    // view). Recording starts on a later tap, once the button is in a record
                    // state.
                    StatusManager.getInstance().isRecordOpened = true;
                    if (CameraManager.getInstance().getCameraConfig() != null)
                        intoRecordMode();
                    else
                        Toast.makeText(getApplicationContext(), R.string.camera_connect_error, Toast.LENGTH_SHORT).show();
                    liveView.setImageResource(R.drawable.tool_lv_open);
                }
            } else {
                // The button is in a record state, so the tap starts or stops the recording
                // itself.
                if (CameraManager.getInstance().getCameraConfig() != null)
                    doRecord();
                else
                    Toast.makeText(getApplicationContext(), R.string.camera_connect_error, Toast.LENGTH_SHORT).show();
            }
        } else if (v == back) {
            // From the start-position page this goes back to direction selection. From the
            // end-position page it resets texts and screenNum so the start position is asked for
            // again.
            if (screenNum == IN_THE_SECOND_SCREEN) {
                selectDirectionLayout.setVisibility(View.VISIBLE);
                secondPopup.setVisibility(View.GONE);
            } else if (screenNum == IN_THE_THIRD_SCREEN) {
                introduce.setText(getResources().getString(R.string.zoom_set_min_pos_tips));
                setPos.setText(getResources().getString(R.string.zoom_set_pos));
                setPosTitle.setText(getString(R.string.zoom_lense_setting46));
                screenNum = 1;
            }
        } else if (v == doNotInit) {
            // Skips the wizard: the poll starts and photo mode is set, showing only the step size
            // and mode switch on the main screen.
            initPopWindow.dismiss();
            startUpdateSeekbarTimerTask();
            modeNum = SHOT_MODE;

            switchModeLayout.setVisibility(View.VISIBLE);
            focusZoneLayout.setVisibility(View.INVISIBLE);
            stepSizeLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.INVISIBLE);
        } else if (v == chooseLens) {
            // The lens list replaces the wizard; its back, OK and add buttons reopen a freshly
            // built wizard.
            showSelectLensPopupWindow();
            if (initPopWindow != null) {
                initPopWindow.dismiss();
            }
        } else if (v == reset) {
            // Forgetting the selected lens puts the label back to its default, and nextStep takes
            // the full calibration path again.
            if (isSetSelectLens) {
                chooseLens.setText(getString(R.string.zoom_select_lense));
                isSetSelectLens = false;
            }
            BriberixServerUtils.setFocusReset(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(byte[] response) {
                    super.onSuccess(response);
                    Toast.makeText(BriberixZoomActivity.this, getResources().getString(R.string.zoom_reset_success), Toast.LENGTH_LONG).show();
                }
            });
        } else if (v == nextStep) {
            // With a stored lens, the zoom/focus page is skipped, because the lens already carries
            // its way of working; without one, the user first picks zoom or focus.
            if (isSetSelectLens) {
                firstPopup.setVisibility(View.GONE);
                selectDirectionLayout.setVisibility(View.VISIBLE);
                selectDirectionTitle.setText(getString(R.string.zoom_select_direction3));
                setPosTitle.setText(getString(R.string.zoom_lense_setting33));
            } else {
                firstPopup.setVisibility(View.GONE);
                zoomFocuslayout.setVisibility(View.VISIBLE);
                selectDirectionTitle.setText(getString(R.string.zoom_select_direction6));
                setPosTitle.setText(getString(R.string.zoom_lense_setting46));
            }
        } else if (v == zoomFocusBack) {
            // Goes back from the zoom/focus page to the first page.
            firstPopup.setVisibility(View.VISIBLE);
            zoomFocuslayout.setVisibility(View.GONE);
        } else if (v == zoomFocusZoomlayout) {
            zoomIcon.setVisibility(View.VISIBLE);
            focusIcon.setVisibility(View.INVISIBLE);
        } else if (v == zoomFocusFocuslayout) {
            zoomIcon.setVisibility(View.INVISIBLE);
            focusIcon.setVisibility(View.VISIBLE);
        } else if (v == zoomFocusOkBtn) {
            // The icon that is visible records the choice, so the last of the two layouts tapped
            // decides zoomOrFocus.
            zoomFocuslayout.setVisibility(View.GONE);
            selectDirectionLayout.setVisibility(View.VISIBLE);
            if (zoomIcon.getVisibility() == View.VISIBLE) {
                zoomOrFocus = "zoom";
            } else {
                zoomOrFocus = "focus";
            }
        } else if (v == selectDirectionBack) {
            // Goes back to whichever page led here: the first page for a stored lens, otherwise
            // the zoom/focus page.
            if (isSetSelectLens) {
                firstPopup.setVisibility(View.VISIBLE);
                selectDirectionLayout.setVisibility(View.GONE);
            } else {
                zoomFocuslayout.setVisibility(View.VISIBLE);
                selectDirectionLayout.setVisibility(View.GONE);
            }
        } else if (v == selectDirectionLeftArrows) {
            // Choosing left as infinity highlights that arrow and moves the motor 10 steps with
            // "Y", so the user can see which way the lens turns.
            Drawable drawableLeft = getResources().getDrawable(R.drawable.zoom_left_arrows_infinity_click);
            selectDirectionLeftArrows.setBackground(drawableLeft);
            Drawable drawableRight = getResources().getDrawable(R.drawable.zoom_right_arrows);
            selectDirectionRightArrows.setBackground(drawableRight);
            isLeftInfinity = true;
            BriberixServerUtils.getFocusMove("Y", 10, null);
        } else if (v == selectDirectionRightArrows) {
            Drawable drawableLeft = getResources().getDrawable(R.drawable.zoom_left_arrows);
            selectDirectionLeftArrows.setBackground(drawableLeft);
            Drawable drawableRight = getResources().getDrawable(R.drawable.zoom_right_arrows_infinity_click);
            selectDirectionRightArrows.setBackground(drawableRight);
            isLeftInfinity = false;
            // The right-hand choice mirrors the left one and sends "X" instead.
            BriberixServerUtils.getFocusMove("X", 10, null);
        } else if (v == selectDirectionOkBtn) {
            // Sends the chosen direction code ("f" or "z") to the controller, and swaps the
            // infinity and nearest icons on both the wizard arrows and the main-screen tips to
            // match.
            if (isLeftInfinity) {
                BriberixServerUtils.setFocusDirection("f", null);
                Drawable drawableLeft = getResources().getDrawable(R.drawable.zoom_left_arrows_infinity);
                initLeftArrows.setBackground(drawableLeft);
                Drawable drawableRight = getResources().getDrawable(R.drawable.zoom_right_arrows);
                initRightArrows.setBackground(drawableRight);
                leftTipsImage.setImageResource(R.drawable.zoom_infinity3);
                rightTipsImage.setImageResource(R.drawable.zoom_nearest2);

            } else {
                BriberixServerUtils.setFocusDirection("z", null);
                Drawable drawableLeft = getResources().getDrawable(R.drawable.zoom_left_arrows);
                initLeftArrows.setBackground(drawableLeft);
                Drawable drawableRight = getResources().getDrawable(R.drawable.zoom_right_arrows_infinity);
                initRightArrows.setBackground(drawableRight);
                leftTipsImage.setImageResource(R.drawable.zoom_nearest2);
                rightTipsImage.setImageResource(R.drawable.zoom_infinity3);
            }
            // Moves on to the set-position page in its start-position state (screenNum 1).
            selectDirectionLayout.setVisibility(View.GONE);
            secondPopup.setVisibility(View.VISIBLE);
            screenNum = 1;
            introduce.setText(getResources().getString(R.string.zoom_set_min_pos_tips));
            setPos.setText(getResources().getString(R.string.zoom_set_pos));
        } else if (v == setPos) {
            clickSetPosButton();
        } else if (v == isSaveLensNoBtn) {
            // Declining to save skips straight to the mode page; the positions already set stay on
            // the controller.
            isSaveLensLayout.setVisibility(View.GONE);
            thirdPopup.setVisibility(View.VISIBLE);
        } else if (v == isSaveLensYesBtn) {
            clickSaveLensYseButton();
        } else if (v == shotLayout) {

            // Mode choices only move the single visible tick, which clickInitButton later reads.
            // Only the record choice puts the shutter into its record look.
            setIconVisibility(SHOW_SHOT_ICON);
            shotButton.changeToRecordState(false);
        } else if (v == recordLayout) {

            setIconVisibility(SHOW_RECORD_ICON);
            shotButton.changeToRecordState(true);
        } else if (v == stackingLayout) {

            setIconVisibility(SHOW_STACKING_ICON);
            shotButton.changeToRecordState(false);
        } else if (v == programLayout) {

            setIconVisibility(SHOW_PROGRAM_ICOM);
            shotButton.changeToRecordState(false);
        } else if (v == initOkBtn) {
            // Applies the chosen mode and closes the wizard.
            clickInitButton();
        } else if (v == moreLayout) {
            showMorePopupWindow();
        } else if (v == moreClose) {
            if (morePopWindow != null) {
                morePopWindow.dismiss();
            }
        } else if (v == pickerDoneTv) {
            // Copies the picker values into the text views; those views, not the pickers, are what
            // stacking, saving and the progress text read.
            clockSecTv.setText("" + secPicker.getValue());
            clockMinTv.setText("" + minPicker.getValue());
            timePickerLayout.setVisibility(View.GONE);
        } else if (v == zoomMoreClockLayout) {
            timePickerLayout.setVisibility(View.VISIBLE);
        } else if (v == moreOkBtn) {
            if (morePopWindow != null) {
                // Saves the interval so the next build of the "more" popup starts from it. The
                // photo limit is not saved; it is read from the field when stacking starts.
                final int min = clockMinTv == null ? 0 : Integer.parseInt(clockMinTv.getText().toString());
                final int sec = clockSecTv == null ? 5 : Integer.parseInt(clockSecTv.getText().toString());
                SharedPreferences sp = getSharedPreferences("zoom_interval", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("min", min);
                edit.putInt("sec", sec);
                edit.apply();
                morePopWindow.dismiss();
            }
        } else if (v == selectLensBack) {
            // Leaving the list cancels any lens choice made in this visit and returns to the
            // wizard's first page.
            isSetSelectLens = false; //设置标志位为设置镜头，取消设置
            showInitPopupWindow();
            if (selectLensWindow != null) {
                selectLensWindow.dismiss();
            }
        } else if (v == addLensTv) {
            // Adding a lens starts full calibration: the wizard opens on the zoom/focus page and
            // the controller is reset first.
            if (selectLensWindow != null) {
                selectLensWindow.dismiss();
            }
            showInitPopupWindow();
            firstPopup.setVisibility(View.GONE);
            zoomFocuslayout.setVisibility(View.VISIBLE);
            selectDirectionTitle.setText(getString(R.string.zoom_select_direction6));
            setPosTitle.setText(getString(R.string.zoom_lense_setting46));
            BriberixServerUtils.setFocusReset(null);
        } else if (v == selectLensOkBtn) {

            // lensNum indexes lensBeanList, so OK does nothing until the list filled by initdata
            // holds that entry. chooseLens and isSetSelectLens change only after the server
            // accepts the lens, but the wizard is reopened at once.
            if (lensNum >= lensBeanList.size()) {
                return;
            }
            BriberixServerUtils.setCameraLens(lensBeanList.get(lensNum).getName(), lensBeanList.get(lensNum).getWorkWay(), new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    super.onSuccess(response);
                    // Runs only after the server accepts the lens. lensNum is read again at this
                    // point, when the response arrives.
                    chooseLens.setText(lensBeanList.get(lensNum).getName());
                    isSetSelectLens = true;//是否设置镜头的flag
                }
            });

            // The wizard is rebuilt and shown before the server answers, so its lens label first
            // shows the default text and is updated in the callback.
            showInitPopupWindow();
            initTitle.setText(getString(R.string.zoom_lense_setting3));
            if (selectLensWindow != null) {
                selectLensWindow.dismiss();
            }
        }
    }

    /**
     * Two-stage handler for the set-position button. Stage 1 stores the current motor position as
     * posStart. Stage 2 stores posEnd, and on success opens the save-lens page.
     */
    private void clickSetPosButton() {
        if (screenNum == 1) {
            Log.d("2020年12月03日", "clickSetPosButton: 111");
            // A stored lens already knows its range, so only the start position is set and the
            // wizard goes on to the mode page.
            if (isSetSelectLens) {
                secondPopup.setVisibility(View.GONE);
                thirdPopup.setVisibility(View.VISIBLE);
                BriberixServerUtils.setFocusPos("posStart", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        super.onSuccess(response);
                    }
                });
            } else {
                Log.d("2020年12月03日", "clickSetPosButton: 222");
                // Switches the page to ask for the end position; the next tap of the same button
                // runs the screenNum 2 branch.
                screenNum = 2;
                introduce.setText(getResources().getString(R.string.zoom_set_max_pos_tips));
                setPos.setText(getResources().getString(R.string.zoom_set_end_pos));
                setPosTitle.setText(getString(R.string.zoom_lense_setting56));
                BriberixServerUtils.setFocusPos("posStart", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        super.onSuccess(response);

                    }
                });
            }
        } else if (screenNum == 2) {

            // The save page is shown only after both posEnd and the next position read succeed. A
            // failed read leaves the user on this page.
            BriberixServerUtils.setFocusPos("posEnd", new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    super.onSuccess(response);
                    BriberixServerUtils.getFocusPos(new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            Log.d("2020年12月03日", "onSuccess: benbenben133333");
                        }

                        @Override
                        public void onSuccess(byte[] response) {
                            super.onSuccess(response);
                            isquals = 1;
                            secondPopup.setVisibility(View.GONE);
                            isSaveLensLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, byte[] response) {
                            super.onFailure(statusCode, response);
                            Log.d("2020年12月03日", "onSuccess: benbenben1111");
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, byte[] response) {
                    // A rejected end position shows the out-of-range tip, but only when the reply
                    // parses as JSON; otherwise only the stack trace is printed.
                    super.onFailure(statusCode, response);
                    //超限
                    String s = new String(response);
                    Log.d("2020年12月03日", "onSuccess: benbenben777" + response.length);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int message = jsonObject.optInt("message");
                        Toast.makeText(BriberixZoomActivity.this, R.string.zoom_tips2, Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Saving needs a non-blank name. The page changes at once, while the lens is stored later with
     * the current motor position "cur" and the zoomOrFocus choice.
     */
    private void clickSaveLensYseButton() {
        if (inputLensName.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.zoom_input_lense_name), Toast.LENGTH_LONG).show();
        } else {
            isSaveLensLayout.setVisibility(View.GONE);
            thirdPopup.setVisibility(View.VISIBLE);
            BriberixServerUtils.getFocusPos(new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    super.onSuccess(response);
                    String s = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int cur = jsonObject.getInt("cur");
                        // If the position reply lacks "cur" or is not JSON, the JSONException is
                        // caught and the lens is not saved, with no message to the user.
                        BriberixServerUtils.setLens(inputLensName.getText().toString().trim(), cur, zoomOrFocus, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(byte[] response) {
                                super.onSuccess(response);

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Closes the wizard, starts the poll if it is not running yet, and turns the ticked mode icon
     * into modeNum and the matching main-screen controls.
     */
    private void clickInitButton() {
        initPopWindow.dismiss();
        if (timer == null) {
            startUpdateSeekbarTimerTask();
        }
        // All three main controls are made visible first; each mode then hides the ones it does
        // not use. If no icon is ticked, modeNum keeps its previous value.
        setLayoutVisibility(View.VISIBLE);
        if (shotIcon.getVisibility() == View.VISIBLE) {
            modeNum = SHOT_MODE;
            focusZoneLayout.setVisibility(View.INVISIBLE);
            stepSizeLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.INVISIBLE);
            zoomInfo.setVisibility(View.GONE);
        } else if (recordIcon.getVisibility() == View.VISIBLE) {
            // Record mode is entered right away, including live view, and the live view button
            // shows the open state.
            StatusManager.getInstance().isRecordOpened = true;
            if (CameraManager.getInstance().getCameraConfig() != null)
                intoRecordMode();
            else
                Toast.makeText(getApplicationContext(), R.string.camera_connect_error, Toast.LENGTH_SHORT).show();
            liveView.setImageResource(R.drawable.tool_lv_open);
            MjpegView.isFirstTimeClick = true;
            modeNum = RECORD_MODE;

            focusZoneLayout.setVisibility(View.VISIBLE);
            stepSizeLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.INVISIBLE);
            zoomInfo.setVisibility(View.GONE);

        } else if (stackingIcon.getVisibility() == View.VISIBLE) {

            modeNum = STACKING_MODE;

            focusZoneLayout.setVisibility(View.VISIBLE);
            stepSizeLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
        } else if (programIcon.getVisibility() == View.VISIBLE) {

            // The program choice also sets STACKING_MODE, so both choices behave the same on the
            // main screen.
            modeNum = STACKING_MODE;

            focusZoneLayout.setVisibility(View.VISIBLE);
            stepSizeLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The lens list is built anew on every call, with a new adapter over the current lensBeanList
     * and lensNum reset to 0. A list that arrives late shows up the next time this opens.
     */
    private void showSelectLensPopupWindow() {
        if (selectLensWindow == null ||
                selectLensWindow != null) {
            View popWindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_lens, null);
            selectLensWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            selectLensListView = (ListView) popWindow.findViewById(R.id.zoom_select_lens_listview);
            selectLensBack = (ImageView) popWindow.findViewById(R.id.zoom_select_lens_back);
            addLensTv = (TextView) popWindow.findViewById(R.id.zoom_add_lens);
            selectLensOkBtn = (Button) popWindow.findViewById(R.id.zoom_select_lens_ok);

            // The back key is swallowed inside the popup. Together with the empty onBackPressed,
            // this means the popups close only through their own buttons.
            popWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            selectLensOkBtn.setOnClickListener(this);
            selectLensBack.setOnClickListener(this);
            addLensTv.setOnClickListener(this);
            lensAdatpter = new SelectLensAdapter(lensBeanList, this);
            selectLensListView.setAdapter(lensAdatpter);
            lensNum = 0;
            lensAdatpter.setSelect(lensNum);
            selectLensListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    lensAdatpter.setSelect(position);
                    lensNum = position;
                }
            });
        }
        selectLensWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the stacking options popup on every call. The interval is restored from preferences
     * (default 0 min 5 s), and the photo limit starts at the current A-B distance.
     */
    private void showMorePopupWindow() {
        if (morePopWindow == null ||
                morePopWindow != null) {
            View popWindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_zoom_more, null);
            morePopWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            morePopWindow.setFocusable(true);

            moreClose = popWindow.findViewById(R.id.zoom_more_close);
            moreOkBtn = popWindow.findViewById(R.id.zoom_more_ok);
            timePickerLayout = popWindow.findViewById(R.id.zoom_picker_layout);
            pickerDoneTv = popWindow.findViewById(R.id.zoom_pickerDone);
            minPicker = popWindow.findViewById(R.id.zoom_picker_min);
            secPicker = popWindow.findViewById(R.id.zoom_picker_second);
            zoomMoreClockLayout = popWindow.findViewById(R.id.zoom_clock_interval_picker_layout);
            clockMinTv = popWindow.findViewById(R.id.zoom_clock_interval_picker_min);
            clockSecTv = popWindow.findViewById(R.id.zoom_clock_interval_picker_second);
            maxValueEt = popWindow.findViewById(R.id.zoom_more_et);

            SharedPreferences sp = getSharedPreferences("zoom_interval", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            int min = sp.getInt("min", 0);
            int sec = sp.getInt("sec", 5);
            Log.d("benbenaa", "SharedPreferences: " + sec);
            clockMinTv.setText("" + min);
            clockSecTv.setText("" + sec);
            maxValueEt.setText("" + maxPageValue);

            // Caps the typed limit at maxPageValue, for example typing 25 with a distance of 20
            // turns it into 20. The setText call runs the watcher again with 20, which is no
            // longer larger, so it stops there. Non-numeric text is ignored.
            maxValueEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        int i = Integer.parseInt(s.toString());
                        if (i > maxPageValue) {
                            maxValueEt.setText("" + maxPageValue);
                        }
                    } catch (Exception e) {

                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Minutes range from 0 to 99 and seconds from 1 to 59, so an interval chosen on the
            // pickers is never 0 s.
            minPicker.setMaxValue(99);
            minPicker.setMinValue(0);
            secPicker.setMaxValue(59);
            secPicker.setMinValue(1);

            popWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            moreOkBtn.setOnClickListener(this);
            moreClose.setOnClickListener(this);
            pickerDoneTv.setOnClickListener(this);
            zoomMoreClockLayout.setOnClickListener(this);
        }

        morePopWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * Only delegates; key handling for the popups is in their own key listeners.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Rebuilds the whole wizard on every call and reassigns every page field, so onClick always
     * compares against the views of the window shown last. Any page state from an earlier window
     * is lost.
     */
    private void showInitPopupWindow() {
        if (initPopWindow == null ||
                initPopWindow != null) {
            View popWindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_init_camera, null);
            initPopWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable so the name field can take typing and the popup view receives key events.
            initPopWindow.setFocusable(true);
            //firstPopup------------------------------------------------------
            firstPopup = (LinearLayout) popWindow.findViewById(R.id.zoom_layout_first_popup);
            chooseLens = (TextView) popWindow.findViewById(R.id.zoom_choose_lens);
            initTitle = (TextView) popWindow.findViewById(R.id.zoom_init_title);
            reset = (TextView) popWindow.findViewById(R.id.zoom_reset);
            doNotInit = (TextView) popWindow.findViewById(R.id.zoom_do_not_init);
            nextStep = (Button) popWindow.findViewById(R.id.zoom_next_step);

            zoomFocusBack = (TextView) popWindow.findViewById(R.id.zoom_focus_back);
            zoomFocuslayout = (LinearLayout) popWindow.findViewById(R.id.init_zoom_focus_layout);
            zoomFocusZoomlayout = (LinearLayout) popWindow.findViewById(R.id.zoom_layout_zoom);
            zoomFocusFocuslayout = (LinearLayout) popWindow.findViewById(R.id.zoom_layout_focus);
            zoomFocusOkBtn = (Button) popWindow.findViewById(R.id.zoom_focus_ok_btn);
            zoomIcon = (ImageView) popWindow.findViewById(R.id.zoom_zoom_icon);
            focusIcon = (ImageView) popWindow.findViewById(R.id.zoom_focus_icon);

            selectDirectionLayout = (LinearLayout) popWindow.findViewById(R.id.zoom_select_direction_layout);
            selectDirectionOkBtn = (Button) popWindow.findViewById(R.id.zoom_select_direction_ok_btn);
            selectDirectionBack = (TextView) popWindow.findViewById(R.id.zoom_select_direction_back);
            selectDirectionLeftArrows = (ImageView) popWindow.findViewById(R.id.zoom_select_direction_left_arrows);
            selectDirectionRightArrows = (ImageView) popWindow.findViewById(R.id.zoom_select_direction_right_arrows);
            selectDirectionTitle = (TextView) popWindow.findViewById(R.id.zoom_select_direction_title);
            //secondPopup------------------------------------------------------
            back = (TextView) popWindow.findViewById(R.id.zoom_back);
            secondPopup = (LinearLayout) popWindow.findViewById(R.id.zoom_layout_secend_popup);
            initLeftArrows = (ImageView) popWindow.findViewById(R.id.zoom_init_left_arrows);
            initRightArrows = (ImageView) popWindow.findViewById(R.id.zoom_init_right_arrows);
            stepSeek = (SeekBar) popWindow.findViewById(R.id.zoom_seek);
            setPos = (Button) popWindow.findViewById(R.id.zoom_set_pos);
            introduce = (TextView) popWindow.findViewById(R.id.zoom_tv_introduce);

            setPosTitle = (TextView) popWindow.findViewById(R.id.zoom_set_pos_title);
            setPosSpinner = (Spinner) popWindow.findViewById(R.id.zoom_set_pos_spinner);

            isSaveLensLayout = (LinearLayout) popWindow.findViewById(R.id.zoom_is_save_lens_layout);
            isSaveLensNoBtn = popWindow.findViewById(R.id.zoom_is_save_lens_no_btn);
            isSaveLensYesBtn = popWindow.findViewById(R.id.zoom_is_save_lens_yes_btn);
            inputLensName = (EditText) popWindow.findViewById(R.id.zoom_input_lens_name);

            //thirdPopup------------------------------------------------------
            thirdPopup = (LinearLayout) popWindow.findViewById(R.id.zoom_layout_third_popup);

            shotIcon = (ImageView) popWindow.findViewById(R.id.zoom_icon_shot);
            recordIcon = (ImageView) popWindow.findViewById(R.id.zoom_icon_record);
            stackingIcon = (ImageView) popWindow.findViewById(R.id.zoom_icon_stacking);
            programIcon = (ImageView) popWindow.findViewById(R.id.zoom_icon_program);

            shotLayout = (LinearLayout) popWindow.findViewById(R.id.zoom_layout_third_shot);
            recordLayout = (LinearLayout) popWindow.findViewById(R.id.zoom_layout_third_record);
            stackingLayout = (LinearLayout) popWindow.findViewById(R.id.zoom_layout_third_stacking);
            programLayout = (LinearLayout) popWindow.findViewById(R.id.zoom_layout_third_program);
            initOkBtn = (Button) popWindow.findViewById(R.id.zoom_init_ok);

            popWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            back.setOnClickListener(this);
            chooseLens.setOnClickListener(this);
            doNotInit.setOnClickListener(this);
            nextStep.setOnClickListener(this);
            setPos.setOnClickListener(this);
            shotLayout.setOnClickListener(this);
            recordLayout.setOnClickListener(this);
            stackingLayout.setOnClickListener(this);
            programLayout.setOnClickListener(this);
            initOkBtn.setOnClickListener(this);
            reset.setOnClickListener(this);
            zoomFocusOkBtn.setOnClickListener(this);
            selectDirectionOkBtn.setOnClickListener(this);
            isSaveLensNoBtn.setOnClickListener(this);
            isSaveLensYesBtn.setOnClickListener(this);
            zoomFocusZoomlayout.setOnClickListener(this);
            zoomFocusFocuslayout.setOnClickListener(this);
            zoomFocusBack.setOnClickListener(this);
            selectDirectionBack.setOnClickListener(this);
            selectDirectionLeftArrows.setOnClickListener(this);
            selectDirectionRightArrows.setOnClickListener(this);
            initLeftArrows.setOnTouchListener(this);
            initRightArrows.setOnTouchListener(this);

            // Pre-fills the name to save with the camera's lens name, or with a focal range like
            // "24 - 70" when there is no name.
            CameraConfig config = CameraManager.getInstance().getCameraConfig();
            if (config != null) {
                if (config.getLensName() != null) {
                    inputLensName.setText(config.getLensName());
                } else {
                    inputLensName.setText(config.getMinFocalLength() + " - " + config.getMaxFocalLength());
                }
            }

            // Hides the main-screen step, more and mode controls while the wizard is open;
            // clickInitButton and doNotInit show them again.
            setLayoutVisibility(View.INVISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.step_spinner_item, stepList);
            adapter.setDropDownViewResource(R.layout.step_list_item);
            setPosSpinner.setSelection(1);//设置默认值2
            setPosSpinner.setAdapter(adapter);
            setPosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Same mapping as the step list popup: position 0 gives step 1. The
                    // main-screen label is updated so both pickers show the same value.
                    stepNum = position + 1;
                    stepSizeTv.setText("" + stepNum);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }


        initPopWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * Keeps exactly one of the four mode ticks visible; clickInitButton reads which one is
     * visible. An unknown index leaves them unchanged.
     */
    private void setIconVisibility(final int index) {
        if (index == SHOW_SHOT_ICON) {
            shotIcon.setVisibility(View.VISIBLE);
            recordIcon.setVisibility(View.INVISIBLE);
            stackingIcon.setVisibility(View.INVISIBLE);
            programIcon.setVisibility(View.INVISIBLE);
        } else if (index == SHOW_RECORD_ICON) {
            shotIcon.setVisibility(View.INVISIBLE);
            recordIcon.setVisibility(View.VISIBLE);
            stackingIcon.setVisibility(View.INVISIBLE);
            programIcon.setVisibility(View.INVISIBLE);
        } else if (index == SHOW_STACKING_ICON) {
            shotIcon.setVisibility(View.INVISIBLE);
            recordIcon.setVisibility(View.INVISIBLE);
            stackingIcon.setVisibility(View.VISIBLE);
            programIcon.setVisibility(View.INVISIBLE);
        } else if (index == SHOW_PROGRAM_ICOM) {
            shotIcon.setVisibility(View.INVISIBLE);
            recordIcon.setVisibility(View.INVISIBLE);
            stackingIcon.setVisibility(View.INVISIBLE);
            programIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setLayoutVisibility(int v) {
        stepSizeLayout.setVisibility(v);
        moreLayout.setVisibility(v);
        switchModeLayout.setVisibility(v);
    }

    /**
     * Closes the wizard and the options popup and stops the poll timer. Arrow timers end when
     * their touch ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (initPopWindow != null) {
            initPopWindow.dismiss();
        }
        if (morePopWindow != null) {
            morePopWindow.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
/*----------------------------------liveView-------------------------------------*/

    private void showLiveshow(boolean showWaitDialog, BribeRixCallBack back) {

        startLiveView(showWaitDialog, back);
    }

    /**
     * Marks live view stopped before the request is sent. When needed, it restores the "d1a0"
     * setting to "0" before stopping capture, the reverse of what startLiveView sets.
     */
    private void hideLiveshow(boolean showWaitDialog, final BribeRixCallBack callBack) {
        CameraManager.getInstance().setIsLiveShowStarted(false);
        if (showWaitDialog)
            UITools.showWaitDialog(getResources().getString(R.string.stoping_live_show), BriberixZoomActivity.this);
        if (CameraManager.getInstance().needSetFocusModeWhenLiveShow()) {
            BriberixServerUtils.setConfig("d1a0", "0", new BribeRixCallBack() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(byte[] response) {
                    // The stop request is sent only from onSuccess, so the caller's callback runs
                    // only if the setting change succeeds.
                    BriberixServerUtils.stopLiveViewCapture(callBack);
                }
            });
        } else {
            BriberixServerUtils.stopLiveViewCapture(callBack);
        }
    }

    /**
     * Reads StatusManager.isRecordOpened to decide the direction: false leaves record mode, true
     * tries to enter it. Every refusal sets the flag back to false so the next tap tries again.
     */
    private void intoRecordMode() {
        if (!StatusManager.getInstance().isRecordOpened) {
            beginRecordState(false);
        } else {
            // Canon EOS 500D is also refused when the camera function must be switched to video.
            // Otherwise its "movierecordtarget" setting is read, and a value of "None" refuses
            // recording.
            if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 500D")) {
                if (CameraManager.getInstance().isNeedChangeCameraFunctionToVideo()) {
                    showWarnPrompt(getString(R.string.info_record_open_false));
                    StatusManager.getInstance().isRecordOpened = false;
                    return;
                }
                BriberixServerUtils.getSingleConfig("movierecordtarget", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        if (response != null) {
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(new String(response));
                            String value = String.valueOf(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("movierecordtarget")).getString("value"));
                            if (value.equalsIgnoreCase("None")) {
                                showWarnPrompt(getString(R.string.info_record_open_false));
                                StatusManager.getInstance().isRecordOpened = false;
                                return;
                            }
                            beginRecordState(true);
                        }
                    }
                });
            } else if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 200D")) {
                // Canon EOS 200D checks its "evfmode" setting; the matching value shows a
                // switch-mode prompt instead of entering record mode.
                BriberixServerUtils.getSingleConfig("evfmode", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        if (response != null) {
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(new String(response));
                            String value = String.valueOf(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("evfmode")).getString("value"));
                            if (value.equalsIgnoreCase("Unknown value 0002")) {
                                showWarnPrompt(getString(R.string.info_record_switch_mode));
                                StatusManager.getInstance().isRecordOpened = false;
                                return;
                            }
                            beginRecordState(true);
                        }
                    }
                });
            } else if (canOpenLiveView()) {
                // Other models enter record mode only when they support live view and do not need
                // a switch of camera function to video.
                if (CameraManager.getInstance().isNeedChangeCameraFunctionToVideo()) {
                    showWarnPrompt(getString(R.string.info_record_open_false));
                    StatusManager.getInstance().isRecordOpened = false;
                    return;
                }
                beginRecordState(true);
            } else {
                showWarnPrompt(getString(R.string.error_not_support_live_show));
                StatusManager.getInstance().isRecordOpened = false;
            }
        }
    }

    /**
     * Starts live view. When the camera needs it, one preparatory setting is changed first,
     * checked in this order: "d1a0", "viewfinder", "output", "controlmode". Capture starts only
     * after that change succeeds. With no config, only a toast is shown and the callback is never
     * called.
     */
    private void startLiveView(boolean showWaitDialog, BribeRixCallBack bribeRixCallBack) {
        if (CameraManager.getInstance().getCameraConfig() != null) {
            if (showWaitDialog) {
                UITools.showWaitDialog(getString(R.string.starting_live_show), BriberixZoomActivity.this);
            }
            if (CameraManager.getInstance().needSetFocusModeWhenLiveShow()) {
                BriberixServerUtils.setConfig("d1a0", "1", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] response) {
                        // On failure the wait dialog is closed and the caller's callback gets
                        // onFailure and then onFinish, so chains in beginRecordState still run
                        // their onFinish steps.
                        UITools.hideWaitDialog();
                        bribeRixCallBack.onFailure(statusCode, response);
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
                        BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] response) {
                        UITools.hideWaitDialog();
                        bribeRixCallBack.onFailure(statusCode, response);
                        bribeRixCallBack.onFinish();
                    }
                });
            } else if (CameraManager.getInstance().needChangeToPCMode()){
                BriberixServerUtils.setConfig("output", "PC", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] response) {
                        UITools.hideWaitDialog();
                        bribeRixCallBack.onFailure(statusCode, response);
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
                        BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] response) {
                        UITools.hideWaitDialog();
                        bribeRixCallBack.onFailure(statusCode, response);
                        bribeRixCallBack.onFinish();
                    }
                });
            } else {
                BriberixServerUtils.startLiveViewCapture(bribeRixCallBack);
            }
        } else
            Toast.makeText(getApplicationContext(), R.string.camera_connect_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after capture has started: sets the started flags, then opens the stream socket and
     * attaches it to mv. beginRecordState also calls it directly with its own response.
     */
    BribeRixCallBack postLiveSuccessCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(byte[] response) {
            CameraManager.getInstance().isLiveShowStarted = true;//当前livePlay--true
            StatusManager.getInstance().isLiveViewOpened = true;

            // The socket is opened on a worker thread because Android does not allow network
            // access on the main thread; the view work is posted back with runOnUiThread.
            new Thread(new Runnable() {//新建线程
                public void run() {
                    try {
                        Socket socket = new Socket(BriberixServerUtils.getServerIP(), 890);// live view stream port
                        // A 30 s read timeout, so a stalled stream ends a blocked read instead of
                        // hanging forever.
                        socket.setSoTimeout(30000);
                        liveViewInputStream = socket.getInputStream();
                        CameraManager.getInstance().setLiveViewInputStream(liveViewInputStream);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mv.stopPlayback(false);
                                recordView.setVisibility(View.GONE);
                                mv.setVisibility(View.VISIBLE);
                                mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
                                mv.setSource(liveViewInputStream);
                            }
                        });

                    } catch (IOException e) {
                        // An IOException is only printed. The started flags stay set, and mv keeps
                        // whatever it showed before.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    /**
     * Waits 2 s after the stop request finishes, then clears all live state and the wait dialog.
     */
    BribeRixCallBack stopLiveViewCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetLiveStatus();
                    UITools.hideWaitDialog();
                }
            }, 2000);
        }
    };
    /**
     * Same 2 s delay and reset as stopLiveViewCallBack, then closes the activity; the exit button
     * uses it.
     */
    BribeRixCallBack stopLiveViewAndFinishCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetLiveStatus();
                    UITools.hideWaitDialog();
                    finish();
                }
            }, 2000);
        }
    };

    /**
     * Press-and-hold for the four arrows: ACTION_DOWN starts a 300 ms repeating move and ACTION_UP
     * or ACTION_CANCEL cancels it. Left arrows move with "Y" and right arrows with "X".
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == initLeftArrows) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // For example, holding a left arrow for about 1 s with step 5 fires ticks at
                    // 0, 300, 600 and 900 ms, which is about 20 steps in total.
                    startTimerTask(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (timerY != null) {
                        timerY.cancel();
                    }
                    break;
            }
        } else if (v == leftArrows) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    leftArrows.setSelected(true);
                    startTimerTask(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    leftArrows.setSelected(false);
                    if (timerY != null) {
                        timerY.cancel();
                    }
                    break;
            }
        } else if (v == initRightArrows) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startTimerTask(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (timerX != null) {
                        timerX.cancel();
                    }
                    break;
            }
        } else if (v == rightArrows) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    rightArrows.setSelected(true);
                    startTimerTask(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    rightArrows.setSelected(false);
                    if (timerX != null) {
                        timerX.cancel();
                    }
                    break;
            }
        }
        // Returning true consumes ACTION_DOWN, which is what makes the matching ACTION_UP reach
        // this listener and stop the timer.
        return true;
    }

    /**
     * true creates the right-hand timer (MSG_X), false the left-hand one (MSG_Y). Each tick only
     * posts a message, so the move request is sent from mHandler on the main thread.
     */
    private void startTimerTask(boolean direct) {
        if (direct) {
            timerX = new Timer();
            timerTaskX = new TimerTask() {
                @Override
                public void run() {
                    final Message mes = mHandler.obtainMessage(MSG_X);
                    mHandler.sendMessage(mes);
                }
            };
            timerX.schedule(timerTaskX, 0, 300);
        } else {
            timerY = new Timer();
            timerTaskY = new TimerTask() {
                @Override
                public void run() {
                    final Message mes = mHandler.obtainMessage(MSG_Y);
                    mHandler.sendMessage(mes);
                }
            };
            timerY.schedule(timerTaskY, 0, 300);
        }
    }

    /**
     * Starts or stops a recording according to the shutter state: SHUTTER_STATE_RECORD_READY runs
     * the stop branch and SHUTTER_STATE_RECORDING runs the start branch. Both show a wait dialog
     * that the request's onFinish closes.
     */
    private void doRecord() {
        UITools.showWaitDialog(null, BriberixZoomActivity.this);
        if (shotButton.getShutterState() == ZoomShutterButton.SHUTTER_STATE_RECORD_READY) {
            // On Canon, the record surface is stopped and, 1 s later, mv is pointed at the shared
            // stream again, except for the listed models.
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                recordView.stopPlayback();
                mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
                mv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordView.setVisibility(View.GONE);
                        if (!CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 6D Mark II") &&
                                !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 800D") &&
                                !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 200D") &&
                                !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 850D") &&
                                !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS R") &&
                                !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS M50") &&
                                !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS RP") &&
                                !CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 90D")) {
                            mv.setSource(CameraManager.getInstance().getLiveViewInputStream());
                        }
                    }
                }, 1000);
            }

            BriberixServerUtils.stopCaptureRecordMovie(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                    // After the stop request finishes, a Nikon leaves record mode and restarts
                    // live view. The EventBus message is handled by
                    // onEventMainThread(EventMessageOpenLiveView) below, which reopens the stream.
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
                        CameraManager.getInstance().isRecordModeStarted = false;
                        UITools.showWaitDialog(null, BriberixZoomActivity.this);
                        BriberixZoomActivity.this.hideLiveshow(false, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                EventBus.getDefault().post(new EventMessageOpenLiveView(1));
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(byte[] response) {
                    super.onSuccess(response);
                    // Stops the on-screen recording clock and clears the recording flag, so the
                    // title line shows program, shutter and F number again.
                    recordingTimerView.stopPlay();
                    CameraManager.getInstance().isRecordModeStarted = false;
                }

                public void onFailure(int statusCode, byte[] response) {
                    super.onFailure(statusCode, response);
                }
            });
        } else if (shotButton.getShutterState() == ZoomShutterButton.SHUTTER_STATE_RECORDING) {
            //if using streaming data , we should stop liveview at first  and then start receiving streaming data
            if (CameraManager.getInstance().isYUVDataWhenTakeVideo()) {
                // Cameras that send streaming data while filming move the shared stream from mv to
                // recordView. The view is shown after 1 s so the first frames are drawn before it
                // appears.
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
            BriberixServerUtils.startCaptureRecordMovie(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

                @Override
                public void onSuccess(byte[] response) {
                    // The clock starts from zero only once the camera confirms that recording
                    // began.
                    recordingTimerView.resetStartTime();
                    recordingTimerView.startPlay();
                    CameraManager.getInstance().isRecordModeStarted = true;

                }

                public void onFailure(int statusCode, byte[] response) {
                    // Sets the shutter's failure state before the base class handles the error.
                    shotButton.setRecordFailState();
                    super.onFailure(statusCode, response);
                }
            });
        }

    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. Status 1 opens live view;
     * any other status closes it, but only if it is running.
     */
    public void onEventMainThread(EventMessageOpenLiveView event) {
        if (event.getStatusCode() == 1) {
            showLiveshow(false, postLiveSuccessCallBack);
        } else {
            if (isLiveshowShowed()) {
                hideLiveshow(false, stopLiveViewCallBack);
            }
        }
    }

    @Override
    public void onEventMainThread(EventMessageSocketStatusChanged event) {
        // 16: the stream socket reached its end
        if (event.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_END_REACHED_MSG) {
            Toast.makeText(this, getResources().getString(R.string.zoom_reached_end), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the shared CameraManager flag, which both this screen and the event handlers set.
     */
    public boolean isLiveshowShowed() {
        return CameraManager.getInstance().isLiveShowStarted();
    }

    /**
     * true enters record mode. Any running live view is stopped first, then live view restarts
     * either directly or after briberixEnterRecordMode, with these steps chained on onFinish. The
     * record state and the disabled time-lapse and live view options are set only when the restart
     * succeeds.
     */
    private void beginRecordState(final boolean shouldRecordState) {
        if (shouldRecordState) {
            // When live view is running it is stopped first. Its onFinish then either restarts
            // live view directly or first asks the controller to enter record mode.
            if (isLiveshowShowed()) {
                hideLiveshow(false, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        // Local playback is stopped before the restart so mv is not reading the
                        // old stream when postLiveSuccessCallBack attaches the new one.
                        mv.stopPlayback(false);
                        // Cameras that need an exposure program change for video go straight to
                        // startLiveView. The others call briberixEnterRecordMode first and restart
                        // live view in its onFinish, whatever the result.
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
                // When live view is not running, a wait dialog covers the whole chain; both
                // onFinish and onSuccess of the last step close it.
                UITools.showWaitDialog(null, BriberixZoomActivity.this);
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
        } else {
            // Leaving record mode resets the local and shared flags at once, then asks the
            // controller to leave record mode, then stops live view, and finally clears the record
            // surface.
            shotButton.changeToRecordState(shouldRecordState);
            StatusManager.getInstance().isTimeLapseEnable = true;
            StatusManager.getInstance().isLiveViewEnable = true;
            CameraManager.getInstance().isRecordModeStarted = false;
            CameraManager.getInstance().isEnterRecordMode = false;
            BriberixServerUtils.briberixEnterRecordMode(false, new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    BriberixZoomActivity.this.hideLiveshow(true, new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                            recordView.stopPlayback();
                            recordView.setVisibility(View.GONE);
                            // Runs the usual 2 s delayed resetLiveStatus. The flags below are also
                            // cleared right away so the next liveView tap sees live view as
                            // closed.
                            stopLiveViewCallBack.onFinish();
                            CameraManager.getInstance().isRecordModeStarted = false;
                            CameraManager.getInstance().isEnterRecordMode = false;
                            StatusManager.getInstance().isLiveViewOpened = false;
                            StatusManager.getInstance().isRecordOpened = false;
                        }
                    });
                }
            });
            recordView.setVisibility(View.GONE);
        }
    }

    /**
     * Click the shutter button to take photo
     */
    private void doShot() {
        // Cameras that cannot take photos get a warning and no request is sent.
        if (!CameraManager.getInstance().isSupportTakePhoto()) {
            showWarnPrompt(getString(R.string.error_not_support));
            return;
        }
        // Some cameras must leave live view before a photo can be taken; for the others the photo
        // is requested directly while live view keeps running.
        if (needCloseLiveShowBeforeTakePhoto()) {
            closeLiveViewAndTakePhoto();
        } else {
            BriberixServerUtils.takePhoto(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(int statusCode, byte[] response) {
                    // -3: memory card is full
                    if (BaseUtils.getErrorCodeFromServer(response) == -3)
                        showWarnPrompt(getString(R.string.error_camera_is_full));
                    else
                        showWarnPrompt(getString(R.string.error_take_photo_error));
                }
            });
        }
    }

    // if Camera don't support LiveView, must close it before take the photograph
    private void closeLiveViewAndTakePhoto() {
        // Local playback stops before the server stops capture, so mv does not read from a stream
        // that is closing.
        if (mv != null) {
            mv.stopPlayback(false);
        }
        BriberixServerUtils.stopLiveViewCapture(new BribeRixCallBack() {
            @Override
            public void onFinish() {
                // The shutter is disabled when the stop request finishes and re-enabled when the
                // photo request finishes, which blocks double taps during the sequence. Live view
                // is not restarted afterwards.
                shotButton.setEnabled(false);
            }

            @Override
            public void onSuccess(byte[] response) {
                BriberixServerUtils.takePhoto(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        shotButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] response) {
                        showWarnPrompt(getString(R.string.error_take_photo_error));
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] response) {
            }
        });
    }

    /**
     * Shown in layout_info, and skipped entirely while the activity is paused.
     */
    public void showWarnPrompt(String message) {
        if (isActivityPause) {
            return;
        }
        ErrorHandler.showWarnPrompt(this, (RelativeLayout) findViewById(R.id.layout_info), message);
    }

    /**
     * Live view is treated as possible unless CameraManager reports the camera as not supporting
     * it.
     */
    private boolean canOpenLiveView() {
        return !CameraManager.getInstance().isNotSupportLiveViewMode();
    }

    private boolean needCloseLiveShowBeforeTakePhoto() {
        return CameraManager.getInstance().needCloseLiveShowWhenTakePhoto();
    }

    //case 1 means open liveview success
    //case 0 means close liveview success
    public void onEventMainThread(EventMessageLiveView event) {
        // Status 2 fits the focus frame to the surface and shows it. Status 11 builds layout
        // parameters from the record view's size.
        int statusCode = event.getStatusCode();
        if (statusCode == 2) {
            if (mv != null) {
                new RelativeLayout.LayoutParams(mv.getDisplayWidth(), mv.getDisplayHeight()).addRule(RelativeLayout.CENTER_IN_PARENT);
                focusView.resizeFrameWithSurfaceView();
            }
            focusView.setVisibility(View.VISIBLE);
        } else if (statusCode == 0) {
            // A close is confirmed: the wait dialog goes away and all live state is reset, but
            // only if live view was marked as started.
            UITools.hideWaitDialog();
            if (CameraManager.getInstance().isLiveShowStarted) {
                resetLiveStatus();
            }
        } else if (statusCode == 1) {
            // An open is confirmed: the wait dialog goes away and the started flag is set.
            UITools.hideWaitDialog();
            CameraManager.getInstance().setIsLiveShowStarted(true);
        } else if (statusCode == 11) {
            new RelativeLayout.LayoutParams(recordView.getWidth(), recordView.getHeight()).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    /**
     * Empty on purpose, so the system back key never closes this screen; the exit button is the
     * way out.
     */
    @Override
    public void onBackPressed() {
    }

    /*------------------------------mHandler----------------------------*/

    protected static final int MSG_X = 3;
    /**
     * MSG_SEEKBAR must stay 5, because startUpdateSeekbarTimerTask posts the literal 5.
     */
    protected static final int MSG_Y = 4;
    protected static final int MSG_SEEKBAR = 5;

    // moves the focus motor step by step and polls the focus position
    private final Handler mHandler = new Handler() {
        // The Handler is created with the activity on the main thread, so every message sent from
        // the Timer threads is handled here on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each tick moves the motor by the current stepNum, so a change of step size takes
                // effect during the same hold.
                case MSG_X:
                    BriberixServerUtils.getFocusMove("X", stepNum, null);
                    break;
                case MSG_Y:
                    BriberixServerUtils.getFocusMove("Y", stepNum, null);
                    break;
                // Polls the controller's positions and motion, then updates the seek bar, the A/B
                // distance, the goto icons, the shutter state and the progress line from one
                // reply.
                case MSG_SEEKBAR:
                    BriberixServerUtils.getFocusPos(new BribeRixCallBack() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(byte[] response) {
                            super.onSuccess(response);
                            String rs = new String(response);
                            try {
                                JSONObject jsonObject = new JSONObject(rs);
                                // All fields are required. If one is missing, getInt or getBoolean
                                // throws JSONException and this whole refresh is skipped until the
                                // next tick.
                                int cur = jsonObject.getInt("cur");
                                int start = jsonObject.getInt("start");
                                int posEnd = jsonObject.getInt("posEnd");
                                int posA = jsonObject.getInt("posA");
                                int posB = jsonObject.getInt("posB");
                                int success = jsonObject.getInt("success");
                                Boolean moving = jsonObject.getBoolean("moving");
                                // The bar's range is the calibrated span and its progress is the
                                // raw "cur" value; for example, start 100, end 900 and cur 500
                                // give progress 500 out of 800.
                                distanceSeek.setMax(posEnd-start);
                                distanceSeek.setProgress(cur);
                                // For example, A at 200 and B at 350 give maxPageValue 150. When A
                                // equals B the previous value is kept.
                                int abs = Math.abs(posB - posA);
                                if (abs != 0) {
                                    maxPageValue = abs / 1;
                                }

                                // A goto move counts as finished when the controller reports
                                // moving false; the icon then goes back to normal and the next tap
                                // starts a new move.
                                if (isClickGotoA && !moving) {
                                    isClickGotoA = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.zoom_goto_a_normal);
                                        gotoA.setBackground(drawable);
                                    }
                                }
                                if (isClickGotoB && !moving) {
                                    isClickGotoB = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.zoom_goto_b_normal);
                                        gotoB.setBackground(drawable);
                                    }
                                }
                                // shutter state 3: stacking in progress
                                if (shotButton.getShutterState() == ZoomShutterButton.SHUTTER_STATE_FOCUS_RUNNING && !moving) {
                                    // Stacking is treated as finished when the motor stops, which
                                    // puts the shutter back so the next tap starts a new run.
                                    shotButton.changeToFocusState(false);
                                }
                                // Uses the same interval and limit sources and defaults as the
                                // stacking start, so the text matches what was sent: 0 min 5 s
                                // shows "5s".
                                final int min = clockMinTv == null ? 0 : Integer.parseInt(clockMinTv.getText().toString());
                                final int sec = clockSecTv == null ? 5 : Integer.parseInt(clockSecTv.getText().toString());
                                int time = min * 60 + sec;
                                int wShow = maxValueEt == null ? maxPageValue : (maxValueEt.getText().toString().equalsIgnoreCase("") ? maxPageValue : Integer.parseInt(maxValueEt.getText().toString()));
                                // The controller's "success" value is shown as the count before
                                // the slash, for example 3 with a limit of 150 shows "3/150".
                                updateZoomInfo(success, wShow, time);
                            } catch (JSONException e) {
                                // A malformed reply only prints its stack trace; the poll keeps
                                // running and tries again on the next tick.
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        }
    };

}
