/*
 * Connects through the manual IP path with connectToMainScreen. Then checks that the main screen
 * shows the camera model the device reports, polling because the text arrives only after the
 * config request.
 */
package com.briberix;

import android.widget.TextView;

import com.briberix.activity.BriberixActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConnectTest extends DeviceTest {

    @Test
    public void manualIpOpensMainScreenWithCameraModel() {
        BriberixActivity main = connectToMainScreen();
        TextView model = main.findViewById(R.id.briberixTopCameraModel);
        waitFor("the camera model", () -> model.getText().length() > 0);
        assertEquals(device.configValue("cameramodel"), model.getText().toString());
    }
}
