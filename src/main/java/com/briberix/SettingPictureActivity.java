/*
 * Keeps the Switch, the mode layout and the two check marks in step with the static auto-transfer
 * flag and mode in BriberixConfig. Every state change goes through setOffMode, setOrignalMode or
 * setSDMode, which write the config first and then update the views; the switch listener and the
 * row clicks only choose which of these to call. Tapping the switch row toggles the Switch, which
 * routes through the same listener.
 */
package com.briberix;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.briberix.config.BriberixConfig;
import com.briberix.views.PopupActivity.PopupActivity;

/**
 * Toggles automatic picture transfer and picks mode 1 (setOrignalMode) or mode 2 (setSDMode). The
 * choice lives in BriberixConfig and is saved in onDestroy.
 */
public class SettingPictureActivity extends PopupActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView done;
    private Switch picSwitch;
    private LinearLayout setLayout;
    private RelativeLayout switchLayout;
    private RelativeLayout orignal;
    private RelativeLayout SD;
    private ImageView orignalFlag;
    private ImageView SDFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_pic_tra);

        findViews();
        initViews();

    }

    private void findViews() {
        back = (LinearLayout) findViewById(R.id.settingPicBack);
        done = (TextView) findViewById(R.id.settingPicDone);
        setLayout = (LinearLayout) findViewById(R.id.settingPicSizeLayout);
        picSwitch = (Switch) findViewById(R.id.settingPicSaveSwitch);
        switchLayout = (RelativeLayout) findViewById(R.id.settingPicSwitchLayout);
        orignal = (RelativeLayout) findViewById(R.id.settingPicOrginal);
        SD = (RelativeLayout) findViewById(R.id.settingPicSD);
        orignalFlag = (ImageView) findViewById(R.id.settingPicOriginalFlag);
        SDFlag = (ImageView) findViewById(R.id.settingPicSDFlag);
    }

    private void initViews() {
        // The state is applied before the switch listener is attached, so the setChecked calls
        // here do not call back into it. If transfer is enabled with a mode other than 1 or 2,
        // none of the setters runs and the views keep their layout defaults.
        if (!BriberixConfig.isAutoTransferEnable) {
            setOffMode();
        } else if (BriberixConfig.autoPicTransferMode == 1) {
            setOrignalMode();
        } else if (BriberixConfig.autoPicTransferMode == 2) {
            setSDMode();
        }

        picSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the switch on restores the last stored mode, with mode 2 as the
                    // fallback for any other value; for example, mode 0 becomes 2.
                    if (BriberixConfig.autoPicTransferMode == 1) {
                        setOrignalMode();
                    } else if (BriberixConfig.autoPicTransferMode == 2) {
                        setSDMode();
                    } else {
                        //default
                        setSDMode();
                    }
                } else {
                    // setOffMode calls setChecked(false) on a switch that is already off, which
                    // does not fire this listener again.
                    setOffMode();
                }
            }
        });


        switchLayout.setOnClickListener(this);
        done.setOnClickListener(this);
        back.setOnClickListener(this);
        orignal.setOnClickListener(this);
        SD.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Picking a mode row also turns transfer on, because both mode setters set the enable flag
        // and check the switch.
        if (v == back || v == done) finish();
        else if (v == switchLayout) picSwitch.toggle();
        else if (v == orignal) setOrignalMode();
        else if (v == SD) setSDMode();
    }

    @Override
    protected void onDestroy() {
        // The choice is saved before super.onDestroy, however the screen is closed.
        BriberixConfig.saveTransferMode(this);
        super.onDestroy();
    }

    private void setOffMode() {
        BriberixConfig.isAutoTransferEnable = false;
        picSwitch.setChecked(false);
        // Hiding the mode rows leaves autoPicTransferMode as it was, so switching back on restores
        // that mode.
        setLayout.setVisibility(View.GONE);
    }

    private void setOrignalMode() {
        BriberixConfig.isAutoTransferEnable = true;
        BriberixConfig.autoPicTransferMode = 1;
        picSwitch.setChecked(true);
        setLayout.setVisibility(View.VISIBLE);
        orignalFlag.setVisibility(View.VISIBLE);
        SDFlag.setVisibility(View.GONE);
    }


    private void setSDMode() {
        BriberixConfig.isAutoTransferEnable = true;
        BriberixConfig.autoPicTransferMode = 2;
        picSwitch.setChecked(true);
        setLayout.setVisibility(View.VISIBLE);
        orignalFlag.setVisibility(View.GONE);
        SDFlag.setVisibility(View.VISIBLE);
    }
}
