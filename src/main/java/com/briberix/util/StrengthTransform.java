/*
 * Picasso passes each loaded bitmap through transform and uses key to tell cached results of this
 * transformation apart.
 */
package com.briberix.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that keeps a loaded image within MAX_SIDE pixels on its longer side,
 * keeping the aspect ratio, so full-size photos shown as thumbnails do not hold their full-size
 * bitmaps. Smaller images pass through unchanged.
 */
public class StrengthTransform implements Transformation {

    private static final int MAX_SIDE = 1024;

    @Override
    public Bitmap transform(Bitmap source) {
        int longerSide = Math.max(source.getWidth(), source.getHeight());
        if (longerSide <= MAX_SIDE) {
            return source;
        }
        // For a 4000 x 3000 image the scale is 1024 / 4000 = 0.256, giving 1024 x 768.
        float scale = (float) MAX_SIDE / longerSide;
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        // Picasso expects the source recycled whenever a different bitmap is returned, but not
        // when the source itself comes back.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "StrengthTransform(" + MAX_SIDE + ")";
    }
}
