/*
 * Lets the user change the network name or password, each edited in EditTextActivity and returned
 * through onActivityResult. A returned value shows a wait dialog and is sent by setNetworks as a
 * JSON POST to Backend.networkurl, with exactly one of ssid or password non-null per call. On HTTP
 * 200 the new values are stored in BriberixConfig and a success dialog is shown; otherwise a
 * failure dialog matching the changed field appears.
 */
package com.briberix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.config.BriberixConfig;
import com.briberix.util.Backend;
import com.briberix.util.UITools;
import com.briberix.views.PopupActivity.PopupActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SettingWifiActivity extends PopupActivity implements View.OnClickListener {

    private TextView SSIDText;
    private TextView passwordText;
    private LinearLayout back;
    private TextView done;
    private RelativeLayout SSIDLayout;
    private RelativeLayout passwordLayout;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the SSID edit from the password edit.
     */
    private final int SSID_REQUEST = 1;
    private final int PASSWORD_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_wifi_activity);

        findViews();
        initViews();
    }

    private void findViews() {
        back = (LinearLayout) findViewById(R.id.settingWifiBack);
        done = (TextView) findViewById(R.id.settingWifiDone);
        SSIDText = (TextView) findViewById(R.id.settingWIFISSIDName);
        passwordText = (TextView) findViewById(R.id.settingWIFIPasswordName);
        SSIDLayout = (RelativeLayout) findViewById(R.id.settingWIFISSID);
        passwordLayout = (RelativeLayout) findViewById(R.id.settingWIFIPassword);

    }

    private void initViews() {
        back.setOnClickListener(this);
        done.setOnClickListener(this);
        SSIDLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        // A temporary SSID from an earlier successful change is shown in place of
        // Backend.wifiName.
        SSIDText.setText(BriberixConfig.wifiSSIDTemp == null ?
                Backend.wifiName : BriberixConfig.wifiSSIDTemp);
        // the password is never shown
        passwordText.setVisibility(View.INVISIBLE);
    }

    private void setNetworkUI(String ssid, String pwd) {
        // A null or empty SSID logs a warning and shows none_str instead.
        if (ssid != null && !ssid.isEmpty()) {
            SSIDText.setText(ssid);
        } else {
            Log.w("Briberix", "show unavailable briberix SSID ");
            SSIDText.setText(getResources().getString(R.string.none_str));
        }

        passwordText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == back || v == done) finish();
        else if (v == SSIDLayout) {
            Intent intent =
                    new Intent(SettingWifiActivity.this, EditTextActivity.class);
            // The from extra is ssid or password here, but on return only the request code picks
            // the handler.
            intent.putExtra("from", "ssid");
            startActivityForResult(intent, SSID_REQUEST);
        } else if (v == passwordLayout) {
            Intent intent =
                    new Intent(SettingWifiActivity.this, EditTextActivity.class);
            intent.putExtra("from", "password");
            startActivityForResult(intent, PASSWORD_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed edits are only logged, and no request is sent.
        if (resultCode != RESULT_OK) {
            Log.w("Briberix", "at SettingWifiActivity wifi get configure fail");
        } else {
            // A null value is logged and nothing is sent. The wait dialog shown here is hidden by
            // setNetworks when it refuses a short password, or by the HTTP callbacks.
            String value = data.getExtras().getString("value");
            if (value != null) {
                UITools.showWaitDialog(getResources().getString(R.string.setting_wait_str), this);
                switch (requestCode) {
                    case SSID_REQUEST:
                        doSSID(value);
                        break;
                    case PASSWORD_REQUEST:
                        doPWD(value);
                        break;
                }
            } else {
                Log.w("Briberix", "at SettingWifiActivity configure value is null");
            }
        }
    }

    private void doSSID(String value) {
        // Exceptions thrown while building or posting the request, such as from the JSON or the
        // entity, are logged here.
        try {
            setNetworks(value, null);
        } catch (Exception e) {
            Log.e("Briberix", "set briberix network ssid Exception" + e.toString());
        }
    }

    private void doPWD(String value) {
        try {
            setNetworks(null, value);
        } catch (Exception e) {
            Log.e("Briberix", "set briberix network password Exception" + e.toString());
        }
    }

    /**
     * set briberix network
     *
     * @param ssid     string
     * @param password string, if length != 0 then length must be >= 8
     */
    public void setNetworks(String ssid, final String password) throws Exception {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        // A null or empty SSID is left out of the JSON body.
        if (ssid != null && !ssid.isEmpty()) {
            json.put("ssid", ssid);
        }

        // A password is sent only when it is empty or at least 8 characters long. For example,
        // "secret12" (8) is sent and "abc" (3) is refused without posting.
        if (password != null && password.length() > 0 && password.length() < 8) {
            UITools.hideWaitDialog();
            UITools.showSimpleDialog(null,
                    getResources().getString(R.string.info_setting_wifi_pwd_fail),
                    SettingWifiActivity.this);
            return;
        }
        // After the check above, any non-null password meets this condition, so it is put even
        // when empty; for example, an empty string is sent as password "".
        if (password != null && (password.length() >= 8 || password.length() == 0)) json.put("password", password);

        // The JSON text becomes the request body, posted with content type application/json and a
        // 30000 ms timeout.
        StringEntity entity = new StringEntity(json.toString());
        String urlstr = Backend.networkurl;
        client.setTimeout(30000);
        client.post(this, urlstr, entity, "application/json", new AsyncHttpResponseHandler() {

            // responseBody is data
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                UITools.hideWaitDialog();
                if (statusCode == 200) {
                    // The password, including an empty one, is stored only after the server
                    // answers 200.
                    if (password != null) BriberixConfig.wifiPwd = password;
                    // An SSID change also updates the shown name and the temporary SSID, which
                    // this screen and the main settings screen read.
                    if (ssid != null && !ssid.isEmpty()) {
                        BriberixConfig.wifiSSIDTemp = ssid;
                        setNetworkUI(ssid, BriberixConfig.wifiPwd);
                    }


                    UITools.showSimpleDialog(null,
                            getResources().getString(R.string.info_setting_wifi_success),
                            SettingWifiActivity.this);
                } else {
                    // Any other status is handled the same way as a transport failure.
                    showFailedUI();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showFailedUI();
            }

            private void showFailedUI() {
                UITools.hideWaitDialog();
                // The SSID message wins whenever ssid is non-null; doPWD passes a null ssid, so a
                // password change gets the password message.
                if (ssid != null) {
                    UITools.showSimpleDialog(null,
                            getResources().getString(R.string.info_setting_wifi_ssid_fail),
                            SettingWifiActivity.this);
                }else if (password != null) {
                    UITools.showSimpleDialog(null,
                            getResources().getString(R.string.info_setting_wifi_pwd_fail),
                            SettingWifiActivity.this);
                }
            }
        });
    }


}
