/*
 * Edits either the Wi-Fi SSID or the Wi-Fi password, as chosen by the STYLE extra, and sends the
 * new value to the server. The caller passes the style and a channel in the intent. initViews
 * reads both before it sets titles, hint and handlers, since all of them branch on style. The save
 * button starts disabled, and the text watcher enables it once the input is long enough. Pressing
 * save shows a wait dialog, sends the value, and closes the screen only if the request succeeds.
 */
package com.briberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;

public class EditTextActivity extends PopupActivity {

    private NavigationBar navigationBar;
    private AppCompatEditText editText;
    private TextView textView;
    private TextView saveButton;

    /**
     * Read from the intent. Titles, hint and prompt treat anything but STYLE_SSID as the password
     * screen, while the length rule treats anything but STYLE_PASSWORD as the SSID screen.
     */
    private STYLE style;
    /**
     * Passed unchanged to the server whichever value is being edited.
     */
    private String channel;

    public static final String STYLE_TYPE_KEY = "style_type_key";
    public static final String CHANNEL = "channel";

    public enum STYLE {
        STYLE_SSID,
        STYLE_PASSWORD,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        findViews();
        initViews();
    }

    private void findViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        editText = (AppCompatEditText) findViewById(R.id.et_input);
        textView = (TextView) findViewById(R.id.text_prompt);
        saveButton = (TextView) findViewById(R.id.txt_right);
        // Saving stays off until the text watcher sees valid input.
        saveButton.setEnabled(false);
    }

    private void initViews() {

        style = (STYLE) getIntent().getSerializableExtra(STYLE_TYPE_KEY);
        channel = getIntent().getStringExtra(CHANNEL);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        navigationBar.setRightViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITools.showWaitDialog(null, EditTextActivity.this);
                // Only the field being edited is sent; the other argument is null.
                BriberixServerUtils.setWirelessConfiguration(style == STYLE.STYLE_SSID ? editText.getText().toString() : null,
                        style == STYLE.STYLE_PASSWORD ? editText.getText().toString() : null,
                        channel, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {
                                // Runs when the request ends and hides the wait dialog shown
                                // before the call.
                                UITools.hideWaitDialog();
                            }

                            @Override
                            public void onSuccess(byte[] body) {
                                // The caller gets RESULT_OK, with the typed text under "value" as
                                // ChannelActivity returns its channel, only on success; on failure
                                // the screen stays open.
                                setResult(RESULT_OK, new Intent().putExtra("value", editText.getText().toString()));
                                finish();
                            }

                            @Override
                            public void onFailure(int statusCode, byte[] body) {
                                super.onFailure(statusCode, body);
                            }
                        });
            }
        });

        navigationBar.setTitleStr(getString(style == STYLE.STYLE_SSID ? R.string.setting_wifi_ssid : R.string.setting_wifi_password));
        editText.setHint(style == STYLE.STYLE_SSID ? R.string.setting_wifi_input_ssid : R.string.setting_wifi_input_password);
        // Only the password screen shows a prompt; the SSID screen clears it.
        textView.setText(style == STYLE.STYLE_SSID ? "" : getString(R.string.setting_wifi_password_unavailable));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A password needs at least 8 characters (length above 7): 7 keeps save off and 8
                // turns it on. An SSID needs at least one character.
                if (style == STYLE.STYLE_PASSWORD) {
                    saveButton.setEnabled(editText.getText().toString().length() > 7);
                } else {
                    saveButton.setEnabled(editText.getText().toString().length() > 0);
                }
            }
        });
    }


}
