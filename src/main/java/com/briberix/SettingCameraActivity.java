/*
 * Shows read-only information about the camera, taken once in onCreate from the CameraConfig held
 * by the CameraManager singleton. Missing values are shown as none_str, except the lens, which
 * falls back to the focal range. Back and done share one listener that closes the screen.
 */
package com.briberix;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.config.CameraConfig;
import com.briberix.manager.CameraManager;
import com.briberix.views.PopupActivity.PopupActivity;

public class SettingCameraActivity extends PopupActivity {

    private TextView model;
    private TextView scene;
    private TextView serialNumber;
    private TextView memoryType;
    private TextView space;
    private LinearLayout back;
    private TextView done;

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_camera_info);

        findViews();
        initViews();
    }

    private void findViews() {
        model = (TextView) findViewById(R.id.settingCameraName);
        scene = (TextView) findViewById(R.id.settingCameraScence);
        serialNumber = (TextView) findViewById(R.id.settingCameraNumber);
        memoryType = (TextView) findViewById(R.id.settingCameraSDCard);
        // now no space
        space = (TextView) findViewById(R.id.settingCameraSpace);
        back = (LinearLayout) findViewById(R.id.settingCameraBack);
        done = (TextView) findViewById(R.id.settingCameraDone);
    }

    private void initViews() {
        // The config is read once per creation, so changes made after the screen opens appear only
        // when it is opened again.
        CameraConfig cameraConfig = CameraManager.getInstance().getCameraConfig();
        if (cameraConfig.getCameraModel() != null) {
            model.setText(cameraConfig.getCameraModel());
        }else {
            model.setText(getResources().getString(R.string.none_str));
        }

        if (cameraConfig.getLensName() != null) {
            scene.setText(cameraConfig.getLensName());
        } else {
            // Without a lens name, the focal limits are joined as a range; for example, min 18 and
            // max 55 show as 18 - 55.
            scene.setText(cameraConfig.getMinFocalLength() + " - " + cameraConfig.getMaxFocalLength());
        }

        if (cameraConfig.getSerialNumber() != null) {
            serialNumber.setText(cameraConfig.getSerialNumber());
        } else {
            serialNumber.setText(getResources().getString(R.string.none_str));
        }

        if( cameraConfig.getCaptureTarget() != null) {
            // The capture target string is what this screen shows as the memory type.
            memoryType.setText(cameraConfig.getCaptureTarget());
        } else {
            memoryType.setText(getResources().getString(R.string.none_str));
        }

        back.setOnClickListener(cancelListener);
        done.setOnClickListener(cancelListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
