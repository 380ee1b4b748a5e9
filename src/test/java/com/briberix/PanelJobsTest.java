package com.briberix;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.activity.BriberixActivity;
import com.briberix.activity.PopupActivity.BracketExposureFragment;
import com.briberix.activity.PopupActivity.BracketExposureResultFragment;
import com.briberix.activity.PopupActivity.ConfigurationFragment;
import com.briberix.activity.PopupActivity.FocusStackingFragment;
import com.briberix.activity.PopupActivity.ManualFocusFragment;
import com.briberix.manager.CameraManager;
import com.briberix.activity.PopupActivity.FocusStackingResultFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Jobs 13 to 18: the feature panels the main screen's tool list opens.
 */
public class PanelJobsTest extends DeviceTest {

    @Test
    public void bracketExposureShootsTheSequenceAndShowsTheResult() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        String aperture = device.configValue("aperture");
        int before = device.files().size();

        tapTool(main, main.getString(R.string.main_bracket));
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(panel instanceof BracketExposureFragment);
        View view = panel.getView();
        int shots = Integer.parseInt(text(view, R.id.tv_pagesValue));
        view.findViewById(R.id.layout_start).performClick();
        settle();

        Fragment result = main.getSupportFragmentManager().findFragmentById(R.id.bottom_container);
        assertTrue(result instanceof BracketExposureResultFragment);
        View resultView = result.getView();
        waitFor("the bracket to finish", () -> text(resultView, R.id.tv_pageFinished).equals("" + shots));
        assertEquals("0", text(resultView, R.id.tv_pageRemain));
        assertEquals(main.getString(R.string.clock_finished), text(resultView, R.id.btn_finishBracket));
        assertEquals(before + shots, device.files().size());
        waitFor("the aperture to come back", () -> aperture.equals(device.configValue("aperture")));

        resultView.findViewById(R.id.btn_finishBracket).performClick();
        settle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.bottom_container));
    }


    @Test
    public void focusStackingShootsForwardAndBackwardAndShowsTheResult() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        int before = device.files().size();

        tapTool(main, main.getString(R.string.main_focus_stack));
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(panel instanceof FocusStackingFragment);
        View view = panel.getView();
        int shots = Integer.parseInt(text(view, R.id.tv_pages_forward)) + Integer.parseInt(text(view, R.id.tv_pages_backward)) + 1;
        view.findViewById(R.id.layout_start).performClick();
        settle();

        Fragment result = main.getSupportFragmentManager().findFragmentById(R.id.bottom_container);
        assertTrue(result instanceof FocusStackingResultFragment);
        View resultView = result.getView();
        assertEquals("" + shots, text(resultView, R.id.tv_pageRemain));
        waitFor("the stack to finish", () -> text(resultView, R.id.tv_pageFinished).equals("" + shots));
        assertEquals("0", text(resultView, R.id.tv_pageRemain));
        assertEquals(main.getString(R.string.clock_finished), text(resultView, R.id.btn_finishBracket));
        assertEquals(before + shots, device.files().size());

        resultView.findViewById(R.id.btn_finishBracket).performClick();
        settle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.bottom_container));
    }

    @Test
    public void meteringWhiteBalanceAndImageQualityPanelsSetTheCamera() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        String[][] panels = {
                {"meteringmode", "" + R.string.main_photometry, "" + R.id.moreMetering},
                {"whitebalance", "" + R.string.main_white_balance, "" + R.id.moreBalanceList},
                {"imageformat", "" + R.string.main_image_quality, "" + R.id.morePicList}};
        for (String[] p : panels) {
            String other = otherChoice(p[0]);
            tapTool(main, main.getString(Integer.parseInt(p[1])));
            ListView list = main.findViewById(R.id.fragment_container).findViewById(Integer.parseInt(p[2]));
            assertNotNull(p[0], list);
            View row = row(list, other);
            row.findViewById(R.id.oneChooseLayout).performClick();
            waitFor(p[0] + " on the camera", () -> other.equals(device.configValue(p[0])));
            waitFor(p[0] + "'s check mark", () -> row(list, other).findViewById(R.id.oneChooseFlag).getVisibility() == View.VISIBLE);
        }
    }


    @Test
    public void manualFocusStepsMoveTheLensInLiveView() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        // an earlier screen in this process may have left the tool marked open: tap until it runs
        for (int i = 0; i < 2 && !(CameraManager.getInstance().isLiveShowStarted && device.isLiveViewOn()); i++) {
            tapTool(main, main.getString(R.string.main_viewfinder_close), main.getString(R.string.main_viewfinder_open));
            waitFor("the live view tool", () -> !main.findViewById(R.id.liveView).isShown()
                    || CameraManager.getInstance().isLiveShowStarted && device.isLiveViewOn());
        }
        waitFor("live view", () -> CameraManager.getInstance().isLiveShowStarted && device.isLiveViewOn());
        try {
            tapTool(main, main.getString(R.string.main_focus));
            Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(panel instanceof ManualFocusFragment);
            int start = device.focusPosition();
            panel.getView().findViewById(R.id.focus2x).performClick();
            waitFor("the lens to move far by 10", () -> device.focusPosition() == Math.min(1000, start + 10));
            int far = device.focusPosition();
            panel.getView().findViewById(R.id.focus_1x).performClick();
            waitFor("the lens to move near by 1", () -> device.focusPosition() == far - 1);
        } finally {
            tapTool(main, main.getString(R.string.main_viewfinder_open));
            waitFor("live view to stop", () -> !device.isLiveViewOn());
        }
    }

    @Test
    public void afMfSwitchIsRefusedForThisCanon() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        String focusMode = device.configValue("focusmode");
        tapTool(main, main.getString(R.string.more_focus_mode));
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(focusMode, device.configValue("focusmode"));
    }

    @Test
    public void configurationListSetsEveryEntryOnTheCamera() {
        BriberixActivity main = connectToMainScreen();
        waitForConfig(main);
        click(main, R.id.titleInfo);
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(panel instanceof ConfigurationFragment);
        String[][] rows = {
                {"shutterspeed", "" + R.id.shutterRecyclerView},
                {"iso", "" + R.id.isoRecyclerView},
                {"aperture", "" + R.id.apertureRecyclerView}};
        for (String[] r : rows) {
            String other = middleChoice(r[0]);
            RecyclerView list = panel.getView().findViewById(Integer.parseInt(r[1]));
            tapItem(list, device.configChoices(r[0]).indexOf(other));
            waitFor(r[0] + " on the camera", () -> other.equals(device.configValue(r[0])));
        }
        // a Canon's program is on its dial, and in Manual the exposure compensation is not the app's
        assertFalse(panel.getView().findViewById(R.id.expModeRecyle).isShown());
        assertFalse(panel.getView().findViewById(R.id.evRecyclerView).isShown());
        waitFor("the title to show the aperture", () -> text(panel.getView(), R.id.apertureParams)
                .equals(device.configValue("aperture")));
    }

    // ------------------------------------------------------------------ helpers

    /** A choice from the middle of the config entry's list, other than its current value. */
    private static String middleChoice(String name) {
        List<String> choices = device.configChoices(name);
        String c = choices.get(choices.size() / 2);
        return c.equals(device.configValue(name)) ? choices.get(choices.size() / 2 + 1) : c;
    }

    /** Taps the item at the position of a horizontal choice list. */
    private static void tapItem(RecyclerView list, int position) {
        assertTrue(position >= 0);
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " of " + list.getAdapter().getItemCount() + " in " + list.getWidth() + "x" + list.getHeight()
                + " children " + list.getChildCount() + " shown " + list.isShown() + " container " + ((View) list.getParent()).getWidth(), holder);
        holder.itemView.performClick();
        settle();
    }

    /** A choice of the camera's config entry other than its current value. */
    private static String otherChoice(String name) {
        for (String c : device.configChoices(name)) {
            if (!c.equals(device.configValue(name))) {
                return c;
            }
        }
        throw new AssertionError("no other choice for " + name);
    }

    /** The list's row for the given raw choice, laid out. */
    private static View row(ListView list, String choice) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (choice.equals(list.getAdapter().getItem(i))) {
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
        TextView model = main.findViewById(R.id.briberixTopCameraModel);
        waitFor("the camera config", () -> model.getText().length() > 0
                && CameraManager.getInstance().getCameraConfig() != null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the tool of the main screen's tool list whose label is the given string. */
    private static void tapTool(BriberixActivity main, String... names) {
        List<String> wanted = java.util.Arrays.asList(names);
        RecyclerView list = main.findViewById(R.id.toolRecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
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
        StringBuilder seen = new StringBuilder();
        for (int c = 0; c < list.getChildCount(); c++) {
            seen.append(((TextView) list.getChildAt(c).findViewById(R.id.custom_icon_text)).getText()).append(", ");
        }
        fail("no tool " + wanted + " in " + seen);
    }
}
