/*
 * Holds one camera's parsed settings in a CameraConfig and provides the default behavior that
 * model-specific subclasses override. initCameraConfigWithJson walks a JSON tree under
 * main.children and hands each known section to a protected parse method: imgsettings,
 * capturesettings, status, other, actions, and settings for Canon or Nikon. Each parse method
 * writes into the shared config field. parseChoice turns the bracketed choice strings in that tree
 * into plain lists. The capability checks, localization and most setters are permissive or empty
 * defaults here, and only setWhiteBalance sends a value to the server.
 */
package com.briberix.bean;

import com.briberix.config.CameraConfig;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCamera implements CameraInterface{
    /**
     * Shared target of every parse method, which overwrites its fields in place, so anyone holding
     * the object from getConfig sees updates from later JSON calls.
     */
    protected CameraConfig config=new CameraConfig();
    public static final  String kNikonCameraBulbNormalValue="65535/65535";
    public static final  String kNikonCameraShutterSpeedTimeValue="65535/65533";
    /**
     * Option-type keys. The whiteBalance value matches the literal the Canon subclasses compare
     * optionType with in localizedCameraOption, so changing it would break those overrides.
     */
    public static final String kCameraOptionTypeShutterSpeed="shutterSpeed";//快门速度
    public static final  String kCameraOptionTypeISO="iso";//ISO
    @SuppressWarnings("WeakerAccess")
    public static final  String kCameraOptionTypeExposureCompensation="exposureCompensation";//曝光补偿
    @SuppressWarnings("WeakerAccess")
    public static final  String kCameraOptionTypeMetering="metering";//测光模式
    @SuppressWarnings("WeakerAccess")
    public static final  String kCameraOptionTypeExppMode="exppMode";//曝光模式
    public static final  String kCameraOptionTypeDisplayExppMode="displayExppMode";//拍摄模式

    public static final String kCameraOptionTypeFocusMode="focusMode";


    public static final String kCameraOptionTypeWhiteBalance="whiteBalance";//白平衡
    @SuppressWarnings("WeakerAccess")
    public static final  String kCameraOptionTypeImageQuality="imageQuality";//画质、压缩格式等
    @SuppressWarnings("WeakerAccess")
    public static final  String kCameraOptionTypeScene="scene";//场景
    // 其它option
    public static final  String kCameraOptionTypeOther="otherOption";
    protected Map<String,HashMap<String,Integer>> optionLocalizedMap=new HashMap<>();

    /**
     * Strips the first and last characters (the brackets), splits on commas, then removes every
     * double quote and backslash from each item. Example: ["Auto","Daylight"] becomes Auto and
     * Daylight. Spaces after commas are kept, so ["a", "b"] yields a and a b with a leading space.
     * "[]" yields one empty string, and input shorter than two characters makes substring throw.
     */
    protected static List<String> parseChoice(String choice) {
        String choi=choice.substring(1, choice.length()-1);
        List<String> choiceList=new ArrayList<>();
        // Copying into an ArrayList gives callers a list they can grow or shrink, which the
        // fixed-size Arrays.asList view does not allow.
        choiceList.addAll(Arrays.asList(choi.split(",")));
        for (int i = 0; i < choiceList.size(); i++) {
            String value = choiceList.get(i);
            value = value.replace("\"","");
            value=value.replace("\\","");
            choiceList.set(i,value);
        }
        return choiceList;
    }

    // 解析json
    public void initCameraConfigWithJson(JSONObject jsonObject) throws JSONException {
        // A null tree is ignored. Otherwise main and main.children must exist, or getJSONObject
        // throws JSONException before any section is parsed. Sections are parsed in a fixed order
        // and each writes straight into config, so an exception in a later section leaves earlier
        // ones already applied.
        if (jsonObject != null) {
            JSONObject main = jsonObject.getJSONObject("main");
            JSONObject children = main.getJSONObject("children");
            // img
            if (children.has("imgsettings")){
                JSONObject imgesetting = children.getJSONObject("imgsettings");
                if (imgesetting.has("children")){
                    parseCameraImageSettingConfig(imgesetting.getJSONObject("children"));
                }
            }
            if (children.has("capturesettings")){
                JSONObject capturesettings = children.getJSONObject("capturesettings");
                if (capturesettings.has("children")){
                    parseCameraCaptureSettingConfig(capturesettings.getJSONObject("children"));
                }
            }
            if (children.has("status")){
                JSONObject status=children.getJSONObject("status");

                // Unlike imgsettings and capturesettings, status and other require a children
                // object; a status section without one throws JSONException.
                parseCameraStatusConfig(status.getJSONObject("children"));

            }
            if (children.has("other")){
                JSONObject other=children.getJSONObject("other");

                parseCameraOtherConfig(other.getJSONObject("children"));

            }
            if (children.has("actions")){
                JSONObject actions = children.getJSONObject("actions");
                if (actions.has("children")){
                    parseCameraActionsConfig(actions.getJSONObject("children"));
                }
            }
            // The settings section is read only when CameraManager reports a Cannon or Nikon
            // camera; other types skip it even if it is present.
            CameraManager.CameraType cameraType = CameraManager.getInstance().getCameraType();
            if ((cameraType == CameraManager.CameraType.Cannon || cameraType == CameraManager.CameraType.Nikon)
                    && children.has("settings")){
                JSONObject otherSetting = children.getJSONObject("settings");
                JSONObject settingChild=otherSetting.getJSONObject("children");
                parseCameraSettingConfig(settingChild);
            }
        }

    }
    // 更新config
    public void updateCameraConfigWithJson(JSONObject jsonObject) {
        // JSONException is caught and only printed. A malformed tree leaves config partly updated
        // with whatever sections parsed before the failure, and the caller is not told.
        try {
            initCameraConfigWithJson(jsonObject);

        } catch (JSONException e) {
           e.printStackTrace();
        }
    }
    protected void parseCameraCaptureSettingConfig(JSONObject capturesettingsChildren) throws JSONException {
        // Each choice block stores the parsed choices list and the current value string. A block
        // lacking choices or value throws JSONException.
        if (capturesettingsChildren.has("exposurecompensation")){
            String exposurecompensationChoice = capturesettingsChildren.getJSONObject("exposurecompensation").getString("choices");
            config.setExposureCompensationChoices(parseChoice(exposurecompensationChoice));
            config.setSelectedExposureCompensation(capturesettingsChildren.getJSONObject("exposurecompensation").getString("value"));
        }
        if (capturesettingsChildren.has("scenemode")){
            String sceneChoice=capturesettingsChildren.getJSONObject("scenemode").getString("choices");
            config.setSceneChoices(parseChoice(sceneChoice));
            config.setSelectedScene(capturesettingsChildren.getJSONObject("scenemode").getString("value"));
        }

        // focusmode is read without a has check, so a capture section without it throws after
        // exposure compensation and scene have already been stored.
        String focusModeChoice= capturesettingsChildren.getJSONObject("focusmode").getString("choices");
        config.setFocusModelChoices(parseChoice(focusModeChoice));
        config.setSelectedFocusMode(capturesettingsChildren.getJSONObject("focusmode").getString("value"));


    }
    protected void parseCameraImageSettingConfig(JSONObject imgsettingsChildren) throws JSONException {
        if (imgsettingsChildren.has("autoiso")){
            String autoISOChoice = imgsettingsChildren.getJSONObject("autoiso").getString("choices");
            config.setAutoISOChoices(parseChoice(autoISOChoice));
            config.setSelectedAutoISO(imgsettingsChildren.getJSONObject("autoiso").getString("value"));
        }
        if (imgsettingsChildren.has("whitebalance")){
            String whiteBalanceChoice = imgsettingsChildren.getJSONObject("whitebalance").getString("choices");
            config.setWhiteBalanceChoices(parseChoice(whiteBalanceChoice));
            config.setSelectedWhiteBalance(imgsettingsChildren.getJSONObject("whitebalance").getString("value"));
        }
        if (imgsettingsChildren.has("colortemperature")){
            // Color temperature may come with only a value. The choices list is replaced only when
            // choices are present, so otherwise the earlier list is left as it was.
            if (imgsettingsChildren.getJSONObject("colortemperature").has("choices")) {
                String colorTemperatureChoice = imgsettingsChildren.getJSONObject("colortemperature").getString("choices");
                config.setColorTemperatureChoices(parseChoice(colorTemperatureChoice));
            }
            config.setSelectedColorTemperature(imgsettingsChildren.getJSONObject("colortemperature").getString("value"));
        }
    }
    protected void parseCameraSettingConfig(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("capturetarget")) {
            JSONObject captureTargetJsonObject = jsonObject.getJSONObject("capturetarget");
            // Only the capture target value is taken from settings; other entries are ignored.
            String CaptureTarget = captureTargetJsonObject.getString("value");
            config.setCaptureTarget(CaptureTarget);

        }

    }
    /**
     * Empty hook. The other and actions sections are parsed only if a subclass overrides these
     * methods.
     */
    protected void parseCameraOtherConfig(JSONObject othersChildren) throws JSONException {

    }
    protected void parseCameraActionsConfig(JSONObject actionsChildren) throws JSONException {

    }
    protected void parseCameraStatusConfig(JSONObject statusChildren) throws JSONException {
        // Each status field is optional and copied as its raw string value, battery level and
        // focal lengths included, with no numeric parsing.
        if (statusChildren.has("cameramodel")) {
            JSONObject cameramodelJsonObject = statusChildren.getJSONObject("cameramodel");
            config.setCameraModel(cameramodelJsonObject.getString("value"));

        }
        if (statusChildren.has("eosserialnumber")) {
            JSONObject eosserialnumberJsonObject = statusChildren.getJSONObject("eosserialnumber");
            config.setEosSerialNumber(eosserialnumberJsonObject.getString("value"));

        }
        if (statusChildren.has("serialnumber")) {
            JSONObject serialnumberJsonObject = statusChildren.getJSONObject("serialnumber");
            config.setSerialNumber(serialnumberJsonObject.getString("value"));

        }
        if (statusChildren.has("batterylevel")) {
            JSONObject batterylevelJsonObject = statusChildren.getJSONObject("batterylevel");
            config.setBatteryLevel(batterylevelJsonObject.getString("value"));
        }
        if (statusChildren.has("lensname")) {
            JSONObject lensnameJsonObject = statusChildren.getJSONObject("lensname");
            config.setLensName(lensnameJsonObject.getString("value"));

        }
        if (statusChildren.has("maxfocallength")) {
            JSONObject maxfocallengthJsonObject = statusChildren.getJSONObject("maxfocallength");
            config.setMaxFocalLength(maxfocallengthJsonObject.getString("value"));

        }
        if (statusChildren.has("minfocallength")) {
            JSONObject minfocallengthJsonObject = statusChildren.getJSONObject("minfocallength");
            config.setMinFocalLength(minfocallengthJsonObject.getString("value"));

        }
    }
    /**
     * Each capability check here returns true for any argument, including null.
     */
    public  boolean canChangeISO(String iso){

        return true;
    }
    public boolean canChangeEV(String ev){
        return true;
    }
    public boolean canChangeShutterSpeed(String ts){
        return true;
    }
    public boolean canChangeFNumber(String fNumber){
        return true;
    }
    public boolean canMeteringFocus(String to, String focusMode){
        return true;
    }
    public boolean canChangeMetering(String metering){
        return true;
    }
    public boolean supportControlMode(String controlMode){
        return true;
    }
    public boolean canChangeWhiteBalance(String whiteBalance){
        return true;
    }
    /**
     * Default localization returns the option text unchanged; the Canon subclasses override this
     * for specific white-balance values.
     */
    public String localizedCameraOption(String option, String optionType){
        return option;
    }
    /**
     * Returns the live config object, not a copy, so callers see and can change parsed values.
     */
    public CameraConfig getConfig() {
        return config;
    }

    /**
     * After replacement, later parse calls write into the new object.
     */
    public void setConfig(CameraConfig config) {
        this.config = config;
    }
    // 设置白平衡
    public void setWhiteBalance(String wb,BribeRixCallBack callback){
        // Sends the whitebalance key with the given value through BriberixServerUtils and passes
        // the callback straight through; config is not updated here.
        BriberixServerUtils.setConfig("whitebalance",wb,callback);
    }

    /**
     * This and the remaining setters do nothing in this class and never call the callback; a
     * subclass must override them to act.
     */
    public void setISOValue(String iso,BribeRixCallBack callback){

    }

    public void setShutterSpeed(String shutterSpeed,BribeRixCallBack callback){

    }
    public void setFocusPoint(float x, float y, BribeRixCallBack callback){

    }
    public void setEvValue(String value,BribeRixCallBack callback){

    }
    public void setFnumber(String value,BribeRixCallBack callback){

    }
    public void setFnumber(int value,BribeRixCallBack callback){

    }
    public void setImageFormat(String value,BribeRixCallBack callback){

    }
    public void setSonyZoomOut(String value,BribeRixCallBack callback){

    }
    public void setSonyZoomIn(String value,BribeRixCallBack callback){

    }
    public void setLiveViewScaleLevel(String value,BribeRixCallBack callback){

    }
}
