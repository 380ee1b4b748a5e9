/*
 * Lets the user view and edit the wired LAN settings (IP, subnet mask, gateway, DNS) through
 * BriberixServerUtils. On creation it binds the views, disables Done and fetches the current
 * configuration behind a wait dialog. The JSON reply fills the four fields through updateView,
 * which attaches the change watchers only after filling them. Any later edit enables Done. Tapping
 * Done validates the four strings and, if they pass, sends them as JSON, disabling Done again once
 * the server reports success.
 */
package com.briberix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.LanConfiguration;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;

public class SettingWiredActivity extends PopupActivity implements View.OnClickListener
{
    private LinearLayout back;
    /**
     * Done button: kept disabled until a field is edited after loading, and disabled again after a
     * successful save.
     */
    private TextView done;
    private EditText IPEdt;
    private EditText DNSEdt;
    private EditText netmaskEdt;
    private EditText gatewayEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_wired_activity);

        findViews();

        initViews();

        getLan();
    }

    private void findViews()
    {
        back = (LinearLayout) findViewById(R.id.settingWiredBack);
        done = (TextView) findViewById(R.id.settingWiredDone);
        IPEdt = (EditText) findViewById(R.id.settingWiredIPValue);
        DNSEdt = (EditText) findViewById(R.id.settingWiredDNSValue);
        netmaskEdt = (EditText) findViewById(R.id.settingWiredSubnetValue);
        gatewayEdt = (EditText) findViewById(R.id.settingWiredGatewayValue);
    }

    private void initViews()
    {
        back.setOnClickListener(this);
        done.setOnClickListener(this);
        // Starts disabled so nothing can be submitted before getLan has filled the fields.
        done.setEnabled(false);
    }

    /**
     * Enables done on any text change in the given field; only afterTextChanged does anything.
     * Each call registers another watcher on that field.
     */
    private void configureEdt(EditText editText)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                done.setEnabled(true);
            }
        });
    }

    private void updateView(String ip, String subnet, String gateway, String dns)
    {
        IPEdt.setText(ip);
        netmaskEdt.setText(subnet);
        gatewayEdt.setText(gateway);
        DNSEdt.setText(dns);
        IPEdt.setSelection(IPEdt.getText().length());
        netmaskEdt.setSelection(netmaskEdt.getText().length());
        gatewayEdt.setSelection(gatewayEdt.getText().length());
        DNSEdt.setSelection(DNSEdt.getText().length());
        // Watchers are added after setText, so filling the fields from the server does not fire
        // afterTextChanged.
        configureEdt(IPEdt);
        configureEdt(DNSEdt);
        configureEdt(netmaskEdt);
        configureEdt(gatewayEdt);
        // Keeps Done off after the fill until the user changes something.
        done.setEnabled(false);
    }

    /**
     * IP and subnet must be full dotted quads, while gateway and DNS also pass when empty. The
     * first failing field returns false.
     */
    private boolean checkLan(String ip, String subnet, String gateway, String dns)
    {
        if (!check(ip))
        {
            return false;
        }
        if (!check(subnet))
        {
            return false;
        }
        if (!checkDNS(gateway))
        {
            return false;
        }
        if (!checkDNS(dns))
        {
            return false;
        }
        return true;
    }

    private boolean check(String ipAddress)
    {
        String range = "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)";
        String regex = "^" + range + "\\." + range + "\\." + range + "\\." + range + "$";
        if (ipAddress.matches(regex))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same dotted-quad pattern as check, except that an empty string is accepted so gateway and
     * DNS may be left blank.
     */
    private boolean checkDNS(String ipAddress)
    {
        if (ipAddress.isEmpty())
        {
            return true;
        }
        String range = "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)";
        String regex = "^" + range + "\\." + range + "\\." + range + "\\." + range + "$";
        if (ipAddress.matches(regex))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == back)
        {
            finish();
        }
        else if (v == done)
        {
            doSetLan();
        }
    }

    /**
     * Sends only when checkLan accepts all four fields; otherwise the tap does nothing and shows
     * no message. Exceptions from setLan are only logged.
     */
    private void doSetLan()
    {
        String ip = IPEdt.getText().toString();
        String subnet = netmaskEdt.getText().toString();
        String gateway = gatewayEdt.getText().toString();
        String dns = DNSEdt.getText().toString();
        if (checkLan(ip, subnet, gateway, dns))
        {
            try
            {
                UITools.showWaitDialog(getResources().getString(R.string.setting_wait_str), SettingWiredActivity.this);
                setLan(ip, subnet, gateway, dns);
            }
            catch (Exception exc)
            {
                Log.e("Briberix", "setLan Exception " + exc.toString());
            }
        }
    }

    public void setLan(String ip, String subnet, String gateway, String dns) throws Exception
    {
        // Shows the wait dialog again without a message; the callback's onFinish hides it.
        UITools.showWaitDialog(null, SettingWiredActivity.this);
        LanConfiguration lanConfiguration = new LanConfiguration();
        lanConfiguration.setIpaddr(ip);
        lanConfiguration.setNetmask(subnet);
        lanConfiguration.setGateway(gateway);
        lanConfiguration.setDns(dns);
        // The bean is serialised with fastjson and sent as a string; results come back through the
        // BribeRixCallBack.
        BriberixServerUtils.setLanConfiguration(JSON.toJSONString(lanConfiguration), new BribeRixCallBack()
        {
            @Override
            public void onSuccess(byte[] responseBody)
            {
                // A successful save turns Done off until the next edit. On failure, the branch
                // below leaves Done enabled so the same values can be sent again.
                done.setEnabled(false);
                UITools.showSimpleDialog(null, getResources().getString(R.string.setting_success), getSupportFragmentManager());
            }

            @Override
            public void onFailure(int statusCode, byte[] data)
            {
                UITools.showSimpleDialog(null, getResources().getString(R.string.info_setting_fail), getSupportFragmentManager());
            }

            @Override
            public void onFinish()
            {
                UITools.hideWaitDialog();
            }
        });
    }

    public void getLan()
    {
        UITools.showWaitDialog(null, SettingWiredActivity.this);
        BriberixServerUtils.getLanConfiguration(new BribeRixCallBack()
        {
            @Override
            public void onSuccess(byte[] responseBody)
            {
                // Decodes the body with the platform default charset and maps the JSON onto
                // LanConfiguration. Its getters then feed updateView.
                LanConfiguration lanConfiguration = JSON.parseObject(new String(responseBody), LanConfiguration.class);
                updateView(lanConfiguration.getIpaddr(),
                        lanConfiguration.getNetmask(),
                        lanConfiguration.getGateway(),
                        lanConfiguration.getDns());
            }

            @Override
            public void onFailure(int statusCode, byte[] data)
            {
                // The dialog's button both dismisses the dialog and finishes the activity, so a
                // failed load closes this screen.
                UITools.showSimpleDialog(null,
                        getResources().getString(R.string.setting_wired_get_lan_fail),
                        null,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        },
                        SettingWiredActivity.this);
            }

            @Override
            public void onFinish()
            {
                UITools.hideWaitDialog();
            }
        });
    }
}
