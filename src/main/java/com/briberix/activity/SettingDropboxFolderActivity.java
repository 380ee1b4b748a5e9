/*
 * Turns Dropbox uploading on or off and sets the upload folder. Switching on records the flag and
 * calls BaseUtils.authorizedForDropBox. When the screen comes back, onRestart tries to finish
 * authentication on the session held by UploadTaskManager and saves any token it gets. Switching
 * off clears the flag and token, drops the upload manager's Dropbox API and re-initializes
 * DropboxClientFactory. Tapping the folder cell opens a dialog whose non-empty input replaces the
 * stored folder name.
 */
package com.briberix.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.manager.UploadTaskManager;
import com.briberix.util.BaseUtils;
import com.briberix.util.DropboxClientFactory;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;
import com.dropbox.client2.android.AndroidAuthSession;

/**
 * Dropbox upload settings. The switch state is stored under IS_DROPBOX_SWITCH_OPEN, the token
 * under DROP_BOX_TOKEN, and the target folder under DROP_BOX_FOLDER, which defaults to "BribeRix".
 */
public class SettingDropboxFolderActivity extends PopupActivity implements View.OnClickListener{

    SwitchCompat switchIsDropboxOpen;
    TitleDetailCell folder;
    NavigationBar navigationBar;

    /**
     * Written as the flag value when the switch turns on; on reading back, only whether any value
     * is present matters.
     */
    public static final String IS_DROPBOX_UPLOAD_CHECK = "IS DROPBOX UPLOAD CHECK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_dropbox_folder);
        findViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Stays null unless a session exists and finishing authentication succeeds, so every
        // failure falls through to the stored-token check below.
        String DropBoxAccessToken = null;
        if (UploadTaskManager.getImpl().getDropBoxAPI() != null) {
            AndroidAuthSession session = (AndroidAuthSession) UploadTaskManager.getImpl().getDropBoxAPI().getSession();
            if (session != null) {
                try {
                    // Any exception is swallowed, so a failed sign-in simply leaves the token
                    // null.
                    session.finishAuthentication();
                    DropBoxAccessToken = session.getOAuth2AccessToken();
                } catch (Exception e) {
                    // Failed to sign in with Dropbox.
                }
            }
        }
        // A fresh token replaces the stored one, and a stored token alone leaves everything as it
        // is. With neither, the switch is unchecked.
        if (DropBoxAccessToken != null || SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_TOKEN", null) != null) {
            if (DropBoxAccessToken != null) {
                saveDropboxToken(DropBoxAccessToken);
            }
        } else {
            // setChecked fires the change listener when the state actually changes. This therefore
            // also runs the switch-off branch, which clears the flag, token and API and hides the
            // folder cell.
            switchIsDropboxOpen.setChecked(false);
        }
    }

    private void findViews() {
        navigationBar = (NavigationBar) findViewById(R.id.dropbox_navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switchIsDropboxOpen = (SwitchCompat) findViewById(R.id.switch_dropbox_upload);
        folder = (TitleDetailCell) findViewById(R.id.dropbox_folder);
        folder.setOnClickListener(this);

        String isOpenValue = SharePreferenceUtils.getValueFromSharedPreference("IS_DROPBOX_SWITCH_OPEN", null);
        // Any stored value counts as on. The switch is set before its listener is attached, so
        // restoring the state neither re-saves the flag nor starts authorization again.
        switchIsDropboxOpen.setChecked(isOpenValue != null);
        // The folder row is shown only while uploading is on, both here and after each toggle in
        // the listener.
        folder.setVisibility(switchIsDropboxOpen.isChecked()?View.VISIBLE:View.GONE);

        switchIsDropboxOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharePreferenceUtils.saveToSharedPreference("IS_DROPBOX_SWITCH_OPEN", IS_DROPBOX_UPLOAD_CHECK);
                    BaseUtils.authorizedForDropBox(SettingDropboxFolderActivity.this);
                } else {
                    SharePreferenceUtils.saveToSharedPreference("IS_DROPBOX_SWITCH_OPEN", null);
                    saveDropboxToken(null);
                    UploadTaskManager.getImpl().setDropBoxAPI(null);
                    DropboxClientFactory.init("");
                }

                folder.setVisibility(switchIsDropboxOpen.isChecked() ? View.VISIBLE : View.GONE);
            }
        });
        String folderName = SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_FOLDER", "BribeRix");
        folder.setDetailStr(folderName);
    }

    /**
     * A null token is still written, which is how switching off clears the stored token, but only
     * a non-null token re-initializes the client factory.
     */
    private void saveDropboxToken(String accessToken) {
        if (accessToken != null) {
            DropboxClientFactory.init(accessToken);
        }
        SharePreferenceUtils.saveToSharedPreference("DROP_BOX_TOKEN", accessToken);
    }

    @Override
    public void onClick(View v) {
        if (v == folder) {
            showSetDropBoxFolderDialog();
        }
    }

    private void showSetDropBoxFolderDialog() {
        final AppCompatEditText editText = new AppCompatEditText(this);
        editText.setText(folder.getDetailStr());
        editText.setTextColor(Color.BLACK);
        // Puts the cursor after the current folder name, so typing appends to it.
        editText.setSelection(folder.getDetailStr().length());
        new AlertDialog.Builder(this)
                .setView(editText, 40, 40, 20, 0)
                .setTitle(R.string.setting_transfer_drop_box_folder)
                .setPositiveButton( R.string.global_confirm, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Empty input is ignored, so the previous folder stays both on screen and
                        // in preferences.
                        if(TextUtils.isEmpty(editText.getText().toString())){
                            return;
                        }
                        folder.setDetailStr(editText.getText().toString());
                        // Saves the value read back from the cell, so the cell and the preference
                        // hold the same string.
                        SharePreferenceUtils.saveToSharedPreference("DROP_BOX_FOLDER", folder.getDetailStr());
                    }
                })
                .setNegativeButton( R.string.global_cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).show();
    }
}
