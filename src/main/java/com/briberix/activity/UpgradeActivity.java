/*
 * Runs a firmware upgrade of the connected Briberix device and shows its progress. onCreate
 * registers with EventBus and starts upgrade(), which picks the pro or the standard server call
 * from the camera type. Transfer callbacks move the bar from 0 to 80 percent, and after that a
 * one-second timer creeps it toward 100 while the device installs. Success shows the finish
 * message and a Wi-Fi button. Once Wi-Fi is connected, either onRestart after returning from
 * settings or the Wi-Fi status event moves on to ConnectBriberixActivity. onDestroy cancels the
 * timer and unregisters from EventBus.
 */
package com.briberix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.eventMessage.EventMessageWifiStatusChange;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class UpgradeActivity extends AppCompatActivity {

    private TextView upgradeAfterTv, warningTv,upgradeTv,progressTv;
    private ProgressBar progress;
    private Button btnToWiFi;
    private FragmentManager fragmentManager;
    /**
     * One Timer serves the whole activity, and it is cancelled on success, on failure, when the
     * count reaches 100 and in onDestroy.
     */
    private Timer timer = new Timer();
    private TimerTask flashTask;
    /**
     * The percent shown by both the bar and the label. It is written by the transfer callbacks,
     * the timer task and onSuccess.
     */
    private int mProgressStatus = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        fragmentManager =getSupportFragmentManager();
        EventBus.getDefault().register(this);
        findViews();
        upgrade();
    }

    @Override
    protected void onRestart() {
        // The button becomes visible only in upgradeSuccess, so this check runs only after a
        // finished upgrade, for example when the user comes back from the Wi-Fi settings screen.
        if(btnToWiFi.getVisibility() == View.VISIBLE){
            boolean isWiFiAvailable;

            ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isWiFiAvailable = networkInfo.isConnected();
            if(isWiFiAvailable){
                Intent intent = new Intent(UpgradeActivity.this , ConnectBriberixActivity.class);
                startActivity(intent);
                finish();
            }
        }

        super.onRestart();
    }

    private void findViews() {
        upgradeAfterTv = (TextView) findViewById(R.id.upgrade_after_tv);
        warningTv = (TextView) findViewById(R.id.upgrade_warning_tv);
        upgradeTv = (TextView) findViewById(R.id.upgrade_tv);
        progressTv = (TextView)findViewById(R.id.progress_tv);
        progress = (ProgressBar) findViewById(R.id.upgrade_progress);
        btnToWiFi = (Button) findViewById(R.id.upgrade_btn_to_wifi);
        btnToWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the system Wi-Fi picker through its intent action, and coming back from it
                // triggers onRestart.
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
            }
        });
    }
    private void setFakeProgross() {
        // The TimerTask runs on the Timer's background thread, so the view updates are posted to
        // the UI thread.
        flashTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(mProgressStatus);
                        progressTv.setText(mProgressStatus +"%");
                        // The value is shown before it is incremented. Starting at 80, the task
                        // displays 80 through 99, one per second, and cancels the timer once the
                        // counter reaches 100. So 100 percent itself is shown only by onSuccess.
                        ++mProgressStatus;
                        if(mProgressStatus == 100){
                            if(timer!=null){
                                timer.cancel();
                            }
                        }
                    }
                });

            }
        };
        // With no initial delay and a 1000 ms period, the first tick shows the current value at
        // once.
        timer.schedule(flashTask ,0, 1000);
    }
    private void upgradeSuccess() {
        upgradeTv.setText(getString(R.string.alert_upgrade_finish_message));
        btnToWiFi.setVisibility(View.VISIBLE);
        warningTv.setVisibility(View.GONE);
        upgradeAfterTv.setVisibility(View.VISIBLE);
    }


    private void upgrade() {
        // Sets the static flag on BriberixActivity before the upgrade request starts.
        BriberixActivity.isUpgradeInProgress = true;
        // Any type other than "pro", in any letter case, takes the standard upgrade call.
        if(CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")){
            BriberixServerUtils.startUpgradePro(new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] result) {
                    // Forces 100 percent whatever the bar showed, and stops the timer before
                    // showing the finish state.
                    mProgressStatus = 100;
                    progressTv.setText(mProgressStatus +"%");
                    progress.setProgress(mProgressStatus);
                    if(timer!=null){
                        timer.cancel();
                    }
                    upgradeSuccess();
                }

                @Override
                public void onFailure(int errorCode, byte[] msgByte) {
                    // Any failure stops the ticker and shows the failure dialog.
                    if(timer!=null){
                        timer.cancel();
                    }
                    // Closing the failure dialog finishes the activity; since back does not close
                    // this screen, this is the way out after a failure.
                    UITools.showSimpleDialog(
                            getResources().getString(R.string.briberix_updated_failed),
                            getResources().getString(R.string.briberix_updated_failed_detail),
                            fragmentManager,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();

                                }
                            });
                }


                @Override
                public void onProgress(int current , int total){
                    // Scales the transfer to the first 80 percent, widening to long so that
                    // current * 80 cannot overflow an int. For example, 512 of 1024 gives 512 * 80
                    // / 1024 = 40. total must be above zero.
                    mProgressStatus = (int)((long) current * 80 / total);
                    progress.setProgress(mProgressStatus);
                    progressTv.setText(mProgressStatus +"%");
                    // When the transfer is complete, the label switches to installing and the
                    // timer takes over from 80.
                    if(current ==total){
                        upgradeTv.setText(getString(R.string.global_briberix_installing));
                        setFakeProgross();
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }else {

            // Same handling as the pro branch, only through the standard upgrade call.
            BriberixServerUtils.startUpgrade(new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] result) {
                    mProgressStatus = 100;
                    progressTv.setText(mProgressStatus +"%");
                    progress.setProgress(mProgressStatus);
                    if(timer!=null){
                        timer.cancel();
                    }
                    upgradeSuccess();
                }

                @Override
                public void onFailure(int errorCode, byte[] msgByte) {
                    if(timer!=null){
                        timer.cancel();
                    }
                    UITools.showSimpleDialog(
                            getResources().getString(R.string.briberix_updated_failed),
                            getResources().getString(R.string.briberix_updated_failed_detail),
                            fragmentManager,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();

                                }
                            });
                }


                @Override
                public void onProgress(int current , int total){
                    mProgressStatus = (int)((long) current * 80 / total);
                    progress.setProgress(mProgressStatus);
                    progressTv.setText(mProgressStatus +"%");
                    if(current ==total){
                        upgradeTv.setText(getString(R.string.global_briberix_installing));
                        setFakeProgross();
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without calling super, so the default back handling never runs and
        // the screen stays open during the upgrade.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if(timer!=null){
            timer.cancel();
        }
        // Pairs with the register call in onCreate; without it, EventBus would keep delivering
        // Wi-Fi events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread by EventBus. Status code 1 moves on to ConnectBriberixActivity,
     * the same as onRestart does when Wi-Fi is connected.
     */
    public void onEventMainThread(EventMessageWifiStatusChange msg) {
        if (msg.getStatusCode() == EventMessageWifiStatusChange.MESSAGE_TYPE_WIFI_CONNECTED) {
            Intent intent = new Intent(UpgradeActivity.this , ConnectBriberixActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
