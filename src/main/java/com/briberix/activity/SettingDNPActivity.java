/*
 * Edits the DNP IP address kept in shared preferences under "DNP IP ADDRESS". The stored value is
 * shown in a TitleDetailCell, and a watcher on that cell toggles the navigation bar's right view
 * as the text changes. Tapping the right view writes the cell's current text back and closes the
 * screen.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.util.BaseUtils;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

public class SettingDNPActivity extends PopupActivity implements View.OnClickListener {
    NavigationBar navigationBar;
    TitleDetailCell server;
    /**
     * Read once when the activity object is constructed, before onCreate; the shown default is
     * used when nothing is stored yet.
     */
    String saveDNPAdress =  SharePreferenceUtils.getValueFromSharedPreference("DNP IP ADDRESS","192.168.43.1");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dnp_ip);
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        server = (TitleDetailCell)findViewById(R.id.dnp_ip);
        // Set before the watcher is attached, so loading the stored value does not toggle the
        // right view.
        server.setDetailStr(saveDNPAdress);
        TextWatcher dnpWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit re-checks the whole text with BaseUtils.isValidIp; a passing value
                // calls setRightViewAble, and anything else calls setRightViewEnable.
                if ( BaseUtils.isValidIp(s.toString()) && server.getDetailStr().toString() != null) {
                    navigationBar.setRightViewAble();
                }else {
                    navigationBar.setRightViewEnable();
                }
            }
        };
        server.addDetailTextChangedListener(dnpWatcher);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navigationBar.setRightViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Stores whatever text the cell holds at the moment of the tap.
                  SharePreferenceUtils.saveToSharedPreference("DNP IP ADDRESS",server.getDetailStr().toString());
                  finish();

            }
        });
    }

    @Override
    public void onClick(View v) {
         
    }
}
