/*
 * Builds local paths for camera media under external storage and the external cache, and processes
 * downloaded files. getThumbnailFromFile scans a file's bytes for the largest complete JPEG with
 * findJpegEnd, createSonyExifFromFilePath reads EXIF into an ExifInfo, scaleBitmap shrinks a
 * bitmap, and saveBitmapFile writes it as a JPEG with that EXIF copied in. The cache paths go
 * through GlobalContext.getInstance and so work only after the application's onCreate.
 */
package com.briberix.util;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.media.ExifInterface;

import com.briberix.bean.CameraMedia;
import com.briberix.bean.UploadModel;
import com.briberix.config.Constants;
import com.briberix.config.ExifInfo;
import com.briberix.manager.GlobalContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local file paths for camera media, and the image work done on downloaded files: the embedded
 * JPEG preview of a raw file, its EXIF, scaling and saving.
 *
 * Album files go to the Briberix folder on external storage; cached files go to the external
 * cache directory (the root the cache screens count and clear). A standard-size ("medium") file
 * is named with an "_sd" marker before its extension, which is how the download and upload
 * managers tell it from an original; a raw file's standard version is a JPEG.
 */
public class ImageUtils {

    private static final String STANDARD_MARKER = "_sd";

    public static String getBriberixFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.SAVE_PATH;
    }

    public static String getDefaultDownloadFilePath(CameraMedia media, boolean isMedium) {
        return getBriberixFolder() + "/" + getSaveFileName(media, isMedium);
    }

    /**
     * Files downloaded only to be uploaded; the upload manager deletes them after the upload.
     */
    public static String getDefaultUploadCacheFilePath(CameraMedia media, boolean isMedium) {
        // In an upload subfolder, apart from the display cache files written directly in the cache
        // folder.
        return getCacheFolder() + "/upload/" + getSaveFileName(media, isMedium);
    }

    /**
     * The file the detail views download for display.
     */
    public static String getDefaultCacheSaveFilePath(CameraMedia media) {
        // Always the original name, without the standard marker.
        return getCacheFolder() + "/" + media.getFullFileName();
    }

    public static String getDefaultCacheSaveFilePath(UploadModel model) {
        return getDefaultCacheSaveFilePath(model.getCameraMedia());
    }

    /**
     * The model's local file as a URI Picasso can load.
     */
    public static String getPicassoSaveFilePath(UploadModel model) {
        return Uri.fromFile(new File(model.getPath())).toString();
    }

    private static String getCacheFolder() {
        return GlobalContext.getInstance().getExternalCacheDir().getAbsolutePath();
    }

    /**
     * With medium requested, a file IMG_0001.ARW that BaseUtils.isRawFormat counts as raw becomes
     * IMG_0001_sd.JPG and photo.jpg becomes photo_sd.jpg; a video or a non-medium request keeps
     * the name.
     */
    private static String getSaveFileName(CameraMedia media, boolean isMedium) {
        String name = media.getFullFileName();
        if (!isMedium || media.isVideo()) {
            return name;
        }
        // Raw sources get an upper-case "JPG"; other files keep their own extension in its own
        // case.
        String extension = BaseUtils.isRawFormat(media) ? "JPG" : FilenameUtils.getExtension(name);
        return FilenameUtils.getBaseName(name) + STANDARD_MARKER + "." + extension;
    }

    /**
     * Returns the largest JPEG embedded in the file (the preview of a raw file, or the whole file
     * when it is a JPEG). Lossless JPEG streams (raw sensor data in CR2) are skipped. An
     * unreadable file or one without a JPEG gives an empty array.
     */
    public static byte[] getThumbnailFromFile(String path) {
        byte[] data;
        try {
            data = FileUtils.readFileToByteArray(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
        // Both start at 0, so with no complete JPEG the copy below yields an empty array.
        int bestStart = 0;
        int bestEnd = 0;
        int i = 0;
        while (i + 2 < data.length) {
            // FF D8 FF is an SOI followed by the start of the next marker, which cuts down false
            // matches inside binary data.
            if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8 && (data[i + 2] & 0xff) == 0xff) {
                int end = findJpegEnd(data, i);
                if (end > 0) {
                    // Strictly greater, so among equal sizes the first one found wins.
                    if (end - i > bestEnd - bestStart) {
                        bestStart = i;
                        bestEnd = end;
                    }
                    // The scan resumes after the EOI, so a smaller JPEG nested inside this one,
                    // such as an EXIF preview, is not examined on its own.
                    i = end;
                    continue;
                }
            }
            // A broken or lossless candidate moves the scan on by only one byte.
            i++;
        }
        byte[] result = new byte[bestEnd - bestStart];
        System.arraycopy(data, bestStart, result, 0, result.length);
        return result;
    }

    /**
     * Walks the marker segments of the JPEG starting at start (its SOI) and returns the offset
     * just after its EOI, or -1 when the stream is broken or lossless.
     */
    private static int findJpegEnd(byte[] data, int start) {
        // p points at each marker's FF byte, starting just past the 2-byte SOI.
        int p = start + 2;
        while (p + 1 < data.length) {
            if ((data[p] & 0xff) != 0xff) {
                return -1;
            }
            int marker = data[p + 1] & 0xff;
            if (marker == 0xff) {
                p++;
                continue;
            }
            if (marker == 0xd9) {
                return p + 2;
            }
            // TEM (01) and RST0 to RST7 (D0 to D7) carry no length field, so only the two marker
            // bytes are skipped.
            if (marker == 0x01 || (marker >= 0xd0 && marker <= 0xd7)) {
                p += 2;
                continue;
            }
            if (p + 3 >= data.length) {
                return -1;
            }
            // SOF3 marks lossless Huffman coding, so the whole stream is rejected.
            if (marker == 0xc3) {
                return -1;
            }
            // The big-endian length counts itself but not the marker, hence 2 + length; e.g. FF E1
            // 00 10 moves p 18 bytes on.
            int length = ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);
            p += 2 + length;
            // The SOS length covers only its header, so p now sits at the start of the scan data.
            if (marker == 0xda) {
                // entropy-coded data runs to the next marker that is not a stuffed byte or restart
                while (p + 1 < data.length) {
                    if ((data[p] & 0xff) == 0xff) {
                        int next = data[p + 1] & 0xff;
                        if (next != 0x00 && !(next >= 0xd0 && next <= 0xd7)) {
                            // p stays on this FF so the outer loop reads it as the next marker,
                            // normally the EOI.
                            break;
                        }
                        p += 2;
                    } else {
                        p++;
                    }
                }
            }
        }
        // Running out of data before an EOI counts as a broken stream.
        return -1;
    }

    /**
     * Reads the EXIF of a camera file (JPEG or raw). The orientation is never null: "0" when the
     * file has none or cannot be read.
     */
    public static ExifInfo createSonyExifFromFilePath(String path) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            // A file ExifInterface cannot open still yields an ExifInfo holding only the path and
            // the undefined orientation.
            return new ExifInfo(null, null, null, null, null, null, null, null, null, path,
                    String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
        }
        String time = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        // Falls back to the plain date-time tag when the original capture time is absent.
        if (time == null) {
            time = exif.getAttribute(ExifInterface.TAG_DATETIME);
        }
        // The orientation is read as an int and turned into text, so it is a number such as "1" or
        // "6", and "0" when the tag is missing.
        return new ExifInfo(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH),
                exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH),
                exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS),
                exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME),
                exif.getAttribute(ExifInterface.TAG_F_NUMBER),
                exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH),
                time,
                exif.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE),
                exif.getAttribute(ExifInterface.TAG_METERING_MODE),
                path,
                String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)));
    }

    /**
     * Writes the bitmap to path as a JPEG, then the shooting data of exif into that JPEG.
     */
    public static void saveBitmapFile(Bitmap bitmap, String path, ExifInfo exif) {
        // A null bitmap writes nothing, not even an empty file.
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no exif the file keeps only what compress wrote.
        if (exif == null) {
            return;
        }
        try {
            ExifInterface target = new ExifInterface(path);
            // The image length and width held in ExifInfo are not copied, so the original's
            // dimensions never overwrite those of the scaled bitmap.
            setIfPresent(target, ExifInterface.TAG_ORIENTATION, exif.getOrientation());
            setIfPresent(target, ExifInterface.TAG_ISO_SPEED_RATINGS, exif.getISO());
            setIfPresent(target, ExifInterface.TAG_EXPOSURE_TIME, exif.getShutter());
            setIfPresent(target, ExifInterface.TAG_F_NUMBER, exif.getAperture());
            setIfPresent(target, ExifInterface.TAG_FOCAL_LENGTH, exif.getFocal_len());
            setIfPresent(target, ExifInterface.TAG_DATETIME_ORIGINAL, exif.getTimestamp());
            setIfPresent(target, ExifInterface.TAG_EXPOSURE_BIAS_VALUE, exif.getExposure_bias());
            setIfPresent(target, ExifInterface.TAG_METERING_MODE, exif.getMetering_mode());
            // Rewrites the file in place; null values were skipped by setIfPresent, so no tag is
            // ever cleared.
            target.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void setIfPresent(ExifInterface exif, String tag, String value) {
        if (value != null) {
            exif.setAttribute(tag, value);
        }
    }

    /**
     * Scales both sides by scale, e.g. 0.1 turns 1600x1200 into 160x120.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        // Rounded to the nearest pixel and held at 1 or more, so a scale of 0.0001 on 1600x1200
        // gives 1x1 rather than an invalid zero size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Asks the media scanner to add the file so the gallery shows it.
     */
    public static void notifyGalleryPictureAdded(File file) {
        // No callback is passed, so this returns before the scan finishes.
        MediaScannerConnection.scanFile(GlobalContext.getInstance(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
