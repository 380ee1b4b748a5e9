/*
 * Lets the user type an SSID and password and asks the camera server to join that network as a
 * client. The join view in the navigation bar reads both fields and calls changeNetworkMode. On
 * success a dialog is shown whose listener finishes the screen, while the back control finishes it
 * at once.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;

/**
 * 用户输入ssid和password
 */
public class SettingWifiByUserActivity extends AppCompatActivity {
    private NavigationBar navigationBar;
    private TextView joinView;  //加入网络
    private EditText ssidEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wifi_by_user);
        findViews();
        initViews();
    }

    private void findViews() {
        passwordEditText = (EditText) findViewById(R.id.setting_et_ssid_password);
        ssidEditText = (EditText) findViewById(R.id.setting_et_ssid);

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        joinView = (TextView) findViewById(R.id.txt_right);
    }

    private void initViews() {
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are passed exactly as typed, untrimmed and possibly empty, with no
                // check before the request is sent.
                joinTheRouterWithPassword(ssidEditText.getText().toString(), passwordEditText.getText().toString());
            }
        });
    }

    private void joinTheRouterWithPassword(String Ssid, String Password) {
        UITools.showWaitDialog(null, SettingWifiByUserActivity.this);
        // The mode is fixed to "sta" and the security type to "psk2", so only the SSID and
        // password vary between calls.
        BriberixServerUtils.changeNetworkMode("sta", Ssid, Password, "psk2", new BribeRixCallBack() {
            @Override
            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] responseBody) {
                super.onSuccess(responseBody);
                UITools.showSimpleDialog(null, getString(R.string.setting_connection_mode_success), getSupportFragmentManager(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                // Failure defers to BribeRixCallBack's own handling and leaves the screen open for
                // another attempt.
                super.onFailure(statusCode, errorResponse);
            }
        });
    }
}
