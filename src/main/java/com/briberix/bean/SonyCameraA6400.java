/*
 * Fills the inherited config with fixed choice lists for this camera and with the selections it
 * reports in JSON. Each parse override runs the superclass version first. Then, for every
 * recognised key, it sets a hard-coded choice list and takes the value read from that key as the
 * selection. The constructor registers two lookup tables in the inherited optionLocalizedMap,
 * mapping reported image-quality and exposure-program text to Android string resource ids. Three
 * preview-scale and real-percentage steps are set on each parseCameraOtherConfig call regardless
 * of the JSON.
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
 * Choice arrays are instance fields copied into new lists on each parse, so config never holds
 * these arrays themselves.
 */
public class SonyCameraA6400 extends SonyCamera {

	/**
	 * Two automatic modes, then ascending values from 50 to 64000.
	 */
	private String[] isoChoices = {"Auto ISO Multi Frame Noise Reduction", "Auto ISO", "50", "64", "80", "100", "125",
            "160", "200", "250", "320", "400", "500", "640", "800", "1000", "1250", "1600", "2000", "2500", "3200",
            "4000", "5000", "6400", "8000", "10000", "12800", "16000", "20000", "25600", "32000", "40000", "51200",
            "64000"};
	
	/**
	 * Thirty-one entries from -5 to 5 in thirds, each rounded to one decimal.
	 */
	private String[] exposureCompensationChoices = {"-5", "-4.7", "-4.3", "-4", "-3.7", "-3.3", "-3", "-2.7", "-2.3",
            "-2", "-1.7", "-1.3", "-1", "-0.7", "-0.3", "0", "0.3", "0.7", "1", "1.3", "1.7", "2", "2.3", "2.7", "3",
            "3.3", "3.7", "4", "4.3", "4.7", "5"};
	
	/**
	 * The value read from "expprogram" becomes the selection even if it is not in this list.
	 */
	private String[] expprogramChoices = {"Intelligent Auto", "Superior Auto", "P", "A", "S", "M", "Movie",
            "Unknown value 8051", "Unknown value 8052", "Unknown value 8053", "Unknown value 8054", "Sweep Panorama",
            "Portrait", "Sports Action", "Macro", "Landscape", "Sunset", "Night Scene", "Hand-held Twilight",
            "Night Portrait", "Unknown value 8018"};
	
	/**
	 * From 1/4000 down to 30 s, with "Bulb" closing the list. After "1/3" the values are tenths,
	 * e.g. "8/10" is 0.8 s and "300/10" is 30 s.
	 */
	private String[] shutterSpeedChoices = {"1/4000", "1/3200", "1/2500", "1/2000", "1/1600", "1/1250", "1/1000",
            "1/800", "1/640", "1/500", "1/400", "1/320", "1/250", "1/200", "1/160", "1/125", "1/100", "1/80", "1/60",
            "1/50", "1/40", "1/30", "1/25", "1/20", "1/15", "1/13", "1/10", "1/8", "1/6", "1/5", "1/4", "1/3", "4/10",
            "5/10", "6/10", "8/10", "10/10", "13/10", "16/10", "20/10", "25/10", "32/10", "40/10", "50/10", "60/10",
            "80/10", "100/10", "130/10", "150/10", "200/10", "250/10", "300/10", "Bulb"};
	
	/**
	 * Ascending from 3.5 to 22. The selected value comes from the "5007" entry and is not checked
	 * against this list.
	 */
	private String[] fnumberChoices = {"3.5", "4", "4.5", "5", "5.6", "6.3", "7.1", "8", "9", "10", "11", "13", "14",
            "16", "18", "20", "22"};
	
	/**
	 * Five metering entries. A reported mode outside them is still stored as the selection.
	 */
	private String[] meteringModeChoices = {"Unknown value 8001", "Unknown value 8002", "Unknown value 8004",
            "Unknown value 8003", "Unknown value 8006"};

    /**
     * Runs after the field initialisers, so the choice arrays are ready. The body only registers
     * the two localization tables.
     */
    public SonyCameraA6400(){
        // Image-quality keys are matched as exact, case-sensitive strings, so a text with no
        // matching key finds no resource id here.
        HashMap<String,Integer> imageQualityMap = new HashMap<>();
        imageQualityMap.put("Standard", R.string.image_quality_Standard);
        imageQualityMap.put("Fine", R.string.image_quality_Fine);
        imageQualityMap.put("RAW", R.string.image_quality_raw);
        imageQualityMap.put("RAW+JPEG", R.string.image_quality_A7R3_RAW_JPEG);
        imageQualityMap.put("Unknown value 0004", R.string.image_quality_Unknown_value_0004);
        imageQualityMap.put("Unknown value 0014", R.string.image_quality_Unknown_value_0014);
        imageQualityMap.put("Unknown value 0012", R.string.image_quality_Unknown_value_0012);

        // Filed in the inherited map under "imageQuality". The exposure-program table goes under
        // "exppMode" at the end.
        optionLocalizedMap.put("imageQuality", imageQualityMap);

        // Lookup is by exact string, so "Scene" and "SCENE" need their own keys. Both share the
        // expp_scene resource.
        HashMap<String,Integer> exppMap = new HashMap<>();
        exppMap.put("M", R.string.expp_m);
        exppMap.put("A", R.string.expp_a);
        exppMap.put("S", R.string.expp_s);
        exppMap.put("P", R.string.expp_p);
        exppMap.put("Auto",R.string.expp_auto);
        exppMap.put("Night Landscape",R.string.expp_night_landscape);
        exppMap.put("Automatic (No Flash)",R.string.expp_auto_no_flash);
        exppMap.put("Unknown value 8050",R.string.expp_unknown_value_8050);
        exppMap.put("Macro",R.string.expp_macro);
        exppMap.put("Children",R.string.expp_children);
        exppMap.put("Landscape",R.string.expp_landscape);
        exppMap.put("Portrait",R.string.expp_sony_protrait);
        exppMap.put("Scene",R.string.expp_scene);
        exppMap.put("SCENE",R.string.expp_scene);
        exppMap.put("No Flash",R.string.expp_no_flash);
        exppMap.put("Effects",R.string.expp_effects);
        exppMap.put("Sweep Panorama",R.string.expp_sweep_panorama);
        exppMap.put("Superior Auto",R.string.expp_superior_auto);
        exppMap.put("Unknown value 8019",R.string.expp_unknown_value_8019);
        exppMap.put("Night Portrait",R.string.expp_sony_night_portrait);
        exppMap.put("Sports Action",R.string.expp_sports);
        exppMap.put("Sunset",R.string.expp_sunset);
        exppMap.put("Night Scene", R.string.scene_night_landscape);
        exppMap.put("Hand-held Twilight",R.string.expp_unknown_value_0017);
        exppMap.put("Unknown value 8018",R.string.expp_unknown_value_8018);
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
     * Sets ISO choices and selection only when "iso" is present, after the superclass parse. An
     * "iso" that is not an object with "value" throws JSONException once the list is already set.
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
            config.setSelectedISO(imageSettingConfigJSON.getJSONObject("iso").getString("value"));
        }
    }

    /**
     * Four keys are handled one after another, each only when present. A JSONException in an
     * earlier block leaves the later ones unrun.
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
            // Stored as read, e.g. "-0.7", without snapping to the choice steps.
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
            // The speed is kept as text such as "1/250" or "8/10", and the fraction is not
            // evaluated.
            config.setSelectedShutterSpeed(captureSettingConfigJSON.getJSONObject("shutterspeed").getString("value"));
        }
        if(captureSettingConfigJSON.has("exposuremetermode")){
            List<String> meteringModeChoicesList = new ArrayList<String>();
            for (int j = 0; j < meteringModeChoices.length; j++) {
                meteringModeChoicesList.add(meteringModeChoices[j]);
            }
            config.setMeteringModeChoices(meteringModeChoicesList);
            // Read from the "exposuremetermode" key, whose name differs from the metering-mode
            // setters.
            config.setSelectedMeteringMode(captureSettingConfigJSON.getJSONObject("exposuremetermode").getString("value"));
        }
    }

    /**
     * Only the f-number work depends on "5007". Both scale lists are rebuilt and set on every
     * call.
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
            // The list is set before parsing the value, so a value that fails to parse still
            // leaves these choices in config.
            config.setFnumberChoices(fnumberChoicesList);
            // The reported value is in hundredths, e.g. "350" gives 3.5. Whole values come out as
            // "4", not "4.0". Non-numeric text throws NumberFormatException.
            float value = Float.valueOf(cameraOtherJSON.getJSONObject("5007").getString("value")) / 100.0f;
            config.setSelectedFNumber(BaseUtils.subZeroAndDot(String.valueOf(value)));
        }

        // Three steps, "1", "5.9" and "11.7", fixed regardless of the JSON.
        List<String> previewScaleChoicesList = new ArrayList<>();
        previewScaleChoicesList.add("1");
        previewScaleChoicesList.add("5.9");
        previewScaleChoicesList.add("11.7");
        config.setPreviewScaleChoices(previewScaleChoicesList);

        // Same three values as the preview-scale list but a separate list, so changing one leaves
        // the other as it was.
        List<String> realPercentageChoicesList = new ArrayList<>();
        realPercentageChoicesList.add("1");
        realPercentageChoicesList.add("5.9");
        realPercentageChoicesList.add("11.7");
        config.setRealPercentageChoices(realPercentageChoicesList);
    }
}
