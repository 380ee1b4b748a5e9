/*
 * Shows three choices for the automatic download setting, ask, yes or no, with a check mark on the
 * one stored in SharedPreferences under "IS AUTO SONY DOWNLOAD FLAG" (yes when nothing is saved).
 * Picking one saves it, returns it to the caller as the "flag" extra with RESULT_OK, and closes
 * the screen.
 */
package com.briberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.ChooseMarkCell;
import com.briberix.views.NavigationBar;

public class SettingSonyDownloadActivity extends PopupActivity implements View.OnClickListener {
    /**
     * These strings are the values actually stored; reads compare them ignoring case.
     */
    public static final String SONY_FUJI_DOWNLOAD_FLAG_ASK = "SONY DOWNLOAD FLAG ASK";
    public static final String SONY_FUJI_DOWNLOAD_FLAG_YES = "SONY DOWNLOAD FLAG YES";
    public static final String SONY_FUJI_DOWNLOAD_FLAG_NO = "SONY DOWNLOAD FLAG NO";

    private ChooseMarkCell Ask;
    private ChooseMarkCell yes;
    private ChooseMarkCell no;
    private NavigationBar navigationBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sony_download);
        initView();
    }

    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Ask = (ChooseMarkCell) findViewById(R.id.sony_download_ask);
        yes = (ChooseMarkCell) findViewById(R.id.sony_download_yes);
        no = (ChooseMarkCell) findViewById(R.id.sony_download_no);
        Ask.setOnClickListener(this);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        updateView();
    }

    /*
    * Saves the chosen download flag to SharedPreferences and returns it to the caller.
    */
    @Override
    public void onClick(View v) {
        // Views other than the three cells fall through and change nothing.
        if (v == Ask) {
            setMark(SONY_FUJI_DOWNLOAD_FLAG_ASK);
        } else if (v == yes) {
            setMark(SONY_FUJI_DOWNLOAD_FLAG_YES);
        } else if (v == no) {
            setMark(SONY_FUJI_DOWNLOAD_FLAG_NO);
        }
    }

    private void setMark(String flag) {
        // Saving comes first so updateView reads the new value, and setResult must run before
        // finish for the caller to receive the flag.
        SharePreferenceUtils.saveToSharedPreference("IS AUTO SONY DOWNLOAD FLAG", flag);
        Intent data = new Intent();
        data.putExtra("flag", flag);
        setResult(RESULT_OK, data);
        updateView();
        finish();
    }

    private void updateView() {
        // With no saved value the yes cell is marked; a stored string matching none of the three
        // leaves all marks hidden.
        String flag = SharePreferenceUtils.getValueFromSharedPreference("IS AUTO SONY DOWNLOAD FLAG", SONY_FUJI_DOWNLOAD_FLAG_YES);
        Ask.setMarkVisible(flag.equalsIgnoreCase(SONY_FUJI_DOWNLOAD_FLAG_ASK));
        yes.setMarkVisible(flag.equalsIgnoreCase(SONY_FUJI_DOWNLOAD_FLAG_YES));
        no.setMarkVisible(flag.equalsIgnoreCase(SONY_FUJI_DOWNLOAD_FLAG_NO));
    }
}
