/*
 * Adapts the generic camera model to a Sony body. The constructor fills the inherited
 * optionLocalizedMap with per-option tables that map camera-reported strings to string resource
 * IDs, and localizedCameraOption consults these tables before deferring to the superclass. Each
 * setter forwards one config key and value to BriberixServerUtils.setConfig and passes the
 * callback through unchanged. The parse overrides run the superclass parse first, then read
 * Sony-specific JSON entries into the shared config object, and model subclasses build further on
 * those parses.
 */
package com.briberix.bean;

import com.briberix.R;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.GlobalContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SonyCamera extends CommonCamera implements CameraInterface{
	/**
	 * Outer keys are option types ("whiteBalance", "imageQuality", "exppMode", "metering",
	 * "focusMode"). Inner keys must match the camera's strings exactly, including case and
	 * spacing, because lookup is a plain HashMap get.
	 */
	public SonyCamera(){
		super();
		HashMap<String,Integer> whiteBalanceMap = new HashMap<String, Integer>();
		whiteBalanceMap.put("Automatic", R.string.white_balance_auto);
		whiteBalanceMap.put("Daylight", R.string.white_balance_day_light);
		whiteBalanceMap.put("Shade", R.string.white_balance_shade);
		whiteBalanceMap.put("Cloudy", R.string.white_balance_cloudy);
		whiteBalanceMap.put("Tungsten", R.string.white_balance_tungsten);
		whiteBalanceMap.put("Flash", R.string.white_balance_flash);
		whiteBalanceMap.put("Color Temperature", R.string.white_balance_color_temperature);
		whiteBalanceMap.put("Fluorescent: Warm White", R.string.white_balance_fluorescent_warm_white);
		whiteBalanceMap.put("Fluorescent: Cold White",R.string.white_balance_fluorescent_cold_white);
		whiteBalanceMap.put("Fluorescent: Day White",R.string.white_balance_fluorescent_day_white);
		whiteBalanceMap.put("Fluorescent: Daylight",R.string.white_balance_fluorescent_daylight);
		// "Unknown value" strings are matched verbatim like any other key. Some share a resource
		// with another entry, as "Unknown value 8000" and "Unknown value 0000" do below.
		whiteBalanceMap.put("Unknown value 8030", R.string.white_balance_sony_water);
		whiteBalanceMap.put("Unknown value 8020", R.string.white_balance_manual_1DX);//手动
		whiteBalanceMap.put("Unknown value 8021", R.string.white_balance_unknown_value_000f);
		whiteBalanceMap.put("Unknown value 8022", R.string.white_balance_unknown_value_0010);
		whiteBalanceMap.put("Unknown value 8000", R.string.white_balance_unknown_value_0000);
		whiteBalanceMap.put("Choose Color Temperature", R.string.white_balance_Choose_Color_Temperature);//选择色温
		whiteBalanceMap.put("Preset", R.string.white_balance_sony_preset);
		whiteBalanceMap.put("Unknown value 0000", R.string.white_balance_unknown_value_0000);
		optionLocalizedMap.put("whiteBalance", whiteBalanceMap);

		HashMap<String,Integer> imageQualityMap = new HashMap<String, Integer>();
		imageQualityMap.put("Standard", R.string.image_quality_Standard);//标准
		imageQualityMap.put("Fine", R.string.image_quality_Fine);//精细
		imageQualityMap.put("RAW", R.string.image_quality_raw);//RAW
		imageQualityMap.put("RAW+JPEG", R.string.image_quality_RAW_JPEG);//RAW+JPEG
		imageQualityMap.put("Unknown value 0004", R.string.image_quality_Unknown_value_0004);
		optionLocalizedMap.put("imageQuality", imageQualityMap);

		HashMap<String,Integer> exppMap = new HashMap<String, Integer>();

		exppMap.put("M", R.string.expp_m);
		exppMap.put("A", R.string.expp_a);
		exppMap.put("S", R.string.expp_s);
		exppMap.put("P", R.string.expp_p);
		exppMap.put("Auto", R.string.expp_auto);
		exppMap.put("Night Landscape",R.string.expp_night_landscape);
		exppMap.put("Automatic (No Flash)",R.string.expp_auto_no_flash);
		exppMap.put("Unknown value 8050",R.string.expp_unknown_value_8050);
		exppMap.put("Unknown value 8051",R.string.expp_unknown_value_8051);
		exppMap.put("Macro",R.string.expp_macro);
		exppMap.put("Children",R.string.expp_children);
		exppMap.put("Landscape",R.string.expp_landscape);
		exppMap.put("Portrait",R.string.expp_sony_protrait);
		exppMap.put("Scene",R.string.expp_scene);
		// Both spellings are listed because the lookup is case-sensitive.
		exppMap.put("SCENE",R.string.expp_scene);
		exppMap.put("No Flash", R.string.expp_no_flash);
		exppMap.put("Effects",R.string.expp_effects);
		exppMap.put("Intelligent Auto",R.string.expp_intelligent_auto);
		exppMap.put("Sweep Panorama",R.string.expp_sweep_panorama);
		exppMap.put("Unknown value 8053",R.string.expp_unknown_value_8053);
		// "Movie" reuses the resource of "Unknown value 8053", so both show the same text.
		exppMap.put("Movie",R.string.expp_unknown_value_8053);
		exppMap.put("Superior Auto",R.string.expp_superior_auto);
		exppMap.put("Unknown value 8019",R.string.expp_unknown_value_8019);
		exppMap.put("Night Portrait",R.string.expp_sony_night_portrait);
		exppMap.put("Sports Action",R.string.expp_sports);
		exppMap.put("Sunset", R.string.expp_sunset);
		// This second put replaces the one made earlier for "Unknown value 8051", so that key
		// resolves to expp_unknown_value_8051_sony.
		exppMap.put("Unknown value 8051",R.string.expp_unknown_value_8051_sony);
		exppMap.put("Unknown value 8052",R.string.expp_unknown_value_8052);
		exppMap.put("Night Scene",R.string.scene_night_landscape);
		exppMap.put("Hand-held Twilight",R.string.expp_unknown_value_0017);
		exppMap.put("Unknown value 8018",R.string.expp_unknown_value_8018);

		optionLocalizedMap.put("exppMode", exppMap);

		HashMap<String,Integer> meteringMap = new HashMap<String, Integer>();

		meteringMap.put("Center Weighted", R.string.metering_sony_center_weighted);//中央重点
		meteringMap.put("Multi Spot", R.string.metering_multi_spot);
		meteringMap.put("Center Spot", R.string.metering_center_spot);
		meteringMap.put("Unknown value 8010", R.string.metering_unknown_value_8010);
		// "Unknown value 8002" shows the center-weighted text, and "Unknown value 8001" shares its
		// text with "Average".
		meteringMap.put("Unknown value 8002", R.string.metering_sony_center_weighted);
		meteringMap.put("Unknown value 8001", R.string.Multi_photometry);//多点测光
		meteringMap.put("Average", R.string.Multi_photometry);
		meteringMap.put("Unknown value 8004", R.string.metering_unknown_value_8004);
		meteringMap.put("Unknown value 8003", R.string.metering_unknown_value_8003);

		meteringMap.put("Unknown value 8006", R.string.metering_unknown_value_8006);
		meteringMap.put("Unknown value 8005", R.string.metering_unknown_value_8005);

		optionLocalizedMap.put("metering", meteringMap);

		HashMap<String,Integer> focusModeMap = new HashMap<String, Integer>();
		focusModeMap.put("Manual", R.string.focus_mode_manual);
		focusModeMap.put("Automatic", R.string.focus_mode_automatic);
		focusModeMap.put("AF-C", R.string.focus_mode_af_c);
		focusModeMap.put("AF-A", R.string.focus_mode_af_a);
		// This key is separate from the identical key in meteringMap, since each option type has
		// its own inner map.
		focusModeMap.put("Unknown value 8006", R.string.focus_mode_dmf);
		optionLocalizedMap.put("focusMode", focusModeMap);

	}

    /**
     * The setters only send the value. The outcome arrives through the callback, and no config
     * field is updated here.
     */
    @Override
    public void setEvValue(String val,BribeRixCallBack callback){
        BriberixServerUtils.setConfig("exposurecompensation", val, callback);
    }

    @Override
    public void setISOValue(String val, BribeRixCallBack callback){
        BriberixServerUtils.setConfig("iso", val, callback);
    }


    @Override
    public void setShutterSpeed(String value,BribeRixCallBack callback){
        BriberixServerUtils.setConfig("shutterspeed", value, callback);
    }

    @Override
    public void setFnumber(int value,BribeRixCallBack callback){
        // Unlike the other setters, the value is an int and is handed to setConfig unchanged.
        BriberixServerUtils.setConfig("f-number", value, callback);
    }

    /**
     * "displayExppMode" is aliased to the "exppMode" table. If no table exists for the type, the
     * raw value is returned without asking the superclass. A hit returns the resource string from
     * GlobalContext, and a miss or a null type falls through to super. For example, ("Night
     * Scene", "displayExppMode") yields the scene_night_landscape string, while ("Bogus",
     * "metering") goes to super.
     */
    @Override
    public String localizedCameraOption(String value, String type) {
        if(type != null){
            if(type.equals("displayExppMode"))
                type = "exppMode";
            HashMap<String,Integer> map = optionLocalizedMap.get(type);
            if(map == null)
                return value;
            Integer res = map.get(value);
            if(res != null){
                return GlobalContext.getInstance().getString(res);
            }
        }
        return super.localizedCameraOption(value, type);
    }

    /**
     * The superclass parse runs first, so for any field both set, the values written here are what
     * config keeps. Each key must hold an object with a "choices" string, split by parseChoice,
     * and a "value" string. getJSONObject and getString throw JSONException if either is missing
     * or of the wrong type.
     */
    @Override
    protected void parseCameraCaptureSettingConfig(JSONObject jSONObject) throws JSONException {
        super.parseCameraCaptureSettingConfig(jSONObject);
        String choices;

        if(jSONObject.has("imagequality")){
            choices = jSONObject.getJSONObject("imagequality").getString("choices");
            config.setImageFormatChoices(parseChoice(choices));
            config.setSelectedImageFormat(jSONObject.getJSONObject("imagequality").getString("value"));
        }

        if(jSONObject.has("exposuremetermode")){
            choices = jSONObject.getJSONObject("exposuremetermode").getString("choices");
            config.setMeteringModeChoices(parseChoice(choices));
            config.setSelectedMeteringMode(jSONObject.getJSONObject("exposuremetermode").getString("value"));
        }
    }

    /**
     * Writes the same "imagequality" key that parseCameraCaptureSettingConfig reads, so a value
     * from the parsed choices can be sent back as is.
     */
    @Override
    public void setImageFormat(String selectedImageFormat,BribeRixCallBack callback){
        BriberixServerUtils.setConfig("imagequality", selectedImageFormat, callback);
    }

    /**
     * Battery level comes from "d218" when that key is present. "5001" is tried only when "d218"
     * is absent. With neither key, the battery level is left untouched here.
     */
    @Override
    protected void parseCameraOtherConfig(JSONObject jSONObject) throws JSONException {
        super.parseCameraOtherConfig(jSONObject);
        if(jSONObject.has("d218"))
            config.setBatteryLevel(jSONObject.getJSONObject("d218").getString("value"));
        if(!jSONObject.has("d218"))
            if(jSONObject.has("5001"))
                config.setBatteryLevel(jSONObject.getJSONObject("5001").getString("value"));
    }

    /**
     * The zoom setters differ only in the config key they send.
     */
    @Override
    public void setSonyZoomIn(String value,BribeRixCallBack callback){
        BriberixServerUtils.setConfig("zoomin", value, callback);
    }
    @Override
    public void setSonyZoomOut(String value,BribeRixCallBack callback){
        BriberixServerUtils.setConfig("zoomout", value, callback);
    }

    /**
     * The int casts truncate toward zero and the parts are joined as "XxY", so (120.7, 45.2)
     * becomes "120x45".
     */
    @Override
    public void setFocusPoint(float sonyX, float sonyY, BribeRixCallBack callback) {
        BriberixServerUtils.setConfig("changeafarea", (int)sonyX + "x" + (int)sonyY, callback);
    }

    /**
     * Returns false for every choice, null included.
     */
    @Override
    public boolean supportControlMode(String choice){
        return false;
    }

}
