/*
 * Static helpers used across the app. They test file extensions to sort camera media into video,
 * raw, TIFF and JPEG groups. They convert camera exposure values, fractions, epoch timestamps and
 * URL-encoded text into display strings, and compare dotted version strings. They also read the
 * current Wi-Fi SSID and address, and attach the current client's basic-auth credentials to
 * Picasso image loads and download tasks. Several methods read live state from the CameraManager,
 * BriberixClientManager and GlobalContext singletons, so those methods need a camera
 * configuration, a current client or an application context to be set first.
 */
package com.briberix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.briberix.R;
import com.briberix.bean.CameraMedia;
import com.briberix.bean.ClientInfo;
import com.briberix.bean.DownloadModel;
import com.briberix.bean.UploadModel;
import com.briberix.config.PhotoInfo;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.GlobalContext;
import com.briberix.manager.UploadTaskManager;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class BaseUtils {
    /**
     * Exact, case-insensitive match on a dotted extension: ".mp4" passes but "mp4" or ".mp4.tmp"
     * does not, and a null ext throws.
     */
    public static boolean isVideo(String ext) {
        return ext.equalsIgnoreCase(".MOV") || ext.equalsIgnoreCase(".AVI") || ext.equalsIgnoreCase(".MP4");
    }

    /**
     * Substring test on the whole lower-cased URL, so a path containing ".mov" anywhere, such as
     * "a.movie/x.jpg", counts as video.
     */
    public static boolean isVideoMedia(String url) {
        url = url.toLowerCase();
        return url.contains(".mov") || url.contains(".mp4") || url.contains(".avi");
    }

    /**
     * Relaunches the app through its own launcher intent; CLEAR_TOP removes activities above an
     * existing instance of the launcher activity instead of stacking a second copy.
     */
    public static void restartAPP(Activity context) {
        Intent intent = context.getBaseContext().getPackageManager().getLaunchIntentForPackage(context.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    /**
     * Reads the default display's current size in pixels through the deprecated Display getters,
     * so the value follows the current orientation.
     */
    public static int getScreenHeight(Activity context) {
        return context.getWindowManager().getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Activity context) {
        return context.getWindowManager().getDefaultDisplay().getWidth();
    }


    /**
     * Null or empty input is logged and gives "", as does any encoding failure, so callers never
     * receive null. Android's default charset is UTF-8, so the getBytes/new String round trip
     * yields the same text, which URLEncoder then percent-encodes with spaces as "+": "a b/c"
     * becomes "a+b%2Fc".
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            Log.e("Briberix", "toURLEncoded error:" + paramString);
            return "";
        }

        try {
            String str = new String(paramString.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            Log.e("Briberix", "toURLEncoded error:" + paramString, localException);
        }

        return "";
    }

    /**
     * Same empty-string fallbacks as toURLEncoded; "+" decodes to a space, and a malformed escape
     * such as "%zz" throws inside the try, so it is logged and "" is returned.
     */
    public static String toURLDecoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            Log.e("Briberix", "toURLDecoded error:" + paramString);
            return "";
        }

        try {
            String str = new String(paramString.getBytes(), "UTF-8");
            str = URLDecoder.decode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            Log.e("Briberix", "toURLDecoded error:" + paramString, localException);
        }

        return "";
    }

    /**
     * Treats data as whole seconds since the Unix epoch and formats it in GMT, so "0" gives
     * "1970-01-01 00:00:00". Non-numeric text or a value outside int range throws
     * NumberFormatException to the caller.
     */
    public static String getPreciseData(String data) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT0"));
        int value = Integer.parseInt(data);
        // Widening to long before multiplying by 1000 keeps the millisecond value from overflowing
        // int.
        return formatter.format(new Date(Long.valueOf(value) * 1000));
    }

    /**
     * BigDecimal first normalizes the number and throws on non-numeric text. Trailing zeros after
     * a decimal point are then stripped and a dangling point removed: "12.500" gives "12.5" and
     * "3.00" gives "3". The indexOf guard keeps zeros in integers such as "100".
     */
    public static String moveZero(String str) {
        String str1 = new BigDecimal(str).toString();
        if (str1.indexOf(".") > 0) {
            str1 = str1.replaceAll("0+?$", "");
            str1 = str1.replaceAll("[.]$", "");
        }
        return str1;
    }


    /**
     * Formats an exposure time in seconds after removing any "s". Values under one second become a
     * reciprocal rounded to the nearest integer: "0.004s" gives 1/0.004 = 250, so "1/250". Values
     * of one second or more keep one decimal: "30" gives "30.0". Unparseable text is logged and
     * returned without its "s", and null comes back as null.
     */
    public static String toFraction(String value) {
        String valueStr = value;
        try {
            valueStr = value.replace("s", "");
            Double double1 = Double.valueOf(valueStr);
            if (double1.doubleValue() < 1.0D) {
                double1 = 1.0D / double1.doubleValue();
                String str = String.valueOf((int) Math.round(double1.doubleValue()));

                return "1/" + str;
            } else {
                String str = new DecimalFormat("######0.0").format(double1);
                return "" + str;
            }
        } catch (Exception exception) {
            Log.e("Briberix", "toFraction Exception" + exception.toString());
        }
        return valueStr;
    }

    /**
     * Returns the exposure as float seconds: "2s" gives 2.0, "1/250" gives 0.004 and "0.5" gives
     * 0.5. Null returns 0, while any unparseable form returns 1. The "s" suffix is checked before
     * "/", so a value ending in "s" never reaches the fraction branch.
     */
    public static float getShutterSpeed(String shutterspeed) {
        float f2;
        float f3;
        if (shutterspeed == null) {
            return 0.0F;
        }

        if (shutterspeed.endsWith("s")) {
            String speed = shutterspeed.replace("s", "");
            try {
                return Float.valueOf(speed).floatValue();
            } catch (NumberFormatException e) {
                return 1.0F;
            }
        } else if (shutterspeed.contains("/")) {
            // "1/".split("/") gives a single element, so get(1) throws and the catch returns 1; a
            // zero denominator yields an infinite or NaN float rather than an exception.
            List list2 = new ArrayList();
            list2.addAll(Arrays.asList(shutterspeed.split("/")));

            try {
                f2 = Float.valueOf((String) list2.get(0)).floatValue();
                f3 = Float.valueOf((String) list2.get(1)).floatValue();
            } catch (Exception e) {
                return 1.0F;
            }

            return f2 / f3;
        }
        try {
            return Float.valueOf(shutterspeed).floatValue();
        } catch (Exception e) {
        }
        return 1.0F;
    }

    /**
     * Turns a numerator/denominator shutter value into display text. Null, text without "/", a
     * missing or unparseable part, and quotients below 0.4 such as "1/250" are returned unchanged.
     * Longer exposures get one decimal: "10/1" gives "10.0".
     */
    public static String SonyGetShutterSpeed(String shutterspeed) {
        if (shutterspeed == null)
            return shutterspeed;

        if (shutterspeed.contains("/")) {
            String[] listStr = shutterspeed.split("/");
            if (listStr.length < 2) {
                return shutterspeed;
            } else {
                double d;
                double d2;
                try {
                    d = Double.valueOf(listStr[0]).doubleValue();
                    d2 = Double.valueOf(listStr[1]).doubleValue();
                } catch (Exception e) {
                    return shutterspeed;
                }

                d = d / d2;
                // The 0.4 cutoff runs before the literal comparisons, but each of the three
                // special strings below divides to about 1, so they still reach their checks.
                if (d < 0.4) return shutterspeed;

                DecimalFormat localDecimalFormat = new DecimalFormat("######0.0");
                if (shutterspeed.equalsIgnoreCase("65535/65533")) {
                    return "Time";
                } else if (localDecimalFormat.format(d).equalsIgnoreCase("NaN") || shutterspeed.equalsIgnoreCase("65535/65535")) {
                    return "BULB";
                } else if (shutterspeed.equalsIgnoreCase("65535/65534")) {
                    return "X 1/250";
                } else {
                    return "" + localDecimalFormat.format(d);
                }
            }
        } else {
            return shutterspeed;
        }
    }

    /**
     * Same trailing-zero trim as moveZero but applied to the raw text with no numeric parsing, so
     * "v2.0" gives "v2". indexOf > 0 leaves text that starts with a point, such as ".50",
     * untouched.
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    /**
     * Same parsing as SonyGetShutterSpeed, but with no named cases and a cutoff of 1: "5/2" gives
     * "2.5". "1/60", text without "/", unparseable parts and null are returned unchanged.
     */
    public static String toDecimal(String paramString) {
        if (paramString == null) {
            return paramString;
        }
        if (paramString.contains("/")) {
            String[] listStr = paramString.split("/");
            if (listStr.length < 2) {
                return paramString;
            } else {
                double d2;
                double d3;
                try {
                    d2 = Double.valueOf(listStr[0]).doubleValue();
                    d3 = Double.valueOf(listStr[1]).doubleValue();
                } catch (Exception e) {
                    return paramString;
                }
                double d1 = d2 / d3;
                if (d1 < 1.0D) return paramString;

                DecimalFormat localDecimalFormat = new DecimalFormat("######0.0");

                return "" + localDecimalFormat.format(d1);
            }
        } else {
            return paramString;
        }
    }

    /**
     * Joins the two values with a multiplication sign: "6000" and "4000" give "6000×4000".
     */
    public static String getExifSize(String paramString1, String paramString2) {
        return paramString1 + "×" + paramString2;
    }

    //    去除重复的字符串
    public static List<String> removeRepeat(List<String> fileList) {
        // Removes later duplicates in place, keeping each string's first occurrence in its
        // original order, and returns the same list. The list must be mutable and comparison is
        // case-sensitive: ["a","b","a","c","b"] becomes ["a","b","c"].
        if (fileList == null)
            return fileList;

        int i;
        for (i = 0; i < fileList.size(); i++) {
            for (int j = i + 1; j < fileList.size(); j++) {
                if (fileList.get(j).equals(fileList.get(i))) {
                    fileList.remove(j);
                    // j-- re-examines the index the next element shifted into; without it, a,a,a
                    // would end as a,a.
                    j--;
                }
            }
        }

        return fileList;
    }

    //    去除重复的字符串
    public static List<String> removeRepeat(List<String> fileList, List<String> removeList) {
        // Removes in place every element of fileList equal to any element of removeList and
        // returns the same list: [a,b,c,b] minus [b] gives [a,c]. A null in either argument
        // returns fileList untouched.
        if (fileList == null || removeList == null)
            return fileList;

        for (int i = 0; i < fileList.size(); i++) {
            for (int j = 0; j < removeList.size(); j++) {
                if (fileList.get(i).equals(removeList.get(j))) {
                    // remove(Object) drops the first equal element; any earlier copy would already
                    // have matched removeList and been removed, so this is the element at i.
                    fileList.remove(fileList.get(i));
                    // 重新检查移到当前位置的元素
                    i--;
                    break;
                }
            }
        }

        return fileList;
    }

    /**
     * Linear case-insensitive search; a null list or a null key returns false.
     */
    public static boolean containsIgnoreCase(List<String> fileList, String paramString1) {
        if (fileList == null || paramString1 == null) return false;

        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).equalsIgnoreCase(paramString1)) {
                return true;
            }
        }

        return false;
    }

    //    判断图片是否已经在嵌入式设备中
    public static boolean containsIgnoreForm(List<PhotoInfo> listPicFileName, PhotoInfo paramstring) {
        // Matches PhotoInfo entries by name only, ignoring case and every other field, so
        // "IMG_1.JPG" matches "img_1.jpg".
        if (listPicFileName == null || paramstring == null) return false;

        for (int i = 0; i < listPicFileName.size(); i++) {
            if (listPicFileName.get(i).name.equalsIgnoreCase(paramstring.name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses a different rule from newVersionForDialog. Returns true at once if string2's first
     * component is larger. Otherwise it only stops, with false, when a component of string2 is
     * smaller, and returns false if none is. So ("1.2","2.0") gives true, ("1.2","1.3") gives
     * false and ("1.3","1.2") gives false. Equal strings and nulls give false, and non-numeric
     * parts throw NumberFormatException.
     */
    public static boolean newVersion(String string1, String string2) {
        if (string1 == null || string2 == null) return false;

        if (string1.equals(string2)) return false;

        String string[] = string1.split("\\.");
        String string_s[] = string2.split("\\.");
        int length = string.length < string_s.length ? string.length
                : string_s.length;
        for (int i = 0; i < length; i++) {
            int major_s = Integer.parseInt(string_s[0]);
            int major_c = Integer.parseInt(string[0]);
            if (major_s > major_c) {
                return true;
            } else {
                int s = Integer.parseInt(string_s[i]);
                int c = Integer.parseInt(string[i]);
                if (s < c) {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Compares components up to the shorter length and returns true at the first place where
     * string2 is larger. ("1.2.9","1.10") gives true because 10 > 2 numerically, while
     * ("1.2","1.2.1") gives false because extra components are never read. Non-numeric parts
     * throw.
     */
    public static boolean newVersionForDialog(String string1, String string2) {
        if (string1 == null || string2 == null) return false;

        if (string1.equals(string2)) return false;

        String string[] = string1.split("\\.");
        String string_s[] = string2.split("\\.");
        int length = string.length < string_s.length ? string.length
                : string_s.length;
        for (int i = 0; i < length; i++) {
            int s = Integer.parseInt(string_s[i]);
            int c = Integer.parseInt(string[i]);
            if (s > c) {
                return true;
            } else {
                if (s < c) {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Same logic as newVersionForDialog: ("2.0","1.9") gives false because 1 < 2 in the first
     * component.
     */
    public static boolean settingNewVersion(String string1, String string2) {
        if (string1 == null || string2 == null) return false;

        if (string1.equals(string2)) return false;

        String string[] = string1.split("\\.");
        String string_s[] = string2.split("\\.");
        int length = string.length < string_s.length ? string.length
                : string_s.length;
        for (int i = 0; i < length; i++) {
            int s = Integer.parseInt(string_s[i]);
            int c = Integer.parseInt(string[i]);
            if (s > c) {
                return true;
            } else {
                if (s < c) {
                    return false;
                }
            }
        }

        return false;
    }


    /**
     * Picks the scene names to offer for the connected camera model. For D5500, three "Unknown
     * value" entries are dropped. For D5100, D5200, D5300 and D7000, those three and five named
     * scenes are dropped. It needs a camera configuration with a non-null model.
     */
    public static List<String> filterScene(List<String> paramList) {
        String camera = CameraManager.getInstance().getCameraConfig().getCameraModel();
        List filterScene = new ArrayList();
        if ((camera.equalsIgnoreCase("D5100")) || (camera.equalsIgnoreCase("D5200")) || (camera.equalsIgnoreCase("D5300")) || (camera.equalsIgnoreCase("D5500")) || (camera.equalsIgnoreCase("D7000"))) {
            if (camera.equalsIgnoreCase("D5500")) {
                Iterator localIterator = paramList.iterator();
                while (localIterator.hasNext()) {
                    String str = (String) localIterator.next();
                    if ((str.equalsIgnoreCase("Unknown value 000a")) || (str.equalsIgnoreCase("Unknown value 000b")) || (str.equalsIgnoreCase("Unknown value 000c"))) {
                        continue;
                    }
                    filterScene.add(str);
                }
            } else {
                Iterator localIterator = paramList.iterator();
                while (localIterator.hasNext()) {
                    String str = (String) localIterator.next();
                    if ((str.equalsIgnoreCase("Unknown value 000a")) || (str.equalsIgnoreCase("Unknown value 000b")) || (str.equalsIgnoreCase("Unknown value 000c")) || (str.equalsIgnoreCase("Portrait")) || (str.equalsIgnoreCase("Landscape")) || (str.equalsIgnoreCase("Child")) || (str.equalsIgnoreCase("Sports")) || (str.equalsIgnoreCase("Close up"))) {
                        continue;
                    }
                    filterScene.add(str);
                }
            }
        } else {
            // Other models get the input list itself rather than a copy, so later changes by the
            // caller affect both.
            filterScene = paramList;
        }

        return filterScene;
    }

    /**
     * Returns a new list of media whose extension after the last dot is CR2, NEF, TIF or raf in
     * any case; this set omits CR3, ARW and RAW, which isRawFormat(CameraMedia) accepts.
     */
    public static List<CameraMedia> filterToRawFormat(List<CameraMedia> fileList) {

        List<CameraMedia> raw = new ArrayList<>();
        for (CameraMedia name : fileList) {
            if (FilenameUtils.getExtension(name.getFullFileName()).equalsIgnoreCase("CR2") || FilenameUtils.getExtension(name.getFullFileName()).equalsIgnoreCase("NEF") || FilenameUtils.getExtension(name.getFullFileName()).equalsIgnoreCase("TIF") || FilenameUtils.getExtension(name.getFullFileName()).equalsIgnoreCase("raf")) {
                raw.add(name);
            }
        }

        return raw;
    }

    /**
     * getExtension takes the text after the last dot, so "a.jpg.bak" is excluded while "A.JPEG" is
     * kept.
     */
    public static List<CameraMedia> filterToJpegFormat(List<CameraMedia> fileList) {

        List<CameraMedia> raw = new ArrayList<>();
        for (CameraMedia name : fileList) {
            if (FilenameUtils.getExtension(name.getFullFileName()).equalsIgnoreCase("JPEG") || FilenameUtils.getExtension(name.getFullFileName()).equalsIgnoreCase("JPG")) {
                raw.add(name);
            }
        }

        return raw;
    }

    /**
     * Keeps every item whose isVideo() is false, so raw, JPEG and any other non-video type all
     * pass.
     */
    public static List<CameraMedia> filterToPhotoFormat(List<CameraMedia> fileList) {

        List<CameraMedia> photo = new ArrayList<>();
        for (CameraMedia media : fileList) {
            if (!media.isVideo()) {
                photo.add(media);
            }
        }

        return photo;
    }


    /**
     * The widest raw set in this class: CR2, CR3, NEF, ARW, RAW, raf and TIF.
     */
    public static boolean isRawFormat(CameraMedia fileName) {
        return FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("CR2") || FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("CR3") || FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("NEF") || FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("ARW") || FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("RAW")
                || FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("raf") || FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("TIF");
    }

    /**
     * Only the three-letter form counts, so ".tiff" gives false.
     */
    public static boolean isTifFormat(CameraMedia fileName) {
        return FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("TIF");
    }

    /**
     * Upload and download models use the narrower set CR2, NEF, ARW and RAW, without CR3, raf or
     * TIF.
     */
    public static boolean isRawFormat(UploadModel photo) {
        return FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("CR2") || FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("NEF") || FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("ARW") || FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("RAW");
    }

    public static boolean isRawFormat(DownloadModel photo) {
        return FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("CR2") || FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("NEF") || FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("ARW") || FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("RAW");
    }

    /**
     * Local files count as raw only for RAW, ARW and raf, so a .CR2 or .NEF file gives false here.
     */
    public static boolean isRawFormat(File photo) {
        return FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("Raw") || FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("ARW") || FilenameUtils.getExtension(photo.getName()).equalsIgnoreCase("raf");
    }

    public static boolean isJpegFormat(CameraMedia fileName) {
        return FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("JPEG") || FilenameUtils.getExtension(fileName.getFullFileName()).equalsIgnoreCase("JPG");
    }

    /**
     * Rules on the selected image format. Six "Unknown value" names return true outright.
     * NEF+Fine, NEF+Normal and NEF+Basic return false on a D500. Every other format is true
     * exactly when its name contains "+": "NEF+Fine" on another model gives true, and "JPEG Fine"
     * gives false.
     */
    public static boolean isMultiQuality() {

        if ((!CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("Unknown value 0008")) && (!CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("Unknown value 0009")) && (!CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("Unknown value 000a")) && (!CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("Unknown value 000b")) && (!CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("Unknown value 000c")) && (!CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("Unknown value 000d"))) {
            if ((CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("NEF+Fine")) || (CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("NEF+Normal")) || (CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().equalsIgnoreCase("NEF+Basic"))) {
                // The camera model is read only in this NEF+ branch, so elsewhere only the
                // selected format must be non-null.
                if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("D500")) {
                    return false;
                }
            }
        } else {
            return true;
        }

        return CameraManager.getInstance().getCameraConfig().getSelectedImageFormat().contains("+");
    }


    /**
     * Reads the SSID of the current connection through the application context's WifiManager and
     * strips the quotes Android puts around UTF-8 SSIDs, so "\"Cam\"" gives "Cam".
     */
    public static String getCurrentWifiSSID() {
        WifiManager wifiManager = (WifiManager) GlobalContext.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID().replace("\"", "");
    }

    public static String getCurrentWifiIP() {
        WifiManager wifiManager = (WifiManager) GlobalContext.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ipText = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        return ipText;
    }

    public static String getCurrentIpAddressWith67() {
        return getCurrentWifiIP().substring(0, getCurrentWifiIP().lastIndexOf('.')) + ".67";
    }

    public static boolean isValidIp(String ip) {
        String regex = "^"
                + "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)"
                + "\\.(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)"
                + "\\.(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)"
                + "\\.(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)" + "$";

        return ip.matches(regex);
    }

    /**
     * Uses the GlobalContext singleton as the toast context, so no activity is needed, but the
     * caller must be on a thread with a Looper, normally the main thread.
     */
    public static void showShortToast(String message) {
        Toast.makeText(GlobalContext.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes the body with the platform charset, parses it as JSON and returns the "message"
     * field as an integer. Text that isn't JSON, a missing field (optString gives "") or a
     * non-numeric message prints a stack trace and gives 0, so 0 also means the code couldn't be
     * read.
     */
    public static int getErrorCodeFromServer(byte[] imgData) {
        String deletePictureResult = new String(imgData);
        int errorCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(deletePictureResult);
            errorCode = Integer.valueOf(jsonObject.optString("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * Builds a fresh OkHttp client and Picasso instance on every call, so separate calls share no
     * cache or connections. The client's credentials are those of the client that is current when
     * this method runs, captured once in info and not read again later.
     */
    public static Picasso getAuthorizedPicasso(Context context) {
        final ClientInfo info = BriberixClientManager.getInstance().getCurrentClient();


        OkHttpClient client = new OkHttpClient();
        // Each server authentication challenge is retried with a basic Authorization header;
        // returning null from authenticateProxy tells OkHttp to give up on proxy challenges.
        client.setAuthenticator(new Authenticator() {
            @Override
            public Request authenticate(Proxy proxy, Response response) throws IOException {
                String credential = Credentials.basic(info.getUserName(), info.getPassword());
                return response.request().newBuilder().header("Authorization", credential).build();
            }

            @Override
            public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
                return null;
            }
        });

        OkHttpDownloader downloader = new OkHttpDownloader(client);

        Picasso picasso = new Picasso.Builder(context)
                .downloader(downloader)

                .build();

        return picasso;
    }


    /**
     * Builds a Dropbox session from the key and secret string resources and starts the OAuth2 flow
     * from the given context. The API object is registered with UploadTaskManager right away,
     * before the user has finished signing in.
     */
    public static void authorizedForDropBox(Context context) {
        AppKeyPair appKeys = new AppKeyPair(context.getString(R.string.drop_app_key), context.getString(R.string.drop_app_secret));
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        DropboxAPI dropboxAPI = new DropboxAPI(session);

        ((AndroidAuthSession) dropboxAPI.getSession()).startOAuth2Authentication(context);

        UploadTaskManager.getImpl().setDropBoxAPI(dropboxAPI);
    }


    /**
     * Returns the local class name of element 0 of GlobalContext's activity list, or null when
     * that list is null or empty.
     */
    public static String getTopActivity(Activity context) {
        List<Activity> taskList = GlobalContext.getInstance().getActivityList();
        if (taskList != null && !taskList.isEmpty()) {
            return taskList.get(0).getLocalClassName();
        } else {
            return null;
        }
    }


    /**
     * Adds a basic Authorization header for the current client and returns the same task for
     * chaining. This uses okhttp3's Credentials while getAuthorizedPicasso uses the older package;
     * both produce the "Basic " header form.
     */
    public static BaseDownloadTask authorizeDownloadTask(BaseDownloadTask task) {
        ClientInfo info = BriberixClientManager.getInstance().getCurrentClient();
        task.addHeader("Authorization", okhttp3.Credentials.basic(info.getUserName(), info.getPassword()));
        return task;
    }
}
