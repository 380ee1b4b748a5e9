/*
 * Lets the user view and edit the camera's automatic FTP upload settings: host, port, remote
 * directory, credentials, and the auto-upload, JPEG-only, passive-mode and auto-retry switches.
 * findViews wires the views and then asks the server for the current configuration, and the reply
 * fills the fields and switches. After that, each switch toggle or confirmed edit dialog sends the
 * complete set of fields back through setFtpConfig, so the fields act as one shared snapshot of
 * the configuration. Username and password are also kept in shared preferences. The test, status
 * and clear rows each send a one-off server request.
 */
package com.briberix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.FtpStatusBean;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

public class SettingAutoFtpActivity extends PopupActivity implements View.OnClickListener {
    private NavigationBar navigationBar;
    private SwitchCompat isAutoFtpOn;
    private SwitchCompat isJpgOnlyOn;
    private SwitchCompat isPassiveOn;
    private SwitchCompat isAutoRetryOn;
    private TitleDetailCell username;
    private TitleDetailCell password;
    private TitleDetailCell sever;
    private TitleDetailCell port;
    private TitleDetailCell path;
    private TitleDetailCell test;
    private TitleDetailCell status;
    private TitleDetailCell clear;
    /**
     * In-memory copy of the configuration sent as a whole by setFtpConfig. Until the server reply
     * fills these fields they hold Java defaults, for example port 0, which updateViews shows as
     * "0".
     */
    private boolean isAutoFtp;
    private boolean isPassive;
    private String host;
    private int portStr;
    private String remoteDir;
    private boolean isJpegOnly;
    private boolean isAutoRetry;
    /**
     * Both start from shared preferences when the instance is built. The username is later
     * replaced by the server's "user" value, while the password only comes from preferences or the
     * edit dialog.
     */
    String savedUsernameStr = SharePreferenceUtils.getValueFromSharedPreference("AUTO FTP USERNAME", "");
    String savedPasswordStr = SharePreferenceUtils.getValueFromSharedPreference("AUTO FTP PASSWORD", "");

    /**
     * While true, a switch change only updates its field and skips setFtpConfig, so switches set
     * from loaded values are not echoed back to the server.
     */
    private boolean isCreating = true;

    /**
     * Saved under the auto-FTP preference key while the switch is on; turning it off saves null
     * under that key instead.
     */
    public static final String SWITCH_AUTO_FTP_ON = "switch auto ftp on";
    public static final String SWITCH_JPEG_ONLY_ON = "switch jpeg only on";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_auto_ftp);
        findViews();
    }


    private void findViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SettingAutoFtpActivity.this.finish();

            }
        });

        isAutoFtpOn = (SwitchCompat) findViewById(R.id.switch_auto_ftp);
        isJpgOnlyOn = (SwitchCompat) findViewById(R.id.switch_auto_ftp_only_jpg);
        isPassiveOn = (SwitchCompat) findViewById(R.id.switch_auto_ftp_passive);
        username = (TitleDetailCell) findViewById(R.id.auto_ftp_username);
        password = (TitleDetailCell) findViewById(R.id.auto_ftp_password);
        sever = (TitleDetailCell) findViewById(R.id.auto_ftp_sever);
        port = (TitleDetailCell) findViewById(R.id.auto_ftp_port);
        path = (TitleDetailCell) findViewById(R.id.auto_ftp_path);
        test = (TitleDetailCell) findViewById(R.id.auto_ftp_test);
        status = (TitleDetailCell) findViewById(R.id.ftp_status_view);
        clear = (TitleDetailCell) findViewById(R.id.auto_ftp_clear);
        isAutoRetryOn = (SwitchCompat)findViewById(R.id.switch_auto_ftp_auto_retry);

        username.setOnClickListener(this);
        password.setOnClickListener(this);
        sever.setOnClickListener(this);
        path.setOnClickListener(this);
        port.setOnClickListener(this);
        test.setOnClickListener(this);
        status.setOnClickListener(this);
        clear.setOnClickListener(this);


        // Unlike the other three switches, which only change in-memory fields, this one also
        // mirrors its state in shared preferences.
        isAutoFtpOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    isAutoFtp = true;
                    SharePreferenceUtils.saveToSharedPreference("IS AUTO FTP SWITCH OPEN", SWITCH_AUTO_FTP_ON);

                } else {

                    isAutoFtp = false;
                    SharePreferenceUtils.saveToSharedPreference("IS AUTO FTP SWITCH OPEN", null);

                }
                // Sends the full current snapshot, not just the flag that was toggled.
                if (!isCreating)
                    BriberixServerUtils.setFtpConfig(host, remoteDir, isAutoFtp, savedUsernameStr, savedPasswordStr, portStr, isJpegOnly, isPassive, isAutoRetry, null);
            }
        });

        isPassiveOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isPassive = true;
                } else {
                    isPassive = false;
                }
                if (!isCreating)
                    BriberixServerUtils.setFtpConfig(host, remoteDir, isAutoFtp, savedUsernameStr, savedPasswordStr, portStr, isJpegOnly, isPassive, isAutoRetry, null);
            }
        });

        isJpgOnlyOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isJpegOnly = true;
                } else {
                    isJpegOnly = false;
                }
                if (!isCreating)
                    BriberixServerUtils.setFtpConfig(host, remoteDir, isAutoFtp, savedUsernameStr, savedPasswordStr, portStr, isJpegOnly, isPassive, isAutoRetry, null);
            }
        });

        isAutoRetryOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isAutoRetry = true;
                }else{
                    isAutoRetry = false;
                }
                if (!isCreating)
                    BriberixServerUtils.setFtpConfig(host, remoteDir, isAutoFtp, savedUsernameStr, savedPasswordStr, portStr, isJpegOnly, isPassive, isAutoRetry, null);
            }
        });


        // The request is asynchronous, so the lines after this call run before the reply arrives.
        // That is why isCreating is cleared at the end of findViews and raised again inside the
        // callback.
        BriberixServerUtils.getFtpConfig(new BribeRixCallBack() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(byte[] response) {

                if (response == null)
                    return;

                JSONObject jsonObject = JSONObject.parseObject(new String(response));

                // Fields are assigned in order. If one getter throws, for example when a missing
                // boolean key is unboxed from null, the remaining fields keep their previous
                // values and the views below are still updated.
                try {

                    host = String.valueOf(jsonObject.getString("host"));
                    portStr = jsonObject.getInteger("port");
                    remoteDir = String.valueOf(jsonObject.getString("remoteDir"));
                    isJpegOnly = jsonObject.getBoolean("jpgOnly");
                    isAutoFtp = jsonObject.getBoolean("autoftp");
                    savedUsernameStr = jsonObject.getString("user");
                    isPassive = jsonObject.getBoolean("passive");
                    isAutoRetry = jsonObject.getBoolean("autoRetry");

                } catch (Exception e) {
                }

                // setChecked fires a listener only when the state actually changes. Raising
                // isCreating around these calls keeps those listener runs from calling
                // setFtpConfig with the values just loaded.
                isCreating = true;
                isJpgOnlyOn.setChecked(isJpegOnly);
                isPassiveOn.setChecked(isPassive);
                isAutoFtpOn.setChecked(isAutoFtp);
                isAutoRetryOn.setChecked(isAutoRetry);
                isCreating = false;

                sever.setDetailStr(host);
                path.setDetailStr(remoteDir);

                updateViews();
            }
        });
        // The password cell's text view cannot take focus, so editing goes through the dialog that
        // onClick opens.
        password.getDetailTextView().setFocusable(false);
        // text password input type, masks the stored password
        password.getDetailTextView().setInputType(129);

        // Cleared here so that toggles made before the server answers are sent at once, using
        // whatever the fields hold at that point.
        isCreating = false;

        updateViews();
    }

    /**
     * Refreshes only the three cells the load callback does not set directly. Port is an int, so
     * string concatenation converts it; for example 21 becomes "21".
     */
    private void updateViews() {
        username.setDetailStr(savedUsernameStr);
        password.setDetailStr(savedPasswordStr);
        port.setDetailStr("" + portStr);
    }

    /**
     * Matches the tapped view by identity against the cells wired in findViews. The five editable
     * cells open showPicker, while clear, status and test each send one request and handle its
     * reply.
     */
    @Override
    public void onClick(View v) {

        if (v == username) {

            showPicker(username);

        } else if (v == password) {

            showPicker(password);

        } else if (v == sever) {

            showPicker(sever);

        } else if (v == path) {

            showPicker(path);

        } else if (v == port) {

            showPicker(port);

        } else if (v == clear) {

            // The reply goes only to the base callback's onSuccess, with no handling on this
            // screen.
            BriberixServerUtils.clearFTPUploadLog(new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {
                    super.onSuccess(response);
                }
            });

        } else if (v == status) {

            BriberixServerUtils.getFtpStatus(new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {

                    // A null reply leaves the screen unchanged. Otherwise the JSON is mapped to
                    // FtpStatusBean and handed to FTPStatusActivity as an intent extra, which
                    // needs the bean to be Serializable or Parcelable.
                    if (response == null)
                        return;
                    FtpStatusBean bean = JSON.parseObject(new String(response), FtpStatusBean.class);
                    Intent ftpIntent = new Intent();
                    ftpIntent.setClass(SettingAutoFtpActivity.this, FTPStatusActivity.class);
                    ftpIntent.putExtra("FTP STATUS BEAN", bean);
                    startActivity(ftpIntent);
                }
            });

        } else if (v == test) {

            BriberixServerUtils.getFtpTest(new BribeRixCallBack() {
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] response) {

                    if (response == null)
                        return;
                    // Shows the raw reply text, decoded with the platform default charset. A
                    // failure shows the throwable's string instead.
                    Toast.makeText(SettingAutoFtpActivity.this, new String(response), Toast.LENGTH_LONG).show();

                }

                @Override
                public void onFailure(Throwable error) {
                    Toast.makeText(SettingAutoFtpActivity.this,error.toString(),Toast.LENGTH_LONG).show();
                }
            });

        }

    }

    /**
     * Opens a dialog with an edit field prefilled with the cell's current detail text and the
     * cursor at the end. On confirm it updates the field that matches the cell and then always
     * pushes the whole configuration with setFtpConfig; cancel changes nothing.
     */
    private void showPicker(final TitleDetailCell titleDetailCell) {

        final AppCompatEditText editText = new AppCompatEditText(this);
        editText.setText(titleDetailCell.getDetailStr());
        editText.setSelection(titleDetailCell.getDetailStr().length());
        editText.setTextColor(Color.BLACK);

        // The password field uses the same masked input type as the password cell.
        if (titleDetailCell == password)
            editText.setInputType(129);

        if (titleDetailCell == port)
            editText.setInputType(2);

        new AlertDialog.Builder(this).setView(editText, 40, 40, 20, 0).setTitle(titleDetailCell.getTitleStr()).setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (titleDetailCell == username) {

                    // The value is saved to preferences and then read back, so the cell and
                    // savedUsernameStr show exactly what was stored; the password branch works the
                    // same way.
                    SharePreferenceUtils.saveToSharedPreference("AUTO FTP USERNAME", String.valueOf(editText.getText().toString()));
                    username.setDetailStr(SharePreferenceUtils.getValueFromSharedPreference("AUTO FTP USERNAME", ""));
                    savedUsernameStr = SharePreferenceUtils.getValueFromSharedPreference("AUTO FTP USERNAME", "");

                } else if (titleDetailCell == password) {

                    SharePreferenceUtils.saveToSharedPreference("AUTO FTP PASSWORD", String.valueOf(editText.getText().toString()));
                    password.setDetailStr(SharePreferenceUtils.getValueFromSharedPreference("AUTO FTP PASSWORD", ""));
                    savedPasswordStr = SharePreferenceUtils.getValueFromSharedPreference("AUTO FTP PASSWORD", "");

                } else if (titleDetailCell == port) {

                    // A valid number updates both portStr and the cell. Unparsable text such as
                    // "ab", or an empty entry, shows "21" in the cell but leaves portStr at its
                    // previous value, and that previous value is what setFtpConfig then sends.
                    try {
                        portStr = Integer.parseInt(editText.getText().toString());
                        port.setDetailStr(String.valueOf(editText.getText().toString()));
                    } catch (Exception ex) {

                        port.setDetailStr("21");
                    }

                } else if (titleDetailCell == sever) {

                    // Host is kept only in memory and sent to the server; unlike the path below,
                    // it is not written to preferences.
                    host = String.valueOf(editText.getText().toString());
                    sever.setDetailStr(host);

                } else if (titleDetailCell == path) {

                    remoteDir = String.valueOf(editText.getText().toString());
                    SharePreferenceUtils.saveToSharedPreference("AUTO FTP PATH", String.valueOf(remoteDir));
                    path.setDetailStr(remoteDir);
                }

                // Runs for every cell, so confirming an unchanged value still resends the full
                // configuration.
                BriberixServerUtils.setFtpConfig(host, remoteDir, isAutoFtp, savedUsernameStr, savedPasswordStr, portStr, isJpegOnly, isPassive, isAutoRetry, null);


            }

        }).setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();

    }

}
