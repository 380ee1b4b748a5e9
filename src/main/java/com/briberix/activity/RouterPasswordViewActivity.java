/*
 * Asks for the password of the Wi-Fi network passed in the intent and sends it with a request to
 * switch the device to "sta" mode on that network. The join button is enabled once the password
 * has at least eight characters. After a successful switch, an optional JSON string from the
 * intent is sent as a Wi-Fi info configuration, and a confirmation dialog is shown that closes the
 * activity when tapped.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.HostWiFiInfo;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;

public class RouterPasswordViewActivity extends AppCompatActivity {
    /**
     * Intent extra key for a parcelable HostWiFiInfo. It is needed because initViews and the join
     * request both read its SSID.
     */
    public static final String HOST_WIFI_INFO_KEY = "host_wifi_info_key";

    private HostWiFiInfo wiFiInfo;
    private TextView hintTextView;
    private EditText passwordEditText;
    private NavigationBar navigationBar;
    private TextView joinView;
    /**
     * Raw JSON from the optional "wifiJson" extra. When it is null, the follow-up
     * setWifiInfoConfiguration request is skipped.
     */
    String jsonStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_password_view);

        wiFiInfo = getIntent().getParcelableExtra(HOST_WIFI_INFO_KEY);
        jsonStr = (String) getIntent().getStringExtra("wifiJson");

        findViews();
        initViews();
    }

    private void findViews() {
        hintTextView = (TextView) findViewById(R.id.tv_hint);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        joinView = (TextView) findViewById(R.id.txt_right);
    }

    private void initViews() {
        // The target network's SSID is put into the hint text through String.format.
        hintTextView.setText(String.format(getString(R.string.router_password_hint), wiFiInfo.getSsid()));

        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        joinView.setEnabled(false);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Eight characters are required, counted in UTF-16 units: "abcdefg" (7) keeps join
                // disabled, and "abcdefgh" (8) enables it.
                joinView.setEnabled(s.toString().length() >= 8 ? true : false);

            }
        });
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinTheRouterWithPassword(passwordEditText.getText().toString());
            }
        });
    }

    private void joinTheRouterWithPassword(String password) {
        UITools.showWaitDialog(null, this);
        // When the SSID equals this fixed literal, ignoring case, the network's own authentication
        // is sent in lower case; for every other SSID the authentication sent is always "psk2".
        boolean isPro = wiFiInfo.getSsid().equalsIgnoreCase("WPScdae");
        BriberixServerUtils.changeNetworkMode("sta",
                wiFiInfo.getSsid(), password, isPro?wiFiInfo.getAuthentication().toLowerCase():"psk2", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] result) {
                        super.onSuccess(result);
                        // The follow-up configuration request is sent only after the mode change
                        // has succeeded, and only if JSON was passed in.
                        if (jsonStr!=null) {
                            BriberixServerUtils.setWifiInfoConfiguration(jsonStr, new BribeRixCallBack() {
                                @Override
                                public void onFinish() {
                                    UITools.hideWaitDialog();
                                }

                                @Override
                                public void onSuccess(byte[] result) {

                                }

                                @Override
                                public void onFailure(int retCode, byte[] error) {
                                    super.onFailure(retCode, error);
                                }
                            });
                        }
                        // The confirmation dialog is shown right after the follow-up request
                        // starts, not inside its callback; tapping it finishes the activity.
                        UITools.showSimpleDialog(null,
                                RouterPasswordViewActivity.this.getString(R.string.setting_connection_mode_success),
                                RouterPasswordViewActivity.this.getSupportFragmentManager(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int retCode, byte[] error) {
                        super.onFailure(retCode, error);
                    }
                });
    }
}
