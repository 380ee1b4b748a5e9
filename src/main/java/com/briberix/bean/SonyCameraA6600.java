/*
 * Supplies settings lists and display labels for this Sony model on top of the shared SonyCamera
 * parsing. An instance initializer registers two lookup maps, for image quality and exposure
 * program, that link raw camera strings to string resource ids in the inherited
 * optionLocalizedMap. The parse overrides run the parent parser first and then, for each key
 * present in the JSON, copy a fixed array into a new list on the inherited config and take the
 * selection from that key's "value". Aperture comes from key "5007" in hundredths. The preview
 * scale and real-percentage lists both receive the same three values on every call.
 */
package com.briberix.bean;

import com.briberix.R;
import com.briberix.util.BaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SonyCameraA6600 extends SonyCamera {
    /**
     * Two automatic ISO entries come first, then numeric steps from 50 to 102400, in the order the
     * config list receives them.
     */
    private String[] isoChoices = {
            "Auto ISO Multi Frame Noise Reduction",
            "Auto ISO",
            "50",
            "64",
            "80",
            "100",
            "125",
            "160",
            "200",
            "250",
            "320",
            "400",
            "500",
            "640",
            "800",
            "1000",
            "1250",
            "1600",
            "2000",
            "2500",
            "3200",
            "4000",
            "5000",
            "6400",
            "8000",
            "10000",
            "12800",
            "16000",
            "20000",
            "25600",
            "32000",
            "40000",
            "51200",
            "64000",
            "80000",
            "102400"
    };
    private String[] exposureCompensationChoices = {"-5","-4.7","-4.3","-4","-3.7","-3.3","-3","-2.7","-2.3","-2","-1.7","-1.3","-1","-0.7","-0.3","0","0.3","0.7","1","1.3","1.7","2","2.3","2.7","3","3.3","3.7","4","4.3","4.7","5"};
    /**
     * Program names include "Unknown value" entries kept as literal strings; these are offered and
     * matched like any other choice.
     */
    private String[] expprogramChoices = {
            "Intelligent Auto",
            "Superior Auto",
            "P", "A",
            "S",
            "M",
            "Movie",
            "Unknown value 8051",
            "Unknown value 8052",
            "Unknown value 8053",
            "Unknown value 8054",
            "Sweep Panorama",
            "Portrait",
            "Sports Action",
            "Macro",
            "Landscape",
            "Sunset","Night Scene","Hand-held Twilight","Night Portrait","Unknown value 8018"};
    private String[] shutterSpeedChoices = {"1/4000", "1/3200", "1/2500", "1/2000", "1/1600", "1/1250", "1/1000", "1/800", "1/640", "1/500", "1/400", "1/320", "1/250", "1/200", "1/160", "1/125", "1/100", "1/80", "1/60", "1/50", "1/40", "1/30", "1/25", "1/20", "1/15", "1/13", "1/10", "1/8", "1/6", "1/5", "1/4", "1/3", "4/10", "5/10", "6/10", "8/10", "10/10", "13/10", "16/10", "20/10", "25/10", "32/10", "40/10", "50/10", "60/10", "80/10", "100/10", "130/10", "150/10", "200/10", "250/10", "300/10","Bulb"};
    /**
     * Aperture choices from 3.5 to 22; the selection set from key "5007" is stored independently
     * of this list.
     */
    private String[] fnumberChoices = {"3.5", "4", "4.5","5","5.6","6.3","7.1","8" , "9" ,"10","11"  , "13" , "14" ,"16", "18" ,"20" ,"22"};
    /**
     * This is a display list, and its order is copied unchanged into the config.
     */
    private String[] meteringModeChoices = {"Center Spot","Unknown value 8001","Unknown value 8002","Unknown value 8004","Unknown value 8003","Unknown value 8005","Unknown value 8006"};
    {
        // The instance initializer runs for each new object after the superclass constructor,
        // filling maps from raw option strings to Android string resource ids.
        HashMap<String, Integer> imageQuality = new HashMap<>();
        imageQuality.put("Standard", R.string.image_quality_Standard);
        imageQuality.put("Fine", R.string.image_quality_Fine);
        imageQuality.put("RAW", R.string.image_quality_raw);
        imageQuality.put("RAW+JPEG", R.string.image_quality_A7R3_RAW_JPEG);
        imageQuality.put("Unknown value 0004",R.string.image_quality_Unknown_value_0004);
        imageQuality.put("Unknown value 0014",R.string.image_quality_Unknown_value_0014);
        imageQuality.put("Unknown value 0012",R.string.image_quality_Unknown_value_0012);
        // These labels are registered under "imageQuality", so a lookup by a raw value such as
        // "RAW" yields its resource id.
        optionLocalizedMap.put("imageQuality", imageQuality);

        HashMap<String, Integer> exppModes = new HashMap<>();
        exppModes.put("M", R.string.expp_m);
        exppModes.put("A", R.string.expp_a);
        exppModes.put("S", R.string.expp_s);
        exppModes.put("P", R.string.expp_p);
        exppModes.put("Intelligent Auto",R.string.expp_intelligent_auto);
        exppModes.put("Movie",R.string.expp_sony_movie);
        // These "Unknown value" keys get labels even though some of them do not appear in
        // expprogramChoices.
        exppModes.put("Unknown value 8084",R.string.expp_sony_unknown_value_8084);
        exppModes.put("Unknown value 8085",R.string.expp_sony_unknown_value_8085);
        exppModes.put("Unknown value 8086",R.string.expp_sony_unknown_value_8086);
        exppModes.put("Unknown value 8087",R.string.expp_sony_unknown_value_8087);
        exppModes.put("Unknown value 8051",R.string.expp_sony_unknown_value_8051);
        exppModes.put("Unknown value 8052",R.string.expp_sony_unknown_value_8052);
        exppModes.put("Unknown value 8053",R.string.expp_sony_unknown_value_8053);
        // The exposure program labels are registered under "exppMode", which is a different key
        // name from the JSON key "expprogram" used during parsing.
        optionLocalizedMap.put("exppMode",exppModes);
    }
    @Override
    protected void parseCameraImageSettingConfig(JSONObject jsonObject) throws JSONException {
        // The parent parser runs first, so the ISO choices set below overwrite any that it stored.
        super.parseCameraImageSettingConfig(jsonObject);
        // When "iso" is absent, the ISO choices and selection keep their earlier values; a present
        // but malformed entry throws JSONException.
        if (jsonObject.has("iso")) {
            List<String> choices = new ArrayList<>();
            for (int i = 0; i < isoChoices.length; i++) {
                choices.add(isoChoices[i]);
            }
            config.setIsoChoices(choices);
            config.setSelectedISO(jsonObject.getJSONObject("iso").getString("value"));
        }
    }

    @Override
    protected void parseCameraCaptureSettingConfig(JSONObject jsonObject) throws JSONException {
        super.parseCameraCaptureSettingConfig(jsonObject);
        // Each block below replaces one choice list and its selection only when its key is
        // present; keys that are absent leave the config as it was.
        if (jsonObject.has("exposurecompensation")) {
            List<String> choices = new ArrayList<>();
            for (int i = 0; i < exposureCompensationChoices.length; i++) {
                choices.add(exposureCompensationChoices[i]);
            }
            config.setExposureCompensationChoices(choices);
            config.setSelectedExposureCompensation(jsonObject.getJSONObject("exposurecompensation").getString("value"));
        }
        if (jsonObject.has("expprogram")) {
            List<String> choices = new ArrayList<>();
            for (int i = 0; i < expprogramChoices.length; i++) {
                choices.add(expprogramChoices[i]);
            }
            config.setExpprogramChoices(choices);
            config.setSelectedExpprogram(jsonObject.getJSONObject("expprogram").getString("value"));
        }
        if (jsonObject.has("shutterspeed")) {
            List<String> choices = new ArrayList<>();
            for (int i = 0; i < shutterSpeedChoices.length; i++) {
                choices.add(shutterSpeedChoices[i]);
            }
            config.setShutterSpeedChoices(choices);
            config.setSelectedShutterSpeed(jsonObject.getJSONObject("shutterspeed").getString("value"));
        }
        if (jsonObject.has("exposuremetermode")) {
            List<String> choices = new ArrayList<>();
            for (int i = 0; i < meteringModeChoices.length; i++) {
                choices.add(meteringModeChoices[i]);
            }
            config.setMeteringModeChoices(choices);
            config.setSelectedMeteringMode(jsonObject.getJSONObject("exposuremetermode").getString("value"));
        }
    }

    @Override
    protected void parseCameraOtherConfig(JSONObject jsonObject) throws JSONException {
        super.parseCameraOtherConfig(jsonObject);
        // Aperture in hundredths, for example "350" becomes 3.5f and String.valueOf gives "3.5"
        // before BaseUtils.subZeroAndDot is applied; a non-numeric value throws
        // NumberFormatException.
        if (jsonObject.has("5007")) {
            List<String> choices = new ArrayList<>();
            for (int i = 0; i < fnumberChoices.length; i++) {
                choices.add(fnumberChoices[i]);
            }
            config.setFnumberChoices(choices);
            float value = Float.valueOf(jsonObject.getJSONObject("5007").getString("value")) / 100;
            config.setSelectedFNumber(BaseUtils.subZeroAndDot(String.valueOf(value)));
        }
        List<String> choices = new ArrayList<>();
        // Set on every call, whether or not "5007" was present: three preview scale entries, "1",
        // "5.9" and "11.7".
        choices.add("1");choices.add("5.9");choices.add("11.7");
        config.setPreviewScaleChoices(choices);

        List<String> realPercentageList = new ArrayList<>();
        // Holds the same three values as the preview list, but in a separate list object, so
        // editing one list does not change the other.
        realPercentageList.add("1");realPercentageList.add("5.9");realPercentageList.add("11.7");
        config.setRealPercentageChoices(realPercentageList);
    }
}
