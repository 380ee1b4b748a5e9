/*
 * Shows one saved client by its SSID and IP and lets the user forget it after a confirmation
 * dialog. The client comes from the intent extra. On confirm, the manager's stored entry with the
 * same SSID is removed and the caller gets RESULT_OK. If that entry was the current client, the
 * current client and the server IP are also cleared and a change event carrying null is posted.
 */
package com.briberix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.briberix.R;
import com.briberix.bean.ClientInfo;
import com.briberix.eventMessage.EventMessageCurrentClientChange;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

import de.greenrobot.event.EventBus;

public class ForgetBriberixClientActivity extends AppCompatActivity {

    private NavigationBar navigationBar;
    private TitleDetailCell forgetCell;
    private TitleDetailCell ip;
    private ClientInfo clientInfo;
    public static final String CLIENT_INFO_KEY = "client_info_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_briberix_client);
        initViews();
    }

    private void initViews() {
        clientInfo = getIntent().getParcelableExtra(CLIENT_INFO_KEY);

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        forgetCell = (TitleDetailCell) findViewById(R.id.forget_cell);
        ip = (TitleDetailCell) findViewById(R.id.forget_ip);

        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        navigationBar.setTitleStr(clientInfo.getSsid());
        ip.setTitleStr("IP: " + clientInfo.getIp());

        forgetCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgetPrompt();
            }
        });
    }

    private void showForgetPrompt() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.connection_forget_title)
                .setMessage(R.string.connection_forget_message)
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The stored entry is looked up by SSID instead of using the parcel from
                        // the intent, so the manager removes and compares its own object.
                        ClientInfo info = BriberixClientManager.getInstance().getClientInfoWithSSID(clientInfo.getSsid());
                        BriberixClientManager.getInstance().removeClient(info);
                        setResult(RESULT_OK);
                        finish();
                        // finish() only schedules the close, so these steps still run after it.
                        if (BriberixClientManager.getInstance().isCurrentClient(info)) {
                            BriberixClientManager.getInstance().setCurrentClient(null);
                            // Both the stored server IP and the current client are reset, and the
                            // event carries null to mark that no client is current.
                            BriberixServerUtils.setServerIP("");
                            EventBus.getDefault().post(new EventMessageCurrentClientChange(null));
                        }
                    }
                })
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }
}
