/*
 * Lets the user switch the device between access-point ("ap") and client ("sta") network modes,
 * and in client mode pick a nearby Wi-Fi network to join. The current mode arrives as a
 * NetworkConnectMode extra and is kept locally; updateHeaders redraws the check marks from it
 * after each change. While in client mode, a timer asks the server for nearby networks every 5
 * seconds and refills the shared wifiList behind the adapter. Switching to client first fetches
 * the LAN configuration and may offer to move the device address off 192.168.1.x before searching.
 * Tapping a network, or a result from another screen, either changes mode directly or opens the
 * password screen.
 */
package com.briberix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.adapter.HostWiFiListAdapter;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.HostWiFiInfo;
import com.briberix.bean.LanConfiguration;
import com.briberix.bean.NetworkConnectMode;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingNetworkModeActivity extends PopupActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key under which the caller passes the current NetworkConnectMode; onCreate
     * reads it and later code calls getMode on it, so callers must supply it.
     */
    public static final String NETWORK_MODE_KEY = "network_mode_key";

    private RelativeLayout networkModeAP;
    private RelativeLayout networkModeClient;
    private ListView listView;
    private ProgressBar searchIndicator;
    private LinearLayout searchLayout;
    /**
     * The one list the adapter wraps; each search clears and refills this same instance so
     * notifyDataSetChanged shows the new contents.
     */
    private List<HostWiFiInfo> wifiList = new ArrayList<HostWiFiInfo>();
    /**
     * Local copy of the mode, "ap" or "sta"; setMode updates it as the user switches so taps and
     * header flags follow the latest choice.
     */
    private NetworkConnectMode networkConnection;
    /**
     * The polling task now scheduled, or null when no search is running.
     */
    private TimerTask searchWifiTask;
    private NavigationBar navigationBar;

    /**
     * Last network and its JSON delivered through onActivityResult, reused when the password
     * screen is opened from there.
     */
    HostWiFiInfo wifiInfo;
    String jsonStr;
    /**
     * Created on the first successful search and reused afterwards.
     */
    HostWiFiListAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_network_mode);
        networkConnection = (NetworkConnectMode) getIntent().getParcelableExtra(NETWORK_MODE_KEY);
        findViews();
        initViews();
    }

    private void findViews() {
        networkModeAP = (RelativeLayout) findViewById(R.id.mode_ap);
        networkModeClient = (RelativeLayout) findViewById(R.id.mode_client);
        listView = (ListView) findViewById(R.id.near_wifi_list);
        searchIndicator = (ProgressBar) findViewById(R.id.search_indicator);
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
    }

    private void initViews() {
        updateHeaders();
        listView.setOnItemClickListener(this);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // In AP mode no search runs; any other mode starts polling at once, which also sets the
        // local mode to "sta".
        if (!networkConnection.getMode().equalsIgnoreCase("ap")) {
            startSearchNearWifiTask();
        }
    }

    /**
     * Called again after every mode change; besides rebinding the row listeners it moves the check
     * mark to the current mode.
     */
    private void updateHeaders() {
        networkModeAP.setOnClickListener(this);
        networkModeClient.setOnClickListener(this);
        networkModeAP.setBackgroundColor(getResources().getColor(R.color.navigation_bar_color));
        networkModeClient.setBackgroundColor(getResources().getColor(R.color.navigation_bar_color));
        ((TextView) networkModeAP.findViewById(R.id.oneChooseText)).setText(R.string.setting_connection_mode_ap);
        TextView tvSetSsid = (TextView) networkModeClient.findViewById(R.id.set_ssid);
        // The SSID link appears only on the client row and opens the manual network entry screen.
        tvSetSsid.setVisibility(View.VISIBLE);
        tvSetSsid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingNetworkModeActivity.this, SettingWifiByUserActivity.class);
                startActivity(intent);
            }
        });
        ((TextView) networkModeClient.findViewById(R.id.oneChooseText)).setText(R.string.setting_connection_mode_client);
        ImageView ivAPFlag = (ImageView) networkModeAP.findViewById(R.id.oneChooseFlag);
        ImageView ivClientFlag = (ImageView) networkModeClient.findViewById(R.id.oneChooseFlag);
        // Any mode other than "ap" (ignoring case) counts as client, so "sta" or "STA" both mark
        // the client row.
        boolean isAPMode = networkConnection.getMode().equalsIgnoreCase("ap");
        ivAPFlag.setVisibility(isAPMode ? View.VISIBLE : View.INVISIBLE);
        ivClientFlag.setVisibility(isAPMode ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A tap on the mode already in effect does nothing; AP is compared with "ap" and client
        // with "sta", so a mode that is neither lets both taps proceed.
        if (v == networkModeAP) {
            if (networkConnection.getMode().equalsIgnoreCase("ap")) {
                return;
            }
            switchToAPMode();
        } else if (v == networkModeClient) {
            if (networkConnection.getMode().equalsIgnoreCase("sta")) {
                return;
            }
            switchToClientMode();
        }
    }

    /**
     * Nothing is sent until the user confirms; the request then carries only the mode "ap", with
     * the other three arguments null.
     */
    private void switchToAPMode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_connection_switch_ap_confirm).setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
                UITools.showWaitDialog(null, SettingNetworkModeActivity.this);
                BriberixServerUtils.changeNetworkMode("ap", null, null, null, new BribeRixCallBack() {

                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        UITools.showSimpleDialog(null, getString(R.string.setting_connection_mode_success), getSupportFragmentManager());
                        // On success the local mode, the polling, the header marks and the shared
                        // CameraManager AP flag all move to AP together.
                        networkConnection.setMode("ap");
                        stopSearchNearWifiTask();
                        updateHeaders();
                        CameraManager.getInstance().setApMode(true);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        super.onFailure(statusCode, data);
                    }
                });
            }

        }).setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * No mode change is sent here; it fetches the LAN configuration, may offer to change the
     * address, and then starts the search, and the actual switch happens when a network is chosen.
     */
    private void switchToClientMode() {
        UITools.showWaitDialog(null, this);
        BriberixServerUtils.getLanConfiguration(new BribeRixCallBack() {

            @Override
            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] data) {
                String jsonStr = new String(data);
                System.out.println(jsonStr);
                final LanConfiguration lanConfiguration = JSON.parseObject(jsonStr, LanConfiguration.class);
                // For a 192.168.1.x address the user gets three choices: confirm rewrites the
                // address and searches only after the server accepts it, ignore searches with the
                // current address, and cancel does neither; confirm and ignore both clear the
                // CameraManager AP flag.
                if (isNotRecommendedGateway(lanConfiguration.getIpaddr())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingNetworkModeActivity.this);
                    builder.setMessage(R.string.setting_connection_client_ip_warning).setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            setIPAddressToRecommend(lanConfiguration, "192.168.9.67");
                            CameraManager.getInstance().setApMode(false);
                        }
                    }).setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).setNeutralButton(R.string.global_ignore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startSearchNearWifiTask();
                            CameraManager.getInstance().setApMode(false);
                        }
                    });
                    builder.show();
                } else {
                    startSearchNearWifiTask();
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] data) {
                super.onFailure(statusCode, data);
            }

        });
    }

    /**
     * Any earlier task is cancelled first so searchWifiTask refers to a single polling loop; the
     * local mode becomes "sta" and the headers redraw before the first result arrives.
     */
    private void startSearchNearWifiTask() {
        stopSearchNearWifiTask();
        networkConnection.setMode("sta");
        updateHeaders();
        searchLayout.setVisibility(View.VISIBLE);
        searchWifiTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's background thread, while views and the adapter
                // must be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchWifiAndUpdateUI();
                    }
                });
            }
        };
        // Delay 0 runs the first search at once, then every 5000 ms.
        new Timer("search wifi").schedule(searchWifiTask, 0, 5000);
    }

    private void stopSearchNearWifiTask() {
        if (searchWifiTask != null) {
            searchWifiTask.cancel();
            searchWifiTask = null;
        }
        // Both the search panel and the list are hidden, so old results do not stay visible after
        // leaving client mode; a restart shows the panel again but the list only after the next
        // success.
        searchLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * The spinner is hidden only in onSuccess, so after a failed poll it stays visible until a
     * later poll succeeds.
     */
    private void searchWifiAndUpdateUI() {
        searchIndicator.setVisibility(View.VISIBLE);
        BriberixServerUtils.getNearWiFiList(new BribeRixCallBack() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(byte[] data) {
                String jsonStr = new String(data);
                List<HostWiFiInfo> nearWifis = JSON.parseArray(jsonStr, HostWiFiInfo.class);
                if (adapter == null) {
                    adapter = new HostWiFiListAdapter(wifiList, SettingNetworkModeActivity.this);
                    listView.setAdapter(adapter);
                }
                listView.setVisibility(View.VISIBLE);
                wifiList.clear();
                // Entries with an empty or null SSID are dropped, then the rest are ordered by
                // HostWiFiInfo's own compareTo.
                for (HostWiFiInfo hostWiFiInfo : nearWifis) {
                    if (!TextUtils.isEmpty(hostWiFiInfo.getSsid()))
                        wifiList.add(hostWiFiInfo);
                }
                Collections.sort(wifiList);
                adapter.notifyDataSetChanged();
                searchIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, byte[] data) {
                super.onFailure(statusCode, data);
            }
        });
    }

    /**
     * Changes the passed configuration in place and sends all of it as JSON; searching starts only
     * in onSuccess, so a rejected address leaves no search running.
     */
    private void setIPAddressToRecommend(LanConfiguration lanConfiguration, String ipAddress) {
        lanConfiguration.setIpaddr(ipAddress);
        String json = JSON.toJSONString(lanConfiguration);
        BriberixServerUtils.setLanConfiguration(json, new BribeRixCallBack() {

            @Override
            public void onSuccess(byte[] data) {
                super.onSuccess(data);
                startSearchNearWifiTask();
            }

            @Override
            public void onFailure(int statusCode, byte[] data) {
                super.onFailure(statusCode, data);
            }

            @Override
            public void onFinish() {
            }

        });
    }

    private boolean isNotRecommendedGateway(String ipAddress) {
        if (ipAddress.startsWith("192.168.1.")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from posting more searches once the activity is
        // destroyed.
        stopSearchNearWifiTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes wifiList directly because it is the same list the adapter shows.
        HostWiFiInfo hostWiFiInfo = wifiList.get(position);
        // A network with empty authentication is joined at once with "psk2"; otherwise the
        // password screen receives it under "host_wifi_info_key".
        if (hasNoPassword(hostWiFiInfo)) {
            UITools.showWaitDialog(null, this);
            BriberixServerUtils.changeNetworkMode("sta", hostWiFiInfo.getSsid(), null, "psk2", new BribeRixCallBack() {

                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

                @Override
                public void onFailure(int statusCode, byte[] data) {
                    super.onFailure(statusCode, data);
                }

                @Override
                public void onSuccess(byte[] data) {
                    UITools.showSimpleDialog(null, getString(R.string.setting_connection_mode_success), getSupportFragmentManager());
                }
            });
        } else {
            Intent intent = new Intent(SettingNetworkModeActivity.this, RouterPasswordViewActivity.class);
            intent.putExtra("host_wifi_info_key", hostWiFiInfo);
            startActivity(intent);
        }
    }

    private boolean hasNoPassword(HostWiFiInfo info) {
        return TextUtils.isEmpty(info.getAuthentication());
    }

    /**
     * Only request code 0 with RESULT_OK acts: an associated network shows success, an open one is
     * configured and switched to, and any other opens the password screen with both extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            wifiInfo = data.getParcelableExtra("wifiInfo");
            jsonStr = data.getStringExtra("wifiJson");
        }
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (wifiInfo.getAssociated().equalsIgnoreCase("true")) {
                UITools.showSimpleDialog(null, getString(R.string.info_setting_wifi_success), getSupportFragmentManager());
            } else if (hasNoPassword(wifiInfo)) {
                UITools.showWaitDialog(null, this);
                // Both requests are started back to back without waiting for each other, and each
                // onFinish hides the wait dialog.
                BriberixServerUtils.setWifiInfoConfiguration(jsonStr, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        super.onFailure(statusCode, data);
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                    }
                });
                BriberixServerUtils.changeNetworkMode("sta", wifiInfo.getSsid(), null, "psk2", new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        super.onFailure(statusCode, data);
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        UITools.showSimpleDialog(null, getString(R.string.setting_connection_mode_success), getSupportFragmentManager());
                    }
                });
            } else {
                Intent intent = new Intent(SettingNetworkModeActivity.this, RouterPasswordViewActivity.class);
                intent.putExtra("host_wifi_info_key", wifiInfo);
                intent.putExtra("wifiJson", jsonStr);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
