/*
 * Edits the IP settings for one host Wi-Fi network, received as a HostWiFiInfo under WIFIINFO,
 * switching between DHCP and static addressing. For an associated network it loads the current
 * WifiConfiguration from the server and selects the matching segment, and the navigation bar's
 * right button saves changes back and returns RESULT_OK with the network info. For an unassociated
 * network that button is hidden. The join cell instead returns the network info plus the
 * configuration as JSON under WIFIJSON, without calling the server. The shared wificonfiguration
 * and proto fields carry state between the segment listener, the loaders and both exit paths.
 */
package com.briberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.HostWiFiInfo;
import com.briberix.bean.WifiConfiguration;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.ErrorHandler;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SettingWifiInfoActivity extends PopupActivity implements View.OnClickListener {

    /**
     * Extra keys: WIFIINFO names the incoming network and is echoed back in every result, while
     * WIFIJSON carries the serialized configuration only on the join path.
     */
    public static final String WIFIINFO ="wifiInfo";
    public static final String WIFIJSON = "wifiJson";
    /**
     * Starts empty and is replaced whenever a configuration is loaded. Until then, its getters
     * feed the change check in the text watcher, and both exit paths write the form into it before
     * serializing.
     */
    private WifiConfiguration wificonfiguration =new WifiConfiguration();

    private TitleDetailCell joinNetwork;
    private TitleDetailCell ipAddress;
    private TitleDetailCell subnetMask;
    private TitleDetailCell router;
    private TitleDetailCell dns;

    private SegmentedGroup segmentedGroup;
    private RadioButton DHCP;
    private RadioButton wifiStatic;

    private NavigationBar navigationBar;

    HostWiFiInfo wifiInfo;
    /**
     * Holds "dhcp" or "static", is set only by the segment listener, and is copied into the
     * configuration on either exit.
     */
    private String proto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wifi_info);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        wifiInfo =  intent.getParcelableExtra(WIFIINFO);
        navigationBar = (NavigationBar)findViewById(R.id.wifi_navigation_bar);
        joinNetwork = (TitleDetailCell)findViewById(R.id.join_network);
        ipAddress = (TitleDetailCell)findViewById(R.id.wifi_ip_address);
        subnetMask = (TitleDetailCell)findViewById(R.id.wifi_subnet_mask);
        router = (TitleDetailCell)findViewById(R.id.wifi_router);
        dns = (TitleDetailCell)findViewById(R.id.wifi_dns);

        segmentedGroup = (SegmentedGroup)findViewById(R.id.segment_wifi);
        DHCP = (RadioButton)findViewById(R.id.wifi_DHCP);
        wifiStatic = (RadioButton)findViewById(R.id.wifi_static);

        joinNetwork.setOnClickListener(this);
        ipAddress.setOnClickListener(this);
        subnetMask.setOnClickListener(this);
        router.setOnClickListener(this);
        dns.setOnClickListener(this);

        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navigationBar.setTitleStr(wifiInfo.getSsid());

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(BaseUtils.isValidIp(ipAddress.getDetailStr())
                        &&BaseUtils.isValidIp(subnetMask.getDetailStr())
                        &&BaseUtils.isValidIp(router.getDetailStr())
                        &&BaseUtils.isValidIp(dns.getDetailStr())
                        &&(!ipAddress.getDetailStr().equalsIgnoreCase(wificonfiguration.getIpaddr())
                        ||!router.getDetailStr().equalsIgnoreCase(wificonfiguration.getGateway())
                        ||!subnetMask.getDetailStr().equalsIgnoreCase(wificonfiguration.getNetmask())
                        ||!dns.getDetailStr().equalsIgnoreCase(wificonfiguration.getDns()))
                        &&!ipAddress.getDetailStr().isEmpty()
                        &&!router.getDetailStr().isEmpty()
                        &&!subnetMask.getDetailStr().isEmpty()
                        &&!dns.getDetailStr().isEmpty()){
                    navigationBar.setRightViewAble();
                }else {
                    navigationBar.setRightViewEnable();
                }
            }
        };

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Choosing DHCP clears the four fields first and only then enables the button, so
                // the final state is enabled whatever the watcher decided while the fields were
                // being emptied.
                if(checkedId == DHCP.getId()){
                    showDHCPUI();
                    proto = "dhcp";
                    navigationBar.setRightViewAble();
                }

                else if(checkedId == wifiStatic.getId()){
                    // Static addressing shows the server's current values only for an associated
                    // network; otherwise the form starts blank for manual entry.
                    if(wifiInfo.getAssociated().equalsIgnoreCase("true")){
                        showStaticUI();
                    }else {
                        showDHCPUI();
                    }
                    proto = "static";
                }
            }
        });

        // Checking a radio button in the callback below fires the segment listener, so the load
        // also picks the UI. Choosing static this way makes showStaticUI fetch the configuration a
        // second time.
        if(wifiInfo.getAssociated().equalsIgnoreCase("true")){
            BriberixServerUtils.getWifiInfoConfiguration(new BribeRixCallBack() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(byte[] responseBody) {
                    String body = new String(responseBody);
                    wificonfiguration = JSON.parseObject(body,WifiConfiguration.class);
                    // Any proto other than "dhcp", including "static", selects the static segment.
                    if (wificonfiguration.getProto().equalsIgnoreCase("dhcp")){
                        DHCP.setChecked(true);
                    }else {
                        wifiStatic.setChecked(true);
                    }

                }
            });
            // Hidden for an associated network, where saving goes through the right button
            // instead.
            joinNetwork.setVisibility(View.GONE);
        }else {
            // The segment listener is already set, so this runs the DHCP branch, which enables the
            // button. The next line then hides it, and the order must stay as is so that the hide
            // wins.
            DHCP.setChecked(true);
            navigationBar.setRightViewGone();
        }

        // The watchers are attached after the initial selection, so the synchronous DHCP setup in
        // the unassociated branch runs before any watcher exists.
        ipAddress.addDetailTextChangedListener(textWatcher);
        router.addDetailTextChangedListener(textWatcher);
        subnetMask.addDetailTextChangedListener(textWatcher);
        dns.addDetailTextChangedListener(textWatcher);

        setRightButton();
    }

    private void setRightButton() {
        navigationBar.setRightViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current form, including blank fields under DHCP, into the shared
                // configuration and serializes it with fastjson. Any fields the form does not
                // cover keep their last loaded values.
                wificonfiguration.setProto(proto);
                wificonfiguration.setIpaddr(ipAddress.getDetailStr());
                wificonfiguration.setNetmask(subnetMask.getDetailStr());
                wificonfiguration.setGateway(router.getDetailStr());
                wificonfiguration.setDns(dns.getDetailStr());
                String wifiStr = JSON.toJSONString(wificonfiguration);

                UITools.showWaitDialog(null,SettingWifiInfoActivity.this);

                BriberixServerUtils.setWifiInfoConfiguration(wifiStr, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] responseBody) {
                        // The result carries only the network info; the saved configuration is not
                        // returned to the caller.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(WIFIINFO,wifiInfo);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] errorResponse) {
                        // Failure uses BribeRixCallBack's default handling and leaves the screen
                        // open.
                        super.onFailure(statusCode, errorResponse);
                    }
                });
            }
        });
    }

    private void showStaticUI() {

        // Reloads the server configuration each time static is chosen, replacing the shared copy
        // and filling the form from it.
        BriberixServerUtils.getWifiInfoConfiguration(new BribeRixCallBack() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(byte[] responseBody) {
                String body = new String(responseBody);
                wificonfiguration = JSON.parseObject(body,WifiConfiguration.class);
                updateWiredWithInfo(wificonfiguration);
                // After filling, the button is enabled when all four fields are non-empty, even
                // though they match the loaded values, which the watcher alone would treat as
                // unchanged.
                if(!ipAddress.getDetailStr().isEmpty()
                        &&!router.getDetailStr().isEmpty()
                        &&!subnetMask.getDetailStr().isEmpty()
                        &&!dns.getDetailStr().isEmpty()){
                    navigationBar.setRightViewAble();
                }
            }
        });
    }

    private void showDHCPUI(){
        // Uses empty strings, so any exit taken under DHCP copies blank address fields into the
        // configuration.
        ipAddress.setDetailStr("");
        subnetMask.setDetailStr("");
        router.setDetailStr("");
        dns.setDetailStr("");
    }

    @Override
    public void onClick(View v) {

        if(v == joinNetwork){
            joinNetworkWithData();
        }
    }

    /**
     * Builds and sets the result before validating: the network info and the form as JSON are
     * attached. For static addressing the fields are checked in order ip, mask, router, dns, and
     * the first invalid one shows its warning and keeps the screen open. DHCP skips validation and
     * finishes at once.
     */
    private void joinNetworkWithData() {
        wificonfiguration.setProto(proto);
        wificonfiguration.setIpaddr(ipAddress.getDetailStr());
        wificonfiguration.setNetmask(subnetMask.getDetailStr());
        wificonfiguration.setGateway(router.getDetailStr());
        wificonfiguration.setDns(dns.getDetailStr());
        String wifiStr = JSON.toJSONString(wificonfiguration);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(WIFIINFO,wifiInfo);
        bundle.putString(WIFIJSON,wifiStr);
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        if(proto.equalsIgnoreCase("static")){

            if (!BaseUtils.isValidIp(ipAddress.getDetailStr())) {
                showWarnPrompt(getString(R.string.input_ip_incorrect));
                return;
            }

            if (!BaseUtils.isValidIp(subnetMask.getDetailStr())) {
                showWarnPrompt(getString(R.string.input_subnet_mask_incorrect));
                return;
            }

            if (!BaseUtils.isValidIp(router.getDetailStr())) {
                showWarnPrompt(getString(R.string.input_router_incorrect));
                return;
            }

            if (!BaseUtils.isValidIp(dns.getDetailStr())) {
                showWarnPrompt(getString(R.string.input_dns_incorrect));
                return;
            }
        }
        finish();
    }

    private void updateWiredWithInfo(WifiConfiguration configuration){

        // Copies the four address values into the cells; because the watcher is attached to these
        // cells, each set can rerun the enable check.
        ipAddress.setDetailStr(configuration.getIpaddr());
        subnetMask.setDetailStr(configuration.getNetmask());
        router.setDetailStr(configuration.getGateway());
        dns.setDetailStr(configuration.getDns());

    }
    private void showWarnPrompt(String message) {
        // Warnings are shown through ErrorHandler, anchored to the navigation bar.
        ErrorHandler.showWarnPrompt(this, navigationBar, message);
    }
}
