package com.briberix;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.activity.BriberixActivity;
import com.briberix.activity.ConnectBriberixActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends DeviceTest {

    @Test
    public void manualIpOpensMainScreenWithCameraModel() {
        ConnectBriberixActivity connect = launch();
        click(connect, R.id.tv_other);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ip_dialog_edt).getRootView();
        ((EditText) dialog.findViewById(R.id.ip_dialog_edt)).setText(DEVICE_IP);
        dialog.findViewById(R.id.ip_dialog_btn).performClick();
        waitFor("the main screen to start", () -> shadowOf(connect).peekNextStartedActivity() != null);

        BriberixActivity main = next(connect, BriberixActivity.class);
        TextView model = main.findViewById(R.id.briberixTopCameraModel);
        waitFor("the camera model", () -> model.getText().length() > 0);
        assertEquals(device.configValue("cameramodel"), model.getText().toString());
    }
}
