/*
 * Picks the icon pair for the camera's current metering mode. updateIconImage reads the selected
 * mode string from the camera config held by CameraManager, matches it against a fixed set of
 * names and loads an enabled and a selected drawable into the inherited enableImage and
 * selectedImage fields. It then passes the view's own enabled state back through setEnabled.
 */
package com.briberix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.briberix.R;
import com.briberix.config.CameraConfig;
import com.briberix.manager.CameraManager;

/**
 * 测光模式
 */

public class MeteringIconView extends IconTextView{

    public MeteringIconView(Context context) {
        super(context);
    }

    public MeteringIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeteringIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     *  根据不同的测光模式，更新相机图标
     */
    public void updateIconImage() {

        String meteringValue;
        // Nothing is loaded when there is no config or no selected mode; the drawables set by an
        // earlier call stay in place.
        CameraConfig cameraConfig = CameraManager.getInstance().getCameraConfig();
        if(cameraConfig!=null &&( (meteringValue=cameraConfig.getSelectedMeteringMode() )!=null) ){
            // Every test ignores case, so "spot" and "SPOT" both match. A mode matching none of
            // the names leaves the previous icons untouched. Several names share one pair: "Multi
            // Spot" and "Unknown value 8001" both load the matrix drawables, and "Evaluative" and
            // "Unknown value 8002" both load the "a" drawables.
            if(meteringValue.equalsIgnoreCase("Evaluative") ){
                enableImage = getResources().getDrawable(R.drawable.tool_photometry_a);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometry_a_selected);
            }else if(meteringValue.equalsIgnoreCase("Partial")){
                enableImage = getResources().getDrawable(R.drawable.tool_photometry_c);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometry_c_selected);
            }else if(meteringValue.equalsIgnoreCase("Spot")){
                enableImage = getResources().getDrawable(R.drawable.tool_photometry_b);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometry_b_selected);
            }else if(meteringValue.equalsIgnoreCase("Center-weighted average")){
                enableImage = getResources().getDrawable(R.drawable.tool_photometry_d);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometry_d_selected);
            }else if(meteringValue.equalsIgnoreCase("Center Spot")){
                enableImage = getResources().getDrawable(R.drawable.tool_photometry_spot);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometry_spot_selected);
            }else if(meteringValue.equalsIgnoreCase("Multi Spot")){
                enableImage = getResources().getDrawable(R.drawable.tool_photometry_matrix);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometry_matrix_selected);
            } else if (meteringValue.equalsIgnoreCase("Center Weighted")) {
                enableImage = getResources().getDrawable(R.drawable.tool_photometryc_centerweighted);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometryc_centerweighted_selected);
            }
            else if (meteringValue.equalsIgnoreCase("Unknown value 8010")) {
                enableImage = getResources().getDrawable(R.drawable.tool_photometry_part);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometry_part_selected);
            }else if (meteringValue.equalsIgnoreCase("Unknown value 8001")){
                enableImage = getResources().getDrawable(R.drawable.tool_photometry_matrix);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometry_matrix_selected);
            }else if (meteringValue.equalsIgnoreCase("Unknown value 8002")){
                enableImage = getResources().getDrawable(R.drawable.tool_photometry_a);
                selectedImage = getResources().getDrawable(R.drawable.tool_photometry_a_selected);
            }
        }

        // Re-sends the unchanged enabled state so that setEnabled runs after the drawable fields
        // have been replaced. It runs even when no name matched or the config was missing.
        setEnabled(isEnabled());
    }

}
