/*
 * About screen. It shows the app's version name from the package manager and the firmware version
 * from CameraManager, and sends taps on its cells to a contact dialog, a web page, a speed test
 * screen or a diagnosis screen. The speed test cell is visible only when the launching intent sets
 * the "is from setting" flag to true.
 */
package com.briberix.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.manager.CameraManager;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

public class SettingAboutActivity extends PopupActivity implements View.OnClickListener {
    private NavigationBar navigationBar;

    private TitleDetailCell softwareVersion;
    private TitleDetailCell hardwareVersion;
    private TitleDetailCell connectUs;
    private TitleDetailCell officalWeb;
    private TitleDetailCell testspeed;
    private TitleDetailCell diagnosis;

    /**
     * Boxed Boolean, read in findViews with false as the default and unboxed when deciding whether
     * the speed test cell is visible.
     */
    private Boolean isFromSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_us);

        findViews();

        initViews();
    }

    private void findViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        softwareVersion = (TitleDetailCell) findViewById(R.id.about_soft_version);
        hardwareVersion = (TitleDetailCell) findViewById(R.id.about_firmware_version);
        connectUs = (TitleDetailCell) findViewById(R.id.about_contract_us);
        diagnosis = (TitleDetailCell) findViewById(R.id.about_diagnosis);
        officalWeb = (TitleDetailCell) findViewById(R.id.about_web_page);
        testspeed = (TitleDetailCell) findViewById(R.id.about_test_speed);
        // The extra key contains spaces, so callers have to use exactly this string or the flag
        // stays false.
        isFromSetting = getIntent().getBooleanExtra("is from setting",false);

    }

    private void initViews() {
        View.OnClickListener myClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        // Both navigation bar buttons simply close this screen.
        navigationBar.setBackViewOnclickListener(myClickListener);
        navigationBar.setRightViewOnclickListener(myClickListener);
        connectUs.setOnClickListener(this);
        officalWeb.setOnClickListener(this);
        testspeed.setOnClickListener(this);
        diagnosis.setOnClickListener(this);
        testspeed.setVisibility(isFromSetting?View.VISIBLE:View.GONE);

        // Looks up this app's own package. If the lookup fails, the error is logged and the
        // software version cell keeps whatever its layout shows.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            softwareVersion.setDetailStr(version);
        } catch (Exception e) {
            Log.e("Briberix", "get soft version name Exception " + e.toString());
        }

        hardwareVersion.setDetailStr(CameraManager.getInstance().getFirmwareVersion());
    }


    /**
     * Shows the mail text in a dialog whose confirm button closes the dialog and copies the mail
     * address resource to the clipboard under the label "mail".
     */
    private void doConnectUs() {

        UITools.showSimpleDialog(null, getResources().getString(R.string.setting_about_mail), getResources().getString(R.string.setting_about_copy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                c.setPrimaryClip(ClipData.newPlainText("mail", getResources().getString(R.string.briberix_mail)));
            }
        }, SettingAboutActivity.this);

    }

    @Override
    public void onClick(View view) {
        // One listener serves four cells, so the clicked view is matched by reference to decide
        // which action to run.
        if (view == connectUs) {
            doConnectUs();
        } else if (view == officalWeb) {
            Intent intent = new Intent(SettingAboutActivity.this, WebViewActivity.class);
            // The URL and the title both come from string resources and are passed to
            // WebViewActivity as the "url" and "title" extras.
            intent.putExtra("url", getResources().getString(R.string.setting_about_offical_web));
            intent.putExtra("title", getResources().getString(R.string.setting_about_offical));
            startActivity(intent);
        } else if (view == testspeed) {
            startActivity(new Intent(this, SettingTestSpeed.class));
        } else if (view == diagnosis) {
            startActivity(new Intent(this,DiagnosisActicity.class));
        }
    }
}
