/*
 * Runs a connectivity check and shows the results as a growing text report. onCreate starts the
 * report with the current Wi-Fi SSID and then calls startDiagnosis. startDiagnosis pings the host
 * on a background thread and appends the ping output. On the UI thread it then chains a version
 * check and a camera check against the server, and each check appends one line. All these steps,
 * and the copy button, share the single result string, and a note for Huawei devices appears only
 * when the ping fails.
 */
package com.briberix.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.PingNet;
import com.briberix.util.PingNetEntity;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisActicity extends PopupActivity {

    private TextView huaweiTips;
    private TextView resultTv;
    private NavigationBar navigationBar;
    /**
     * Report text built up step by step; each step appends to it and then redraws resultTv with
     * the whole string.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diagnosis);
        resultTv = (TextView) findViewById(R.id.tv_result);
        huaweiTips = (TextView) findViewById(R.id.huawei_tips);
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right-hand bar button copies the report as it stands at the moment of the click, so
        // pressing it before the checks end copies only part of the report.
        navigationBar.setRightViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(DiagnosisActicity.this, getResources().getString(R.string.copy_success), Toast.LENGTH_LONG).show();
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("String", result);
                cm.setPrimaryClip(mClipData);
            }
        });

        String wifiSSID = BaseUtils.getCurrentWifiSSID();
        // Seeds the report before the diagnosis starts, so every later step appends after the SSID
        // line and one blank line.
        result = "SSID:" + wifiSSID + "\n\n";
        startDiagnosis();
    }

    private void startDiagnosis() {
        // The ping runs off the main thread; every view change below is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The entity is built with the values 3 and 5 and an empty buffer into which the
                // ping output is collected. The box's own address, unless the "DIAGNOSIS_HOST"
                // preference names another.
                PingNetEntity entity = new PingNetEntity(SharePreferenceUtils.getValueFromSharedPreference("DIAGNOSIS_HOST", "192.168.9.67"), 3, 5, new StringBuffer());
                final PingNetEntity finalPingNetEntity = PingNet.ping(entity);
                if (finalPingNetEntity.isResult()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A successful ping hides the Huawei note in case it was showing.
                            huaweiTips.setVisibility(View.GONE);
                        }
                    });
                    result += finalPingNetEntity.getResultBuffer();
                } else {
                    // On failure the ping output is kept and a failure line is added; the server
                    // checks further down are then skipped.
                    result += finalPingNetEntity.getResultBuffer() + "\n" +
                            getResources().getString(R.string.connection_network_failed);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The note appears only on Huawei devices; on other devices only the
                            // report changes.
                            if (isHuawei()) {
                                huaweiTips.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultTv.setText(result);
                        // The server checks run only after a successful ping.
                        if (finalPingNetEntity.isResult()) {
                            BriberixServerUtils.getInfo(new BribeRixCallBack() {
                                @Override
                                public void onSuccess(byte[] body) {
                                    result += "\n" + getResources().getString(R.string.check_version) +
                                            getResources().getString(R.string.success);
                                    resultTv.setText(result);
                                    // The camera check sits inside the version check's success
                                    // branch, so it never runs when the version check fails.
                                    BriberixServerUtils.getCamera(new BribeRixCallBack() {
                                        @Override
                                        public void onSuccess(byte[] body) {
                                            final String s = new String(body);
                                            try {
                                                JSONObject jsonObject = new JSONObject(s);
                                                // The line ends with the port value from the JSON
                                                // reply; if the body is not valid JSON or has no
                                                // port, the stack trace is printed and no line is
                                                // added.
                                                result += "\n" + getResources().getString(R.string.check_connection) + jsonObject.getString("port");
                                                resultTv.setText(result);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, byte[] body) {
                                            result += "\n" + getResources().getString(R.string.check_connection) +
                                                    getResources().getString(R.string.camera_is_not_connected);
                                            resultTv.setText(result);
                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int statusCode, byte[] body) {
                                    result += "\n" + getResources().getString(R.string.check_version) +
                                            getResources().getString(R.string.failure);
                                    resultTv.setText(result);
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Compares the device maker with huawei ignoring case, so both HUAWEI and Huawei match.
     */
    public static boolean isHuawei() {
        if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        } else {
            return false;
        }
    }
}
