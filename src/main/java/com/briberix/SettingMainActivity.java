/*
 * Hub screen for settings: each row opens its own settings activity, and the row texts are
 * refreshed on every onResume. updateViews fills in the wifi name, battery percentage and camera
 * model from BriberixConfig, Backend and the CameraManager singleton. getConnectionStatus then
 * reads the connectionStatus extra from the launching intent and, when the camera is not
 * connected, greys out and clears the camera rows. The order matters: the clearing must run after
 * updateViews, or the texts would be filled in again.
 */
package com.briberix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.config.BriberixConfig;
import com.briberix.manager.CameraManager;
import com.briberix.util.Backend;
import com.briberix.views.PopupActivity.PopupActivity;

public class SettingMainActivity extends PopupActivity implements View.OnClickListener {

    private RelativeLayout wifi;
    private RelativeLayout wired;
    private RelativeLayout battery;
    private RelativeLayout camera;
    private RelativeLayout about;
    private TextView settingDone;
    private TextView wifiNameText;
    private TextView batteryStateText;
    private TextView cameraInfoText;
    private TextView cameraBatteryTextView;
    private TextView cameraInfoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_main_activity);
        findViews();
    }

    private void getConnectionStatus() {
        // The extra defaults to false, so an intent without it is treated as disconnected.
        isConnectionCamera = getIntent().getBooleanExtra("connectionStatus", false);
        if (!isConnectionCamera) {
            cameraBatteryTextView.setTextColor(Color.GRAY);
            cameraInfoTextView.setTextColor(Color.GRAY);
            batteryStateText.setTextColor(Color.GRAY);
            cameraInfoText.setTextColor(Color.GRAY);
            cameraInfoText.setText("");
            batteryStateText.setText("");

            // Only the battery and camera rows stop taking clicks; the wifi, wired and about rows
            // stay active.
            battery.setClickable(false);
            camera.setClickable(false);
        }
    }


    /**
     * Written only by getConnectionStatus, on each resume.
     */
    boolean isConnectionCamera = false;

    private void findViews() {
        wifi = (RelativeLayout) findViewById(R.id.settingWIFI);
        wired = (RelativeLayout) findViewById(R.id.settingWired);
        battery = (RelativeLayout) findViewById(R.id.settingBattery);
        camera = (RelativeLayout) findViewById(R.id.settingCamera);
        about = (RelativeLayout) findViewById(R.id.settingAbout);

        wifi.setOnClickListener(this);
        wired.setOnClickListener(this);
        battery.setOnClickListener(this);
        camera.setOnClickListener(this);
        about.setOnClickListener(this);

        cameraBatteryTextView = (TextView) findViewById(R.id.tv_camera_battery);
        cameraInfoTextView = (TextView) findViewById(R.id.tv_camera_info);

        wifiNameText = (TextView) findViewById(R.id.settingWIFIName);
        batteryStateText = (TextView) findViewById(R.id.settingBatteryState);
        cameraInfoText = (TextView) findViewById(R.id.settingCameraInfo);
        settingDone = (TextView) findViewById(R.id.settingDone);
        settingDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateViews() {
        // A temporary SSID set by the wifi screen takes precedence over Backend.wifiName.
        wifiNameText.setText(BriberixConfig.wifiSSIDTemp == null ? Backend.wifiName : BriberixConfig.wifiSSIDTemp);
        try {
            // Strips any percent sign and parses the rest, so 85% becomes 85 and is shown as 85%.
            // A null config or level, or text that is not an integer, lands in the catch and shows
            // the battery-low string instead.
            String temp = CameraManager.getInstance().getCameraConfig().getBatteryLevel().replace("%", "");
            Integer batteryValue = Integer.valueOf(temp);
            batteryStateText.setText(batteryValue + "%");
        } catch (Exception e) {
            batteryStateText.setText(getResources().getString(R.string.setting_battery_low));
        }

        // Unlike the battery lookup, the model lookup is guarded by a null check on the config.
        if(CameraManager.getInstance().getCameraConfig() != null) {
            cameraInfoText.setText(CameraManager.getInstance().getCameraConfig().getCameraModel());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == wifi) {
            startActivity(new Intent(SettingMainActivity.this, SettingWifiActivity.class));
        } else if (v == battery) {
            // do nothing
        } else if (v == camera) {
            startActivity(new Intent(SettingMainActivity.this, SettingCameraActivity.class));
        } else if (v == about) {
            startActivity(new Intent(SettingMainActivity.this, SettingAboutActivity.class));
        } else if (v == wired) {
            startActivity(new Intent(SettingMainActivity.this, SettingWiredActivity.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        this.updateViews();
        // Must follow updateViews so that the disconnected state clears the texts updateViews just
        // set.
        getConnectionStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
