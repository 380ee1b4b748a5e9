/*
 * Robolectric tests that drive the main screen's tool list and the panels it opens against the
 * device object, which holds the camera's config values, stored files, focus position and zoom
 * motor state. Each test taps a tool, acts on the panel's views, then waits until the device and
 * the screen both show the expected result. The device's state is shared by all tests, so a test
 * that changes the card capacity, zoom accessory, camera model, focus mode or aperture sets it
 * back in a finally block. The private helpers at the end find tools, rows and items in scrolling
 * lists and run the main looper in real time while the device's answers arrive.
 */
package com.briberix;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briberix.activity.BriberixActivity;
import com.briberix.activity.PopupActivity.BracketExposureFragment;
import com.briberix.activity.PopupActivity.BracketExposureResultFragment;
import com.briberix.activity.PopupActivity.ChangeAfMfFragment;
import com.briberix.activity.PopupActivity.ConfigurationFragment;
import com.briberix.activity.PopupActivity.FocusStackingFragment;
import com.briberix.activity.PopupActivity.FocusStackingResultFragment;
import com.briberix.activity.PopupActivity.ImageQualityFragment;
import com.briberix.activity.PopupActivity.ManualFocusFragment;
import com.briberix.activity.PopupActivity.MeteringFragment;
import com.briberix.activity.PopupActivity.WhiteBalanceFragment;
import com.briberix.activity.briberixZoom.BriberixZoomActivity;
import com.briberix.manager.CameraManager;
import com.briberix.manager.StatusManager;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.SimplePromptDialog;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13 to 18: the feature panels the main screen's tool list opens.
 */
public class PanelJobsTest extends DeviceTest {

    @Test
    public void bracketExposureShootsTheSequenceAndShowsTheResult() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        // The bracket steps the aperture during the run. This value is kept so the test can check
        // at the end that the aperture returns to it.
        String aperture = device.configValue("aperture");
        // Baseline file count: each bracket shot should add exactly one stored file, checked
        // against this number.
        int before = device.files().size();

        View view = openBracket(main);
        // The shot count is read from the panel itself, so the test follows whatever count the
        // panel offers instead of assuming one.
        int shots = Integer.parseInt(text(view, R.id.tv_pagesValue));
        view.findViewById(R.id.layout_start).performClick();
        settle();

        // Starting the run swaps the result panel into the bottom container; the settings panel
        // lives in fragment_container instead.
        Fragment result = main.getSupportFragmentManager().findFragmentById(R.id.bottom_container);
        assertTrue(result instanceof BracketExposureResultFragment);
        View resultView = result.getView();
        // The run is waited for in two halves so each wait only spans part of it. With 5 shots, 5
        // / 2 is 2 in integer division, so this wait ends at the second shot and the next wait
        // covers the rest.
        waitFor("the bracket under way", () -> Integer.parseInt(text(resultView, R.id.tv_pageFinished)) >= shots / 2);
        // The finished count is compared as text, so "" + shots turns the number into the string
        // the view shows.
        waitFor("the bracket to finish", () -> text(resultView, R.id.tv_pageFinished).equals("" + shots));
        assertEquals("0", text(resultView, R.id.tv_pageRemain));
        assertEquals(main.getString(R.string.clock_finished), text(resultView, R.id.btn_finishBracket));
        // Every shot of the run must have stored one file on the device, no more and no fewer.
        assertEquals(before + shots, device.files().size());
        waitFor("the aperture to come back", () -> aperture.equals(device.configValue("aperture")));

        // After the run the same button shows the finished label; tapping it must close the result
        // panel, leaving the bottom container empty.
        resultView.findViewById(R.id.btn_finishBracket).performClick();
        settle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.bottom_container));
    }

    @Test
    public void focusStackingShootsForwardAndBackwardAndShowsTheResult() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        int before = device.files().size();

        openPanel(main, main.getString(R.string.main_focus_stack), FocusStackingFragment.class);
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(panel instanceof FocusStackingFragment);
        View view = panel.getView();
        // Shots are the forward steps plus the backward steps plus one at the start position. For
        // example, 2 forward and 2 backward give 5, the five shots the comment below counts on.
        int shots = Integer.parseInt(text(view, R.id.tv_pages_forward)) + Integer.parseInt(text(view, R.id.tv_pages_backward)) + 1;
        view.findViewById(R.id.layout_start).performClick();
        settle();

        Fragment result = main.getSupportFragmentManager().findFragmentById(R.id.bottom_container);
        assertTrue(result instanceof FocusStackingResultFragment);
        View resultView = result.getView();
        // Before any shot is taken, the remaining count must equal the whole run.
        assertEquals("" + shots, text(resultView, R.id.tv_pageRemain));
        // five shots three seconds apart, after a two-second start: more than one wait's span
        waitFor("the stack under way", () -> Integer.parseInt(text(resultView, R.id.tv_pageFinished)) >= 2);
        waitFor("the stack to finish", () -> text(resultView, R.id.tv_pageFinished).equals("" + shots));
        assertEquals("0", text(resultView, R.id.tv_pageRemain));
        assertEquals(main.getString(R.string.clock_finished), text(resultView, R.id.btn_finishBracket));
        assertEquals(before + shots, device.files().size());

        resultView.findViewById(R.id.btn_finishBracket).performClick();
        settle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.bottom_container));
        // the result panel had turned live view on
        stopLiveView(main);
    }

    @Test
    public void bracketAndFocusStackStoppedMidRunStopTheDevice() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        String aperture = device.configValue("aperture");

        View view = openBracket(main);
        int shots = Integer.parseInt(text(view, R.id.tv_pagesValue));
        // The baseline is taken after the panel opens, right before starting, so only files from
        // this run are counted.
        int before = device.files().size();
        view.findViewById(R.id.layout_start).performClick();
        settle();
        stopMidRun(main, before, shots);
        // Even a run stopped early must hand the aperture back before the focus stack part starts.
        waitFor("the aperture to come back", () -> aperture.equals(device.configValue("aperture")));

        openPanel(main, main.getString(R.string.main_focus_stack), FocusStackingFragment.class);
        // The focus stacking panel replaces the bracket panel in fragment_container, so the view
        // variable is reused for it.
        view = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        shots = Integer.parseInt(text(view, R.id.tv_pages_forward)) + Integer.parseInt(text(view, R.id.tv_pages_backward)) + 1;
        before = device.files().size();
        view.findViewById(R.id.layout_start).performClick();
        settle();
        stopMidRun(main, before, shots);
        // the result panel had turned live view on
        stopLiveView(main);
    }

    @Test
    public void meteringWhiteBalanceAndImageQualityPanelsSetTheCamera() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        // Each row holds a config name, the tool's label string id and the panel's list view id.
        // The ids are stored as strings so one array fits all three, and are parsed back with
        // Integer.parseInt below.
        String[][] panels = {
                {"meteringmode", "" + R.string.main_photometry, "" + R.id.moreMetering},
                {"whitebalance", "" + R.string.main_white_balance, "" + R.id.moreBalanceList},
                {"imageformat", "" + R.string.main_image_quality, "" + R.id.morePicList}};
        // Matched to panels by index: types[i] is the fragment class the tool of panels[i] must
        // show.
        Class<?>[] types = {MeteringFragment.class, WhiteBalanceFragment.class, ImageQualityFragment.class};
        for (int i = 0; i < panels.length; i++) {
            String[] p = panels[i];
            // The other choice is picked before the panel opens, while the device still holds the
            // current value.
            String other = otherChoice(p[0]);
            openPanel(main, main.getString(Integer.parseInt(p[1])), types[i]);
            // The list is looked up inside fragment_container so a list with the same id elsewhere
            // on the screen is not picked up.
            ListView list = main.findViewById(R.id.fragment_container).findViewById(Integer.parseInt(p[2]));
            assertNotNull(p[0], list);
            View row = row(list, other);
            row.findViewById(R.id.oneChooseLayout).performClick();
            // The camera value is waited for first; only then does the check mark on the new row
            // have an app config to be drawn from.
            waitFor(p[0] + " on the camera", () -> other.equals(device.configValue(p[0])));
            waitFor(p[0] + "'s check mark", () -> row(list, other).findViewById(R.id.oneChooseFlag).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void manualFocusStepsMoveTheLensInLiveView() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        // The viewfinder tool starts live view. The wait needs both the app's flag and the device
        // to agree before focus steps are tried.
        tapTool(main, main.getString(R.string.main_viewfinder_close));
        waitFor("live view", () -> CameraManager.getInstance().isLiveShowStarted && device.isLiveViewOn());
        // The finally block turns live view off even when an assertion fails, so later tests do
        // not start with it on.
        try {
            openPanel(main, main.getString(R.string.main_focus), ManualFocusFragment.class);
            Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(panel instanceof ManualFocusFragment);
            int start = device.focusPosition();
            panel.getView().findViewById(R.id.focus2x).performClick();
            // focus2x moves the lens 10 steps far, and the test expects the position to stop at
            // 1000. From 995 the expected value is 1000, not 1005.
            waitFor("the lens to move far by 10", () -> device.focusPosition() == Math.min(1000, start + 10));
            int far = device.focusPosition();
            panel.getView().findViewById(R.id.focus_1x).performClick();
            // focus_1x moves one step the other way, so from far the lens should end at far - 1.
            waitFor("the lens to move near by 1", () -> device.focusPosition() == far - 1);

            // a short tap steps once: not once for the press and again for the click
            int near = device.focusPosition();
            View near2 = panel.getView().findViewById(R.id.focus_2x);
            long down = SystemClock.uptimeMillis();
            // A real press is made from a down event and an up event 50 ms later, instead of
            // performClick, so both the touch handler and the click path see the tap.
            near2.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
            pause(50);
            near2.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            // The wait ends at near - 10 or below, so a doubled step would also end it. The
            // one-second pause and the exact check below then catch it: from 500, one step gives
            // 490, two give 480 and fail.
            waitFor("the lens to move near by 10", () -> device.focusPosition() <= near - 10);
            pause(1000);
            assertEquals(near - 10, device.focusPosition());
        } finally {
            stopLiveView(main);
        }
    }

    @Test
    public void afMfSwitchIsRefusedForThisCanon() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        // The focus mode is kept so the test can show that tapping the tool left it unchanged on
        // the camera.
        String focusMode = device.configValue("focusmode");
        tapTool(main, main.getString(R.string.more_focus_mode));
        // For this camera, tapping the focus-mode tool must open no panel at all.
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(focusMode, device.configValue("focusmode"));
    }

    @Test
    public void afMfSwitchSetsTheFocusModeOfASony() throws Exception {
        // Model and maker are kept so the finally block can put the device back to the camera the
        // other tests expect.
        String model = device.configValue("cameramodel");
        String maker = device.configValue("manufacturer");
        device.setCamera("ILCE-7M3", "Sony Corporation");
        // Read after the switch, since it is the Sony's focus mode that the finally block must
        // restore.
        String focusMode = device.configValue("focusmode");
        try {
            BriberixActivity main = connectToMainScreen();
            waitForConfig(main);
            String other = otherChoice("focusmode");
            openPanel(main, main.getString(R.string.more_focus_mode), ChangeAfMfFragment.class);
            // The AF/MF panel reuses the metering panel's list id, moreMetering.
            ListView list = main.findViewById(R.id.fragment_container).findViewById(R.id.moreMetering);
            // Before any change, the check mark must sit on the current mode's row.
            assertEquals(View.VISIBLE, row(list, focusMode).findViewById(R.id.oneChooseFlag).getVisibility());
            row(list, other).findViewById(R.id.oneChooseLayout).performClick();
            waitFor("the focus mode on the camera", () -> other.equals(device.configValue("focusmode")));
            waitFor("the check mark", () -> row(list, other).findViewById(R.id.oneChooseFlag).getVisibility() == View.VISIBLE);
            // Once the new row is marked, the old row must have lost its mark, so only one row is
            // checked.
            assertEquals(View.INVISIBLE, row(list, focusMode).findViewById(R.id.oneChooseFlag).getVisibility());
        } finally {
            // The focus mode is set back through the device's setconfigvalue endpoint with a JSON
            // body before the camera is switched back, so it is restored on the Sony.
            post("/setconfigvalue", "{\"name\":\"focusmode\",\"value\":\"" + focusMode + "\"}");
            device.setCamera(model, maker);
        }
    }

    @Test
    public void configurationListSetsEveryEntryOnTheCamera() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        // Tapping the title info opens the configuration panel; tapping it again closes it, as
        // setAperture does.
        click(main, R.id.titleInfo);
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(panel instanceof ConfigurationFragment);
        String[][] rows = {
                {"shutterspeed", "" + R.id.shutterRecyclerView},
                {"iso", "" + R.id.isoRecyclerView},
                {"aperture", "" + R.id.apertureRecyclerView}};
        for (String[] r : rows) {
            // A middle choice is used so the item sits inside the horizontal list and always
            // differs from the current value.
            String other = middleChoice(r[0]);
            RecyclerView list = panel.getView().findViewById(Integer.parseInt(r[1]));
            // The position in the device's choice list is used as the adapter position, so the
            // list must show the choices in the device's order.
            tapItem(list, device.configChoices(r[0]).indexOf(other));
            waitFor(r[0] + " on the camera", () -> other.equals(device.configValue(r[0])));
        }
        // a Canon's program is on its dial, and in Manual the exposure compensation is not the app's
        assertFalse(panel.getView().findViewById(R.id.expModeRecyle).isShown());
        assertFalse(panel.getView().findViewById(R.id.evRecyclerView).isShown());
        // After the changes, the title's aperture text must match the device value.
        waitFor("the title to show the aperture", () -> text(panel.getView(), R.id.apertureParams)
                .equals(device.configValue("aperture")));
    }

    @Test
    public void zoomAccessoryCalibratesALensAndShootsFromAToB() {
        // The zoom accessory is switched on for this test only; the finally block switches it off
        // again.
        device.setZoomAccessory(true);
        try {
            BriberixActivity main = connectToMainScreen();
            waitForConfig(main);
            // The zoom tool is tapped only once the app's status marks zoom as enabled.
            waitFor("the zoom tool", () -> StatusManager.getInstance().isBriberixZoomEnable);
            tapTool(main, main.getString(R.string.main_briberix_zoom));
            // Tapping the tool starts a new activity, which the test reads from the shadow's queue
            // of started intents.
            waitFor("the zoom screen to start", () -> shadowOf(main).peekNextStartedActivity() != null);
            BriberixZoomActivity zoom = next(main, BriberixZoomActivity.class);
            // the window gains focus once shown, as Android reports it (Robolectric's setup does not)
            zoom.onWindowFocusChanged(true);
            settle();
            // The calibration wizard is the most recent popup window the application showed.
            PopupWindow wizard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(wizard.isShowing());
            View w = wizard.getContentView();

            // a new zoom lens: direction, start and end positions, its profile
            tap(w, R.id.zoom_reset);
            // A reset must leave the motor's end position at 1000 before the wizard goes on.
            waitFor("the motor reset", () -> device.zoomMotor().getIntValue("posEnd") == 1000);
            tap(w, R.id.zoom_next_step);
            tap(w, R.id.zoom_layout_zoom);
            tap(w, R.id.zoom_focus_ok_btn);
            // The position before the arrow tap, so the one tap can be checked as a move of
            // exactly 10.
            int cur0 = device.zoomMotor().getIntValue("cur");
            tap(w, R.id.zoom_select_direction_right_arrows);
            waitFor("a move of 10", () -> device.zoomMotor().getIntValue("cur") == cur0 + 10);
            tap(w, R.id.zoom_select_direction_ok_btn);
            // Confirming the direction stores "z" on the motor.
            waitFor("the direction", () -> "z".equals(device.zoomMotor().getString("direction")));
            tap(w, R.id.zoom_set_pos);
            // Setting the position now records the start where the arrow tap left the motor, at
            // cur0 + 10.
            waitFor("the start position", () -> device.zoomMotor().getIntValue("start") == cur0 + 10);
            // Holding the arrow for three seconds keeps the motor stepping, so the end position
            // lies past the start.
            hold(w.findViewById(R.id.zoom_init_right_arrows), 3000);
            waitFor("the motor to move on", () -> device.zoomMotor().getIntValue("cur") > cur0 + 10);
            tap(w, R.id.zoom_set_pos);
            waitFor("the save page", () -> w.findViewById(R.id.zoom_is_save_lens_layout).isShown());
            JSONObject motor = device.zoomMotor();
            // The second set-position stores the end at the motor's current position.
            assertEquals(motor.getIntValue("cur"), motor.getIntValue("posEnd"));
            ((EditText) w.findViewById(R.id.zoom_input_lens_name)).setText("Test zoom 24-105");
            tap(w, R.id.zoom_is_save_lens_yes_btn);
            // The saved profile is found by its quoted name in the JSON text of the device's lens
            // profiles.
            waitFor("the lens profile", () -> device.lensProfiles().toJSONString().contains("\"Test zoom 24-105\""));
            tap(w, R.id.zoom_layout_third_stacking);
            tap(w, R.id.zoom_init_ok);
            assertFalse(wizard.isShowing());

            // A here, B a little back, two shots one second apart from A to B
            int end = motor.getIntValue("posEnd");
            tap(zoom.findViewById(R.id.zoom_lock_a), R.id.zoom_lock_a);
            tap(zoom.findViewById(R.id.zoom_lock_a), R.id.zoom_lock_a);
            // Lock A records A at the motor's current position, which is still the end position.
            waitFor("A", () -> device.zoomMotor().getIntValue("posA") == end);
            // A short hold on the left arrow moves the motor back from the end so that B differs
            // from A.
            hold(zoom.findViewById(R.id.zoom_left_arrows), 300);
            waitFor("the motor to move back", () -> device.zoomMotor().getIntValue("cur") < end);
            tap(zoom.findViewById(R.id.zoom_lock_b), R.id.zoom_lock_b);
            tap(zoom.findViewById(R.id.zoom_lock_b), R.id.zoom_lock_b);
            // B is expected at wherever the motor stopped after the hold.
            int b = device.zoomMotor().getIntValue("cur");
            waitFor("B", () -> device.zoomMotor().getIntValue("posB") == b);
            // the page count is held to the distance from A to B, which the screen polls
            TextView info = zoom.findViewById(R.id.zoom_info);
            // The info line shows the page count over the A to B distance. With end 600 and B 560,
            // it must contain "/40 ".
            waitFor("the A to B distance", () -> info.getText().toString().contains("/" + (end - b) + " "));
            tap(zoom.findViewById(R.id.zoom_layout_more), R.id.zoom_layout_more);
            View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) more.findViewById(R.id.zoom_more_et)).setText("2");
            tap(more, R.id.zoom_clock_interval_picker_layout);
            ((NumberPicker) more.findViewById(R.id.zoom_picker_min)).setValue(0);
            ((NumberPicker) more.findViewById(R.id.zoom_picker_second)).setValue(1);
            tap(more, R.id.zoom_pickerDone);
            tap(more, R.id.zoom_more_ok);
            int files = device.files().size();
            tap(zoom.findViewById(R.id.zoom_shot), R.id.zoom_shot);
            // Done means two successful shots reported and the motor no longer moving.
            waitFor("two shots", () -> device.zoomMotor().getIntValue("success") == 2 && !device.zoomMotor().getBooleanValue("moving"));
            assertEquals(files + 2, device.files().size());
            // A run from A to B leaves the motor standing at B.
            assertEquals(b, device.zoomMotor().getIntValue("cur"));
            waitFor("the count on the screen", () -> info.getText().toString().contains(": 2/2 "));

            // The exit control finishes the zoom activity.
            tap(zoom.findViewById(R.id.layout_zoom_exit), R.id.layout_zoom_exit);
            assertTrue(zoom.isFinishing());
        } finally {
            device.setZoomAccessory(false);
        }
    }

    @Test
    public void bracketErrorEventPromptsAndOkEndsTheRun() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        String aperture = device.configValue("aperture");
        int before = device.files().size();
        View view = openBracket(main);
        // Setting the capacity to what is already used leaves no free space on the card, so the
        // bracket's shots fail.
        device.setCardCapacity(device.cardUsed());
        try {
            view.findViewById(R.id.layout_start).performClick();
            settle();
            waitFor("the failure prompt", () -> prompt(main) != null && prompt(main).getView() != null);
            View dialog = prompt(main).getView();
            assertEquals(main.getString(R.string.bracket_shots_failed_title), text(dialog, R.id.tv_title));
            // The detail is formatted with an empty second argument and only its start is
            // compared, so whatever the app fills in for that argument does not matter.
            assertTrue(text(dialog, R.id.tv_content).startsWith(
                    String.format(main.getString(R.string.bracket_shots_failed_detail), main.getString(R.string.bracket_fnumber_button_title), "")));
            tap(dialog, R.id.btn_ok);
            assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.bottom_container));
            // the run is stopped on the device: the aperture comes back and nothing was stored
            waitFor("the aperture back", () -> aperture.equals(device.configValue("aperture")));
            // No file is stored, since the card had no free space.
            assertEquals(before, device.files().size());
        } finally {
            // The card is given 128L << 20 bytes (134217728) so later tests have room to store
            // shots.
            device.setCardCapacity(128L << 20);
        }
    }

    @Test
    public void bracketAtTheEndOfTheChoicesOffersOneShot() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        List<String> apertures = device.configChoices("aperture");
        String aperture = device.configValue("aperture");
        // The aperture is moved to the first choice so the bracket has no choice below it.
        setAperture(main, apertures.get(0));
        try {
            View view = openBracket(main);
            // centred on the first choice, no shot fits on either side
            assertEquals("1", text(view, R.id.tv_pagesValue));
            int before = device.files().size();
            view.findViewById(R.id.layout_start).performClick();
            settle();
            // The result panel is in the bottom container once the one-shot run starts.
            View result = main.getSupportFragmentManager().findFragmentById(R.id.bottom_container).getView();
            waitFor("the one shot", () -> text(result, R.id.tv_pageFinished).equals("1"));
            assertEquals("0", text(result, R.id.tv_pageRemain));
            assertEquals(before + 1, device.files().size());
            tap(result, R.id.btn_finishBracket);
            tapTool(main, main.getString(R.string.main_bracket));
        } finally {
            // The aperture the test found is set back even when an assertion fails.
            setAperture(main, aperture);
        }
    }

    @Test
    public void bracketOfANikonStepsTheExposureCompensationAroundItsValue() {
        withCamera("D750", "Nikon Corporation", main -> {
            // The compensation is kept so the test can check it returns after the run.
            String compensation = device.configValue("exposurecompensation");
            // the panel's first use: no mode or shot count kept from another camera
            SharePreferenceUtils.saveToSharedPreference("saved_bracket_param_mode", null);
            SharePreferenceUtils.saveToSharedPreference("saved_bracket_page_value", null);
            View view = openBracket(main);
            int shots = Integer.parseInt(text(view, R.id.tv_pagesValue));
            // at 0, the middle of the choices, as many shots as there are choices
            assertEquals(device.configChoices("exposurecompensation").size(), shots);
            int before = device.files().size();
            view.findViewById(R.id.layout_start).performClick();
            settle();
            Fragment result = main.getSupportFragmentManager().findFragmentById(R.id.bottom_container);
            assertTrue(result instanceof BracketExposureResultFragment);
            // the EV sequence is sent with no interval, so the camera shoots it at once
            View resultView = result.getView();
            // No halfway wait is needed, since the whole sequence is shot at once.
            waitFor("the bracket to finish", () -> text(resultView, R.id.tv_pageFinished).equals("" + shots));
            assertEquals(before + shots, device.files().size());
            // The Nikon bracket steps the exposure compensation, so that value, not the aperture,
            // must return afterwards.
            waitFor("the compensation to come back", () -> compensation.equals(device.configValue("exposurecompensation")));
            tap(resultView, R.id.btn_finishBracket);
        });
    }

    @Test
    public void busyCameraRefusesAPanelChange() throws Exception {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        // The metering mode is kept to prove the refused change left it as it was.
        String metering = device.configValue("meteringmode");
        String other = otherChoice("meteringmode");
        openPanel(main, main.getString(R.string.main_photometry), MeteringFragment.class);
        ListView list = main.findViewById(R.id.fragment_container).findViewById(R.id.moreMetering);
        // another client holds the shutter open for a long exposure
        deviceGet("/timelapse/start?count=1&interval=1000&bulbTime=15000&delay=0");
        try {
            // A short pause so the long exposure is under way before the change is tried.
            Thread.sleep(300);
            row(list, other).findViewById(R.id.oneChooseLayout).performClick();
            // The busy case is shown as the config I/O error prompt text.
            waitFor("the busy prompt", () -> main.getString(R.string.error_config_io_error).equals(latestPrompt()));
            // The change was refused, so the device still holds the old mode and the marks stay on
            // the old row.
            assertEquals(metering, device.configValue("meteringmode"));
            assertEquals(View.VISIBLE, row(list, metering).findViewById(R.id.oneChooseFlag).getVisibility());
            assertEquals(View.INVISIBLE, row(list, other).findViewById(R.id.oneChooseFlag).getVisibility());
        } finally {
            // The long exposure is stopped even if an assertion fails, so later tests find the
            // camera free.
            deviceGet("/timelapse/stop");
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Once the run's first shot shows, taps the result panel's stop button: the panel closes and
     * no shot follows on the device, the run short of its count.
     */
    private static void stopMidRun(BriberixActivity main, int before, int shots) {
        // The result panel of the run that was just started.
        View result = main.getSupportFragmentManager().findFragmentById(R.id.bottom_container).getView();
        waitFor("the first shot", () -> Integer.parseInt(text(result, R.id.tv_pageFinished)) >= 1);
        // While the run is going, the button shows the stop label, not the finished one.
        assertEquals(main.getString(R.string.activity_bracket_exposure_result_stop), text(result, R.id.btn_finishBracket));
        tap(result, R.id.btn_finishBracket);
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.bottom_container));
        // One second lets a shot that was already being taken finish storing before the files are
        // counted.
        idle(1000);
        int stored = device.files().size();
        // longer than the three seconds between shots
        idle(3500);
        // No file may appear in the 3.5 seconds after stopping, more than one interval between
        // shots.
        assertEquals(stored, device.files().size());
        // At least one shot is missing from the run, so it really stopped short.
        assertTrue(stored - before < shots);
    }

    /** Runs the main looper for ms milliseconds of real time. */
    private static void idle(long ms) {
        // Wall-clock time is used so the device's answers, which arrive in real time, can come in
        // while the looper runs.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps a panel's tool; its panel shows. */
    private static void openPanel(BriberixActivity main, String name, Class<?> panel) {
        tapTool(main, name);
        assertTrue(name, panelShown(main, panel));
    }

    /** The bracket panel, opened from the tool list. */
    private static View openBracket(BriberixActivity main) {
        openPanel(main, main.getString(R.string.main_bracket), BracketExposureFragment.class);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /**
     * A panel counts as shown only if its container is visible and holds a fragment of the given
     * class.
     */
    private static boolean panelShown(BriberixActivity main, Class<?> panel) {
        return main.findViewById(R.id.fragment_container).isShown()
                && panel.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** Turns live view off with its tool. */
    private static void stopLiveView(BriberixActivity main) {
        tapTool(main, main.getString(R.string.main_viewfinder_open));
        waitFor("live view off", () -> !CameraManager.getInstance().isLiveShowStarted && !device.isLiveViewOn());
    }

    /** A request to the device from another client. */
    private static void deviceGet(String path) throws Exception {
        // A plain HTTP GET to the device. Any status other than 200 fails the test, and the stream
        // is closed once the status is checked.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + DEVICE_IP + path).openConnection();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** The text of the prompt bar the screen showed last. */
    private static String latestPrompt() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // No popup, or content that is not a view group, yields null, so waits polling it just
        // keep waiting.
        if (popup == null || !(popup.getContentView() instanceof android.view.ViewGroup)) {
            return null;
        }
        // The prompt's text is taken as the first child of the popup's content, when that child is
        // a TextView.
        View child = ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
        return child instanceof TextView ? ((TextView) child).getText().toString() : null;
    }

    /** Sets the aperture from the configuration list, which the title opens and closes. */
    private static void setAperture(BriberixActivity main, String value) {
        click(main, R.id.titleInfo);
        settle();
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(panel instanceof ConfigurationFragment);
        tapItem(panel.getView().findViewById(R.id.apertureRecyclerView), device.configChoices("aperture").indexOf(value));
        // Both the device and the app's config must show the new value before the list is closed.
        waitFor("aperture " + value, () -> value.equals(device.configValue("aperture"))
                && value.equals(CameraManager.getInstance().getCameraConfig().getSelectedFNumber()));
        // a config poll the device answered just before the change may land after it: the app
        // holds the value again by the next poll
        idle(1000);
        // After a second of polling, the app must still hold the value, not an answer the device
        // gave before the change.
        waitFor("the app's aperture " + value, () -> value.equals(CameraManager.getInstance().getCameraConfig().getSelectedFNumber()));
        // A second tap on the title closes the configuration panel again.
        click(main, R.id.titleInfo);
        settle();
    }

    private static SimplePromptDialog prompt(BriberixActivity main) {
        // The first prompt dialog among the fragments is returned, or null if none is showing yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SimplePromptDialog) {
                return (SimplePromptDialog) f;
            }
        }
        return null;
    }

    private static void tap(View root, int id) {
        View v = root.findViewById(id);
        // A missing view fails with its id instead of a null pointer error.
        assertNotNull("view " + id, v);
        v.performClick();
        settle();
    }

    /** Holds a finger on the view for about ms milliseconds of real time. */
    private static void hold(View view, long ms) {
        // The down and up events share t as their down time, and the up event's time is t + ms, as
        // in a real hold.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(ms);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 1, 1, 0));
        // a step already posted still goes out after the release, and moves the motor on
        idle(700);
        // The hold ends only once no request to the device is still under way, so the next step
        // sees where the motor ended.
        waitFor("the last step sent", () -> !requestsUnderWay());
    }

    /** A choice from the middle of the config entry's list, other than its current value. */
    private static String middleChoice(String name) {
        List<String> choices = device.configChoices(name);
        // The middle index of the list. With 7 choices it is 3, and if that is the current value,
        // index 4 is used instead. This needs at least two choices whenever the middle one is
        // current.
        String c = choices.get(choices.size() / 2);
        return c.equals(device.configValue(name)) ? choices.get(choices.size() / 2 + 1) : c;
    }

    /** Taps the item at the position of a horizontal choice list. */
    private static void tapItem(RecyclerView list, int position) {
        // indexOf gives -1 for a value not in the list; this turns that into a clear failure.
        assertTrue(position >= 0);
        // Scrolling first makes the list bind a holder for that position; without it, items off
        // screen have none.
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The message records the adapter size, the list size, its child count and the parent's
        // width, to show why no holder was bound.
        assertNotNull("item " + position + " of " + list.getAdapter().getItemCount() + " in " + list.getWidth() + "x" + list.getHeight()
                + " children " + list.getChildCount() + " shown " + list.isShown() + " container " + ((View) list.getParent()).getWidth(), holder);
        holder.itemView.performClick();
        settle();
    }

    /** A choice of the camera's config entry other than its current value. */
    private static String otherChoice(String name) {
        // The first choice that differs from the current value. An empty list, or one holding only
        // the current value, fails with an AssertionError.
        for (String c : device.configChoices(name)) {
            if (!c.equals(device.configValue(name))) {
                return c;
            }
        }
        throw new AssertionError("no other choice for " + name);
    }

    /**
     * The list's row for the given raw choice, drawn anew from the app's config as a redraw of the
     * panel would draw it (a config poll the device answered just before a change can leave a row
     * drawn from the old value until the next poll).
     */
    private static View row(ListView list, String choice) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Choices are compared with the adapter's raw items, not with the text drawn in the
            // row.
            if (choice.equals(list.getAdapter().getItem(i))) {
                ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                // Selecting the row scrolls it into view; its child index is then its position
                // minus the first visible position.
                list.setSelection(i);
                settle();
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                assertNotNull("row " + choice, row);
                return row;
            }
        }
        throw new AssertionError("no row " + choice);
    }

    private static void waitForConfig(BriberixActivity main) {
        // The config counts as loaded once the top bar shows a model name and the camera manager
        // holds a config.
        TextView model = main.findViewById(R.id.briberixTopCameraModel);
        waitFor("the camera config", () -> model.getText().length() > 0
                && CameraManager.getInstance().getCameraConfig() != null);
    }

    private static String text(View root, int id) {
        // The view must be a TextView; any other view type fails with a cast error.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the tool of the main screen's tool list whose label is the given string. */
    private static void tapTool(BriberixActivity main, String... names) {
        // Any of the given labels matches, so a tool can be found under more than one name.
        List<String> wanted = java.util.Arrays.asList(names);
        RecyclerView list = main.findViewById(R.id.toolRecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The list is scrolled one position at a time, and every bound child is checked after
            // each scroll, so tools beyond the first screen are found too.
            list.scrollToPosition(i);
            settle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View item = list.getChildAt(c);
                TextView tv = item.findViewById(R.id.custom_icon_text);
                if (tv != null && wanted.contains(tv.getText().toString())) {
                    item.performClick();
                    settle();
                    return;
                }
            }
        }
        // On failure, the message lists the labels of the children bound after the last scroll.
        StringBuilder seen = new StringBuilder();
        for (int c = 0; c < list.getChildCount(); c++) {
            seen.append(((TextView) list.getChildAt(c).findViewById(R.id.custom_icon_text)).getText()).append(", ");
        }
        fail("no tool " + wanted + " in " + seen);
    }
}
