/*
 * Hub screen for automatic upload settings. It shows which upload method is currently chosen and,
 * when a row is tapped, opens the method, Dropbox folder, FTP or DNP screen. The chosen method is
 * read from shared preferences both when the views are built and in onResume, so returning from
 * the method screen shows the new choice.
 */
package com.briberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

public class SettingAutoUploadActivity extends PopupActivity implements View.OnClickListener {

    NavigationBar navigationBar;
    TitleDetailCell upload_method;
    TitleDetailCell dropbox_setting;
    TitleDetailCell ftp_setting;
    TitleDetailCell dnp_setting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_transfer);
        findViews();
    }


    private void findViews() {

        navigationBar = (NavigationBar)findViewById(R.id.auto_navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingAutoUploadActivity.this.finish();
            }
        });
        upload_method = (TitleDetailCell)findViewById(R.id.upload_method);
        dropbox_setting = (TitleDetailCell)findViewById(R.id.dropbox_setting);
        ftp_setting = (TitleDetailCell)findViewById(R.id.ftp_setting);
        dnp_setting = (TitleDetailCell)findViewById(R.id.DNP_setting);

        dnp_setting.setOnClickListener(this);
        upload_method.setOnClickListener(this);
        dropbox_setting.setOnClickListener(this);
        ftp_setting.setOnClickListener(this);
        ftp_setting.setVisibility(View.GONE);
        setUploadMethodDetail();
    }

    /**
     * Maps the stored marker string to a localized label. A missing key defaults to the none
     * marker, and an unrecognised value leaves the label as it was.
     */
    private void setUploadMethodDetail(){
        String upload_method = SharePreferenceUtils.getValueFromSharedPreference("UPLOADL_METHOD", "click null method");

        if(upload_method.equals("click null method")){
            this.upload_method.setDetailStr(getString(R.string.upload_auto_upload_none));
        }else if(upload_method.equals("click dropbox method")){
            this.upload_method.setDetailStr(getString(R.string.upload_auto_upload_dropbox));
        }else if(upload_method.equals("click ftp method")){
            this.upload_method.setDetailStr(getString(R.string.upload_auto_upload_ftp));
        }
    }

    /**
     * Reading the preference again here picks up a method chosen in SettingUploadMethodActivity
     * when the user navigates back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setUploadMethodDetail();
    }

    /**
     * Each row launches its own settings screen; rows are matched by object identity against the
     * fields set in findViews.
     */
    @Override
    public void onClick(View v) {
        if(v == upload_method){
            startActivity(new Intent(this, SettingUploadMethodActivity.class));
        }else if(v == dropbox_setting){
            startActivity(new Intent(this, SettingDropboxFolderActivity.class));
        }else if(v == ftp_setting){
            startActivity(new Intent(this, SettingFtpActivity.class));
        }else if(v == dnp_setting){
            startActivity(new Intent(this, SettingDNPActivity.class));
        }
    }
}
