/*
 * Drives the main camera screen end to end against the device at DEVICE_IP. Each test connects
 * through the base class, acts as a user would by clicking views, tapping list entries and
 * stepping pickers, then waits on both the device's recorded state and the screen's views. That
 * state includes config values, files on the card, live view, recording and timers. Camera-side
 * changes are made behind the app's back with deviceSet and deviceGet, so the app has to notice
 * them itself. Tests that change the device's mode, shutter speed, card capacity, camera
 * connection or timers restore them in finally blocks, because the device is started once and kept
 * across tests.
 */
package com.briberix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.content.Intent;
import android.net.Uri;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briberix.activity.BriberixActivity;
import com.briberix.activity.DelayShootActivity;
import com.briberix.activity.PhotoDetailActivity;
import com.briberix.manager.CameraManager;
import com.briberix.manager.CameraMediaManager;
import com.briberix.util.ErrorHandler;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.util.UITools;
import com.briberix.views.BatteryView;
import com.briberix.views.MjpegView;
import com.briberix.views.ShutterButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;


import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenJobsTest extends DeviceTest {

    @Test
    public void cameraStatusShowsConfigAndFollowsPollingAndCameraEvents() throws Exception {
        BriberixActivity main = connectToMainScreen();
        TextView info = main.findViewById(R.id.titleInfo);
        // The config reaches the title asynchronously, so the test waits for the ISO text before
        // checking the aperture with a plain assertion.
        waitFor("the settings in the title", () -> info.getText().toString().contains("ISO " + device.configValue("iso")));
        assertTrue(info.getText().toString(), info.getText().toString().contains("F " + device.configValue("aperture")));
        BatteryView battery = main.findViewById(R.id.briberixTopCameraBattery);
        // The battery level is read from the view's private mPower field and unboxed to int to
        // compare with the device's reported level.
        assertEquals(device.battery(), (int) ReflectionHelpers.getField(battery, "mPower"));

        // changed on the camera itself: the polling brings it to the screen
        String iso = device.configValue("iso").equals("800") ? "400" : "800";
        // Chooses whichever of 800 and 400 differs from the device's current ISO, so the change is
        // always visible: starting at 800 it sets 400, at any other value 800.
        deviceSet("iso", iso);
        waitFor("the polled ISO", () -> info.getText().toString().contains("ISO " + iso));

        // The connected flag lets the finally block reconnect the camera even when waiting for the
        // missing notice fails, so later tests see a camera.
        device.setCameraConnected(false);
        boolean connected = false;
        try {
            View miss = main.findViewById(R.id.briberixCameraMissLayout);
            waitFor("the camera-missing notice", () -> miss.getVisibility() == View.VISIBLE);
            device.setCameraConnected(true);
            connected = true;
            // Requires the notice hidden and a config held by CameraManager, so the model
            // assertion below reads a screen built from that config.
            waitFor("the camera back", () -> miss.getVisibility() == View.GONE
                    && CameraManager.getInstance().getCameraConfig() != null);
        } finally {
            if (!connected) {
                device.setCameraConnected(true);
            }
        }
        assertEquals(device.configValue("cameramodel"),
                ((TextView) main.findViewById(R.id.briberixTopCameraModel)).getText().toString());
    }

    @Test
    public void configPanelChangesExposureValuesOnTheCamera() throws Exception {
        BriberixActivity main = connectToMainScreen();
        TextView info = main.findViewById(R.id.titleInfo);
        // Waits until the title shows text and is enabled before clicking it to open the
        // configuration panel.
        waitFor("the camera config", () -> info.getText().length() > 0 && info.isEnabled());
        click(main, R.id.titleInfo);
        // The panel's lists are not in the view tree until it opens, so findViewById returns null
        // until then.
        waitFor("the configuration panel", () -> main.findViewById(R.id.isoRecyclerView) != null);

        // Each target value is the one of the pair that differs from the current one, e.g.
        // aperture 8 gives 11 and anything else gives 8.
        String iso = other(device.configValue("iso"), "400", "800");
        String aperture = other(device.configValue("aperture"), "8", "11");
        String shutter = other(device.configValue("shutterspeed"), "1/250", "1/500");
        String ev = other(device.configValue("exposurecompensation"), "1", "-1");
        pickAndWait(main, R.id.isoRecyclerView, iso, "iso");
        pickAndWait(main, R.id.apertureRecyclerView, aperture, "aperture");
        pickAndWait(main, R.id.shutterRecyclerView, shutter, "shutterspeed");
        // this camera offers exposure compensation in Av, not in Manual; its mode is set on its dial
        String program = device.configValue("autoexposuremode");
        // The mode is read from the device; in Manual the EV list must not be shown.
        if (program.equals("Manual")) {
            assertTrue(!main.findViewById(R.id.evRecyclerView).isShown());
        }
        try {
            // Switched on the device as its dial would be; the finally block puts the saved mode
            // back whether or not the EV pick succeeded.
            deviceSet("autoexposuremode", "Av");
            waitFor("the EV list", () -> main.findViewById(R.id.evRecyclerView).isShown());
            pickAndWait(main, R.id.evRecyclerView, ev, "exposurecompensation");
        } finally {
            deviceSet("autoexposuremode", program);
        }
        // Checked after the mode is restored: the four values picked through the panel remain on
        // the device.
        assertEquals(iso, device.configValue("iso"));
        assertEquals(aperture, device.configValue("aperture"));
        assertEquals(shutter, device.configValue("shutterspeed"));
        assertEquals(ev, device.configValue("exposurecompensation"));
        waitFor("the title with the new values", () -> info.getText().toString().contains("ISO " + iso)
                && info.getText().toString().contains("F " + aperture));
    }

    @Test
    public void shutterButtonTakesPhotoAndShotAndDisplayShowsIt() {
        BriberixActivity main = connectToMainScreen();
        waitForShutter(main);
        // The preference is set before the shot; with it, the test expects the photo detail screen
        // to start.
        SharePreferenceUtils.saveToSharedPreference("IS_DISPLAY_SWITCH_OPEN", "open");
        // The card count before the shot; the new photo is taken as the last entry of
        // device.files() once the count grows by one.
        int before = device.files().size();
        click(main, R.id.briberixShot);
        waitFor("the new photo on the card", () -> device.files().size() == before + 1);
        String newest = device.files().get(device.files().size() - 1);
        PhotoDetailActivity detail = started(main, PhotoDetailActivity.class).get();
        // The app's first media entry must be the path of that newest file on the card.
        assertEquals(newest, CameraMediaManager.getInstance().getCameraMedias().get(0).getMediaPath());
        assertTrue(detail.getWindow().getDecorView().isShown());
    }

    @Test
    public void shutterOnFullCardWarnsAndStoresNothing() {
        BriberixActivity main = connectToMainScreen();
        waitForShutter(main);
        int before = device.files().size();
        // Capacity equal to the space used leaves no free space on the card.
        device.setCardCapacity(device.cardUsed());
        try {
            click(main, R.id.briberixShot);
            // prompt() reads the text of ErrorHandler's popup; the test waits for the card-full
            // string there.
            waitFor("the card-full warning", () -> main.getString(R.string.error_camera_is_full).equals(prompt()));
            assertEquals(before, device.files().size());
            // After the refused shot the shutter button must still be enabled.
            assertTrue(main.findViewById(R.id.briberixShot).isEnabled());
        } finally {
            // Restores a capacity of 128 << 20, that is 134,217,728.
            device.setCardCapacity(128L << 20);
        }
    }

    /**
     * Android gives a TextureView's canvas from its hardware layer, which Robolectric does not
     * draw: here the canvas is a bitmap the size of the view, as the screen would be.
     */
    @Implements(TextureView.class)
    public static class ShadowScreenTextureView extends ShadowView {
        /**
         * The TextureView this shadow stands for, injected by Robolectric.
         */
        @RealObject
        TextureView real;
        /**
         * Created on the first lockCanvas at the view's size, then reused so that every frame is
         * drawn into the same bitmap.
         */
        Bitmap screen;

        @Implementation
        protected Canvas lockCanvas() {
            // Bitmap.createBitmap rejects a zero width or height, so the view must be laid out
            // before its first frame is drawn.
            if (screen == null) {
                screen = Bitmap.createBitmap(real.getWidth(), real.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(screen);
        }

        /**
         * Nothing is posted: the drawn pixels simply stay in the screen bitmap.
         */
        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    @Test
    @Config(shadows = ShadowScreenTextureView.class)
    public void liveViewShowsFramesWithFocusLinesAndZoom() {
        BriberixActivity main = connectToMainScreen();
        // The live view button is clicked only once it is enabled and the config is held.
        waitFor("the camera config", () -> main.findViewById(R.id.briberixOpenDevice).isEnabled()
                && CameraManager.getInstance().getCameraConfig() != null);
        click(main, R.id.briberixOpenDevice);
        // The device must have live view on and at least one viewer of its stream.
        waitFor("live view on the camera", () -> device.isLiveViewOn() && device.liveViewers() > 0);
        MjpegView mv = main.findViewById(R.id.liveView);
        // Android hands a TextureView its surface once the hardware layer exists; Robolectric draws none
        if (mv.getSurfaceTexture() == null) {
            // Hands the listener a fresh SurfaceTexture at the view's size, only when the view has
            // none, so MjpegView starts drawing frames.
            mv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), mv.getWidth(), mv.getHeight());
        }
        // currentBitmap is private to MjpegView and is set once a frame has been decoded.
        waitFor("a live frame", () -> ReflectionHelpers.getField(mv, "currentBitmap") != null);
        Bitmap frame = ReflectionHelpers.getField(mv, "currentBitmap");
        assertEquals(640, frame.getWidth());
        waitFor("the focus frame", () -> main.findViewById(R.id.focusDraw).getVisibility() == View.VISIBLE);

        // Turns on the reference lines from the tool list; their view must become visible at once.
        tool(main, R.string.main_time_reference_line);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lineDraw).getVisibility());

        // a tap sets the focus point, a double tap zooms the live picture
        String position = device.configValue("eoszoomposition");
        // A point one third across and halfway down, e.g. (300, 300) in a 900 by 600 view.
        float x = mv.getWidth() / 3f, y = mv.getHeight() / 2f;
        // Any change of eoszoomposition on the device counts as the focus point being set.
        tap(mv, x, y);
        waitFor("the focus point on the camera", () -> !position.equals(device.configValue("eoszoomposition")));
        // The two taps 150 ms apart form a double tap; the device's eoszoom must then read 5.
        doubleTap(mv, x, y);
        waitFor("the zoom on the camera", () -> "5".equals(device.configValue("eoszoom")));

        // A second click on the same button turns live view off on the device and in
        // CameraManager.
        click(main, R.id.briberixOpenDevice);
        waitFor("live view off", () -> !device.isLiveViewOn() && !CameraManager.getInstance().isLiveShowStarted());
        waitFor("the lines hidden and the logo back", () -> main.findViewById(R.id.lineDraw).getVisibility() == View.GONE
                && main.findViewById(R.id.briberixLogoLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recordModeRecordsAMovieWithTimer() {
        BriberixActivity main = connectToMainScreen();
        waitForShutter(main);
        ShutterButton shutter = main.findViewById(R.id.briberixShot);
        tool(main, R.string.main_video);
        // Record mode needs both live view on the device and the shutter button in its
        // record-ready state.
        waitFor("record mode with live view", () -> device.isLiveViewOn()
                && shutter.getShutterState() == ShutterButton.SHUTTER_STATE_RECORD_READY);
        int before = device.files().size();

        // First shutter click starts recording and the second stops it.
        click(main, R.id.briberixShot);
        waitFor("recording on the camera", () -> device.isRecording());
        View timer = main.findViewById(R.id.recordingTimer);
        TextView time = timer.findViewById(R.id.tv_timer);
        // The timer's text must end in 01 as well as the view being shown.
        waitFor("the timer running", () -> timer.getVisibility() == View.VISIBLE && time.getText().toString().endsWith("01"));

        click(main, R.id.briberixShot);
        // Stopped recording must add exactly one file to the card.
        waitFor("the movie on the card", () -> !device.isRecording() && device.files().size() == before + 1);
        // The new file sits at index before, the old size of the list, and must be a .MOV.
        assertTrue(device.files().get(before).endsWith(".MOV"));
        waitFor("the timer stopped", () -> timer.getVisibility() == View.GONE);

        // Clicking the video tool again leaves record mode: live view off, shutter shoot-ready and
        // the logo shown.
        tool(main, R.string.main_video);
        waitFor("record mode left", () -> !device.isLiveViewOn()
                && shutter.getShutterState() == ShutterButton.SHUTTER_STATE_SHOOT_READY
                && main.findViewById(R.id.briberixLogoLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bulbExposureKeepsDeviceBusyForLiveViewUntilStopped() throws Exception {
        BriberixActivity main = connectToMainScreen();
        waitForShutter(main);
        // Saved before the changes; the finally block restores shutter speed first and the mode
        // last, the reverse of the order they are set.
        String speed = device.configValue("shutterspeed");
        String program = device.configValue("autoexposuremode");
        // Manual is set before the bulb shutter speed.
        deviceSet("autoexposuremode", "Manual");
        deviceSet("shutterspeed", "bulb");
        try {
            // isBulbExpprogram must report bulb before the shot is taken.
            waitFor("bulb on the screen", () -> CameraManager.getInstance().isBulbExpprogram());
            int before = device.files().size();
            // Only events logged after this index are searched, so a timelapse_ready from an
            // earlier test is not taken for this one.
            int events = device.events().size();
            click(main, R.id.briberixShot);
            waitFor("the shutter held open", () -> device.events().subList(events, device.events().size()).stream()
                    .anyMatch(e -> e.startsWith("timelapse_ready")));
            // idleFor runs 300 ms of the looper's clock at once, without real time passing.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

            // Live view is asked for while the shutter is held open; the device must refuse it
            // with the busy warning and stay off.
            click(main, R.id.briberixOpenDevice);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            waitFor("the busy warning", () -> main.getString(R.string.error_live_show_device_busy).equals(prompt()));
            assertTrue(!device.isLiveViewOn());

            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            // A second shutter click ends the bulb exposure, which must store exactly one photo
            // and bring the button back to shoot-ready.
            click(main, R.id.briberixShot);
            waitFor("the bulb photo on the card", () -> device.files().size() == before + 1);
            assertEquals(ShutterButton.SHUTTER_STATE_SHOOT_READY, ((ShutterButton) main.findViewById(R.id.briberixShot)).getShutterState());
        } finally {
            deviceSet("shutterspeed", speed);
            deviceSet("autoexposuremode", program);
        }
    }

    @Test
    public void aWarningGivenWhileAnotherShowsStaysItsFullThreeSeconds() {
        BriberixActivity main = connectToMainScreen();
        // Two warnings back to back; the second replaces the first.
        main.showWarnPrompt(main.getString(R.string.bracket_switch_manual));
        main.showWarnPrompt(main.getString(R.string.focusmode_error));
        // pause runs the looper for 2.5 s of real time, so at that point the second warning must
        // still be showing with its own text.
        pause(2500);
        PopupWindow popup = ReflectionHelpers.getStaticField(ErrorHandler.class, "mPopupWindow");
        assertTrue(popup.isShowing());
        assertEquals(main.getString(R.string.focusmode_error), prompt());
    }

    @Test
    public void liveViewWarnsWhenTheBusyCameraRefusesTheViewfinderChange() {
        // Only the model changes; the maker is kept, and withCamera puts the device's own camera
        // back afterwards.
        withCamera("Canon EOS 6D", device.configValue("manufacturer"), main -> {
            waitForShutter(main);
            // another client holds the shutter open for a long exposure
            deviceGet("timelapse/start?count=1&interval=1000&bulbTime=15000&delay=0");
            try {
                click(main, R.id.briberixOpenDevice);
                waitFor("the busy warning", () -> main.getString(R.string.error_live_show_device_busy).equals(prompt()));
                // No wait dialog may be left in UITools after the refusal.
                assertEquals(null, ReflectionHelpers.getStaticField(UITools.class, "waitDialog"));
                assertTrue(!device.isLiveViewOn());
            } finally {
                // Stopped in finally so that the exposure does not outlive the test.
                deviceGet("timelapse/stop");
            }
        });
    }

    @Test
    public void timeLapseTakesCountPhotosAtIntervalAndShowsResult() {
        BriberixActivity main = connectToMainScreen();
        waitForShutter(main);
        tool(main, R.string.main_time_clock);
        ((CompoundButton) main.findViewById(R.id.clockSwitch)).setChecked(true);
        // The switch is set directly, and settle lets the clock panel react before its layout is
        // checked.
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.clock_high_layout).getVisibility());

        // count 10 -> 2 with the digit pickers; a count of 0 is not among the choices: 10 -> 1
        click(main, R.id.clock_number_picker_layout);
        // The count's digit pickers appear in picker_container after tapping the count.
        assertEquals(View.VISIBLE, main.findViewById(R.id.picker_container).getVisibility());
        step(main, R.id.picker_min, false);
        // Checked before Done: the shown count follows the pickers as they turn.
        assertEquals("1", ((TextView) main.findViewById(R.id.clock_number_picker)).getText().toString());
        step(main, R.id.picker_second, true);
        click(main, R.id.pickerDone);
        assertEquals("2", ((TextView) main.findViewById(R.id.clock_number_picker)).getText().toString());
        // interval 0:05 -> 0:02
        click(main, R.id.clock_interval_picker_layout);
        // Three steps down on the seconds picker take 5 to 2.
        for (int i = 0; i < 3; i++) {
            step(main, R.id.picker_second, false);
        }
        click(main, R.id.pickerDone);
        assertEquals("2", ((TextView) main.findViewById(R.id.clock_interval_picker_second)).getText().toString());

        int before = device.files().size();
        click(main, R.id.clock_start_shot);
        // The result panel is not in the view tree until the time lapse starts, so the test waits
        // for the view to exist.
        waitFor("the result panel", () -> main.findViewById(R.id.clock_finish_photos) != null);
        TextView finished = main.findViewById(R.id.clock_finish_photos);
        // The finished count must reach 2, and the card must have exactly two new files.
        waitFor("two photos done", () -> "2".equals(finished.getText().toString()));
        assertEquals(before + 2, device.files().size());
        waitFor("the finished notice", () -> main.getString(R.string.clock_finished)
                .equals(((TextView) main.findViewById(R.id.finishClock)).getText().toString()));
    }

    @Test
    public void advancedScheduleSetsTheDevicesTimerByDayAndMinuteAndStopsIt() throws Exception {
        // the schedule screen opens instead of the inline settings when the app was started from a web link
        deviceOverHttps();
        // Launched with a VIEW intent carrying the device's HTTPS address, the launcher must start
        // the main screen.
        BriberixActivity main = started(launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("briberix://start?url=https://" + DEVICE_IP))), BriberixActivity.class).get();
        waitForShutter(main);
        tool(main, R.string.main_time_clock);
        ((CompoundButton) main.findViewById(R.id.clockSwitch)).setChecked(true);
        // With the app started from the link, turning the clock switch on must start
        // DelayShootActivity.
        DelayShootActivity schedule = next(main, DelayShootActivity.class);
        try {
            click(schedule, R.id.shoot_mode);
            android.app.Dialog mode = ShadowDialog.getLatestDialog();
            // more_time is chosen in the mode dialog and txt_left confirms it, which must reveal
            // Start2.
            mode.findViewById(R.id.more_time).performClick();
            mode.findViewById(R.id.txt_left).performClick();
            settle();
            assertEquals(View.VISIBLE, schedule.findViewById(R.id.Start2).getVisibility());

            click(schedule, R.id.shoot_min);
            android.app.Dialog minutes = ShadowDialog.getLatestDialog();
            // btn_two is picked in the minutes dialog, and the day dialog turns its switch_auto
            // off and picks the third child of linear_Week.
            minutes.findViewById(R.id.btn_two).performClick();
            minutes.findViewById(R.id.txt_left).performClick();
            click(schedule, R.id.shoot_day);
            android.app.Dialog days = ShadowDialog.getLatestDialog();
            ((CompoundButton) days.findViewById(R.id.switch_auto)).setChecked(false);
            ((ViewGroup) days.findViewById(R.id.linear_Week)).getChildAt(2).performClick();
            days.findViewById(R.id.txt_left).performClick();
            settle();

            click(schedule, R.id.clock_start_shot);
            // deviceGet is polled until the timer field of timelapse2 equals the expected schedule
            // string.
            waitFor("the timer on the device", () -> "5,10,15 0-23 * * 1,3".equals(deviceGet("timelapse2").getString("timer")));
            // the button follows the relay's /timelapse2 each second once the screen's first
            // minute, which polls /timelapse with the timer as it was on opening, has passed
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
            TextView button = schedule.findViewById(R.id.clock_start_shot);
            // After the minute, the button must show the label it has while the device's timer
            // runs.
            waitFor("停止拍摄", () -> "停止拍摄".equals(button.getText().toString()));
            click(schedule, R.id.clock_start_shot);
            // Clicking it again must empty the device's timer and bring back the other label.
            waitFor("the timer stopped on the device", () -> deviceGet("timelapse2").getString("timer").isEmpty());
            waitFor("开始拍摄", () -> "开始拍摄".equals(button.getText().toString()));
        } finally {
            // Stopped in finally so that no schedule stays on the device for later tests.
            deviceGet("timelapse2/stop");
        }
    }

    @Test
    public void delayedShotStoppedFromResultPanelTakesNoPhoto() {
        BriberixActivity main = connectToMainScreen();
        waitForShutter(main);
        tool(main, R.string.main_time_clock);
        // clock_ten is chosen before starting the delayed shot.
        click(main, R.id.clock_ten);
        int before = device.files().size();
        click(main, R.id.clock_start_shot);
        waitFor("the result panel", () -> main.findViewById(R.id.finishClock) != null);
        // A count of 1 in the device's timelapse state means the delayed shot is pending.
        waitFor("the delayed shot pending on the device", () -> deviceGet("timelapse").getIntValue("count") == 1);

        // Clicking the finish notice must close the panel and bring the device's count to 0
        // without a photo taken.
        click(main, R.id.finishClock);
        waitFor("the panel closed and the device stopped", () -> main.findViewById(R.id.finishClock) == null
                && deviceGet("timelapse").getIntValue("count") == 0);
        assertEquals(before, device.files().size());
    }

    // ------------------------------------------------------------------ helpers

    /** Until the shutter button is enabled and the app holds the camera's config. */
    private static void waitForShutter(BriberixActivity main) {
        // Both conditions are needed before a shot: the button enabled and a config held by
        // CameraManager.
        waitFor("the camera config", () -> main.findViewById(R.id.briberixShot).isEnabled()
                && CameraManager.getInstance().getCameraConfig() != null);
    }

    /**
     * Returns a unless current equals a, then b: current "400" with a "400" and b "800" gives
     * "800".
     */
    private static String other(String current, String a, String b) {
        return current.equals(a) ? b : a;
    }

    /** Taps the entry showing the text in a list of the configuration panel and waits for the camera to take it. */
    private static void pickAndWait(BriberixActivity main, int listId, String text, String name) {
        // The entry is matched against config_one_text ignoring case, and name is the device
        // config key that must then equal text.
        RecyclerView list = main.findViewById(listId);
        tap(list, R.id.config_one_text, text);
        waitFor(name + " on the camera", () -> text.equals(device.configValue(name)));
    }


    /** A finger tap; the single tap is confirmed once the double-tap time has passed. */
    private static void tap(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms of looper time exceeds Android's 300 ms double-tap timeout, so the gesture
        // detector confirms a single tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    /**
     * The second press comes 150 ms after the first, within the double-tap timeout.
     */
    private static void doubleTap(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Only one frame passes, so no single-tap confirmation fires after the double tap.
        settle();
    }


    /** One step of a number picker, as a tap above (down) or below (up) its middle does. */
    private static void step(BriberixActivity main, int pickerId, boolean up) {
        NumberPicker picker = main.findViewById(pickerId);
        int value = picker.getValue();
        // changeValueByOne is private to NumberPicker and starts its scroll; the value changes
        // only as that scroll advances.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "changeValueByOne",
                ReflectionHelpers.ClassParameter.from(boolean.class, up));
        // the wheel turns as frames are drawn
        View root = main.getWindow().getDecorView();
        // A bitmap canvas the size of the window; the decor view must already have a nonzero size.
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Up to 100 frames are run and drawn, stopping as soon as the value differs; if it never
        // changes, the caller's assertion shows it.
        for (int i = 0; i < 100 && picker.getValue() == value; i++) {
            settle();
            root.draw(screen);
        }
        settle();
    }

    /** Clicks the tool in the tool list that shows the given label. */
    private static void tool(BriberixActivity main, int label) {
        tap((RecyclerView) main.findViewById(R.id.toolRecyclerView), R.id.custom_icon_text, main.getString(label));
    }

    /** Clicks the item of a list whose text view shows the text, scrolling to it as a user does. */
    private static void tap(RecyclerView list, int textId, String text) {
        // Each position is scrolled into view in turn, and the children on screen are checked,
        // since the RecyclerView only holds views for visible items.
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                TextView tv = child.findViewById(textId);
                if (tv.getText().toString().equalsIgnoreCase(text)) {
                    child.performClick();
                    settle();
                    return;
                }
            }
        }
        // Reached only when no item of the adapter shows the text.
        throw new AssertionError("no item " + text);
    }


    /**
     * Sends a GET to the device and parses its body with fastjson.
     */
    private static com.alibaba.fastjson.JSONObject deviceGet(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + DEVICE_IP + "/" + path).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            // Wrapping IOException lets the waitFor lambdas call deviceGet without a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Changes a setting on the camera as its own dial would (through the device's HTTP API). */
    private static void deviceSet(String name, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + DEVICE_IP + "/setconfigvalue").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The JSON is built by plain concatenation, so name and value must not contain quotes
            // or backslashes.
            out.write(("{\"name\":\"" + name + "\",\"value\":\"" + value + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test at once.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
