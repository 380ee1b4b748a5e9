/*
 * Sends manual focus-drive steps to the camera through BriberixServerUtils.setConfig. The config
 * key and value depend on which button was pressed and on the camera type that CameraManager
 * reports. A tap goes through OnZoomClickListener and doFocus, which show a wait dialog and pass a
 * per-click callback that hides it again. Holding a button makes OnZoomTouchListener start a
 * single-thread scheduler that keeps posting the button's id to handler, and handler resends the
 * same step with the shared zoomFinishCallBack. The scheduler field is the only state the press
 * and release paths share, so each press should be closed by stopAddOrSubtract before the next one
 * starts.
 */
package com.briberix.activity.PopupActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.UITools;
import com.briberix.views.IconTextView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ManualFocusFragment extends PanelFragment{

    /**
     * The three zoomOut fields are bound to the focus_1x..focus_3x ids and the three zoomIn fields
     * to focus1x..focus3x; findViews fills them once per inflated view.
     */
    private IconTextView zoomOut3x;
    private IconTextView zoomOut2x;
    private IconTextView zoomOut1x;
    private IconTextView zoomIn3x;
    private IconTextView zoomIn2x;
    private IconTextView zoomIn1x;

    /**
     * Non-null only between a press and its release or cancel; a fresh executor is created on
     * every ACTION_DOWN.
     */
    private ScheduledExecutorService scheduledExecutor;

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment, and the repeated setConfig calls run there rather than on the scheduler
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the view id of the held button, so the switch below uses the same
            // cases as doFocus.
            int id =msg.what;
            // Read again on every repeat, so a config refresh during a long press takes effect on
            // the next step.
            List<String> canonList= CameraManager.getInstance().getCameraConfig().getCanonManualFocusDriveChoices();
            switch (id){
                // Canon uses an entry from the camera's own choice list, read by fixed index (0,
                // 1, 2 for the focus_ buttons and 4, 5, 6 for the others), so the list must have
                // at least seven entries.
                case R.id.focus_1x:
                if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                    BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(0),
                            zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                    // Nikon gets a signed float whose size grows with the button (100.01, 500.01,
                    // 1000.01): negative for the focus_ ids and positive for the focus ids without
                    // an underscore.
                    BriberixServerUtils.setConfig("manualfocusdrive", -100.01f, zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                    // Sony and Fuji use the same "Near n"/"Far n" strings, but each is sent under
                    // its own config key.
                    BriberixServerUtils.setConfig("manualfocusdrive2", "Near 1", zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji){
                    BriberixServerUtils.setConfig("manualfocusdrive3", "Near 1", zoomFinishCallBack);
                }
                    // Any other camera type matches no branch, so nothing is sent for that repeat
                    // and no callback runs.
                    break;
                case R.id.focus_2x:
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                        BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(1),
                                zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                        BriberixServerUtils.setConfig("manualfocusdrive", -500.01f, zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                        BriberixServerUtils.setConfig("manualfocusdrive2", "Near 2", zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji){
                        BriberixServerUtils.setConfig("manualfocusdrive3", "Near 2", zoomFinishCallBack);
                    }
                    break;
                case R.id.focus_3x:
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                        BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(2),
                                zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                        BriberixServerUtils.setConfig("manualfocusdrive", -1000.01f, zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                        BriberixServerUtils.setConfig("manualfocusdrive2", "Near 3", zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji){
                        BriberixServerUtils.setConfig("manualfocusdrive3", "Near 3", zoomFinishCallBack);
                    }
                    break;
                case R.id.focus1x:
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                        BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(4),
                                zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                        BriberixServerUtils.setConfig("manualfocusdrive", 100.01f, zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                        BriberixServerUtils.setConfig("manualfocusdrive2", "Far 1", zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji){
                        BriberixServerUtils.setConfig("manualfocusdrive3", "Far 1", zoomFinishCallBack);
                    }
                    break;
                case R.id.focus2x:
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                        BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(5),
                                zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                        BriberixServerUtils.setConfig("manualfocusdrive", 500.01f, zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                        BriberixServerUtils.setConfig("manualfocusdrive2", "Far 2", zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji){
                        BriberixServerUtils.setConfig("manualfocusdrive3", "Far 2", zoomFinishCallBack);
                    }
                    break;
                case R.id.focus3x:
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                        BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(6),
                                zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                        BriberixServerUtils.setConfig("manualfocusdrive", 1000.01f, zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                        BriberixServerUtils.setConfig("manualfocusdrive2", "Far 3", zoomFinishCallBack);
                    }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji){
                        BriberixServerUtils.setConfig("manualfocusdrive3", "Far 3", zoomFinishCallBack);
                    }
                    break;
            }
        }
    };

    /**
     * Handles the single step sent when a tap or the end of a hold releases the button; the touch
     * listener does not consume the event, so this step follows every press.
     */
    private class OnZoomClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each click opens its own wait dialog, while the repeats posted by handler do not
            // open one.
            UITools.showWaitDialog(getString(R.string.setting_wait_str), getActivity());
            CameraManager cameraManager = CameraManager.getInstance();
            // Built fresh for each click with the same behaviour as the zoomFinishCallBack field;
            // onFinish hides the dialog opened just above.
            BribeRixCallBack zoomFinishCallBack = new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

                @Override
                public void onFailure(int statusCode, byte[] errorResponse) {
                    // A server error code of -113 is reported as error_focus_to_be_limmit, and
                    // every other failure as error_unknown_error, both through
                    // fragmentPickerListener.
                    if (BaseUtils.getErrorCodeFromServer(errorResponse) == -113) {
                        fragmentPickerListener.handleErrorString(R.string.error_focus_to_be_limmit);
                    } else {
                        fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
                    }
                }
            };
            // Fetched once per click and handed to doFocus, so the click path and the repeat path
            // read the same Canon list.
            List<String> canonList= cameraManager.getCameraConfig().getCanonManualFocusDriveChoices();
            doFocus(v, cameraManager, zoomFinishCallBack, canonList);
        }
    }
    /**
     * Turns press and release into start and stop of the repeat scheduler, keyed by the touched
     * view's id.
     */
    private class OnZoomTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                // With a long-press timeout of, say, 500 ms, holding for one second posts steps at
                // about 500, 650, 800 and 950 ms, and the click adds a fifth step on release.
                updateAddOrSubtract(v.getId());
            }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
                // Both UP and CANCEL stop the repeats, so sliding off the button or losing the
                // gesture also ends the stream.
                stopAddOrSubtract();
            }
            // Returning false leaves the event unconsumed, so the click listener still fires on
            // release. A tap ends before the first repeat is due, so it sends only the click's step.
            return false;
        }
    }
    /**
     * Shared by every repeated step from handler; onFinish hides the wait dialog if one is
     * showing, and failures are mapped as in the per-click callback.
     */
    BribeRixCallBack zoomFinishCallBack = new BribeRixCallBack() {
        @Override
        public void onFinish() {
            UITools.hideWaitDialog();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            if (BaseUtils.getErrorCodeFromServer(errorResponse) == -113) {
                fragmentPickerListener.handleErrorString(R.string.error_focus_to_be_limmit);
            } else {
                fragmentPickerListener.handleErrorString(R.string.error_unknown_error);
            }
        }
    };
    /**
     * Inflates the panel layout and wires the six buttons before it is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_focus,container,false);
        findViews(view);
        return view;
    }

    /**
     * Each button gets both a click listener for the single step and a touch listener for the
     * repeats, and both listeners read the view id to pick the step.
     */
    private void findViews(View view){
        zoomOut3x=(IconTextView) view.findViewById(R.id.focus_3x);
        zoomOut2x=(IconTextView) view.findViewById(R.id.focus_2x);
        zoomOut1x=(IconTextView) view.findViewById(R.id.focus_1x);
        zoomIn3x =(IconTextView) view.findViewById(R.id.focus3x);
        zoomIn2x=(IconTextView) view.findViewById(R.id.focus2x);
        zoomIn1x =(IconTextView) view.findViewById(R.id.focus1x);

        // One click listener instance serves all six buttons because it reads everything it needs
        // from the clicked view.
        OnZoomClickListener onZoomClickListener=new OnZoomClickListener();
        zoomOut3x.setOnClickListener(onZoomClickListener);
        zoomOut2x.setOnClickListener(onZoomClickListener);
        zoomOut1x.setOnClickListener(onZoomClickListener);
        zoomIn3x.setOnClickListener(onZoomClickListener);
        zoomIn2x.setOnClickListener(onZoomClickListener);
        zoomIn1x.setOnClickListener(onZoomClickListener);

        // The touch listeners hold no state of their own, so a separate instance per button
        // behaves the same as a shared one.
        zoomOut3x.setOnTouchListener(new OnZoomTouchListener());
        zoomOut2x.setOnTouchListener(new OnZoomTouchListener());
        zoomOut1x.setOnTouchListener(new OnZoomTouchListener());
        zoomIn3x.setOnTouchListener(new OnZoomTouchListener());
        zoomIn2x.setOnTouchListener(new OnZoomTouchListener());
        zoomIn1x.setOnTouchListener(new OnZoomTouchListener());
    }

    // Repeats the focus step of the pressed button every 150 ms while it is held
    private void updateAddOrSubtract(final int viewId){
        // Assigned over any earlier executor, which is why the release path has to run before the
        // next press.
        scheduledExecutor= Executors.newSingleThreadScheduledExecutor();
        // The first step waits until a press counts as long, so a tap sends only its click's step.
        // The 150 ms runs from the end of one run to the start of the next. Each run only posts a
        // message, so the setConfig call does not stretch the interval.
        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=viewId;
                handler.sendMessage(message);
            }
        },ViewConfiguration.getLongPressTimeout(),150, TimeUnit.MILLISECONDS);
    }

    /**
     * Safe to call with no press in progress; the null check makes a second UP or CANCEL a no-op.
     */
    private void stopAddOrSubtract(){
        if(scheduledExecutor!=null){
            // shutdownNow stops future runs, but messages already posted to handler are still
            // delivered and sent.
            scheduledExecutor.shutdownNow();
            scheduledExecutor=null;
        }
    }

    /**
     * Maps a tapped button to one setConfig call using the given callback and Canon list, with the
     * same ids, indices and values as handler; any id or camera type without a branch sends
     * nothing.
     */
    private void doFocus(View v, CameraManager cameraManager, BribeRixCallBack zoomFinishCallBack, List<String> canonList){
        switch (v.getId()) {
            case R.id.focus_1x:
                // The camera type is read again from the singleton here rather than from the
                // cameraManager argument.
                if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                    BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(0),
                            zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                    BriberixServerUtils.setConfig("manualfocusdrive", -100.01f, zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                    BriberixServerUtils.setConfig("manualfocusdrive2", "Near 1", zoomFinishCallBack);
                }
                break;
            case R.id.focus_2x:
                if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                    BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(1),
                            zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                    BriberixServerUtils.setConfig("manualfocusdrive", -500.01f, zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                    BriberixServerUtils.setConfig("manualfocusdrive2", "Near 2", zoomFinishCallBack);
                }
                break;
            case R.id.focus_3x:
                if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                    BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(2),
                            zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                    BriberixServerUtils.setConfig("manualfocusdrive", -1000.01f, zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                    BriberixServerUtils.setConfig("manualfocusdrive2", "Near 3", zoomFinishCallBack);
                }
                break;
            case R.id.focus1x:
                if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                    BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(4),
                            zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                    BriberixServerUtils.setConfig("manualfocusdrive", 100.01f, zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                    BriberixServerUtils.setConfig("manualfocusdrive2", "Far 1", zoomFinishCallBack);
                }
                break;
            case R.id.focus2x:
                if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                    BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(5),
                            zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                    BriberixServerUtils.setConfig("manualfocusdrive", 500.01f, zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                    BriberixServerUtils.setConfig("manualfocusdrive2", "Far 2", zoomFinishCallBack);
                }
                break;
            case R.id.focus3x:
                if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
                    BriberixServerUtils.setConfig("manualfocusdrive", canonList.get(6),
                            zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon){
                    BriberixServerUtils.setConfig("manualfocusdrive", 1000.01f, zoomFinishCallBack);
                }else if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                    BriberixServerUtils.setConfig("manualfocusdrive2", "Far 3", zoomFinishCallBack);
                }
                break;
        }
    }

}
