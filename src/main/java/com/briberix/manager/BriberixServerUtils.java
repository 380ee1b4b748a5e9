/*
 * Every public method turns one device action into an HTTP call. It appends a Constants path to
 * the base URL built from serverIP and isWEBstart, attaches Basic auth from the current client,
 * and sends the request through get or post on a client chosen by timeout. handler then relays the
 * reply to the BribeRixCallBack. All state is static and read when a request is built, so the IP,
 * the mode and the current client must be set first, and a change affects only later calls. Reads
 * are GET; writes are POST with a JSON body, often to the same path as the matching read.
 */
package com.briberix.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.ClientInfo;
import com.briberix.config.Constants;
import com.briberix.util.SharePreferenceUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's client of the Briberix device: every HTTP request to it, and the URLs built from the
 * server IP. Callbacks always arrive on the main thread, success or failure first and onFinish
 * after; a null callback is allowed.
 */
public class BriberixServerUtils {

    /**
     * Every URL builder reads this. Until it is set, Java string concatenation puts the text
     * "null" where the host belongs.
     */
    private static String serverIP;
    private static String urlFromWEB;
    /**
     * Switches every base URL to HTTPS and drops the listen port from getSocketUrl.
     */
    private static boolean isWEBstart;
    private static String serial;

    /**
     * One client per timeout, since loopj's timeout belongs to the client. URL encoding is off:
     * media URLs already carry their path URL-encoded as one segment, which loopj would decode.
     */
    private static final Map<Integer, AsyncHttpClient> clients = new HashMap<>();

    /**
     * Takes effect for the next request that is built; requests already sent keep the URL they
     * had.
     */
    public static void setServerIP(String ip) {
        serverIP = ip;
    }

    public static String getServerIP() {
        return serverIP;
    }

    public static void setURLfromWEB(String url) {
        urlFromWEB = url;
    }

    public static String getURLfromWEB() {
        return urlFromWEB;
    }

    public static void setIsWEBstart(boolean webStart) {
        isWEBstart = webStart;
    }

    public static boolean isIsWEBstart() {
        return isWEBstart;
    }

    /**
     * Keeps the device serial saved from the last connection.
     */
    public static void getSerial(String sn) {
        serial = sn;
    }

    /**
     * http://ip on the device's port 80, or https://host when started from a web link.
     */
    private static String getBaseUrl() {
        // Rebuilt on every call rather than cached, so a new IP or mode reaches the very next
        // request.
        return (isWEBstart ? Constants.SERVER_HTTPS : Constants.SERVER_HTTP) + serverIP;
    }

    public static String getSocketUrl() {
        // Unlike getBaseUrl, the plain HTTP form appends the listen-port suffix after the IP. The
        // HTTPS form is the bare host, the same as the base URL.
        if (isWEBstart) {
            return Constants.SERVER_HTTPS + serverIP;
        }
        return Constants.SERVER_HTTP + serverIP + Constants.SERVER_PREADD_LISTENPORT;
    }

    /**
     * These URL builders only return strings for other code to fetch. They send nothing and carry
     * no credentials.
     */
    public static String getVersionUrl() {
        return getBaseUrl() + Constants.BRIBERIX_VERSION_URL;
    }

    public static String getSpeedTestUrl() {
        return getBaseUrl() + Constants.BRIBERIX_GET_SPEED_TEST;
    }

    public static String getImageUrl() {
        return getBaseUrl() + Constants.BRIBERIX_IMAGE_URL;
    }

    public static String getRawUrl() {
        return getBaseUrl() + Constants.BRIBERIX_RAW_URL;
    }

    public static String getThumbnailUrl() {
        return getBaseUrl() + Constants.BRIBERIX_THUMBNAIL_URL;
    }

    public static String getExifUrl() {
        return getBaseUrl() + Constants.BRIBERIX_EXIF_URL;
    }

    // ---------------------------------------------------------------- connection and info

    public static void checkLive(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_LIVE_URL, Constants.TIMEOUT_SHORT, callBack);
    }

    /**
     * Same request as checkLive, but with the credentials of the given client.
     */
    public static void checkLiveForClient(ClientInfo clientInfo, BribeRixCallBack callBack) {
        // Calls loopj's get(context, url, headers, params, handler) directly so it can pass
        // authHeaders(clientInfo) instead of the current client's headers. The host still comes
        // from serverIP, so that must already point at this client's address.
        getClient(Constants.TIMEOUT_SHORT).get(null, getBaseUrl() + Constants.BRIBERIX_LIVE_URL,
                authHeaders(clientInfo), null, handler(callBack));
    }

    public static void getInfo(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_LIVE_URL, Constants.TIMEOUT_SHORT, callBack);
    }

    public static void getFirmwareVersion(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_VERSION_URL, Constants.TIMEOUT_SHORT, callBack);
    }

    public static void getCamera(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_MODEL_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    // ---------------------------------------------------------------- camera config

    public static void getCameraConfig(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GETCONFIG_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void getSubConfig(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_SUBCONFIG_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * name is appended as one raw path segment. With URL encoding off, a name holding spaces or
     * slashes goes out unescaped.
     */
    public static void getSingleConfig(String name, BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_INDIVIDUAL_CONFIG_URL + "/" + name, Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * The three overloads differ only in the Java type handed to fastjson, which decides how value
     * is written: as a quoted string, an integer or a float literal.
     */
    public static void setConfig(String name, String value, BribeRixCallBack callBack) {
        setConfigValue(name, value, callBack);
    }

    public static void setConfig(String name, int value, BribeRixCallBack callBack) {
        setConfigValue(name, value, callBack);
    }

    /**
     * The value goes out as a JSON float, e.g. 3.01, which the device tells apart from an int.
     */
    public static void setConfig(String name, float value, BribeRixCallBack callBack) {
        setConfigValue(name, value, callBack);
    }

    /**
     * The body is a two-key object under the name and value keys from Constants, posted to the
     * set-config path with the normal timeout.
     */
    private static void setConfigValue(String name, Object value, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put(Constants.JSON_NAME, name);
        json.put(Constants.JSON_VALUE, value);
        post(Constants.BRIBERIX_SETCONFIG_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    // ---------------------------------------------------------------- capture, live view, record

    public static void takePhoto(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_TAKEPIC_URL, Constants.TIMEOUT_DOUBLE_LONG, callBack);
    }

    public static void startLiveViewCapture(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_CAPTUREMOVIE_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void stopLiveViewCapture(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_STOPCAPTUREMOVIE_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * enter is appended as text, so the path ends in "true" or "false".
     */
    public static void briberixEnterRecordMode(boolean enter, BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_ENTER_RECORD_URL + enter, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void startCaptureRecordMovie(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_START_RECORD_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void stopCaptureRecordMovie(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_STOP_RECORD_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void startReceiveMode(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_START_TETHER_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void stopReceiveMode(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_STOP_TETHER_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    // ---------------------------------------------------------------- time-lapse

    /**
     * All times in milliseconds; bulbTime -1 makes a plain delayed shot.
     */
    public static void startTimelapse(int count, int interval, int bulbTime, int delay) {
        JSONObject json = new JSONObject();
        json.put("count", count);
        json.put("interval", interval);
        json.put("bulbTime", bulbTime);
        json.put("delay", delay);
        // No callback is passed, so the success or failure of this request never reaches the
        // caller; handler skips every step when the callback is null.
        post(Constants.BRIBERIX_TIMESTART_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, null);
    }

    public static void stopTimelapse(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_TIMESTOP_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void queryTimeLapseFromServer(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_TIMELAPSE_QUERY_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * timer is a cron line such as "5,10,15 0-23 * * *".
     */
    public static void startTimelapse2(String timer, int bulb) {
        JSONObject json = new JSONObject();
        json.put("timer", timer);
        json.put("bulb", bulb);
        // Also sent without a callback, so the reply is dropped.
        post(Constants.BRIBERIX_TIMESTART2_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, null);
    }

    public static void stopTimelapse2(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_TIMESTOP2_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void queryTimeLapse2FromServer(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_TIMELAPSE2_QUERY_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void getTimelapse2Log(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_TIMELAPSE2_LOG, Constants.TIMEOUT_NORMAL, callBack);
    }

    // ---------------------------------------------------------------- bracketing, focus stacking

    public static void startBracketExposure(String type, String[] values, int index, int interval,
                                            BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        // fastjson writes the String array as a JSON array of strings in the same order; a null
        // array is left out.
        json.put("values", values);
        json.put("index", index);
        json.put("interval", interval);
        post(Constants.BRIBERIX_START_BRACKET_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void stopBracket(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_STOP_BRACKET_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void queryBracketFromServer(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_EXPBRACKET_QUERY_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void startFocusStacking(int forwardSteps, int backwardSteps, double focusStep, int stepSize,
                                          int interval, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("forwardSteps", forwardSteps);
        json.put("backwardSteps", backwardSteps);
        // focusStep is the only non-integer field in this body.
        json.put("focusStep", focusStep);
        json.put("stepSize", stepSize);
        json.put("interval", interval);
        post(Constants.BRIBERIX_START_FOCUS_STACKING_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void stopFocusStacking(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_STOP_FOCUS_STACKING_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void queryFocusStackFromServer(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_FOCUSSTACKING_QUERY_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    // ---------------------------------------------------------------- media

    public static void briberixGetMedia(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_IMAGES_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void briberixGetMedia(int offset, int limit, BribeRixCallBack callBack) {
        RequestParams params = new RequestParams();
        // loopj appends these to the URL as a query string, e.g. ?offset=40&limit=20.
        params.put("offset", offset);
        params.put("limit", limit);
        // Unlike the one-argument briberixGetMedia, this reads the files path rather than the
        // images path.
        getClient(Constants.TIMEOUT_NORMAL).get(null, getBaseUrl() + Constants.BRIBERIX_FILES_URL,
                currentAuthHeaders(), params, handler(callBack));
    }

    /**
     * url is the media's full URL, CameraMedia.getMediaURL().
     */
    public static void deleteImage(String url, BribeRixCallBack callBack) {
        // url is used as given, not joined to the base URL, so it must already hold the scheme and
        // host. Auth is still the current client's.
        getClient(Constants.TIMEOUT_NORMAL).delete(null, url, currentAuthHeaders(), handler(callBack));
    }

    /**
     * url is the media's full EXIF URL, CameraMedia.getMediaEXIFURL().
     */
    public static void getImageEXIF(String url, BribeRixCallBack callBack) {
        // This uses the long timeout, unlike the other media calls.
        getClient(Constants.TIMEOUT_LONG).get(null, url, currentAuthHeaders(), null, handler(callBack));
    }

    public static void setBrowsemodeTrue(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_BROWSEMODE_TRUE_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void setBrowsemodeFalse(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_BROWSEMODE_FALSE_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    // ---------------------------------------------------------------- the device's own FTP upload

    public static void getUploadLog(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FTP_UPLOAD_LOG_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void ftpAddFile(List<String> mediaPaths, BribeRixCallBack callBack) {
        // The body is a bare JSON array of the paths, e.g. ["a.jpg","b.jpg"]; an empty list sends
        // [].
        post(Constants.BRIBERIX_GET_FTP_ADD_FILE_URL, JSON.toJSONString(mediaPaths), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void getFtpConfig(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FTP_CONFIG_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void setFtpConfig(String host, String remoteDir, boolean autoftp, String user, String password,
                                    int port, boolean jpgOnly, boolean passive, boolean autoRetry,
                                    BribeRixCallBack callBack) {
        // Same path as getFtpConfig: GET reads the settings and this POST replaces them, with the
        // password sent in the JSON body like the other fields.
        JSONObject json = new JSONObject();
        json.put("host", host);
        json.put("remoteDir", remoteDir);
        json.put("autoftp", autoftp);
        json.put("user", user);
        json.put("password", password);
        json.put("port", port);
        json.put("jpgOnly", jpgOnly);
        json.put("passive", passive);
        json.put("autoRetry", autoRetry);
        post(Constants.BRIBERIX_GET_FTP_CONFIG_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void getFtpStatus(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FTP_STATUS_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void getFtpTest(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FTP_TEST_URL, Constants.TIMEOUT_LONG, callBack);
    }

    public static void stopUploadFTP(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FTP_STOP_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void reUploadFailTask(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FTP_RESUME_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void clearFTPUploadLog(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FTP_CLEAR_LOG_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    // ---------------------------------------------------------------- network

    public static void getNetworkMode(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_NETWORK_MODE_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * Null arguments are left out of the request.
     */
    public static void changeNetworkMode(String mode, String ssid, String password, String encryption,
                                         BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("mode", mode);
        json.put(Constants.JSON_SSID, ssid);
        json.put(Constants.JSON_PASSWORD, password);
        json.put("encryption", encryption);
        // POST to the same path getNetworkMode reads, with the long timeout.
        post(Constants.BRIBERIX_GET_NETWORK_MODE_URL, json.toJSONString(), Constants.TIMEOUT_LONG, callBack);
    }

    public static void getNearWiFiList(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_WIFI_LIST_URL, Constants.TIMEOUT_LONG, callBack);
    }

    public static void getWirelessConfiguration(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_NETWORK_URL, Constants.TIMEOUT_LONG, callBack);
    }

    /**
     * Null arguments are left out of the request, so one setting can change alone.
     */
    public static void setWirelessConfiguration(String ssid, String password, String channel,
                                                BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put(Constants.JSON_SSID, ssid);
        json.put(Constants.JSON_PASSWORD, password);
        json.put(Constants.JSON_CHANNEL, channel);
        // channel is a String, so it goes out as a JSON string, not a number. The ssid and
        // password keys are the same Constants as in changeNetworkMode.
        post(Constants.BRIBERIX_NETWORK_URL, json.toJSONString(), Constants.TIMEOUT_LONG, callBack);
    }

    public static void getLanConfiguration(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_LAN_URL, Constants.TIMEOUT_LONG, callBack);
    }

    /**
     * json is the LanConfiguration as JSON text.
     */
    public static void setLanConfiguration(String json, BribeRixCallBack callBack) {
        // The text is posted as given; nothing here checks that it is JSON or which fields it
        // holds.
        post(Constants.BRIBERIX_LAN_URL, json, Constants.TIMEOUT_LONG, callBack);
    }

    public static void getWifiInfoConfiguration(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_WIFIINFO_URL, Constants.TIMEOUT_LONG, callBack);
    }

    /**
     * json is the WifiConfiguration as JSON text.
     */
    public static void setWifiInfoConfiguration(String json, BribeRixCallBack callBack) {
        post(Constants.BRIBERIX_WIFIINFO_URL, json, Constants.TIMEOUT_LONG, callBack);
    }

    public static void getChannelList(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_CHANNEL_LIST_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void changeAccessPassword(String password, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put(Constants.JSON_PASSWORD, password);
        // Only the device is told. The password held by the current ClientInfo is not touched
        // here, so currentAuthHeaders keeps sending that one.
        post(Constants.BRIBERIX_CHANGE_ACCESS_PASSWORD_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    // ---------------------------------------------------------------- other device features

    public static void getVHStatus(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_VH_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void startVH(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_VH_START_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void stopVH(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_VH_STOP_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void getSettingIgnore(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_SETTING_IGNORE_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void setSettingIgnore(boolean ignore, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("ignore", ignore);
        // POST to the path getSettingIgnore reads, with ignore sent as a JSON boolean.
        post(Constants.BRIBERIX_GET_SETTING_IGNORE_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void getBriberixZoom(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_ZOOM, Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * Uploads the firmware shipped in the app's assets (upgrade.bin) with its digest. The
     * callback's onProgress follows the upload; 500 means the device refused it.
     */
    public static void startUpgrade(BribeRixCallBack callBack) {
        // The asset name, device path and digest constant belong together. Mixing them across the
        // two upgrade calls would send one file with another file's digest.
        upgrade(Constants.BRIBERIX_UPGRADE_URL, Constants.Upgrade_File, Constants.BRIBERIX_DIGEST, callBack);
    }

    /**
     * As startUpgrade, for the pro device (pro.bin).
     */
    public static void startUpgradePro(BribeRixCallBack callBack) {
        upgrade(Constants.BRIBERIX_PRO_UPGRADE_URL, Constants.Upgrade_PRO_File, Constants.BRIBERIX_PRO_DIGEST, callBack);
    }

    /**
     * Nothing is sent until the asset opens. The URL is the base URL plus path, with the current
     * client's auth like every other request.
     */
    private static void upgrade(String path, String fileName, String digest, final BribeRixCallBack callBack) {
        InputStream firmware;
        try {
            // The asset is opened before any request, so a missing file fails without touching the
            // network.
            firmware = GlobalContext.getInstance().getAssets().open(fileName);
        } catch (final IOException e) {
            // Posted to the main looper so the failure arrives on the same thread and in the same
            // order handler uses: status 0 with an empty body, then the exception, then onFinish.
            // onStart is never called on this path.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onFailure(0, new byte[0]);
                        callBack.onFailure(e);
                        callBack.onFinish();
                    }
                }
            });
            // Returning here keeps the failed path from reaching the upload with no stream.
            return;
        }
        RequestParams params = new RequestParams();
        // The final true lets loopj close the stream once it has been sent. A stream parameter
        // turns the request into a multipart upload with a file part and a digest part.
        params.put("file", firmware, fileName, "application/octet-stream", true);
        // digest travels as a plain text part beside the file.
        params.put("digest", digest);
        // contentType is null so loopj keeps the multipart entity's own type, boundary included.
        // The double-long timeout covers the slow upload.
        getClient(Constants.TIMEOUT_DOUBLE_LONG).post(null, getBaseUrl() + path, currentAuthHeaders(), params,
                null, handler(callBack));
    }

    /**
     * Asks the DNP photo printer (its address is the "DNP IP ADDRESS" setting) whether it is there.
     */
    public static void getWpsPrinterInfo(BribeRixCallBack callBack) {
        // An unset preference gives null, and the URL then holds "null" as its host.
        String printer = SharePreferenceUtils.getValueFromSharedPreference(Constants.PRE_KEY_DNP_IP_ADDRESS, null);
        // This always goes over plain HTTP to the printer's address, not serverIP, with no
        // Authorization header. Only the short client's timeout is shared.
        getClient(Constants.TIMEOUT_SHORT).get(Constants.SERVER_HTTP + printer + "/printerinfo.php",
                handler(callBack));
    }

    // ---------------------------------------------------------------- zoom accessory and lens

    public static void getLensList(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_LENS_LIST_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * Saves a lens profile: its name, the motor position and "zoom" or "focus".
     */
    public static void setLens(String name, int cur, String workWay, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("cur", cur);
        json.put("workWay", workWay);
        // cur goes out as a JSON integer. The body is posted to the profile path, while
        // setCameraLens posts only name and workWay to the use path.
        post(Constants.BRIBERIX_GET_LENS_PROFILE_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void setCameraLens(String name, String workWay, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("workWay", workWay);
        post(Constants.BRIBERIX_GET_LENS_USE_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void getFocusPos(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FOCUS_POS_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * Marks the motor's current position as pos: posA, posB, posStart or posEnd.
     */
    public static void setFocusPos(String pos, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("pos", pos);
        // POST to the same path getFocusPos reads.
        post(Constants.BRIBERIX_GET_FOCUS_POS_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void setFocusMoveToPos(String pos, boolean shot, int speed, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("pos", pos);
        json.put("shot", shot);
        // speed goes out as a JSON integer and shot as a boolean beside pos.
        json.put("speed", speed);
        post(Constants.BRIBERIX_GET_FOCUS_MOVE_TO_POS_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * direction is "f" or "z".
     */
    public static void setFocusDirection(String direction, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("direction", direction);
        // direction is posted as given; nothing checks it against the two values named above.
        post(Constants.BRIBERIX_GET_FOCUS_DIRECTION_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * Moves the motor steps steps along axis "X" or "Y".
     */
    public static void getFocusMove(String axis, int steps, BribeRixCallBack callBack) {
        // Despite the get prefix, this sends a POST. steps is signed and passed through as given.
        JSONObject json = new JSONObject();
        json.put("axis", axis);
        json.put("steps", steps);
        post(Constants.BRIBERIX_GET_FOCUS_MOVE_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void setFocusReset(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FOCUS_RESET_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    /**
     * Shoots between A and B: order "ab" or "ba", interval in milliseconds, count shots at most.
     */
    public static void focusTimeLapse(int mode, String order, int interval, int count, BribeRixCallBack callBack) {
        JSONObject json = new JSONObject();
        json.put("mode", mode);
        json.put("order", order);
        json.put("interval", interval);
        json.put("count", count);
        // interval and count go out as JSON integers; order is passed through unchecked.
        post(Constants.BRIBERIX_GET_FOCUS_SHOT_URL, json.toJSONString(), Constants.TIMEOUT_NORMAL, callBack);
    }

    public static void stopFocusTimeLapse(BribeRixCallBack callBack) {
        get(Constants.BRIBERIX_GET_FOCUS_STOP_URL, Constants.TIMEOUT_NORMAL, callBack);
    }

    // ---------------------------------------------------------------- requests

    private static void get(String path, int timeout, BribeRixCallBack callBack) {
        // Headers are fetched at send time, so switching clients applies to the next request. With
        // no current client they are null and the request goes without Authorization.
        getClient(timeout).get(null, getBaseUrl() + path, currentAuthHeaders(), null, handler(callBack));
    }

    /**
     * Every write call shares this; each passes a JSON string it has already serialized.
     */
    private static void post(String path, String json, int timeout, BribeRixCallBack callBack) {
        // The body bytes are UTF-8, and the content type is set explicitly to application/json. A
        // null json throws NullPointerException before anything is sent.
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8));
        getClient(timeout).post(null, getBaseUrl() + path, currentAuthHeaders(), entity, "application/json",
                handler(callBack));
    }

    /**
     * Clients are keyed by the timeout value itself, so each distinct timeout in Constants yields
     * exactly one client.
     */
    private static AsyncHttpClient getClient(int timeout) {
        // Locked on the map so two threads asking for the same new timeout at once cannot each
        // build and store a client.
        synchronized (clients) {
            AsyncHttpClient client = clients.get(timeout);
            if (client == null) {
                // An anonymous subclass, so every request this client builds goes through the
                // newAsyncHttpRequest override below.
                client = new AsyncHttpClient() {
                    @Override
                    protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext shared,
                            HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
                        // each request keeps its connection in a context of its own: in the shared
                        // one, requests under way side by side took each other's released connection
                        return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(shared), request, contentType, handler, context);
                    }
                };
                // loopj applies this millisecond value to both connecting and reading.
                client.setTimeout(timeout);
                client.setURLEncodingEnabled(false);
                // Cached for the life of the process; a later call with the same timeout reuses
                // this client and its settings.
                clients.put(timeout, client);
            }
            return client;
        }
    }

    /**
     * Looked up per request through BriberixClientManager, so whichever client is current at send
     * time supplies the password.
     */
    private static Header[] currentAuthHeaders() {
        return authHeaders(BriberixClientManager.getInstance().getCurrentClient());
    }

    /**
     * HTTP Basic with the client's user name and password; none while there is no client.
     */
    private static Header[] authHeaders(ClientInfo clientInfo) {
        // Returning null rather than an empty array means loopj sets no headers at all.
        if (clientInfo == null) {
            return null;
        }
        // A null password becomes empty, so the header encodes "admin:" instead of "admin:null".
        String password = clientInfo.getPassword() == null ? "" : clientInfo.getPassword();
        String credentials = clientInfo.getUserName() + ":" + password;
        // NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
        // would split the header.
        return new Header[]{new BasicHeader("Authorization",
                "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))};
    }

    /**
     * Passes loopj's answer to the callback on the main thread. A failure always has a body, empty
     * when the device sent none (or never answered, status 0).
     */
    private static AsyncHttpResponseHandler handler(final BribeRixCallBack callBack) {
        // A new handler is built for each request, so the sent flag below starts false every time.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onStart() {
                // onStart fires before the request goes out, ahead of any progress or result.
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (callBack != null) {
                    // The status code and headers are dropped; the callback sees only the body
                    // bytes loopj passed.
                    callBack.onSuccess(responseBody);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callBack != null) {
                    // The two-argument onFailure always comes first; the Throwable form follows
                    // only when loopj supplied one.
                    callBack.onFailure(statusCode, responseBody == null ? new byte[0] : responseBody);
                    // The Throwable form is skipped when loopj passes none, so callers must not
                    // count on getting both.
                    if (error != null) {
                        callBack.onFailure(error);
                    }
                }
            }

            /** Set once the request body is out: loopj then reports the reply's reading too. */
            private boolean sent;

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // The int casts keep the low 32 bits, so only sizes under Integer.MAX_VALUE bytes
                // come through intact.
                if (callBack != null && !sent) {
                    // Example: uploading 1000 bytes, the reports 400/1000 and 1000/1000 pass
                    // through. The last one sets sent, so no later progress for the reply is
                    // forwarded.
                    sent = bytesWritten >= totalSize;
                    callBack.onProgress((int) bytesWritten, (int) totalSize);
                }
            }

            @Override
            public void onFinish() {
                if (callBack != null) {
                    // This runs after onSuccess or onFailure, so cleanup that must happen on
                    // either outcome goes here.
                    callBack.onFinish();
                }
            }
        };
    }
}
