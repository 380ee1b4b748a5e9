/*
 * Shows the camera-side wireless settings passed in under the "setting wlan" extra and lets the
 * user change the SSID, password or channel one at a time. Each row opens an editor activity for a
 * result. onActivityResult routes the returned value to a helper, which calls setNetworks with
 * only that one field set. A successful write is followed by a fresh read of the configuration,
 * which is posted on EventBus, and onEventMainThread refreshes the shown SSID from such events.
 */
package com.briberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.WLanConfiguration;
import com.briberix.eventMessage.EventMessageBriberixConfigurationChanged;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;

import de.greenrobot.event.EventBus;

/**
 * 相机端无线网络信息
 */
public class SettingWifiActivity extends PopupActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView done;

    private RelativeLayout SSIDLayout;
    private TextView SSIDText;

    private RelativeLayout passwordLayout;
    private TextView passwordText;

    private RelativeLayout channelLayout;
    private TextView channelText;

    /**
     * Configuration received at start-up. Only its SSID is displayed, and the event handler works
     * on its own local copy, so this field is never updated after onCreate.
     */
    WLanConfiguration wLanConfiguration;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * field the returned value sets.
     */
    private final int SSID_REQUEST = 1;
    private final int PASSWORD_REQUEST = 2;
    private final int CHANNEL_REQUEST = 3;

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
        channelLayout = (RelativeLayout) findViewById(R.id.settingWIFIChannel);
        channelText = (TextView) findViewById(R.id.settingWIFIChannelName);

    }

    private void initViews() {
        back.setOnClickListener(this);
        done.setOnClickListener(this);
        SSIDLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        channelLayout.setOnClickListener(this);
        channelText.setOnClickListener(this);


        Intent intent = getIntent();
        // Reads the parcelable stored under "setting wlan" by the starting activity; the next line
        // dereferences it at once, so callers must supply it.
        wLanConfiguration = intent.getParcelableExtra("setting wlan");
        SSIDText.setText(wLanConfiguration.getSsid());
        // The current password is never displayed, but its row stays tappable through
        // passwordLayout.
        passwordText.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {
        // These are separate ifs rather than else-ifs, but each view matches at most one of them,
        // so only one branch runs per tap.
        if (v == back || v == done) {
            finish();
        }
        if (v == SSIDLayout || v == passwordLayout) {
            Intent intent = new Intent(SettingWifiActivity.this, EditTextActivity.class);
            // One editor activity serves both fields, and the style extra tells it which one to
            // present.
            intent.putExtra(EditTextActivity.STYLE_TYPE_KEY, v == SSIDLayout ? EditTextActivity.STYLE.STYLE_SSID : EditTextActivity.STYLE.STYLE_PASSWORD);
            // The typed value comes back through onActivityResult under SSID_REQUEST or
            // PASSWORD_REQUEST.
            startActivityForResult(intent, v == SSIDLayout ? SSID_REQUEST : PASSWORD_REQUEST);
        }
        if (v == channelLayout) {
            // ChannelActivity is started without extras; it must return the chosen channel under
            // the "value" extra, because onActivityResult reads that key for every request.
            Intent intent = new Intent(SettingWifiActivity.this, ChannelActivity.class);
            startActivityForResult(intent, CHANNEL_REQUEST);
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
    protected void onActivityResult(int request, int resultCode, Intent data) {
        // A cancelled editor, or any other non-OK result, only logs a warning and sends nothing to
        // the server.
        if (resultCode != RESULT_OK) {
            Log.w("Briberix", "at SettingWifiActivity wifi get configure fail");
            return;
        }
        // Every child activity returns its choice as a string under "value". A missing value stops
        // here, before the wait dialog is shown.
        String value = data.getExtras().getString("value");
        if (value == null) {
            Log.w("Briberix", "at SettingWifiActivity configure value is null");
            return;
        }
        UITools.showWaitDialog(getResources().getString(R.string.setting_wait_str), SettingWifiActivity.this);
        switch (request) {
            case SSID_REQUEST:
                // SSID and password are trimmed, so " home " is sent as "home"; the channel value
                // is passed on exactly as returned.
                doSSID(value.trim());
                break;
            case PASSWORD_REQUEST:
                doPWD(value.trim());
                break;
            case CHANNEL_REQUEST:
                doChannel(value);
                break;
            default:
                break;
        }
    }

    /**
     * Each do helper fills exactly one of the three setNetworks arguments and leaves the other two
     * null.
     */
    private void doSSID(String value) {
        setNetworks(value, null, null);
    }

    private void doPWD(String value) {
        setNetworks(null, value, null);
    }

    private void doChannel(String value) {
        setNetworks(null, null, value);
    }

    /**
     * Sends the changed wireless setting, where the null arguments are the fields the user did not
     * touch. On success it reads the configuration back rather than relying on the local values,
     * and it broadcasts that read as EventMessageBriberixConfigurationChanged.
     */
    public void setNetworks(String ssid, String psk, String setChannel) {
        UITools.showWaitDialog(getString(R.string.setting_string), this);
        BriberixServerUtils.setWirelessConfiguration(ssid, psk, setChannel, new BribeRixCallBack() {
            @Override
            public void onFinish() {
                // Closes the wait dialog when the write request ends. The nested read below has an
                // empty onFinish, so it never touches the dialog.
                UITools.hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] responseBody) {
                BriberixServerUtils.getWirelessConfiguration(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(byte[] responseBody) {
                        // The success dialog appears only once the follow-up read succeeds. The
                        // inner callback does not override onFailure, so a failed read falls back
                        // to BribeRixCallBack's own handling.
                        UITools.showSimpleDialog(null, getString(R.string.setting_wired_success), getSupportFragmentManager());
                        String body = new String(responseBody);
                        // The response bytes are decoded with the platform default charset and
                        // parsed by fastjson into a new local WLanConfiguration, separate from the
                        // field of the same name.
                        WLanConfiguration wLanConfiguration = JSON.parseObject(body, WLanConfiguration.class);
                        EventBus.getDefault().post(new EventMessageBriberixConfigurationChanged(wLanConfiguration));
                    }

                });
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                UITools.showSimpleDialog(null, getString(R.string.info_setting_fail), getSupportFragmentManager());
            }
        });
    }

    /**
     * Follows the greenrobot EventBus naming convention, so once this instance is registered the
     * event arrives on the main thread, including events this activity posted itself. Only the
     * SSID text is refreshed.
     */
    public void onEventMainThread(EventMessageBriberixConfigurationChanged eventMessage) {
        WLanConfiguration wLanConfiguration = eventMessage.getConfiguration();
        SSIDText.setText(wLanConfiguration.getSsid());
    }

}
