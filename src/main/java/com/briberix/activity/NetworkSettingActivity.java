/*
 * Shows and edits the device's network settings in two panes that a segmented control switches
 * between. The wireless pane is filled from a WLanConfiguration passed in the launching intent,
 * and its fields are edited in separate activities. When one of those returns RESULT_OK, the
 * wireless configuration is read again from the server, copied to the current client and posted on
 * EventBus. The wired pane's LAN values are fetched from the server the first time the pane is
 * shown and kept in lanConfigInfo. The wired fields are edited in place, a shared TextWatcher
 * enables or disables saving, and saving writes the fields back into lanConfigInfo, turns it into
 * JSON with fastjson and sends it to the server.
 */
package com.briberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.LanConfiguration;
import com.briberix.bean.WLanConfiguration;
import com.briberix.eventMessage.EventMessageBriberixConfigurationChanged;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

public class NetworkSettingActivity extends PopupActivity implements View.OnClickListener {
    /**
     * Intent extra key for a parcelable WLanConfiguration. onCreate reads it, and showWirelessUI
     * uses it straight away because initView checks the wireless button.
     */
    public static final String WLAN_INFO_KEY = "wlan_info_key";
    private WLanConfiguration wlanConfigInfo;
    /**
     * Stays null until the first successful getLanConfiguration response in showWiredUI. After
     * that it is reused instead of fetched again, and the save handler changes this same object
     * before sending it.
     */
    private LanConfiguration lanConfigInfo;

    private NavigationBar navigationBar;

    private TextView saveButton;
    RadioButton wired;
    RadioButton wireless;

    private LinearLayout wirelessLayout;
    private LinearLayout wiredLayout;

    private TitleDetailCell wlanSSID;
    private TitleDetailCell wlanPassword;
    private TitleDetailCell wlanChannel;

    private TitleDetailCell wiredIpAddress;
    private TitleDetailCell wiredSubnet;
    private TitleDetailCell wiredGateway;
    private TitleDetailCell wiredDNS;

    private TextView textPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_setting);

        // Has to run before initView, because checking the wireless button there calls
        // showWirelessUI, which reads wlanConfigInfo.
        wlanConfigInfo = getIntent().getParcelableExtra(WLAN_INFO_KEY);

        findView();
        initView();
    }

    private void findView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        saveButton = (TextView) findViewById(R.id.txt_right);

        wirelessLayout = (LinearLayout) findViewById(R.id.layout_wireless);
        wiredLayout = (LinearLayout) findViewById(R.id.layout_wired);
        wlanSSID = (TitleDetailCell) findViewById(R.id.wireless_ssid_cell);
        wlanPassword = (TitleDetailCell) findViewById(R.id.wireless_password_cell);
        wlanChannel = (TitleDetailCell) findViewById(R.id.wireless_channel_cell);

        wiredIpAddress = (TitleDetailCell) findViewById(R.id.wired_ip_address);
        wiredSubnet = (TitleDetailCell) findViewById(R.id.wired_subnet_mask);
        wiredGateway = (TitleDetailCell) findViewById(R.id.wired_gateway);
        wiredDNS = (TitleDetailCell) findViewById(R.id.wired_ip_dns);

        textPrompt = (TextView) findViewById(R.id.tv_prompt);
    }

    private void initView() {
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.segment_control);
        wireless = (RadioButton) findViewById(R.id.wireless);
        wired = (RadioButton) findViewById(R.id.wired);
        // The listener is set before setChecked(true) below, so that first check triggers it and
        // draws the wireless pane.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == wired.getId()) {
                    showWiredUI();
                } else if (checkedId == wireless.getId()) {
                    showWirelessUI();
                }
            }
        });

        // Checking this button triggers the listener above, so the wireless pane is shown and
        // filled at creation without a separate call.
        wireless.setChecked(true);

        wlanSSID.setOnClickListener(this);
        wlanPassword.setOnClickListener(this);
        wlanChannel.setOnClickListener(this);

        // One watcher is shared by all four wired detail views, so editing any of them checks the
        // save button again against all four current values.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only when all four wired fields hold valid IPs and at least
                // one of them differs, ignoring case, from lanConfigInfo.
                saveButton.setEnabled(BaseUtils.isValidIp(wiredIpAddress.getDetailStr())
                        && BaseUtils.isValidIp(wiredSubnet.getDetailStr())
                        && BaseUtils.isValidIp(wiredGateway.getDetailStr())
                        && BaseUtils.isValidIp(wiredDNS.getDetailStr())
                        && (!wiredIpAddress.getDetailStr().equalsIgnoreCase(lanConfigInfo.getIpaddr())
                        || !wiredGateway.getDetailStr().equalsIgnoreCase(lanConfigInfo.getGateway())
                        || !wiredSubnet.getDetailStr().equalsIgnoreCase(lanConfigInfo.getNetmask())
                        || !wiredDNS.getDetailStr().equalsIgnoreCase(lanConfigInfo.getDns())));
            }
        };

        // The watcher is added to each cell's detail TextView, because addTextChangedListener
        // belongs to TextView and not to the cell.
        wiredIpAddress.getDetailTextView().addTextChangedListener(textWatcher);
        wiredSubnet.getDetailTextView().addTextChangedListener(textWatcher);
        wiredGateway.getDetailTextView().addTextChangedListener(textWatcher);
        wiredDNS.getDetailTextView().addTextChangedListener(textWatcher);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field values are copied into the cached lanConfigInfo, and that same object,
                // not a new one, is what fastjson serializes below.
                lanConfigInfo.setIpaddr(wiredIpAddress.getDetailStr());
                lanConfigInfo.setNetmask(wiredSubnet.getDetailStr());
                lanConfigInfo.setGateway(wiredGateway.getDetailStr());
                lanConfigInfo.setDns(wiredDNS.getDetailStr());

                String wlanConfigJsonString = JSON.toJSONString(lanConfigInfo);

                // The wait dialog is hidden in onFinish below.
                UITools.showWaitDialog(null, NetworkSettingActivity.this);
                BriberixServerUtils.setLanConfiguration(wlanConfigJsonString, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] result) {
                        // lanConfigInfo is no longer null here, so showWiredUI only refills the
                        // fields from the updated object and disables save; since the fields now
                        // match the cache, save stays disabled until the next edit.
                        showWiredUI();
                    }

                    @Override
                    public void onFailure(int retCode, byte[] error) {
                        // Failure is left to the base callback's handling, and the fields keep the
                        // values the user typed.
                        super.onFailure(retCode, error);
                    }
                });
            }
        });
    }

    private void showWirelessUI() {
        wirelessLayout.setVisibility(View.VISIBLE);
        wiredLayout.setVisibility(View.GONE);
        // Saving only applies to the wired pane, so the button is hidden while the wireless pane
        // is shown.
        saveButton.setVisibility(View.GONE);

        wlanSSID.setDetailStr(wlanConfigInfo.getSsid());
        wlanChannel.setDetailStr(wlanConfigInfo.getChannel());

        textPrompt.setText(R.string.setting_wlan_config_description);
    }

    /**
     * Shows the wired pane, then fills its four fields either from the cached lanConfigInfo or, on
     * the first visit, from a server fetch whose result is cached so that later switches back here
     * do not fetch again.
     */
    private void showWiredUI() {
        wirelessLayout.setVisibility(View.GONE);
        wiredLayout.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        // Save always starts disabled on this pane; after that the wired-field watcher decides
        // whether it is enabled.
        saveButton.setEnabled(false);

        textPrompt.setText(R.string.setting_lan_config_description);

        if (lanConfigInfo == null) {
            UITools.showWaitDialog(null, this);
            BriberixServerUtils.getLanConfiguration(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

                @Override
                public void onSuccess(byte[] result) {
                    // new String(byte[]) decodes the response using the platform's default charset
                    // before fastjson parses it.
                    String response = new String(result);
                    lanConfigInfo = JSON.parseObject(response, LanConfiguration.class);
                    updateWiredWithInfo(lanConfigInfo);
                }

                @Override
                public void onFailure(int retCode, byte[] error) {
                    super.onFailure(retCode, error);
                }
            });
        } else {
            updateWiredWithInfo(lanConfigInfo);
        }
    }

    /**
     * Copies the four LAN values into the wired cells in the order address, netmask, gateway, DNS.
     */
    private void updateWiredWithInfo(LanConfiguration lanConfiguration) {
        wiredIpAddress.setDetailStr(lanConfiguration.getIpaddr());
        wiredSubnet.setDetailStr(lanConfiguration.getNetmask());
        wiredGateway.setDetailStr(lanConfiguration.getGateway());
        wiredDNS.setDetailStr(lanConfiguration.getDns());
    }

    /**
     * Handles clicks from the three wireless cells. All three start activities with request code
     * 0, so onActivityResult treats their results the same way.
     */
    @Override
    public void onClick(View v) {
        if (v == wlanSSID) {
            Intent intent = new Intent(this, EditTextActivity.class);
            intent.putExtra("style_type_key", EditTextActivity.STYLE.STYLE_SSID);
            // The current channel is passed on only when CameraManager's type equals "pro",
            // ignoring case; otherwise EditTextActivity receives just the style.
            if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")){
                intent.putExtra("channel",wlanConfigInfo.getChannel());
            }
            startActivityForResult(intent, 0);
        } else if (v == wlanPassword) {
            Intent intent = new Intent(this, EditTextActivity.class);
            intent.putExtra("style_type_key", EditTextActivity.STYLE.STYLE_PASSWORD);
            if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")){
                intent.putExtra("channel",wlanConfigInfo.getChannel());
            }
            startActivityForResult(intent, 0);
        } else if (v == wlanChannel) {
            Intent intent = new Intent(this, ChannelActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any RESULT_OK with request code 0, whether from SSID, password or channel editing,
        // triggers a fresh read of the wireless configuration; the returned data Intent is not
        // used.
        if (0 == requestCode && RESULT_OK == resultCode) {
            UITools.showWaitDialog(null, this);
            BriberixServerUtils.getWirelessConfiguration(new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

                @Override
                public void onSuccess(byte[] result) {
                    String jsonString = new String(result);
                    WLanConfiguration newConfig = JSON.parseObject(jsonString, WLanConfiguration.class);

                    // The steps run in this order: the current client's SSID is updated, the
                    // change event is posted, and then the local copy is replaced and the pane is
                    // drawn again.
                    BriberixClientManager.getInstance().getCurrentClient().setSsid(newConfig.getSsid());

                    EventBus.getDefault().post(new EventMessageBriberixConfigurationChanged(newConfig));

                    wlanConfigInfo = newConfig;
                    showWirelessUI();
                }

                @Override
                public void onFailure(int retCode, byte[] error) {
                    super.onFailure(retCode, error);
                }
            });
        }
        // super is called for every result, including ones already handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
