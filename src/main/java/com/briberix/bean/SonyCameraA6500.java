/*
 * Supplies the camera settings lists for this Sony model on top of the shared SonyCamera parsing.
 * Each override first runs the parent parser and then handles specific keys. For each setting key
 * present in the JSON object, it copies a fixed array from this class into a new list, stores that
 * list on the inherited config, and takes the current selection from that key's "value" string.
 * Aperture is read from key "5007" as an integer string in hundredths and scaled down before
 * storing. The preview scale list is replaced on every call to parseCameraOtherConfig.
 */
package com.briberix.bean;

import com.briberix.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SonyCameraA6500 extends SonyCamera {
    /**
     * Two automatic ISO entries come first, then numeric steps from 100 to 51200; this array order
     * is the order copied into the config list.
     */
    private String[] isoChoices = {"Auto ISO Multi Frame Noise Reduction","Auto ISO","100","125","160","200","250","320","400","500","640","800","1000","1250","1600","2000","2500","3200","4000","5000","6400","8000","10000", "12800", "16000", "20000", "25600", "32000", "40000", "51200"};
    /**
     * 31 entries from -5 to +5 in one-third steps, each written to one decimal place, e.g. two
     * thirds becomes "0.7".
     */
    private String[] exposureCompensationChoices = {"-5","-4.7","-4.3","-4","-3.7","-3.3","-3","-2.7","-2.3","-2","-1.7","-1.3","-1","-0.7","-0.3","0","0.3","0.7","1","1.3","1.7","2","2.3","2.7","3","3.3","3.7","4","4.3","4.7","5"};
    private String[] expprogramChoices = {"M", "P", "A", "S", "Portrait", "Sports Action", "Macro", "Landscape", "Sunset", "Night Scene", "Hand-held Twilight","Night Portrait","Anti Motion Blur"};
    /**
     * Ordered fastest first; from 1/3 onward, longer times are written as tenths of a second, so
     * "13/10" is 1.3 s and "300/10" is 30 s; the list ends with "Bulb".
     */
    private String[] shutterSpeedChoices = {"1/4000", "1/3200", "1/2500", "1/2000", "1/1600", "1/1250", "1/1000", "1/800", "1/640", "1/500", "1/400", "1/320", "1/250", "1/200", "1/160", "1/125", "1/100", "1/80", "1/60", "1/50", "1/40", "1/30", "1/25", "1/20", "1/15", "1/13", "1/10", "1/8", "1/6", "1/5", "1/4", "1/3", "4/10", "5/10", "6/10", "8/10", "10/10", "13/10", "16/10", "20/10", "25/10", "32/10", "40/10", "50/10", "60/10", "80/10", "100/10", "130/10", "150/10", "200/10", "250/10", "300/10","Bulb"};
    /**
     * Aperture choices from 5 to 32; the selected value in the config is produced separately from
     * key "5007", so it is not guaranteed to match one of these strings.
     */
    private String[] fnumberChoices = {"5", "5.6", "6.3", "7.1", "8", "9", "10", "11", "13", "14", "16", "18", "20", "22", "25", "29", "32"};
    private String[] meteringModeChoices = {"Center Weighted","Average","Center Spot"};
    @Override
    protected void parseCameraImageSettingConfig(JSONObject jsonObject) throws JSONException {
        // The parent parser runs first, so any config field it sets that is also set below is
        // overwritten by this class's values.
        super.parseCameraImageSettingConfig(jsonObject);
        // When "iso" is absent, the ISO choices and selection are left untouched; when present,
        // getJSONObject and getString throw JSONException if it is not an object or has no
        // "value".
        if (jsonObject.has("iso")) {
            List<String> choices = new ArrayList<>();
            // A new list is built on each call, so later changes to the config's list never reach
            // the field array.
            for (int i = 0; i < isoChoices.length; i++) {
                choices.add(isoChoices[i]);
            }
            config.setIsoChoices(choices);
            // The camera's value is stored as given and is not checked against isoChoices.
            config.setSelectedISO(jsonObject.getJSONObject("iso").getString("value"));
        }
    }

    @Override
    protected void parseCameraCaptureSettingConfig(JSONObject jsonObject) throws JSONException {
        super.parseCameraCaptureSettingConfig(jsonObject);
        // Each of the four blocks below follows the same pattern as the ISO block, keyed by the
        // JSON name the camera reports for that setting.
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
        // The key "exposuremetermode" feeds the metering mode choices and selection.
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
        // Key "5007" holds the aperture in hundredths; for example, "560" becomes 5.6f and
        // String.valueOf gives "5.6", while "800" gives "8.0" before BaseUtils.subZeroAndDot is
        // applied. A non-numeric value makes Float.valueOf throw NumberFormatException.
        if (jsonObject.has("5007")) {
            List<String> choices = new ArrayList<>();
            for (int i = 0; i < fnumberChoices.length; i++) {
                choices.add(fnumberChoices[i]);
            }
            config.setFnumberChoices(choices);
            float value = Float.valueOf(jsonObject.getJSONObject("5007").getString("value")) / 100;
            config.setSelectedFNumber(BaseUtils.subZeroAndDot(String.valueOf(value)));
        }
        // This runs whether or not "5007" was present, so the preview scale list is always a
        // single "1" after this method returns.
        List<String> choices = new ArrayList<>();
        choices.add("1");
        config.setPreviewScaleChoices(choices);
    }
}
