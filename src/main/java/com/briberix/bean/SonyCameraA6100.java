/*
 * Fills the inherited config with fixed choice lists for this camera and with the settings it
 * reports in JSON. Each parse override calls the superclass version first. Then, for every key it
 * recognises, it stores a hard-coded list of choices next to the value read from that key. The
 * constructor files lookup tables in the inherited optionLocalizedMap, mapping reported option
 * text to Android string resource ids. Preview-scale and real-percentage choices are set on every
 * call of parseCameraOtherConfig, whatever the JSON holds.
 */
package com.briberix.bean;

import com.briberix.R;
import com.briberix.util.BaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The choice arrays are per-instance fields that each parse copies into new lists, so a list
 * handed to config can be changed without touching these arrays.
 */
public class SonyCameraA6100 extends SonyCamera {

	
    private String[] isoChoices = {"Auto ISO Multi Frame Noise Reduction", "Auto ISO", "100", "125", "160", "200",
            "250", "320", "400", "500", "640", "800", "1000", "1250", "1600", "2000", "2500", "3200", "4000", "5000",
            "6400", "8000", "10000", "12800", "16000", "20000", "25600", "32000", "40000", "51200"};
	
	/**
	 * Thirty-one steps from -5 to 5 in thirds, rounded to one decimal, so -4.7 and -4.3 sit
	 * between -5 and -4.
	 */
	private String[] exposureCompensationChoices = {"-5", "-4.7", "-4.3", "-4", "-3.7", "-3.3", "-3", "-2.7", "-2.3",
            "-2", "-1.7", "-1.3", "-1", "-0.7", "-0.3", "0", "0.3", "0.7", "1", "1.3", "1.7", "2", "2.3", "2.7", "3",
            "3.3", "3.7", "4", "4.3", "4.7", "5"};
	
	private String[] expprogramChoices = {"Intelligent Auto", "Superior Auto", "P", "A", "S", "M", "Movie",
            "Unknown value 8051", "Unknown value 8052", "Unknown value 8053", "Unknown value 8054", "Sweep Panorama",
            "Portrait", "Sports Action", "Macro", "Landscape", "Sunset", "Night Scene", "Hand-held Twilight",
            "Night Portrait", "Unknown value 8018"};
	
	/**
	 * Ordered from fastest to slowest: fractions of a second, then times written in tenths, with
	 * "Bulb" last. For example, "13/10" is 1.3 s and "300/10" is 30 s.
	 */
	private String[] shutterSpeedChoices = {"1/4000", "1/3200", "1/2500", "1/2000", "1/1600", "1/1250", "1/1000",
            "1/800", "1/640", "1/500", "1/400", "1/320", "1/250", "1/200", "1/160", "1/125", "1/100", "1/80", "1/60",
            "1/50", "1/40", "1/30", "1/25", "1/20", "1/15", "1/13", "1/10", "1/8", "1/6", "1/5", "1/4", "1/3", "4/10",
            "5/10", "6/10", "8/10", "10/10", "13/10", "16/10", "20/10", "25/10", "32/10", "40/10", "50/10", "60/10",
            "80/10", "100/10", "130/10", "150/10", "200/10", "250/10", "300/10", "Bulb"};
	
	/**
	 * Ascending f-numbers. The selected value, taken from the "5007" entry in
	 * parseCameraOtherConfig, is not checked against this list.
	 */
	private String[] fnumberChoices = {"4", "4.5", "5", "5.6", "6.3", "7.1", "8", "9", "10", "11", "13", "14", "16",
            "18", "20", "22", "25"};
	
	/**
	 * The reported metering mode becomes the selection even when its text is not one of these
	 * three entries.
	 */
	private String[] meteringModeChoices = {"Unknown value 8001", "Unknown value 8002", "Unknown value 8004"};

    public SonyCameraA6100(){
        // Keys are matched as exact, case-sensitive strings, so a reported "raw" would not find
        // the "RAW" entry.
        HashMap<String,Integer> imageQualityMap = new HashMap<>();
        imageQualityMap.put("Standard", R.string.image_quality_Standard);
        imageQualityMap.put("Fine", R.string.image_quality_Fine);
        imageQualityMap.put("RAW", R.string.image_quality_raw);
        imageQualityMap.put("RAW+JPEG", R.string.image_quality_A7R3_RAW_JPEG);
        imageQualityMap.put("Unknown value 0004", R.string.image_quality_Unknown_value_0004);
        imageQualityMap.put("Unknown value 0014", R.string.image_quality_Unknown_value_0014);
        imageQualityMap.put("Unknown value 0012", R.string.image_quality_Unknown_value_0012);

        optionLocalizedMap.put("imageQuality", imageQualityMap);

        HashMap<String,Integer> exppMap = new HashMap<>();
        exppMap.put("M", R.string.expp_m);
        exppMap.put("A", R.string.expp_a);
        exppMap.put("S", R.string.expp_s);
        exppMap.put("P", R.string.expp_p);
        exppMap.put("Intelligent Auto",R.string.expp_intelligent_auto);
        exppMap.put("Movie",R.string.expp_sony_movie);
        exppMap.put("Unknown value 8084",R.string.expp_sony_unknown_value_8084);
        exppMap.put("Unknown value 8085",R.string.expp_sony_unknown_value_8085);
        exppMap.put("Unknown value 8086",R.string.expp_sony_unknown_value_8086);
        exppMap.put("Unknown value 8087",R.string.expp_sony_unknown_value_8087);
        exppMap.put("Unknown value 8051",R.string.expp_sony_unknown_value_8051);
        exppMap.put("Unknown value 8052",R.string.expp_sony_unknown_value_8052);
        exppMap.put("Unknown value 8053",R.string.expp_sony_unknown_value_8053);

        optionLocalizedMap.put("exppMode",exppMap);
    }

    /**
     * Runs the superclass parse first, then sets ISO choices and selection only when "iso" is
     * present. Without that key, the ISO fields stay as the superclass left them.
     */
    @Override
    protected void parseCameraImageSettingConfig(JSONObject imageSettingConfigJSON) throws JSONException {
        super.parseCameraImageSettingConfig(imageSettingConfigJSON);
        if(imageSettingConfigJSON.has("iso")){
            List<String> isoChoicesList = new ArrayList<String>();
            for (int i = 0; i < isoChoices.length; i++) {
                isoChoicesList.add(isoChoices[i]);
            }
            config.setIsoChoices(isoChoicesList);
            // Needs "iso" to be a JSON object holding "value". Otherwise a JSONException is thrown
            // after the choice list has already been set.
            config.setSelectedISO(imageSettingConfigJSON.getJSONObject("iso").getString("value"));
        }
    }

    /**
     * Four independent blocks, each acting only when its key is present. A JSONException in one
     * block stops the method, so the blocks after it do not run.
     */
    @Override
    protected void parseCameraCaptureSettingConfig(JSONObject captureSettingConfigJSON) throws JSONException {
        super.parseCameraCaptureSettingConfig(captureSettingConfigJSON);
        if(captureSettingConfigJSON.has("exposurecompensation")){
            List<String> exposureCompensationChoicesList = new ArrayList<String>();
            for(int j=0;j<exposureCompensationChoices.length;j++){
                exposureCompensationChoicesList.add(exposureCompensationChoices[j]);
            }
            config.setExposureCompensationChoices(exposureCompensationChoicesList);
            // Stored exactly as read, e.g. "0.3", with no numeric conversion, unlike the f-number
            // in parseCameraOtherConfig.
            config.setSelectedExposureCompensation(captureSettingConfigJSON.getJSONObject("exposurecompensation").getString("value"));

        }
        if(captureSettingConfigJSON.has("expprogram")){
            List<String> expprogramChoicesList = new ArrayList<String>();
            for (int j = 0; j < expprogramChoices.length; j++) {
                expprogramChoicesList.add(expprogramChoices[j]);
            }
            config.setExpprogramChoices(expprogramChoicesList);
            config.setSelectedExpprogram(captureSettingConfigJSON.getJSONObject("expprogram").getString("value"));
        }
        if(captureSettingConfigJSON.has("shutterspeed")){
            List<String> shutterSpeedChoicesList = new ArrayList<String>();
            for (int j = 0; j < shutterSpeedChoices.length; j++) {
                shutterSpeedChoicesList.add(shutterSpeedChoices[j]);
            }
            config.setShutterSpeedChoices(shutterSpeedChoicesList);
            config.setSelectedShutterSpeed(captureSettingConfigJSON.getJSONObject("shutterspeed").getString("value"));
        }
        if(captureSettingConfigJSON.has("exposuremetermode")){
            List<String> meteringModeChoicesList = new ArrayList<String>();
            for (int j = 0; j < meteringModeChoices.length; j++) {
                meteringModeChoicesList.add(meteringModeChoices[j]);
            }
            config.setMeteringModeChoices(meteringModeChoicesList);
            config.setSelectedMeteringMode(captureSettingConfigJSON.getJSONObject("exposuremetermode").getString("value"));
        }
    }

    /**
     * F-number choices and selection depend on the "5007" key, but the two scale lists below are
     * set on every call.
     */
    @Override
    protected void parseCameraOtherConfig(JSONObject cameraOtherJSON) throws JSONException {
        super.parseCameraOtherConfig(cameraOtherJSON);
        //fnumber
        if(cameraOtherJSON.has("5007")){
            List<String> fnumberChoicesList = new ArrayList<String>();
            for (int j = 0; j < fnumberChoices.length; j++) {
                fnumberChoicesList.add(fnumberChoices[j]);
            }
            // Choices are set before the value is parsed, so a value that fails to parse still
            // leaves the new list in config.
            config.setFnumberChoices(fnumberChoicesList);
            // The reported value is in hundredths, so "560" gives 5.6 and "400" gives 4.0, stored
            // as "4". A non-numeric string throws NumberFormatException rather than
            // JSONException.
            float value = Float.valueOf(cameraOtherJSON.getJSONObject("5007").getString("value")) / 100.0f;
            config.setSelectedFNumber(BaseUtils.subZeroAndDot(String.valueOf(value)));
        }

        // Always the two steps "1" and "5.9", independent of the JSON.
        List<String> previewScaleChoicesList = new ArrayList<>();
        previewScaleChoicesList.add("1");
        previewScaleChoicesList.add("5.9");
        config.setPreviewScaleChoices(previewScaleChoicesList);

        // Same values as the preview-scale list but a separate list object, so a change to one
        // does not reach the other.
        List<String> realPercentageChoicesList = new ArrayList<>();
        realPercentageChoicesList.add("1");
        realPercentageChoicesList.add("5.9");
        config.setRealPercentageChoices(realPercentageChoicesList);

    }
}
