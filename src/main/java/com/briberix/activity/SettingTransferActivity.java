/*
 * Lets the user pick which image format is transferred and whether and how images are
 * auto-downloaded, storing each choice as a string in shared preferences. The check marks are
 * redrawn from those stored values. The transfer format lives under AUTO_VIEW_TRANSFER and the
 * auto-download choice under AUTO_VIEW_AUTO_DOWNLOAD, where an empty string means auto-download is
 * off. The save methods, the switch listener and findViews each end in updateView, so the marks
 * follow the stored state. Sony cameras get a fixed setup with the format forced to RAW + JPEG and
 * auto-download forced on, and the auto-transfer and standard image rows open further screens.
 */
package com.briberix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.ChooseMarkCell;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

public class SettingTransferActivity extends PopupActivity implements View.OnClickListener {
    /**
     * Stored values for AUTO_VIEW_TRANSFER; updateView compares them case-insensitively with what
     * is saved.
     */
    public static final String TRANS_FORMAT_JPEG = "JPEG";
    public static final String TRANS_FORMAT_RAW = "RAW";
    public static final String TRANS_FORMAT_RAW_JPEG = "RAW + JPEG";
    /**
     * Stored values for AUTO_VIEW_AUTO_DOWNLOAD; an empty stored value is how the off state of the
     * switch is kept.
     */
    public static final String AUTO_DOWNLOAD_JPEG = "AUTO_DOWNLOAD_JPEG";
    public static final String AUTO_DOWNLOAD_ORIGINAL = "AUTO_DOWNLOAD_ORIGINAL";

    private NavigationBar navigationBar;
    private ListView listView;
    private ChooseMarkCell transJpeg;
    private ChooseMarkCell transRaw;
    private ChooseMarkCell transRawJpeg;
    private ChooseMarkCell autoRaw, autoJpeg;
    private SwitchCompat autoSwitch;
    private SwitchCompat dropBoxSwitch;
    private SwitchCompat ftpSwitch;
    private RelativeLayout dropboxLayout;
    private RelativeLayout ftplayout;
    private TitleDetailCell dropBoxFolder;
    private TitleDetailCell jumpToGallery;
    private RelativeLayout auto_transfer;
    private RelativeLayout standardImage;
    private TextView imageState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_transfer);
        // The default must be written before findViews, because findViews ends in updateView,
        // which reads this key.
        initDataSet();
        findViews();
    }

    private void initDataSet() {
        // RAW + JPEG is only filled in when nothing has been stored yet, so an earlier choice is
        // kept.
        if(TextUtils.isEmpty(SharePreferenceUtils.getValueFromSharedPreference("AUTO_VIEW_TRANSFER", ""))){
            SharePreferenceUtils.saveToSharedPreference("AUTO_VIEW_TRANSFER", TRANS_FORMAT_RAW_JPEG);
        }
    }

    private void findViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        transJpeg = (ChooseMarkCell) findViewById(R.id.transfer_jpeg);
        transRaw = (ChooseMarkCell) findViewById(R.id.transfer_raw);
        transRawJpeg = (ChooseMarkCell) findViewById(R.id.transfer_raw_jpeg);
        autoJpeg = (ChooseMarkCell) findViewById(R.id.auto_sd);
        autoRaw = (ChooseMarkCell) findViewById(R.id.auto_original);

        autoSwitch = (SwitchCompat) findViewById(R.id.switch_auto);


        dropBoxFolder = (TitleDetailCell) findViewById(R.id.dropbox_folder);
        auto_transfer = (RelativeLayout) findViewById(R.id.auto_transfer);
        standardImage = (RelativeLayout) findViewById(R.id.layout_standard_image);
        imageState = (TextView) findViewById(R.id.image_state);

        jumpToGallery = (TitleDetailCell) findViewById(R.id.jump_to_gallery);
        jumpToGallery.setVisibility(View.GONE);

        transJpeg.setOnClickListener(this);
        transRaw.setOnClickListener(this);
        transRawJpeg.setOnClickListener(this);
        autoJpeg.setOnClickListener(this);
        autoRaw.setOnClickListener(this);
        auto_transfer.setOnClickListener(this);
        standardImage.setOnClickListener(this);
        jumpToGallery.setOnClickListener(this);
        // In AP mode the auto-transfer row is disabled and shown at half opacity.
        auto_transfer.setEnabled(!CameraManager.getInstance().isApMode());
        auto_transfer.setAlpha(CameraManager.getInstance().isApMode() ? 0.5f : 1f);
        // Both percentages default to "100" when never set, and each gets a "%" appended before
        // being passed as the two format arguments of setting_image_state.
        String standardImageSize = SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE SIZE PROGRESS", "100");
        String standardImageQuality = SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE QUALITY PROGRESS", "100");

        String text = getResources().getString(R.string.setting_image_state);
        imageState.setText(String.format(text, standardImageSize + "%", standardImageQuality + "%"));
        // For Sony the format rows are disabled and RAW + JPEG is saved, the switch is forced on
        // and made unclickable, and JPEG is stored as the auto-download choice when none exists.
        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
            transJpeg.setEnabled(false);
            transRaw.setEnabled(false);
            transRawJpeg.setEnabled(false);
            saveTransfermatStr(TRANS_FORMAT_RAW_JPEG);

            // This runs before the listener below is attached, so forcing the switch on here does
            // not fire it.
            autoSwitch.setChecked(true);
            autoSwitch.setClickable(false);
            String autoDownLoadStr = SharePreferenceUtils.getValueFromSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD", "");
            if(autoDownLoadStr.isEmpty()){
                autoDownLoadStr = AUTO_DOWNLOAD_JPEG;
                SharePreferenceUtils.saveToSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD", autoDownLoadStr);
            }
            autoJpeg.setMarkVisible(autoDownLoadStr.equalsIgnoreCase(AUTO_DOWNLOAD_JPEG));
            autoRaw.setMarkVisible(autoDownLoadStr.equalsIgnoreCase(AUTO_DOWNLOAD_ORIGINAL));
        }

        // Turning the switch on stores JPEG as the choice if none was stored; turning it off
        // stores the empty string, which updateView reads as off.
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    String autoDownLoadStr = SharePreferenceUtils.getValueFromSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD", "");
                    if(autoDownLoadStr.isEmpty()){
                        autoDownLoadStr = AUTO_DOWNLOAD_JPEG;
                        SharePreferenceUtils.saveToSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD", autoDownLoadStr);
                    }
                    autoJpeg.setMarkVisible(autoDownLoadStr.equalsIgnoreCase(AUTO_DOWNLOAD_JPEG));
                    autoRaw.setMarkVisible(autoDownLoadStr.equalsIgnoreCase(AUTO_DOWNLOAD_ORIGINAL));
                    autoJpeg.setVisibility(autoSwitch.isChecked() ? View.VISIBLE : View.GONE);
                    autoRaw.setVisibility(autoSwitch.isChecked() ? View.VISIBLE : View.GONE);
                }else{
                    SharePreferenceUtils.saveToSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD", "");
                }
                // For non-Sony cameras updateView calls setChecked with the value the switch
                // already holds at this point, so the listener is not fired a second time.
                updateView();
            }
        });

        sonySwitchSetting();
        updateView();
    }

    private void sonySwitchSetting() {
        // Requests the server's ignore setting; the success handler only passes the response on to
        // the base callback.
        BriberixServerUtils.getSettingIgnore(new BribeRixCallBack() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(byte[] responseBody) {
                super.onSuccess(responseBody);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads both percentages whenever the screen comes back from being stopped, so values
        // changed on the standard image screen show up here.
        String standardImageSize = SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE SIZE PROGRESS", "100");
        String standardImageQuality = SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE QUALITY PROGRESS", "100");
        String text = getResources().getString(R.string.setting_image_state);
        imageState.setText(String.format(text, standardImageSize + "%", standardImageQuality + "%"));
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with each stored cell reference.
        if (v == transJpeg) {
            saveTransfermatStr(TRANS_FORMAT_JPEG);
        } else if (v == transRaw) {
            saveTransfermatStr(TRANS_FORMAT_RAW);
        } else if (v == transRawJpeg) {
            saveTransfermatStr(TRANS_FORMAT_RAW_JPEG);
        } else if (v == autoJpeg) {
            saveAutoDownloadStr(AUTO_DOWNLOAD_JPEG);
        } else if (v == autoRaw) {
            saveAutoDownloadStr(AUTO_DOWNLOAD_ORIGINAL);
        } else if(v == jumpToGallery){
            // Opens the system folder picker in a new task, wrapped in a chooser titled "Open
            // folder".
            Intent intent = new Intent() ;
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Points the folder picker at a "Briberix" folder under external storage.
            Uri uri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStorageDirectory()),"Briberix");
            intent.setDataAndType(uri, "image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "Open folder"));
        }else if(v==auto_transfer){
            startActivity(new Intent(this,SettingAutoUploadActivity.class));
        }else if(v==standardImage){
            Intent intentstandardImage = new Intent(this,SettingStandardImageActivity.class);
            startActivity(intentstandardImage);
        }
    }

    private void saveTransfermatStr(String format) {
        SharePreferenceUtils.saveToSharedPreference("AUTO_VIEW_TRANSFER", format);
        updateView();
    }

    private void saveAutoDownloadStr(String format) {
        SharePreferenceUtils.saveToSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD", format);
        updateView();
    }

    /**
     * A stored value that matches none of the constants, including an empty one, leaves every mark
     * in that group hidden.
     */
    private void updateView() {
        String format = SharePreferenceUtils.getValueFromSharedPreference("AUTO_VIEW_TRANSFER", "");
        transJpeg.setMarkVisible(format.equalsIgnoreCase(TRANS_FORMAT_JPEG));
        transRaw.setMarkVisible(format.equalsIgnoreCase(TRANS_FORMAT_RAW));
        transRawJpeg.setMarkVisible(format.equalsIgnoreCase(TRANS_FORMAT_RAW_JPEG));
        String autoDownloadStr = SharePreferenceUtils.getValueFromSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD", "");
        // For Sony the switch stays as findViews forced it; otherwise it is checked exactly when
        // an auto-download choice is stored.
        if(CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony){
            autoSwitch.setChecked(!autoDownloadStr.isEmpty());
        }
        autoJpeg.setMarkVisible(autoDownloadStr.equalsIgnoreCase(AUTO_DOWNLOAD_JPEG));
        autoRaw.setMarkVisible(autoDownloadStr.equalsIgnoreCase(AUTO_DOWNLOAD_ORIGINAL));
        // The two auto-download rows are shown only while the switch is on.
        autoJpeg.setVisibility(autoSwitch.isChecked() ? View.VISIBLE : View.GONE);
        autoRaw.setVisibility(autoSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }
}
