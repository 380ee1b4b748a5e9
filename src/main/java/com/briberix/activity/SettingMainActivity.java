/*
 * Shows the settings screen for the connected device and camera, filling each row from the WLAN
 * configuration in the launch intent, from shared preferences, from CameraManager state and from
 * asynchronous BriberixServerUtils requests. onCreate binds the views and reads the stored
 * switches in findViews, then updateViews fills in the detail texts. The activity is the click
 * listener for every row and sends each click to a sub-screen, a dialog or an update check. Stored
 * preferences act as on/off flags, where a non-null value means on and saving null means off.
 * onActivityResult and the event handlers refresh rows or close the screen when things change
 * elsewhere.
 */
package com.briberix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.NetworkConnectMode;
import com.briberix.bean.WLanConfiguration;
import com.briberix.eventMessage.EventMessageBriberixConfigurationChanged;
import com.briberix.eventMessage.EventMessageCurrentClientChange;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.GlobalContext;
import com.briberix.util.BaseUtils;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.util.UITools;
import com.briberix.views.TitleDetailCell;

import java.io.File;
import java.text.DecimalFormat;

// the setting main activity
public class SettingMainActivity extends PopupActivity implements View.OnClickListener, UITools.UpdateDialogFragment.UpdateDialogCallBack {

    /**
     * Range for the continuous-shooting count. showPicker clamps input to it, so 1 becomes 2 and
     * 150 becomes 99.
     */
    private final static int MINIMUM_CONTINUE_SHOOT = 2;
    private final static int MAXIMUM_CONTINUE_SHOOT = 99;
    private static final String SYNC_FOLDER = "SyncFolder";
    /**
     * Intent extra key for the parcelable WLanConfiguration. updateViews reads it and calls
     * getSsid on it right away, so any caller starting this screen must supply it.
     */
    public static final String SETTING_ACTIVITY_KEY_WLAN = "setting wlan";
    public static final String IS_FROM_SETTING = "is from setting";
    /**
     * Values stored under the display and delay-download preference keys to mark a switch as on.
     * Turning a switch off saves null under the same key instead.
     */
    public static final String SHOT_AND_DISPLAY = "shot and display";
    public static final String DELAY_DOWNLOAD = "delay download";

    /**
     * Bytes per megabyte, used by calculatCacheImage. It is a float so the division keeps
     * fractions.
     */
    private float MB = 1024 * 1024;
    /**
     * Current network configuration. It is first set from the intent, replaced by
     * configuration-changed events, and handed to the network settings screen.
     */
    private WLanConfiguration wLanConfiguration;
    private String oldWifiName;
    /**
     * Fragment manager used by showUpdateDialog to clear existing dialogs and show the update
     * dialog.
     */
    private FragmentManager fragmentManager;

    private TextView settingDone;
    private TitleDetailCell connection;
    private TitleDetailCell connectMode;
    private TitleDetailCell connectPassword;
    private TitleDetailCell network;
    private TitleDetailCell camera;
    private TitleDetailCell about;
    private TitleDetailCell transfer;
    private TitleDetailCell upload;
    private TitleDetailCell continuousShoot;
    private SwitchCompat isShotAndDisplay;
    private SwitchCompat switchDelayDownload;
    private RelativeLayout delayDownloadLayout;
    private TextView tvDelayDownload;
    private TitleDetailCell cleanCache;
    private TitleDetailCell virtualUsb;
    private TitleDetailCell autoFtp;
    private TitleDetailCell sonyFujiAutoDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main_activity);
        // The layout must be set before findViews looks up the cells, and findViews must run
        // before updateViews, which writes details into those cells.
        fragmentManager = getSupportFragmentManager();
        findViews();
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up every row and switch and registers this activity as the click listener for the
     * rows. It then sets up switch states and row availability from stored preferences, camera
     * type and firmware version.
     */
    private void findViews() {
        connection = (TitleDetailCell) findViewById(R.id.setting_connection);
        connectMode = (TitleDetailCell) findViewById(R.id.setting_connection_mode);
        connectPassword = (TitleDetailCell) findViewById(R.id.setting_connection_password);
        network = (TitleDetailCell) findViewById(R.id.setting_network);
        transfer = (TitleDetailCell) findViewById(R.id.setting_transfer);
        camera = (TitleDetailCell) findViewById(R.id.setting_camera);
        about = (TitleDetailCell) findViewById(R.id.setting_about);
        continuousShoot = (TitleDetailCell) findViewById(R.id.setting_continue);
        isShotAndDisplay = (SwitchCompat) findViewById(R.id.switch_shot_and_display);
        switchDelayDownload = (SwitchCompat) findViewById(R.id.switch_delay_download);
        delayDownloadLayout = (RelativeLayout) findViewById(R.id.delay_download_layout);
        tvDelayDownload = (TextView) findViewById(R.id.tv_delay_download);
        upload = (TitleDetailCell) findViewById(R.id.setting_upload);
        cleanCache = (TitleDetailCell) findViewById(R.id.setting_clean_cache);
        virtualUsb = (TitleDetailCell) findViewById(R.id.setting_virtual_usb);
        autoFtp = (TitleDetailCell) findViewById(R.id.setting_auto_ftp);
        sonyFujiAutoDownload = (TitleDetailCell) findViewById(R.id.setting_auto_download);
        connection.setOnClickListener(this);
        connectMode.setOnClickListener(this);
        connectPassword.setOnClickListener(this);
        network.setOnClickListener(this);
        transfer.setOnClickListener(this);
        camera.setOnClickListener(this);
        about.setOnClickListener(this);
        continuousShoot.setOnClickListener(this);
        upload.setOnClickListener(this);
        cleanCache.setOnClickListener(this);
        virtualUsb.setOnClickListener(this);
        autoFtp.setOnClickListener(this);
        sonyFujiAutoDownload.setOnClickListener(this);

        // Hidden here in all cases, so the delay-download switch never shows on this screen. The
        // Canon/Nikon branch below hides it again.
        delayDownloadLayout.setVisibility(View.GONE);

        settingDone = (TextView) findViewById(R.id.setting_done);
        settingDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingMainActivity.this.finish();
            }
        });

        // When the auto-FTP flag is stored, the display preference is cleared and the display
        // switch is disabled. This makes the checked state computed below false.
        String isAutoFtpOpen = SharePreferenceUtils.getValueFromSharedPreference("IS AUTO FTP SWITCH OPEN", null);
        if (isAutoFtpOpen == null) {
            isShotAndDisplay.setEnabled(true);
        } else {
            SharePreferenceUtils.saveToSharedPreference("IS_DISPLAY_SWITCH_OPEN", null);
            isShotAndDisplay.setEnabled(false);
        }
        // 初始化后快速展示
        String isDisplayOpen = SharePreferenceUtils.getValueFromSharedPreference("IS_DISPLAY_SWITCH_OPEN", null);
        // Checked only when the display flag is set and auto FTP is off. The listener is attached
        // after setChecked, so this initial state is not written back to preferences.
        isShotAndDisplay.setChecked(isDisplayOpen != null && isAutoFtpOpen == null);

        isShotAndDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle saves the flag value when on, or null when off. Other code reads
                // only whether the value is present.
                if (isChecked) {
                    SharePreferenceUtils.saveToSharedPreference("IS_DISPLAY_SWITCH_OPEN", SHOT_AND_DISPLAY);
                } else {
                    SharePreferenceUtils.saveToSharedPreference("IS_DISPLAY_SWITCH_OPEN", null);
                }
            }
        });

        String isDelayDownloadOpen = SharePreferenceUtils.getValueFromSharedPreference("IS_DELAY_DOWNLOAD_SWITCH_OPEN", null);
        // The listener is added after the initial setChecked so that restoring the stored state
        // does not save it again.
        switchDelayDownload.setChecked(isDelayDownloadOpen != null);
        switchDelayDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharePreferenceUtils.saveToSharedPreference("IS_DELAY_DOWNLOAD_SWITCH_OPEN", DELAY_DOWNLOAD);
                } else {
                    SharePreferenceUtils.saveToSharedPreference("IS_DELAY_DOWNLOAD_SWITCH_OPEN", null);
                }
            }
        });
        // For Canon or Nikon cameras, the delay-download controls and the Sony/Fuji auto-download
        // row are hidden.
        if ((CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) || CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
            delayDownloadLayout.setVisibility(View.GONE);
            tvDelayDownload.setVisibility(View.GONE);
            sonyFujiAutoDownload.setVisibility(View.GONE);
        }

        // The upload row is disabled unless needUpdate reports an update. When enabled, its detail
        // shows the same target version that needUpdate compares against for this device type.
        if (!needUpdate()) {
            upload.setEnabled(false);
        } else {
            if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")) {
                upload.setDetailStr("6.3.105.342");
            } else {
                upload.setDetailStr("3.5.82.375");
            }
        }

        // The firmware is compared with a fixed version through BaseUtils. For "pro" devices, a
        // true result disables auto FTP and shows the not-supported text, while false enables it
        // with an empty detail. Other device types always have the row disabled.
        boolean hasFtpFunction = BaseUtils.settingNewVersion(CameraManager.getInstance().getFirmwareVersion(), "6.3.68.305");
        if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")) {
            if (hasFtpFunction) {
                autoFtp.setEnabled(false);
                autoFtp.setDetailStr(getResources().getString(R.string.firmware_is_not_supported));
            } else {
                autoFtp.setEnabled(true);
                autoFtp.setDetailStr("");
            }
        } else {
            autoFtp.setEnabled(false);
        }

        // Defaults to the YES flag when nothing is stored, so the auto-download label shows on
        // first use. A stored value matching none of the three flags leaves the detail unchanged.
        String isSonyAutoOpen = SharePreferenceUtils.getValueFromSharedPreference("IS AUTO SONY DOWNLOAD FLAG", "SONY DOWNLOAD FLAG YES");
        if (isSonyAutoOpen.equalsIgnoreCase("SONY DOWNLOAD FLAG ASK")) {
            sonyFujiAutoDownload.setDetailStr(getString(R.string.sony_ask_me_short));
        } else if (isSonyAutoOpen.equalsIgnoreCase("SONY DOWNLOAD FLAG YES")) {
            sonyFujiAutoDownload.setDetailStr(getString(R.string.sony_auto_donwload));
        } else if (isSonyAutoOpen.equalsIgnoreCase("SONY DOWNLOAD FLAG NO")) {
            sonyFujiAutoDownload.setDetailStr(getString(R.string.sony_do_not_download_short));
        }
    }

    /**
     * Fills the detail texts. Local values are set at once, and the network mode, firmware subtype
     * and virtual USB status are filled in later from server callbacks.
     */
    private void updateViews() {
        // Taken from the launch intent. See the precondition on SETTING_ACTIVITY_KEY_WLAN.
        wLanConfiguration = getIntent().getParcelableExtra(SETTING_ACTIVITY_KEY_WLAN);
        // 设置网络名称
        network.setDetailStr(wLanConfiguration.getSsid());
        // The stored level has its percent sign removed before parsing, so "80%" would parse as
        // 80. A null configuration or a non-numeric level ends in the empty catch.
        try {
            // the parsed battery level is not used; failures are ignored
            Integer.valueOf(CameraManager.getInstance().getCameraConfig().getBatteryLevel().replace("%", ""));
        } catch (Exception e) {
        }
        // 设置相机类型
        if (CameraManager.getInstance().getCameraConfig() != null)
            camera.setDetailStr(CameraManager.getInstance().getCameraConfig().getCameraModel());
        // 设置相机连接wifi
        connection.setDetailStr(BriberixClientManager.getInstance().getCurrentClient() == null ? ""
                : BriberixClientManager.getInstance().getCurrentClient().getSsid());
        // 如果没有连接到相机，灰色
        camera.setEnabled(CameraManager.getInstance().getCamera() != null);
        //设置网络模式
        BriberixServerUtils.getNetworkMode(new BribeRixCallBack() {

            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
            }

            public void onSuccess(byte[] responseBody) {
                NetworkConnectMode mode = JSON.parseObject(new String(responseBody), NetworkConnectMode.class);
                // Any mode equal to "ap" (case ignored) shows the AP label. Every other mode
                // string shows the client label.
                boolean isAp = mode.getMode().equalsIgnoreCase("ap");
                connectMode.setDetailStr(isAp ? getString(R.string.setting_connection_mode_ap) : getString(R.string.setting_connection_mode_client));
            }
        });
        // 设置连拍长度
        String continuouNum = SharePreferenceUtils.getValueFromSharedPreference("CONTINUOUS_SHOOTING", "3");
        // Shows "3" when no count has been saved yet. showPicker writes the key after the user
        // confirms.
        continuousShoot.setDetailStr(continuouNum);
        // The continuous-shooting row is visible only for Nikon cameras.
        continuousShoot.setVisibility(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon ? View.VISIBLE : View.GONE);
        // 计算缓存并显示
        String str = "M";
        // The pattern gives at most two decimals and no trailing zeros. For example, 3,670,016
        // bytes / 1,048,576 = 3.5 is shown as "3.5M", and an empty cache shows "0M".
        DecimalFormat df = new DecimalFormat("##.##");
        String cacheSize = df.format(calculatCacheImage());
        cleanCache.setDetailStr(cacheSize + str);
        // The virtual USB status is requested only inside the firmware callback, so it is fetched
        // after the subtype is known. String.valueOf turns a missing subtype into "null", which
        // disables the row.
        BriberixServerUtils.getFirmwareVersion(new BribeRixCallBack() {

            @Override
            public void onFinish() {

            }

            public void onSuccess(byte[] responseBody) {
                String type = JSONObject.parseObject(new String(responseBody)).getString("subtype");
                if (!String.valueOf(type).equalsIgnoreCase("plus")) {
                    virtualUsb.setEnabled(false);
                } else {
                    virtualUsb.setEnabled(true);
                }
                BriberixServerUtils.getVHStatus(new BribeRixCallBack() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] responseBody) {
                        // getBooleanValue yields false when "result" is missing, so a missing
                        // result shows the closed label.
                        Boolean status = Boolean.valueOf(JSONObject.parseObject(new String(responseBody)).getBooleanValue("result"));
                        if (status) {
                            virtualUsb.setDetailStr(getString(R.string.open_str));
                        } else {
                            virtualUsb.setDetailStr(getString(R.string.close_str));
                        }
                    }
                });
            }

        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the firmware subtype and virtual USB status chain from updateViews. A return to
        // this stopped activity, for example from the virtual USB screen, then shows the current
        // status.
        BriberixServerUtils.getFirmwareVersion(new BribeRixCallBack() {

            @Override
            public void onFinish() {

            }

            public void onSuccess(byte[] responseBody) {
                String type = JSONObject.parseObject(new String(responseBody)).getString("subtype");
                if (!String.valueOf(type).equalsIgnoreCase("plus")) {
                    virtualUsb.setEnabled(false);
                } else {
                    virtualUsb.setEnabled(true);
                }
                BriberixServerUtils.getVHStatus(new BribeRixCallBack() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] responseBody) {
                        Boolean status = Boolean.valueOf(JSONObject.parseObject(new String(responseBody)).getBooleanValue("result"));
                        if (status) {
                            virtualUsb.setDetailStr(getString(R.string.open_str));
                        } else {
                            virtualUsb.setDetailStr(getString(R.string.close_str));
                        }
                    }
                });
            }

        });
    }

    /**
     * Chooses the action by comparing the clicked view with each row field. A click on an unknown
     * view does nothing.
     */
    public void onClick(View v) {
        if (v == connection) {
            enterConnectManager();
        } else if (v == connectMode) {
            enterConnectMode();
        } else if (v == connectPassword) {
            enterClientPasswordManager();
        } else if (v == network) {
            Intent intent = new Intent(this, NetworkSettingActivity.class);
            // The network screen receives the current configuration, which may have been replaced
            // by a configuration-changed event since launch.
            intent.putExtra("wlan_info_key", wLanConfiguration);
            startActivity(intent);
        } else if (v == camera) {
            startActivity(new Intent(this, SettingCameraActivity.class));
        } else if (v == about) {
            Intent aboutIntent = new Intent(this, SettingAboutActivity.class);
            aboutIntent.putExtra(IS_FROM_SETTING, true);
            startActivity(aboutIntent);
        } else if (v == transfer) {
            startActivity(new Intent(this, SettingTransferActivity.class));
        }else if (v == virtualUsb) {
            startActivity(new Intent(this, SettingVirtualUsbActivity.class));
        } else if (v == autoFtp) {
            startActivity(new Intent(this, SettingAutoFtpActivity.class));
        } else if (v == continuousShoot) {
            showPicker();
        } else if (v == upload) {
            checkUpdate();
        } else if (v == sonyFujiAutoDownload) {
            Intent intent = new Intent(this, SettingSonyDownloadActivity.class);
            // Request code 0 is the only code that onActivityResult handles.
            startActivityForResult(intent, 0);
        } else if (v == cleanCache) {
            // Asks for confirmation first. On confirm the cache is deleted and the detail is set
            // to "0M" directly, without measuring the cache again.
            UITools.showSimpleDialog(null, getString(R.string.setting_is_it_clear_cache), getSupportFragmentManager(), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteCacheImage();
                    cleanCache.setDetailStr("0M");
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 0 with RESULT_OK. The result intent must carry a "flag" string,
        // because equalsIgnoreCase is called on it directly.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra("flag");
            // ASK clears the delay-download flag, and YES sets it, and both send false to
            // setSettingIgnore. NO leaves the delay-download flag as it is and sends true.
            if (str.equalsIgnoreCase("SONY DOWNLOAD FLAG ASK")) {
                sonyFujiAutoDownload.setDetailStr(getString(R.string.sony_ask_me_short));
                SharePreferenceUtils.saveToSharedPreference("IS_DELAY_DOWNLOAD_SWITCH_OPEN", null);
                BriberixServerUtils.setSettingIgnore(false, null);
            } else if (str.equalsIgnoreCase("SONY DOWNLOAD FLAG YES")) {
                sonyFujiAutoDownload.setDetailStr(getString(R.string.sony_auto_donwload));
                SharePreferenceUtils.saveToSharedPreference("IS_DELAY_DOWNLOAD_SWITCH_OPEN", DELAY_DOWNLOAD);
                BriberixServerUtils.setSettingIgnore(false, null);
            } else if (str.equalsIgnoreCase("SONY DOWNLOAD FLAG NO")) {
                sonyFujiAutoDownload.setDetailStr(getString(R.string.sony_do_not_download_short));
                BriberixServerUtils.setSettingIgnore(true, null);
            }
        }
    }

    /**
     * Opens a numeric input dialog filled with the current count, with the cursor placed after the
     * last digit.
     */
    private void showPicker() {
        final AppCompatEditText editText = new AppCompatEditText(this);
        // TYPE_CLASS_NUMBER without the signed flag limits input to unsigned digits, so values
        // below the minimum come only from 0 or 1.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(continuousShoot.getDetailStr());
        editText.setTextColor(Color.BLACK);
        editText.setSelection(continuousShoot.getDetailStr().length());
        new AlertDialog.Builder(this)
                .setView(editText, 40, 40, 20, 0)
                .setTitle(R.string.setting_continue_page)
                .setPositiveButton(R.string.global_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Example traces: "0" becomes 2, "120" becomes 99, and "7"
                                    // stays 7. Empty text or a number too large for an int throws
                                    // NumberFormatException and falls back to 2.
                                    if (Integer.valueOf(editText.getText().toString()) < MINIMUM_CONTINUE_SHOOT) {
                                        continuousShoot.setDetailStr(String.valueOf(MINIMUM_CONTINUE_SHOOT));
                                    } else if (Integer.valueOf(editText.getText().toString()) > MAXIMUM_CONTINUE_SHOOT) {
                                        continuousShoot.setDetailStr(String.valueOf(MAXIMUM_CONTINUE_SHOOT));
                                    } else {
                                        continuousShoot.setDetailStr(Integer.valueOf(editText.getText().toString()) + "");
                                    }
                                } catch (NumberFormatException e) {
                                    continuousShoot.setDetailStr(String.valueOf(MINIMUM_CONTINUE_SHOOT));
                                }
                                // Saves the clamped value shown in the row, not the raw input, so
                                // the stored count always lies between 2 and 99.
                                SharePreferenceUtils.saveToSharedPreference("CONTINUOUS_SHOOTING", Integer.valueOf(continuousShoot.getDetailStr()) + "");
                            }
                        })
                .setNegativeButton(R.string.global_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }

    private void enterClientPasswordManager() {
        startActivity(new Intent(this, SettingClientPasswordActivity.class));
    }

    private void enterConnectManager() {
        Intent intent = new Intent(this, ConnectBriberixActivity.class);
        intent.putExtra(ConnectBriberixActivity.IS_FROM_SETTING, true);
        startActivity(intent);
    }

    /**
     * Shows a wait dialog while the network mode is fetched, and onFinish hides it. On success the
     * settings screen opens with the parsed mode under "network_mode_key". On failure there is no
     * navigation and the base callback's handling applies.
     */
    private void enterConnectMode() {
        UITools.showWaitDialog(null, this);
        BriberixServerUtils.getNetworkMode(new BribeRixCallBack() {

            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
            }

            public void onSuccess(byte[] responseBody) {
                NetworkConnectMode mode = JSON.parseObject(new String(responseBody), NetworkConnectMode.class);
                Intent intent = new Intent(SettingMainActivity.this, SettingNetworkModeActivity.class);
                intent.putExtra("network_mode_key", mode);
                startActivity(intent);
            }
        });
    }


    /**
     * A configuration change writes the new SSID to both the network and connection rows and
     * stores the configuration for the next network-screen launch.
     */
    public void onEventMainThread(EventMessageBriberixConfigurationChanged event) {
        wLanConfiguration = event.getConfiguration();
        network.setDetailStr(wLanConfiguration.getSsid());
        connection.setDetailStr(wLanConfiguration.getSsid());
    }

    /**
     * When the current client changes, this screen closes.
     */
    public void onEventMainThread(EventMessageCurrentClientChange change) {
        finish();
    }

    /**
     * Opens the update dialog only when needUpdate is true. The upload row is already disabled in
     * that other case by findViews.
     */
    public void checkUpdate() {
        boolean needUpdate = needUpdate();
        if (needUpdate) {
            showUpdateDialog();
        }
    }

    /**
     * Compares the camera firmware with a fixed target version chosen by device type, "pro" or any
     * other. The result is whatever BaseUtils.settingNewVersion reports for that pair.
     */
    private boolean needUpdate() {
        String cameraFrameWorkVersion = CameraManager.getInstance().getFirmwareVersion();
        String lastFrameWorkVersion;
        if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")) {
            lastFrameWorkVersion = "6.3.105.342";
        } else {
            lastFrameWorkVersion = "3.5.82.375";
        }
        boolean hasnew = BaseUtils.settingNewVersion(cameraFrameWorkVersion, lastFrameWorkVersion);
        return hasnew;
    }

    @Override
    public void userPressedUpdate() {
    }

    private void showUpdateDialog() {
        // Hides all dialogs first so the update dialog does not appear over another dialog.
        UITools.hideAllDialog(fragmentManager);
        UITools.showUpdateDialog(fragmentManager);
    }

    /**
     * Deletes only the direct entries of the external cache directory. Subdirectories that still
     * hold files stay, because File.delete fails on a non-empty directory. Delete failures are
     * ignored.
     */
    private void deleteCacheImage() {
        File file = new File(String.valueOf(GlobalContext.getInstance().getExternalCacheDir()));
        File[] imageFile = file.listFiles();
        // no cache directory available
        if (imageFile == null) {
            return;
        }
        for (File file2 : imageFile) {
            if (file2.exists()) {
                file2.delete();
            }
        }
    }

    /**
     * Adds up File.length for the direct entries of the external cache directory and divides by
     * MB. Files inside subdirectories are not counted.
     */
    private float calculatCacheImage() {
        float totalSize = 0;
        File file = new File(String.valueOf(GlobalContext.getInstance().getExternalCacheDir()));
        File[] imageFile = file.listFiles();
        // no cache directory available
        if (imageFile == null) {
            return totalSize;
        }
        for (File file2 : imageFile) {
            if (file2.exists()) {
                totalSize += file2.length();
            }
        }
        return totalSize / MB;

    }

}
