package com.briberix;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briberix.activity.BriberixActivity;
import com.briberix.manager.CameraManager;
import com.briberix.views.BatteryView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenJobsTest extends DeviceTest {

    @Test
    public void cameraStatusShowsConfigAndFollowsPollingAndCameraEvents() throws Exception {
        BriberixActivity main = connectToMainScreen();
        TextView info = main.findViewById(R.id.titleInfo);
        waitFor("the settings in the title", () -> info.getText().toString().contains("ISO " + device.configValue("iso")));
        assertTrue(info.getText().toString(), info.getText().toString().contains("F " + device.configValue("aperture")));
        BatteryView battery = main.findViewById(R.id.briberixTopCameraBattery);
        assertEquals(device.battery(), (int) ReflectionHelpers.getField(battery, "mPower"));

        // changed on the camera itself: the polling brings it to the screen
        String iso = device.configValue("iso").equals("800") ? "400" : "800";
        deviceSet("iso", iso);
        waitFor("the polled ISO", () -> info.getText().toString().contains("ISO " + iso));

        device.setCameraConnected(false);
        View miss = main.findViewById(R.id.briberixCameraMissLayout);
        waitFor("the camera-missing notice", () -> miss.getVisibility() == View.VISIBLE);
        device.setCameraConnected(true);
        waitFor("the camera back", () -> miss.getVisibility() == View.GONE
                && CameraManager.getInstance().getCameraConfig() != null);
        assertEquals(device.configValue("cameramodel"),
                ((TextView) main.findViewById(R.id.briberixTopCameraModel)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** Clicks the tool in the tool list that shows the given label. */
    private static void tool(BriberixActivity main, int label) {
        RecyclerView list = main.findViewById(R.id.toolRecyclerView);
        String text = main.getString(label);
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                TextView tv = child.findViewById(R.id.custom_icon_text);
                if (tv.getText().toString().equalsIgnoreCase(text)) {
                    child.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no tool " + text);
    }

    /** Changes a setting on the camera as its own dial would (through the device's HTTP API). */
    private static void deviceSet(String name, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + DEVICE_IP + "/setconfigvalue").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"name\":\"" + name + "\",\"value\":\"" + value + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
