/*
 * An icon whose normal and selected drawables follow the camera's currently selected image format.
 * updateIconImage() reads the format string from the shared camera configuration and matches it,
 * ignoring case, against four groups of names. The groups are JPEG-only, a single value mapped to
 * the TIFF icons, RAW-only, and RAW plus JPEG, and each loads a matching drawable pair into the
 * fields inherited from IconTextView. The base class then shows whichever drawable fits the
 * current enabled and selected state.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.briberix.R;
import com.briberix.config.CameraConfig;
import com.briberix.manager.CameraManager;

public class ImageQualityIconView extends IconTextView {


    public ImageQualityIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageQualityIconView(Context context) {
        super(context);
    }

    public ImageQualityIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set Image quality icon state
     */
    public void updateIconImage() {
        // With no configuration the drawables stay as they are and only the refresh at the end
        // runs.
        CameraConfig cameraConfig = CameraManager.getInstance().getCameraConfig();

        if (cameraConfig != null) {
            String imageQualityString = cameraConfig.getSelectedImageFormat();

            // Matching ignores case only, so every name must match exactly in spelling and
            // spacing, including around the plus signs.
            if (imageQualityString.equalsIgnoreCase("JPEG Basic") ||
                    imageQualityString.equalsIgnoreCase("JPEG Normal") ||
                    imageQualityString.equalsIgnoreCase("JPEG Fine") ||
                    imageQualityString.equalsIgnoreCase("Large Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("Large Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("Medium Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("Medium Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("Small Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("Small Normal JPEG")) {

                enableImage = getDrawableWithResId(R.drawable.jpg_normal);
                selectedImage = getDrawableWithResId(R.drawable.jpg_selected);

            } else if (imageQualityString.equalsIgnoreCase("Unknown value 0003")) {
                enableImage = getDrawableWithResId(R.drawable.tiff_normal);
                selectedImage = getDrawableWithResId(R.drawable.tiff_selected);

            } else if (imageQualityString.equalsIgnoreCase("NEF (Raw)") || imageQualityString.equalsIgnoreCase("RAW") || imageQualityString.equalsIgnoreCase("mRAW") || imageQualityString.equalsIgnoreCase("sRAW")) {

                enableImage = getDrawableWithResId(R.drawable.raw_normal);
                selectedImage = getDrawableWithResId(R.drawable.raw_selected);

            } else if (imageQualityString.equalsIgnoreCase("NEF+Basic") || imageQualityString.equalsIgnoreCase("NEF+Normal") || imageQualityString.equalsIgnoreCase("NEF+Fine") ||
                    imageQualityString.equalsIgnoreCase("RAW + Large Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("RAW + Large Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("RAW + Medium Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("RAW + Medium Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("RAW + Small Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("RAW + Small Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("mRAW + Large Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("mRAW + Large Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("mRAW + Medium Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("mRAW + Medium Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("mRAW + Small Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("mRAW + Small Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("sRAW + Large Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("sRAW + Large Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("sRAW + Medium Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("sRAW + Medium Normal JPEG") ||
                    imageQualityString.equalsIgnoreCase("sRAW + Small Fine JPEG") ||
                    imageQualityString.equalsIgnoreCase("sRAW + Small Normal JPEG")) {

                enableImage = getDrawableWithResId(R.drawable.raw_jpeg_normal);
                selectedImage = getDrawableWithResId(R.drawable.raw_jpeg_selected);
            }
        }
        // A format that matches no group keeps the drawables loaded before. Passing the current
        // enabled value makes IconTextView reapply the drawable, alpha and caption colour for the
        // current selection.
        setEnabled(isEnabled());
    }

    private Drawable getDrawableWithResId(int drawableId) {
        return this.getResources().getDrawable(drawableId);
    }

}
