/*
 * Picks the pair of icons for the camera's selected white-balance mode: one for the normal state
 * and one for the selected state. updateIconImage reads the mode from CameraManager's current
 * config and matches it against known mode names, ignoring case. It stores the matching drawables
 * in the enableImage and selectedImage fields inherited from IconTextView, then re-applies the
 * enabled state.
 */
package com.briberix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.briberix.R;
import com.briberix.config.CameraConfig;
import com.briberix.manager.CameraManager;

public class WhiteBalanceIconView extends IconTextView {

    public WhiteBalanceIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteBalanceIconView(Context context) {
        super(context);
    }

    public WhiteBalanceIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateIconImage() {
        CameraConfig config = CameraManager.getInstance().getCameraConfig();
        // A missing config or mode, or a name not listed below, leaves both drawables as they
        // were.
        if (null != config) {
            String whiteBalance = config.getSelectedWhiteBalance();
            if (null != whiteBalance) {
                // Because matching ignores case, "AUTO" and "auto" both match. Some modes accept
                // two names, such as Auto/Automatic and Shade/Shadow.
                if (whiteBalance.equalsIgnoreCase("Fluorescent")) {
                    enableImage = getResources().getDrawable(R.drawable.fluorescent_normal);
                    selectedImage = getResources().getDrawable(R.drawable.fluorescent_selected);
                } else if (whiteBalance.equalsIgnoreCase("Automatic") ||
                        whiteBalance.equalsIgnoreCase("Auto")) {
                    enableImage = getResources().getDrawable(R.drawable.tool_awb);
                    selectedImage = getResources().getDrawable(R.drawable.tool_awb_selected);
                } else if (whiteBalance.equalsIgnoreCase("Daylight")) {
                    enableImage = getResources().getDrawable(R.drawable.sun_normal);
                    selectedImage = getResources().getDrawable(R.drawable.sun_selected);
                } else if (whiteBalance.equalsIgnoreCase("Tungsten")) {
                    enableImage = getResources().getDrawable(R.drawable.tungsten_normal);
                    selectedImage = getResources().getDrawable(R.drawable.tungsten_selected);
                } else if (whiteBalance.equalsIgnoreCase("Flash")) {
                    enableImage = getResources().getDrawable(R.drawable.flash_normal);
                    selectedImage = getResources().getDrawable(R.drawable.flash_selected);
                } else if (whiteBalance.equalsIgnoreCase("Cloudy")) {
                    enableImage = getResources().getDrawable(R.drawable.cloudy_normal);
                    selectedImage = getResources().getDrawable(R.drawable.cloudy_selected);
                } else if (whiteBalance.equalsIgnoreCase("Shade") ||
                        whiteBalance.equalsIgnoreCase("Shadow")) {
                    enableImage = getResources().getDrawable(R.drawable.shade_normal);
                    selectedImage = getResources().getDrawable(R.drawable.shade_selected);
                } else if (whiteBalance.equalsIgnoreCase("Color Temperature")) {
                    enableImage = getResources().getDrawable(R.drawable.colortemp_normal);
                    selectedImage = getResources().getDrawable(R.drawable.colortemp_selected);
                } else if (whiteBalance.equalsIgnoreCase("Manual")) {
                    // Manual and Preset share the same drawables.
                    enableImage = getResources().getDrawable(R.drawable.pre_normal);
                    selectedImage = getResources().getDrawable(R.drawable.pre_selected);
                } else if (whiteBalance.equalsIgnoreCase("Preset")) {
                    enableImage = getResources().getDrawable(R.drawable.pre_normal);
                    selectedImage = getResources().getDrawable(R.drawable.pre_selected);
                }
            }
        }
        // Calls setEnabled with the unchanged state so IconTextView's setEnabled runs again after
        // the drawables are replaced. This happens even when no mode matched.
        setEnabled(isEnabled());
    }
}
