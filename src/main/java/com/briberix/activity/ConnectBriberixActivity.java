/*
 * Finds a device on the current Wi-Fi, connects to it and hands off to BriberixActivity. Unless
 * onCreate redirects to the welcome guide, it builds the views, starts a UPnP scan and makes an
 * automatic connection attempt, which may target an address taken from a VIEW intent. Every
 * attempt, whether automatic, picked from the scan list or typed into the IP dialog, sets the
 * shared server IP and then probes with checkLiveForClient. A success stores the client and posts
 * EventMessageCurrentClientChange, which comes back to onEventMainThread here and triggers the
 * hand-off; a 401 opens ClientAuthorizationActivity. isFromSetting switches between a scanning
 * layout and a list showing the current connection.
 */
package com.briberix.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.briberix.adapter.CamFISSDPAdapter;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.ClientInfo;
import com.briberix.bean.NetworkConnectMode;
import com.briberix.eventMessage.EventMessageCurrentClientChange;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.util.UITools;
import com.briberix.util.UPnPDeviceFinder;
import com.briberix.views.NavigationBar;
import com.briberix.views.ScanProgressView;
import com.briberix.views.TitleDetailCell;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPDialogDataCallBack so the manual IP dialog reports the typed address back through
 * IPDialogWasDismissed.
 */
public class ConnectBriberixActivity extends AppCompatActivity implements View.OnClickListener, UITools.IPDialogFragment.IPDialogDataCallBack {

    private static String TAG =ConnectBriberixActivity.class.getName();
    private RelativeLayout connectedClientLayout;
    private TitleDetailCell wifiInfoCell;
    private ListView listView;
    private ScanProgressView scanProgressView;
    private NavigationBar navigationBar;
    private LinearLayout resultLayout;

    /**
     * Read once in initViews from the IS_FROM_SETTING extra, false by default. It picks the layout
     * in updateViews, startScaning, searchUPnPdevices and updateUI, and it stops onCreate's
     * automatic connection attempt.
     */
    private boolean isFromSetting;
    /**
     * True while a probe started by attempConnToHardware is outstanding. Each probe's onFinish
     * clears it, and the navigation bar's refresh button ignores taps while it is set.
     */
    private boolean isAttemptConnecting;

    private String token;

    private CamFISSDPAdapter adapter;

    private UPnPDeviceFinder mDevfinder = null;

    private ArrayList<String> mDeviceIPsList;
    /**
     * The list handed to CamFISSDPAdapter. updateUI refills this same instance, so
     * notifyDataSetChanged is enough on later scans, and item clicks index into it.
     */
    private List<ClientInfo> mDeviceAnswerList;

    /**
     * Set back to false only on the welcome-guide redirect in onCreate.
     */
    public static boolean isENLanguage = false;

    private TextView about;
    private  TextView other;

    /**
     * Intent extra key, read as a boolean in initViews.
     */
    public static String IS_FROM_SETTING = "is_from_setting";
    /**
     * Compared case-insensitively with the stored first_open3 preference. Any other stored value,
     * including the default "1", counts as not yet seen.
     */
    public static String IS_FIRST_OPEN = "is_first_open";
    private String url =null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_briberix);
        // Reads the saved serial, falling back to "1". The check below passes it to
        // BriberixServerUtils.getSerial unless it is that default literal.
        String sn = SharePreferenceUtils.getValueFromSharedPreference("PRE KEY BRIBERIX SERIAL", "1");
        if (sn != "1") {
            BriberixServerUtils.getSerial(sn);

        }
        // The welcome guide is shown only when both conditions hold: the first_open3 preference
        // does not equal IS_FIRST_OPEN, and the locale country is CN, TW or HK. Example: a fresh
        // install on a zh-TW device reads the default "1", which is not "is_first_open", so it is
        // redirected. An en-US device goes straight to scanning whatever the preference holds.
        if (!SharePreferenceUtils.getValueFromSharedPreference("first_open3", "1").equalsIgnoreCase(IS_FIRST_OPEN)
                && (getResources().getConfiguration().locale.getCountry().equals("CN")
                    || getResources().getConfiguration().locale.getCountry().equals("TW")
                    || getResources().getConfiguration().locale.getCountry().equals("HK"))){
            ConnectBriberixActivity.isENLanguage = false;
            // The activity finishes right after starting the guide, so the view setup, event
            // registration and scanning below do not run on this path.
            startActivity(new Intent(ConnectBriberixActivity.this, WelcomeGuideActivity.class));
            finish();
        }else {
            // initViews must come first. It reads isFromSetting and binds resultLayout and
            // scanProgressView, and startScaning and the check further down rely on all of these.
            initViews();
            // Registered before any probe starts, so an EventMessageCurrentClientChange posted by
            // a quick success still reaches onEventMainThread.
            EventBus.getDefault().register(this);
            startScaning();
            // Cleared on every creation so an earlier link launch does not steer
            // attempConnToHardware. The block below sets it again only for a VIEW intent with
            // data.
            BriberixServerUtils.setIsWEBstart(false);
            // 处理用户通过浏览器启动本应用的情况
            Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri data = intent.getData();
                if (data != null) {
                    String url = data.getQueryParameter("url");
                    if(url != null) {
                        // Drops the first eight characters of the url query parameter and uses the
                        // rest as both the saved link address and the server IP. The parameter
                        // must be at least eight characters long.
                        BriberixServerUtils.setURLfromWEB(url.substring(8));
                        BriberixServerUtils.setServerIP(url.substring(8));
                    }
                    // Set whenever the intent carries data, even without a url parameter. In that
                    // case attempConnToHardware uses whatever link address BriberixServerUtils
                    // already holds.
                    BriberixServerUtils.setIsWEBstart(true);
                    Log.d(TAG, "dev_test  url:" + url);
                }
            }
            // the first attempt goes to the link's address when the app was started from one
            if(!isFromSetting) {
                attempConnToHardware();
            }
        }
    }

    /**
     * Makes one automatic connection attempt with a fallback chain. The first candidate uses the
     * current SSID, an empty password, and either BaseUtils.getCurrentIpAddressWith67 or, after a
     * link launch, the address saved from the link. On a 401, a saved client with the same SSID is
     * retried if one exists; otherwise the password screen opens. On any other failure the last
     * connected client is retried, and a 401 from that retry opens its password screen.
     */
    private void attempConnToHardware() {
        BriberixClientManager.getInstance().getLastClient();
        final ClientInfo clientInfo;
        if(!BriberixServerUtils.isIsWEBstart()) {
            clientInfo= new ClientInfo(BaseUtils.getCurrentWifiSSID(), "", BaseUtils.getCurrentIpAddressWith67());
            Log.d(TAG, "onSuccess123 "+clientInfo.getIp()+"zzz:"+BriberixServerUtils.getURLfromWEB());
        }else{
            clientInfo = new ClientInfo(BaseUtils.getCurrentWifiSSID(), "", BriberixServerUtils.getURLfromWEB());
            Log.d(TAG, "onSuccess12444444444333 "+clientInfo.getIp()+"zzz:"+BriberixServerUtils.getURLfromWEB());
        }

            Log.d(TAG, "onEventMainThread: 111"+BaseUtils.getCurrentWifiSSID()+"......"+BaseUtils.getCurrentIpAddressWith67());

        // The shared server address must point at the candidate before the probe runs. Each
        // fallback below repoints it the same way before its own probe.
        BriberixServerUtils.setServerIP(clientInfo.getIp());
        Log.d(TAG, "onSuccess123444444444333 "+clientInfo.getIp()+"zzz:"+BriberixServerUtils.getURLfromWEB());
        // Set before the probe and cleared in its onFinish, so the refresh button is ignored for
        // the whole round trip.
        this.isAttemptConnecting= true;
        BriberixServerUtils.checkLiveForClient(clientInfo, new BribeRixCallBack() {
            @Override
            public void onFinish() {
                ConnectBriberixActivity.this.isAttemptConnecting = false;
            }

            @Override
            public void onSuccess(byte[] response) {
                Log.d(TAG, "onEventMainThread: 112");
                // The current client and the saved list are updated before the event is posted, so
                // onEventMainThread already sees this client as current.
                BriberixClientManager.getInstance().setCurrentClient(clientInfo);
                BriberixClientManager.getInstance().addClient(clientInfo);

                EventBus.getDefault().post(new EventMessageCurrentClientChange(clientInfo));
            }

            @Override
            public void onFailure(int statusCode, byte[] response) {
                if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // On a 401 the stored entry with the same SSID is tried instead, carrying
                    // whatever password was saved for it; the fresh candidate had an empty one.
                    ClientInfo clientInfoTemporary = BriberixClientManager.getInstance().getClientInfoWithSSID(clientInfo.getSsid());
                    if(clientInfoTemporary != null) {
                        BriberixServerUtils.setServerIP(clientInfoTemporary.getIp());

                        ConnectBriberixActivity.this.isAttemptConnecting = true;
                        final ClientInfo finalClientInfoTemporary = clientInfoTemporary;
                        // This retry overrides no onFailure, so a second failure gets only
                        // BribeRixCallBack's own handling and no password screen from here.
                        BriberixServerUtils.checkLiveForClient(clientInfoTemporary, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                ConnectBriberixActivity.this.isAttemptConnecting = false;
                            }

                            @Override
                            public void onSuccess(byte[] response) {
                                BriberixClientManager.getInstance().setCurrentClient(finalClientInfoTemporary);
                                BriberixClientManager.getInstance().addClient(finalClientInfoTemporary);

                                EventBus.getDefault().post(new EventMessageCurrentClientChange(finalClientInfoTemporary));
                            }
                        });
                  }
                    else {
                        // With no saved entry for this SSID, the user is asked for the password of
                        // the original candidate.
                        presentEnterPasswordActivity(clientInfo);
                    }
                }
                else {
                    // Any non-401 failure falls back to the last client BriberixClientManager
                    // reports. When there is none, this attempt ends here.
                    ClientInfo previousClet = BriberixClientManager.getInstance().getLastClient();
                    if(previousClet != null) {
                        BriberixServerUtils.setServerIP(previousClet.getIp());
                        Log.d(TAG, "onFailure: "+previousClet.getIp());
                        ConnectBriberixActivity.this.isAttemptConnecting = true;
                        final ClientInfo finalPreviousClet = previousClet;
                        BriberixServerUtils.checkLiveForClient(previousClet, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                ConnectBriberixActivity.this.isAttemptConnecting = false;
                            }

                            @Override
                            public void onSuccess(byte[] response) {
                                BriberixClientManager.getInstance().setCurrentClient(finalPreviousClet);
                                BriberixClientManager.getInstance().addClient(finalPreviousClet);

                                EventBus.getDefault().post(new EventMessageCurrentClientChange(finalPreviousClet));
                            }
                            @Override
                            public void onFailure(int statusCode, byte[] response) {
                                // Only a 401 on this retry leads to the password screen; other
                                // failures end the attempt without further action.
                                if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                                    presentEnterPasswordActivity(finalPreviousClet);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Binds views and listeners. It must run before updateViews and startScaning, because both
     * read isFromSetting and the views set here.
     */
    private void initViews() {
        isFromSetting = getIntent().getBooleanExtra(ConnectBriberixActivity.IS_FROM_SETTING, false);

        scanProgressView = (ScanProgressView) findViewById(R.id.scan_view);
        // The scan view's refresh always repeats both the automatic attempt and the scan, unlike
        // the navigation bar button below.
        scanProgressView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attempConnToHardware();
                startScaning();

            }
        });
        scanProgressView.setOnDiagnosisClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConnectBriberixActivity.this,DiagnosisActicity.class);
                startActivity(intent);
            }
        });
        resultLayout = (LinearLayout) findViewById(R.id.layout_result);
        connectedClientLayout = (RelativeLayout) findViewById(R.id.connecting_cell);
        connectedClientLayout.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.list_view);

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setRightViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during an outstanding automatic probe are dropped. Otherwise the automatic
                // attempt runs only when no client is current, while the scan always restarts.
                if(isAttemptConnecting) {
                    return;
                }

                if(BriberixClientManager.getInstance().getCurrentClient() == null) {
                    attempConnToHardware();
                }
                startScaning();
            }
        });

        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectBriberixActivity.this.finish();
            }
        });

        about = (TextView) findViewById(R.id.tv_about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConnectBriberixActivity.this,SettingAboutActivity.class);
                startActivity(intent);
            }
        });

        other = (TextView) findViewById(R.id.tv_other);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the manual IP dialog; its result comes back through IPDialogWasDismissed.
                UITools.showIPDialog(getResources().getString(R.string.ip_dialog_tip),
                        BaseUtils.getCurrentWifiSSID(), getSupportFragmentManager());
            }
        });


        // Stays hidden until updateUI gets an empty scan result outside settings mode.
        other.setVisibility(View.GONE);

        updateViews();
    }

    /**
     * Lays out settings mode. The scan view and Wi-Fi cell are hidden and the result area is
     * shown, with a connected cell for the current client if there is one. Outside settings mode
     * only the connected cell is hidden, and the rest is left to startScaning and updateUI. Called
     * from initViews and again when a change event carries no client.
     */
    private void updateViews() {
        TextView title = (TextView) findViewById(R.id.txt_left);
        title.setVisibility(View.GONE);

        wifiInfoCell = (TitleDetailCell) findViewById(R.id.wifi_info);
        if(isFromSetting) {
            scanProgressView.setVisibility(View.GONE);
            wifiInfoCell.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            about.setVisibility(View.GONE);
            other.setVisibility(View.GONE);

            title.setVisibility(BriberixClientManager.getInstance().getCurrentClient() != null
                    ? View.VISIBLE
                    : View.GONE);

            final ClientInfo info = BriberixClientManager.getInstance().getCurrentClient();
            if(info != null) {
                connectedClientLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) connectedClientLayout.getLayoutParams();
                // LayoutParams margins are in pixels, so this is 50 px, not dp.
                params.topMargin = 50;

                ImageView checkMark = (ImageView) connectedClientLayout.findViewById(R.id.check_mark);
                checkMark.setImageResource(R.drawable.icn_check);
                checkMark.setVisibility(View.VISIBLE);

                ((TextView) connectedClientLayout.findViewById(R.id.tv_title)).setText(info.getSsid());
                ((TextView) connectedClientLayout.findViewById(R.id.connect_state)).setText(R.string.connection_connected);

                ((ProgressBar) connectedClientLayout.findViewById(R.id.progress_bar)).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tv_prompt)).setText(generatePromptStr());
                // Opens ForgetBriberixClientActivity for the client captured above, passed under
                // the same client_info_key extra that the password screen uses.
                ImageView info_button = (ImageView) findViewById(R.id.connect_info);
                info_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ConnectBriberixActivity.this, ForgetBriberixClientActivity.class);
                        intent.putExtra("client_info_key", info);
                        startActivity(intent);
                    }
                });
            }
            else {
                connectedClientLayout.setVisibility(View.GONE);
            }
        }
        else {
            connectedClientLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Adds the current SSID in settings mode. For SSID Home the result is the
     * connection_select_briberix text followed by "(WiFi:Home)".
     */
    private String generatePromptStr() {
        String result = isFromSetting
                ? getString(R.string.connection_select_briberix) + String.format("(WiFi:%s)", BaseUtils.getCurrentWifiSSID())
                : getString(R.string.connection_select_briberix);
        return result;
    }

    /**
     * Starts a UPnP scan in both modes; the modes differ only in what is shown meanwhile. Outside
     * settings mode the result area is hidden behind the scan animation, and updateUI later swaps
     * it back. In settings mode the result list stays visible.
     */
    private void startScaning() {

        if(!isFromSetting)
        {

            resultLayout.setVisibility(View.GONE);
            scanProgressView.setVisibility(View.VISIBLE);

            scanProgressView.startScanAnimation();

            searchUPnPdevices();
        }
        else {
            resultLayout.setVisibility((View.VISIBLE));
            scanProgressView.setVisibility(View.GONE);

            searchUPnPdevices();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {

        // Navigates to the declared parent activity, rebuilding the back stack when the parent
        // belongs to another task, and then still runs the default back handling.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // NavUtils.getParentActivityIntent returns null when no parent is declared. The
        // NullPointerException that follows is absorbed, so back still finishes through
        // super.onBackPressed.
        try {
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            }
            else {
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
        }catch (NullPointerException n){

        }

        super.onBackPressed();
    }

    /**
     * Each call makes a new UPnPDeviceFinder, which the background task reads through mDevfinder.
     * The inline indicator spins only in settings mode, where the scan animation is hidden, and
     * onPostExecute hides it.
     */
    private void searchUPnPdevices(){


        Log.e(TAG, "searchUPnPdevices");

        mDevfinder = new UPnPDeviceFinder(true);



        ProgressBar progressBar = (ProgressBar) findViewById(R.id.search_indicator);
        if(isFromSetting) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }

        new SearchUPnPdevicesTask().execute();

    }
    /**
     * Turns each raw UPnP response from mDevfinder into a ClientInfo off the main thread, then
     * hands the list to updateUI on the main thread. An entry that fails to parse is logged and
     * skipped without stopping the rest.
     */
    class SearchUPnPdevicesTask extends AsyncTask<Void, Void, List<ClientInfo>> {
        private Exception exception;

        protected List<ClientInfo> doInBackground(Void... voids) {
            List<ClientInfo> clientInfoList = new ArrayList<ClientInfo>();
            for(String p : mDevfinder.getUPnPDevicesList()) {
                // split drops trailing empty strings, so a response ending in a blank line yields
                // no empty last element.
                String[] rawDataArray = p.split("\r\n");

                try {
                    // Turn the "KEY: value" header lines (after the first) into a JSON object
                    StringBuilder sb = new StringBuilder();
                    sb.append("{");
                    // Starts at 1, skipping the first line. Example: the line "NAME: Cam" becomes
                    // "NAME":"Cam". A line without a colon makes indexOf return -1, so substring
                    // throws and the catch drops the whole entry. A value containing a double
                    // quote breaks the JSON and is dropped the same way.
                    for(int i=1; i<rawDataArray.length; i++) {
                        String rawline = rawDataArray[i];
                        int firstColonOffset = rawline.indexOf(":");
                        String key = rawline.substring(0, firstColonOffset);
                        String value = rawline.substring(firstColonOffset+1, rawline.length());
                        sb.append("\"");
                        sb.append(key.trim());
                        sb.append("\"");
                        sb.append(":");
                        sb.append("\"");
                        sb.append(value.trim());
                        sb.append("\"");

                        // Adds a comma only between pairs, never after the last one.
                        if(i<rawDataArray.length -1) {
                            sb.append(",");
                        }
                    }
                    sb.append("}");


                    JSONObject jsonObject = new JSONObject(sb.toString());

                    // optString returns an empty string for a missing key instead of throwing, so
                    // an entry without NAME still produces a client.
                    String name = jsonObject.optString("NAME");

                    String ext = jsonObject.optString("EXT");
                    String []extArray = ext.split(",");
                    String ip = extArray[extArray.length - 1];

                    // The password is null for scanned devices; the item click fills it in for a
                    // client seen before.
                    ClientInfo clientInfo = new ClientInfo(name, null, ip);
                    clientInfoList.add(clientInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return clientInfoList;
        }

        /**
         * Runs on the main thread, so updateUI can touch the views. The search indicator is hidden
         * whatever the result.
         */
        protected void onPostExecute(List<ClientInfo> result) {

            Log.e(TAG, "SearchUPnPdevicesTask -- onPostExecute");

            updateUI(result);

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.search_indicator);
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Called by the manual IP dialog with the typed address. The client takes the current SSID and
     * no password, and a wait dialog covers the probe. A success follows the same store-and-post
     * path as the automatic attempt. A 401 opens the password screen, while any other failure
     * restarts the scan instead of falling back to saved clients.
     */
    @Override
    public void IPDialogWasDismissed(String ip) {
        UITools.hideIPDialog(getSupportFragmentManager());
        final ClientInfo clientInfo= new ClientInfo(BaseUtils.getCurrentWifiSSID(), null, ip);
        BriberixServerUtils.setServerIP(clientInfo.getIp());
        UITools.showWaitDialog(null, this);

        BriberixServerUtils.checkLiveForClient(clientInfo, new BribeRixCallBack() {

            @Override
            public void onFinish() {
                UITools.hideWaitDialog();
            }

            @Override
            public void onSuccess(byte[] response) {
                BriberixClientManager.getInstance().setCurrentClient(clientInfo);
                BriberixClientManager.getInstance().addClient(clientInfo);

                EventBus.getDefault().post(new EventMessageCurrentClientChange(clientInfo));

            }

            @Override
            public void onFailure(int statusCode, byte[] response) {
                if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    presentEnterPasswordActivity(clientInfo);
                }
                else {
                    startScaning();
                }
            }
        });
    }

    /**
     * Replaces the shown list with a non-empty scan result. In settings mode the current client is
     * left out because it already has its own cell. Example: with devices A and B where A is
     * current, only B is shown in settings mode and both otherwise. An empty result keeps the
     * previous list, stops the animation and, outside settings mode, offers the manual IP and
     * about links.
     */
    private void updateUI(List<ClientInfo> deviceAnswerList) {
        if(!deviceAnswerList.isEmpty()) {
            Log.e(TAG, "updateUI");


            if (mDeviceAnswerList == null) mDeviceAnswerList = new ArrayList<ClientInfo>();
            if (mDeviceIPsList == null) mDeviceIPsList = new ArrayList<String>();
            // Cleared and refilled in place rather than replaced, because the adapter holds this
            // exact list instance.
            mDeviceAnswerList.clear();
            mDeviceIPsList.clear();

            for (ClientInfo clientInfo : deviceAnswerList) {
                if (isFromSetting && BriberixClientManager.getInstance().isCurrentClient(clientInfo)) {
                    continue;
                }
                mDeviceAnswerList.add(clientInfo);
            }


            scanProgressView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            wifiInfoCell.setDetailStr(BaseUtils.getCurrentWifiSSID());

            // The adapter and the click listener are set up only once, on the first non-empty
            // result.
            if (adapter == null) {
                adapter = new CamFISSDPAdapter(this, mDeviceAnswerList);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                        UITools.showWaitDialog(null, ConnectBriberixActivity.this);
                        final ClientInfo clientInfo = mDeviceAnswerList.get(index);
                        BriberixServerUtils.setServerIP(clientInfo.getIp());

                        // A client connected before gets the password saved for its SSID, so the
                        // probe can succeed without asking again.
                        if (BriberixClientManager.getInstance().isClientEverConnected(clientInfo)) {
                            ClientInfo clientInfoTemporary = BriberixClientManager.getInstance().getClientInfoWithSSID(clientInfo.getSsid());
                            clientInfo.setPassword(clientInfoTemporary.getPassword());
                        }

                        BriberixServerUtils.checkLiveForClient(clientInfo, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                UITools.hideWaitDialog();
                            }

                            @Override
                            public void onSuccess(byte[] response) {
                                BriberixClientManager.getInstance().setCurrentClient(clientInfo);
                                BriberixClientManager.getInstance().addClient(clientInfo);

                                EventBus.getDefault().post(new EventMessageCurrentClientChange(clientInfo));
                            }

                            @Override
                            public void onFailure(int statusCode, byte[] response) {
                                // Only a 401 opens the password screen; other failures just close
                                // the wait dialog through onFinish.
                                if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    presentEnterPasswordActivity(clientInfo);
                                }
                            }
                        });

                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        else {
            scanProgressView.stopScanAnimation();
            other.setVisibility(isFromSetting
                    ? View.GONE
                    : View.VISIBLE);
            about.setVisibility(isFromSetting
                    ? View.GONE
                    : View.VISIBLE);
        }
    }

    /**
     * Opens ClientAuthorizationActivity with the client under client_info_key. putExtra requires
     * ClientInfo to be Serializable or Parcelable.
     */
    private void presentEnterPasswordActivity(ClientInfo clientInfo) {
        Intent intent = new Intent(ConnectBriberixActivity.this, ClientAuthorizationActivity.class);
        intent.putExtra("client_info_key", clientInfo);
        startActivity(intent);
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. Every
     * successful probe in this activity posts such an event with a client, which leads to the
     * hand-off. An event with no client redraws the views and rescans instead.
     */
    public void onEventMainThread(EventMessageCurrentClientChange eventMessageCurrentClientChange) {
        if(eventMessageCurrentClientChange.getClientInfo() !=null){
            finishConnectedAndEnterMainActivity();
            Log.d(TAG, "onEventMainThread: 1234444444444");
        }
        else {
            updateViews();
            startScaning();
        }
    }


    /**
     * Queries the network mode and records whether the device is in AP mode. In onFinish it closes
     * the wait dialog, starts the firmware query, opens BriberixActivity without animation and
     * finishes this activity.
     */
    private void finishConnectedAndEnterMainActivity() {

        BriberixServerUtils.getNetworkMode(new BribeRixCallBack() {

            @Override
            public void onSuccess(byte[] response) {
                NetworkConnectMode networkConnectMode = JSON.parseObject(new String(response), NetworkConnectMode.class);
                // A mode of "ap", in any letter case, sets AP mode; any other value clears it.
                CameraManager.getInstance().setApMode("ap".equalsIgnoreCase(networkConnectMode.getMode()));

            }

            @Override
            public void onFinish() {


                UITools.hideWaitDialog();



                // Only starts the firmware request. Its reply arrives later, independent of the
                // launch below.
                checkType();

                Intent intent = new Intent(ConnectBriberixActivity.this, BriberixActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, byte[] response) {
                super.onFailure(statusCode, response);
            }
        });


    }



    @Override
    protected void onDestroy() {
        // Balances the register call made in onCreate before the activity is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Asks for the firmware details and stores the type and region in CameraManager. A pro device
     * in region cn whose serial is not one of the four listed switches the resources to Simplified
     * Chinese; any other pro device is set back to the default locale. A non-pro device instead
     * has the IS AUTO FTP SWITCH OPEN preference saved as null. A null body, or one that is not
     * valid JSON, changes nothing.
     */
    private void checkType() {
        BriberixServerUtils.getFirmwareVersion(new BribeRixCallBack() {

            @Override
            public void onSuccess(byte[] response) {

                Configuration configuration;
                if (response != null) {
                    String result = new String(response);
                    try {
                        JSONObject jo = new JSONObject(result);
                        String value= jo.optString("type");
                        String region = jo.optString("region");
                        String serial = jo.optString("serial");

                        CameraManager.getInstance().setBriberixType(value);
                        CameraManager.getInstance().setRegion(region);
                        // Missing keys read as empty strings through optString, so a body without
                        // type takes the non-pro branch.
                        if (value.equalsIgnoreCase("pro")) {
                            if(region.equalsIgnoreCase("cn")
                                    && !serial.equalsIgnoreCase("6001016762")
                                    && !serial.equalsIgnoreCase("6001017282")
                                    && !serial.equalsIgnoreCase("6001016606")
                                    && !serial.equalsIgnoreCase("6001019472")){
                                Resources resources = getResources();
                                configuration = resources.getConfiguration();
                                DisplayMetrics dm = resources.getDisplayMetrics();
                                // updateConfiguration applies the locale to these Resources with
                                // the current display metrics, so later string lookups through
                                // them use it.
                                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                                resources.updateConfiguration(configuration, dm);
                            }else {
                               Resources resources = getResources();
                               configuration = resources.getConfiguration();
                               DisplayMetrics dm = resources.getDisplayMetrics();
                               configuration.locale = Locale.getDefault();
                               resources.updateConfiguration(configuration, dm);
                            }

                        } else {
                            SharePreferenceUtils.saveToSharedPreference("IS AUTO FTP SWITCH OPEN", null);
                        }

                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] response) {
                super.onFailure(statusCode, response);
            }

            @Override
            public void onFinish() {

            }
        });
    }


}
