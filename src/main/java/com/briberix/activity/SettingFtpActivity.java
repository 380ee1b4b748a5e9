/*
 * Edits the FTP upload settings and tests them. Username, password, server, port and path are
 * cached in fields read from shared preferences when the activity is constructed, then shown in
 * TitleDetailCells. Each cell opens a dialog that writes its preference and refreshes both the
 * cell and the cached field from it. The test cell runs checkConnect on a new thread, which
 * connects with the cached values, logs in and reports the outcome through toasts.
 */
package com.briberix.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.util.FTP;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPReply;

public class SettingFtpActivity extends PopupActivity implements View.OnClickListener {


    TitleDetailCell username;
    TitleDetailCell password;
    TitleDetailCell sever;
    TitleDetailCell port;
    TitleDetailCell path;
    TitleDetailCell test;
    NavigationBar navigationBar;

    /**
     * checkConnect uses these cached values, not the cells. Each confirm in showPicker refreshes
     * the matching field, so the cached values and the preferences stay in step.
     */
    String savedUsernameStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_USERNAME","");
    String savedPasswordStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_PASSWORD","");
    String savedSeverStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_SEVER","");
    String savedPathStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_PATH","BribeRix");
    String savedPortStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_PORT","21");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_transfer_ftp);
        findViews();
    }

    private void findViews() {
        navigationBar = (NavigationBar) findViewById(R.id.ftp_navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        username = (TitleDetailCell) findViewById(R.id.ftp_username);
        password = (TitleDetailCell) findViewById(R.id.ftp_password);
        sever = (TitleDetailCell) findViewById(R.id.ftp_sever);
        port = (TitleDetailCell)findViewById(R.id.ftp_port);
        path = (TitleDetailCell)findViewById(R.id.ftp_path);
        // The test cell gets its own listener instead of this activity, which is why onClick has
        // no branch for it.
        test = (TitleDetailCell)findViewById(R.id.ftp_text);
        username.setOnClickListener(this);
        password.setOnClickListener(this);
        sever.setOnClickListener(this);
        port.setOnClickListener(this);
        path.setOnClickListener(this);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Network calls cannot run on the main thread, so each tap starts a new worker,
                // and several quick taps run independent tests at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            checkConnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
        // The password's detail text is not focusable and uses a password input type, so the
        // stored value appears masked and is changed only through the dialog.
        password.getDetailTextView().setFocusable(false);
        password.getDetailTextView().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);


        updateViews();
    }

    /**
     * Copies the cached fields into the cells. It runs on create and again on every resume, so the
     * cells show the last confirmed values.
     */
    private void updateViews() {

        username.setDetailStr(savedUsernameStr);
        password.setDetailStr(savedPasswordStr);
        sever.setDetailStr(savedSeverStr);
        path.setDetailStr(savedPathStr);
        port.setDetailStr(savedPortStr);
    }

    @Override
    public void onClick(View v) {
        if (v == username) {
            showPicker(username);
        } else if (v == password) {
            showPicker(password);
        } else if (v == sever) {
            showPicker(sever);
        }else if(v == port){
            showPicker(port);
        }else if(v == path){
            showPicker(path);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateViews();
    }

    /**
     * Builds an edit dialog filled with the cell's text and titled with the cell's title. The
     * password cell gets masked text input, and the port cell gets number-only input. Cancel
     * changes nothing.
     */
    private void showPicker(final TitleDetailCell titleDetailCell) {
        final AppCompatEditText editText = new AppCompatEditText(this);
        editText.setText(titleDetailCell.getDetailStr());
        editText.setSelection(titleDetailCell.getDetailStr().length());
        editText.setTextColor(Color.BLACK);
        if (titleDetailCell == password) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (titleDetailCell == port) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        new AlertDialog.Builder(this)
                .setView(editText, 40, 40, 20, 0)
                .setTitle(titleDetailCell.getTitleStr())
                .setPositiveButton(R.string.global_confirm, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Each branch saves the entered text, then reads the preference back into
                        // the cell and the cached field, so all three hold the same string; unlike
                        // the port, these accept an empty string.
                        if (titleDetailCell == username) {
                            SharePreferenceUtils.saveToSharedPreference("FTP_USERNAME", String.valueOf(editText.getText().toString()));
                            username.setDetailStr(SharePreferenceUtils.getValueFromSharedPreference("FTP_USERNAME", ""));
                            savedUsernameStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_USERNAME", "");
                        } else if (titleDetailCell == password) {
                            SharePreferenceUtils.saveToSharedPreference("FTP_PASSWORD", String.valueOf(editText.getText().toString()));
                            password.setDetailStr(SharePreferenceUtils.getValueFromSharedPreference("FTP_PASSWORD", ""));
                            savedPasswordStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_PASSWORD", "");
                        } else if (titleDetailCell == sever) {
                            SharePreferenceUtils.saveToSharedPreference("FTP_SEVER", String.valueOf(editText.getText().toString()));
                            sever.setDetailStr(SharePreferenceUtils.getValueFromSharedPreference("FTP_SEVER", ""));
                            savedSeverStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_SEVER", "");
                        } else if (titleDetailCell == port) {
                            try {
                                // Only a positive number is saved: "2121" is stored and "0" leaves
                                // the old port untouched. Text that fails to parse, such as an
                                // empty field or "99999999999", which overflows int, resets the
                                // port to "21".
                                if(Integer.valueOf(editText.getText().toString()) > 0) {
                                    SharePreferenceUtils.saveToSharedPreference("FTP_PORT", String.valueOf(editText.getText().toString()));
                                    port.setDetailStr(SharePreferenceUtils.getValueFromSharedPreference("FTP_PORT", ""));
                                    savedPortStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_PORT", "21");
                                }
                            }catch (NumberFormatException e){
                                SharePreferenceUtils.saveToSharedPreference("FTP_PORT","21");
                                port.setDetailStr(SharePreferenceUtils.getValueFromSharedPreference("FTP_PORT", ""));
                                savedPortStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_PORT", "21");
                            }
                        } else if (titleDetailCell == path) {
                            SharePreferenceUtils.saveToSharedPreference("FTP_PATH", String.valueOf(editText.getText().toString()));
                            path.setDetailStr(SharePreferenceUtils.getValueFromSharedPreference("FTP_PATH", ""));
                            // Falls back to "BribeRix", the same default as the field initializer.
                            savedPathStr = SharePreferenceUtils.getValueFromSharedPreference("FTP_PATH", "BribeRix");
                        }

                    }
                })
                .setNegativeButton(R.string.global_cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).show();
    }

    /**
     * Runs on the worker thread started by the test cell. It connects to the cached server and
     * port, checks the greeting reply, logs in with the cached credentials and posts one toast per
     * outcome with runOnUiThread.
     */
    public void checkConnect() throws IOException {

        // Built from the cached fields, so a dialog edit is used only once its confirm has updated
        // them.
        FTP ftPfactory = new FTP(savedSeverStr,Integer.valueOf(savedPortStr),savedUsernameStr,savedPasswordStr);
        // Gives this worker thread a message queue. Each tap runs on a new thread, so prepare is
        // called only once per thread.
        Looper.prepare();
        try {

            ftPfactory.getFtpClient().connect(ftPfactory.getHostName(), ftPfactory.getServerPort());
            int reply = ftPfactory.getFtpClient().getReplyCode();
            // 220 is the FTP service-ready greeting. Other codes show the unknown-error toast; a
            // non-2xx code such as 421 then also disconnects and throws, while a 2xx code other
            // than 220 goes on to login.
            if (reply != 220) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),getString(R.string.ftp_connect_unknown_error),Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftPfactory.getFtpClient().disconnect();
                // Caught by the catch-all below, so a refused greeting shows the server-or-port
                // toast after the unknown-error toast.
                throw new IOException("connect fail: " + reply);
            }
            ftPfactory.getFtpClient().login(ftPfactory.getUserName(), ftPfactory.getPassword());
            // 230 means the user is logged in; any other reply to login, such as one for a
            // rejected password, shows the credentials toast.
            if (ftPfactory.getFtpClient().getReplyCode() != 230) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.ftp_username_or_password_incorrect), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.connect_success), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (final Exception ep) {
            // Receives every exception from connect or login, as well as the IOException thrown
            // above for a bad greeting.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.ftp_sever_or_port_error), Toast.LENGTH_LONG).show();
                }
            });
        }
        // All toasts are posted to the UI thread. loop blocks until the looper quits, and
        // only then do logout and disconnect run, so the looper is told to quit first.
        Looper.myLooper().quit();
        Looper.loop();
        // Reached whether the test succeeded or failed, since every failure is caught above; a
        // login reply other than 230 still arrives here.
        ftPfactory.getFtpClient().logout();
        ftPfactory.getFtpClient().disconnect();
    }
}
