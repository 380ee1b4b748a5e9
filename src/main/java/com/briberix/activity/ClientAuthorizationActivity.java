/*
 * Asks for a password for a client passed in the launching intent and checks it against the server
 * before making that client current. The Intent must carry a ClientInfo under CLIENT_INFO_KEY,
 * since the join button writes the typed password into it. On success the client is added to
 * BriberixClientManager, made current, the screen closes and an EventMessageCurrentClientChange is
 * posted on the default EventBus.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.ClientInfo;
import com.briberix.eventMessage.EventMessageCurrentClientChange;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.UITools;
import com.briberix.views.NavigationBar;

import de.greenrobot.event.EventBus;

public class ClientAuthorizationActivity extends AppCompatActivity {
    public static final String CLIENT_INFO_KEY = "client_info_key";
    private ClientInfo info;
    private NavigationBar navigationBar;
    private AppCompatEditText passwordEditText;
    private TextView rightJoinButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_authorization_activity);
        // Null if the caller omitted the extra; the join handler dereferences info without a
        // check.
        info = getIntent().getParcelableExtra(CLIENT_INFO_KEY);
        initViews();
    }

    private void initViews() {
        passwordEditText = (AppCompatEditText) findViewById(R.id.et_password);
        rightJoinButton = (TextView) findViewById(R.id.txt_right);
        rightJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is stored on the shared info object before the check, so it stays
                // set even if the server rejects it.
                info.setPassword(passwordEditText.getText().toString());

                UITools.showWaitDialog(null, ClientAuthorizationActivity.this);
                BriberixServerUtils.checkLiveForClient(info, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        UITools.hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(byte[] body){
                        super.onSuccess(body);
                        // Adding before setting current keeps the current client among the stored
                        // ones.
                        BriberixClientManager.getInstance().addClient(info);
                        BriberixClientManager.getInstance().setCurrentClient(info);
                        finish();
                        // Subscribers receive the same info instance that was just stored and made
                        // current.
                        EventBus.getDefault().post(new EventMessageCurrentClientChange(info));
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] body) {
                        // Any failure status is reported as a wrong password; the wait dialog is
                        // closed by onFinish.
                        BaseUtils.showShortToast(ClientAuthorizationActivity.this.getString(R.string.error_client_password));
                    }
                });
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables joining only while the field holds at least one character; clearing it
                // disables the button again.
                rightJoinButton.setEnabled(s.toString().length() > 0);
            }
        });

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
