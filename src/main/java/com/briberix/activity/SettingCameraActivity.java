/*
 * Shows read-only information about the connected camera: model, lens, serial number and capture
 * target. The data comes from the CameraConfig held by the CameraManager singleton. findViews must
 * run before initViews, which fills the text views and binds both navigation buttons to closing
 * the screen.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.config.CameraConfig;
import com.briberix.manager.CameraManager;
import com.briberix.views.NavigationBar;

public class SettingCameraActivity extends PopupActivity {

    private RelativeLayout memoryLayout;
    private RelativeLayout serialLayout;

    private TextView model;
    private TextView scene;
    private TextView serialNumber;
    private TextView memoryType;
    private TextView space;
    private NavigationBar navigationBar;
    /**
     * Shared by the back and right navigation buttons, so either one simply finishes the activity.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingCameraActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_camera_info);

        findViews();
        initViews();

    }


    private void findViews() {

        model = (TextView) findViewById(R.id.settingCameraName);
        scene = (TextView) findViewById(R.id.settingCameraScence);
        serialNumber = (TextView) findViewById(R.id.settingCameraNumber);
        memoryType = (TextView) findViewById(R.id.settingCameraSDCard);
        space = (TextView) findViewById(R.id.settingCameraSpace);
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        serialLayout = (RelativeLayout) findViewById(R.id.camera_serial);
        memoryLayout = (RelativeLayout) findViewById(R.id.camera_storage);
    }


    private void initViews() {

        CameraConfig cameraConfig = CameraManager.getInstance().getCameraConfig();

        // Each missing value falls back to the localized none string, so no row is left blank.
        if (cameraConfig.getCameraModel() != null)
            model.setText(cameraConfig.getCameraModel());
        else
            model.setText(getResources().getString(R.string.none_str));

        // Without a lens name, the focal range is shown instead; for example, values 18 and 55
        // give "18 - 55".
        if(cameraConfig.getLensName() != null)
            scene.setText(cameraConfig.getLensName());
        else
            scene.setText(cameraConfig.getMinFocalLength()+" - " + cameraConfig.getMaxFocalLength());

        if (cameraConfig.getSerialNumber() != null)
            serialNumber.setText(cameraConfig.getSerialNumber());
        else
            serialNumber.setText(getResources().getString(R.string.none_str));

        if (cameraConfig.getCaptureTarget() != null)
            memoryType.setText(cameraConfig.getCaptureTarget());
        else
            memoryType.setText(getResources().getString(R.string.none_str));

        navigationBar.setBackViewOnclickListener(cancelListener);
        navigationBar.setRightViewOnclickListener(cancelListener);

        // For Sony cameras the serial and storage rows are hidden entirely, even though their text
        // views were already filled above.
        if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
            serialLayout.setVisibility(View.GONE);
            memoryLayout.setVisibility(View.GONE);
        }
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
