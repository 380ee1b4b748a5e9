/*
 * Runs off the main thread: it reads the size and quality settings once, then rewrites each given
 * path in turn. Each JPEG is decoded, scaled, compressed into a side file, renamed over the
 * original, given back its saved EXIF values and announced to the gallery. A failure at any step
 * skips that path and leaves the others to run.
 */
package com.briberix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.media.ExifInterface;

import com.briberix.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rewrites a downloaded JPEG as the "standard image" the settings describe: both sides scaled to
 * "STANDARD IMAGE SIZE PROGRESS" percent and compressed at "STANDARD IMAGE QUALITY PROGRESS"
 * percent JPEG quality (both 10 to 100, default 100). The scaled image replaces the file at the
 * same path, keeping the original's EXIF shooting data, and the gallery is told about it.
 */
public class ScaleStandardJpegAsyncTask extends AsyncTask<String, Void, Void> {

    /**
     * These values are read from the original before it is replaced and written into the new file
     * afterwards; orientation matters because the decoded pixels are not rotated by it.
     */
    private static final String[] KEPT_EXIF_TAGS = {
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_EXPOSURE_BIAS_VALUE,
            ExifInterface.TAG_METERING_MODE,
    };

    @Override
    protected Void doInBackground(String... paths) {
        // Both settings are stored as strings; an unset one gives "100", meaning full size and top
        // quality.
        int size = Integer.valueOf(SharePreferenceUtils.getValueFromSharedPreference(Constants.PRE_KEY_STANDARD_IMAGE_SIZE_PROGRESS, "100"));
        int quality = Integer.valueOf(SharePreferenceUtils.getValueFromSharedPreference(Constants.PRE_KEY_STANDARD_IMAGE_QUALITY_PROGRESS, "100"));
        for (String path : paths) {
            scaleJpeg(path, size, quality);
        }
        return null;
    }

    private void scaleJpeg(String path, int sizePercent, int quality) {
        File file = new File(path);
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            // not a decodable image
            return;
        }
        // Integer math: at 25 percent a 4000 x 3000 photo becomes 1000 x 750, and Math.max keeps a
        // tiny side from reaching 0, e.g. 3 * 10 / 100 = 0 becomes 1.
        int width = Math.max(1, source.getWidth() * sizePercent / 100);
        int height = Math.max(1, source.getHeight() * sizePercent / 100);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // At 100 percent createScaledBitmap may return the source itself, and recycling it then
        // would destroy the bitmap still to be compressed.
        if (scaled != source) {
            source.recycle();
        }

        String[] keptValues = new String[KEPT_EXIF_TAGS.length];
        try {
            // If the original's EXIF can't be read, every kept value stays null and nothing is
            // copied later.
            ExifInterface originalExif = new ExifInterface(path);
            for (int i = 0; i < KEPT_EXIF_TAGS.length; i++) {
                keptValues[i] = originalExif.getAttribute(KEPT_EXIF_TAGS[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // written beside the original first, so a failed write leaves the original in place
        File scaledFile = new File(path + ".scaling");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(scaledFile);
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("JPEG compression failed for " + path);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            scaledFile.delete();
            return;
        } finally {
            // Runs on the failure path too, so the scaled bitmap is freed whether compression
            // finished or was abandoned.
            scaled.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If the side file can't take the original's place it is removed, the original stays as it
        // was and the gallery is not told.
        if (!scaledFile.renameTo(file)) {
            scaledFile.delete();
            return;
        }

        try {
            ExifInterface scaledExif = new ExifInterface(path);
            for (int i = 0; i < KEPT_EXIF_TAGS.length; i++) {
                if (keptValues[i] != null) {
                    scaledExif.setAttribute(KEPT_EXIF_TAGS[i], keptValues[i]);
                }
            }
            scaledExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageUtils.notifyGalleryPictureAdded(file);
    }
}
