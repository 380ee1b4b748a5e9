/*
 * Shows the About screen: it first fetches a hardware version string from Backend.versionurl
 * behind a wait dialog, and only once that request succeeds or fails does initViews fill in both
 * versions and attach the click handlers. The installed package versionName goes into
 * BriberixConfig.softVersion and the fetched value into BriberixConfig.hardVersion, so both are
 * shared with other code through that static config. Taps either close the screen, show a dialog
 * that copies the contact mail to the clipboard, or open WebViewActivity on the official site.
 */
package com.briberix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SettingAboutActivity extends PopupActivity implements View.OnClickListener {

    private TextView settingDone;
    private TextView softwareVersion;
    private TextView hardwareVersion;
    private LinearLayout back;
    private RelativeLayout connectUs;
    private RelativeLayout officalWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_us);

        findViews();

        // getVersion only starts the asynchronous request. An exception thrown while setting it up
        // is logged here, and initViews is then never reached, because it runs only from the
        // request callbacks.
        try {
            this.getVersion();
        } catch (Exception e) {
            Log.e("Briberix", "SettingAboutActivity getVersion Exception " + e.toString());
        }
    }

    private void findViews() {
        settingDone = (TextView) findViewById(R.id.settingAboutDone);
        softwareVersion = (TextView) findViewById(R.id.settingAboutSoftVer);
        hardwareVersion = (TextView) findViewById(R.id.settingAboutHardVer);
        back = (LinearLayout) findViewById(R.id.settingAboutBack);
        connectUs = (RelativeLayout) findViewById(R.id.settingAboutConnectUs);
        officalWeb = (RelativeLayout) findViewById(R.id.settingAboutOfficalWeb);

    }

    /**
     * Called only from the two HTTP callbacks of getVersion, so the click listeners are attached
     * once the version request has finished either way.
     */
    private void initViews() {
        settingDone.setOnClickListener(this);
        back.setOnClickListener(this);
        connectUs.setOnClickListener(this);
        officalWeb.setOnClickListener(this);

        try {
            PackageManager packageManager = getPackageManager();
            // Flag 0 asks for no extra package data, since only versionName is read. A failure
            // here is logged and leaves the software version text as laid out.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            // Stores the app versionName in BriberixConfig as well as showing it.
            BriberixConfig.softVersion = version;
            softwareVersion.setText(version);
        } catch (Exception e) {
            Log.e("Briberix", "get soft version name Exception " + e.toString());
        }

        // hardVersion is a static field, so if this run's request failed it still holds any value
        // stored earlier; none_str is shown only when it is null.
        if (BriberixConfig.hardVersion != null) {
            hardwareVersion.setText(BriberixConfig.hardVersion);
        } else {
            hardwareVersion.setText(getResources().getString(R.string.none_str));
        }

    }

    @Override
    public void onClick(View v) {
        // Done and back both just close the screen.
        if (v == settingDone || v == back) {
            this.finish();
        } else if (v == connectUs) {
            doConnectUs();
        } else if (v == officalWeb) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "http://" + getResources().getString(R.string.setting_about_offical_web) + "/");
            intent.putExtra("title", getResources().getString(R.string.setting_about_offical));
            this.startActivity(intent);
        }


    }

    private void doConnectUs() {
        // The null first argument and the mail and copy strings go to UITools.showSimpleDialog
        // together with the listener. When that listener fires, it dismisses the dialog and copies
        // the briberix_mail string to the clipboard.
        UITools.showSimpleDialog(null,
                getResources().getString(R.string.setting_about_mail),
                getResources().getString(R.string.setting_about_copy),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // copy the contact mail address to the clipboard
                        ClipboardManager clipboard = (ClipboardManager) SettingAboutActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData data = ClipData.newPlainText("mail", getResources().getString(R.string.briberix_mail));
                        clipboard.setPrimaryClip(data);
                    }
                }, this);

    }


    /**
     * Shows a wait dialog, then issues an asynchronous GET with empty params and a 6000 ms
     * timeout; both callbacks hide the dialog.
     */
    public void getVersion() throws Exception {
        UITools.showWaitDialog(getResources().getString(R.string.loading_str), this);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String urlstr = Backend.versionurl;
        client.setTimeout(6000);
        client.get(urlstr, params, new AsyncHttpResponseHandler() {

            // responseBody is data
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                UITools.hideWaitDialog();
                // Success callbacks with a status other than 200 skip parsing but still fall
                // through to initViews.
                if (statusCode == 200) {
                    Log.d("Briberix", "get network OK");
                    if (responseBody != null) {
                        try {
                            // The body is decoded with the platform default charset. A missing
                            // version key or malformed JSON throws JSONException, which is logged
                            // and leaves hardVersion unchanged.
                            String json = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(json);
                            BriberixConfig.hardVersion = jsonObject.getString("version");
                        } catch (JSONException e) {
                            Log.e("Briberix", "getNetwork Exception " + e.toString());
                        }
                    }
                }

                // only get hardware version ,not get hardware name now
                initViews();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Briberix", "getNetwork Fail " + error.toString());
                // A failed request still builds the screen, showing whatever hardVersion already
                // holds.
                initViews();
                UITools.hideWaitDialog();
            }

        });
    }
}
