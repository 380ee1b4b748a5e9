/*
 * Sets a new access password for the current client. The save action stays disabled until the
 * field holds text; tapping it sends the text through BriberixServerUtils.changeAccessPassword
 * behind a wait dialog. On success the current ClientInfo takes the new password and is written
 * back through BriberixClientManager. BriberixServerUtils.checkLiveForClient is then called with
 * that client, and the screen closes when that call finishes.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.ClientInfo;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;

public class SettingClientPasswordActivity extends PopupActivity {
    private TextView saveButton;
    private AppCompatEditText passwordEditText;
    private NavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_client_password);
        initViews();
    }

    private void initViews() {
        passwordEditText = (AppCompatEditText) findViewById(R.id.et_password);
        navigationBar = (NavigationBar)findViewById(R.id.navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = (TextView)findViewById(R.id.txt_right);
        // Starts disabled because the field starts empty; only the watcher below turns it on.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordToBriberix(passwordEditText.getText().toString());
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so deleting the last character disables saving again,
                // while any non-empty text, even one space, enables it.
                saveButton.setEnabled(s.toString().length() > 0);
            }
        });
    }

    private void setPasswordToBriberix(String password) {
        // Captured before the request, so the success callback updates the ClientInfo that was
        // current when saving began.
        final ClientInfo currentClient = BriberixClientManager.getInstance().getCurrentClient();
        UITools.showWaitDialog(null, this);
        // onFinish hides the wait dialog whether the request succeeds or fails.
        BriberixServerUtils.changeAccessPassword(passwordEditText.getText().toString(), new BribeRixCallBack() {
            @Override
            public void onSuccess(byte[] bytes) {
                // The field is read again when the response arrives, so the stored password is
                // whatever the field holds at that moment.
                currentClient.setPassword(passwordEditText.getText().toString());
                BriberixClientManager.getInstance().updateClient(currentClient);
                BriberixClientManager.getInstance().setCurrentClient(currentClient);
                // Runs with the already updated client, so the check carries the new password; the
                // screen closes only when this second call finishes.
                BriberixServerUtils.checkLiveForClient(currentClient, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                String result = new String(responseBody);
                super.onFailure(statusCode, responseBody);
            }

            @Override
            public void onFinish() {
                UITools.hideWaitDialog();
            }

        });
    }
}
