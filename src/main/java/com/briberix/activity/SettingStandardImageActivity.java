/*
 * Edits two percentages, standard image size and quality, with seek bars that move in 5% steps
 * from 10 to 100. Each value is stored as a string in SharedPreferences (default "100"); on open
 * the stored percent is turned into a bar position through a lookup table, the label follows the
 * bar while dragging, and the value is saved only when the finger is lifted.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class SettingStandardImageActivity extends PopupActivity {

    private NavigationBar navigationBar;
    private TextView tvImageSize;
    private TextView tvImageQuality;
    private SeekBar seekBarImageSize;
    private SeekBar seekBarImageQuality;
    /**
     * Maps bar position to percent: index i holds (i + 2) * 5, giving 19 entries from 10 to 100.
     */
    private List<Integer> seekBarProgressList = new ArrayList<Integer>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_standard_image);
        initDate();
        findViews();
    }

    private void initDate() {
        // i runs 2 through 20, so entries are 10, 15, ..., 100.
        for (int i = 2; i < 21; i++) {
            seekBarProgressList.add(i * 5);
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

        seekBarImageSize = (SeekBar) findViewById(R.id.seek_bar_image_size);
        seekBarImageQuality = (SeekBar) findViewById(R.id.seek_bar_image_quality);
        tvImageSize = (TextView) findViewById(R.id.tv_image_size);
        tvImageQuality = (TextView) findViewById(R.id.tv_image_quality);
        // 19 entries give max 18, so positions 0 to 18 map to 10% to 100%.
        int max = seekBarProgressList.size() - 1;

        seekBarImageSize.setMax(max);
        String valueForImageSize = SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE SIZE PROGRESS", "100");
        tvImageSize.setText(valueForImageSize + "%");
        // The stored percent is looked up in the table to get the position, e.g. "100" gives index
        // 18; the listener is attached afterwards, so the label above is set from the stored text.
        seekBarImageSize.setProgress(seekBarProgressList.indexOf(Integer.valueOf(valueForImageSize)));
        seekBarImageSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every change, so the label follows the bar before the value is saved.
                int value = seekBarProgressList.get(progress);
                tvImageSize.setText(value + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same mapping as the table, written as a formula: position 18 gives 10 + 90 =
                // 100, position 0 gives 10.
                int size = 10 + seekBar.getProgress() * 5;
                SharePreferenceUtils.saveToSharedPreference("STANDARD IMAGE SIZE PROGRESS", String.valueOf(size));
            }
        });

        seekBarImageQuality.setMax(max);
        String valueForImageQuality = SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE QUALITY PROGRESS", "100");
        tvImageQuality.setText(valueForImageQuality + "%");
        seekBarImageQuality.setProgress(seekBarProgressList.indexOf(Integer.valueOf(valueForImageQuality)));
        seekBarImageQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Quality uses the same position-to-percent formula and is saved only on release.
                int qualityPercent = 10 + seekBar.getProgress() * 5;
                SharePreferenceUtils.saveToSharedPreference("STANDARD IMAGE QUALITY PROGRESS", String.valueOf(qualityPercent));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = seekBarProgressList.get(progress);
                tvImageQuality.setText(value + "%");
            }
        });
    }
}
