/*
 * Fills the inherited config with fixed choice lists for this camera and with the selections it
 * reports in JSON. Each parse override runs the superclass version first. Then, for every
 * recognised key, it sets a hard-coded choice list and the selection read from that key. This
 * class adds no entries to optionLocalizedMap. It offers a single preview scale and sets no
 * real-percentage list.
 */
package com.briberix.bean;

import com.briberix.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no constructor of its own, so only the superclass constructor and the field initialisers
 * below run.
 */
public class SonyCameraA6300 extends SonyCamera {

	
    /**
     * Automatic modes first, then ISO values ascending from 100 to 51200.
     */
    private String[] isoChoices = {"Auto ISO Multi Frame Noise Reduction", "Auto ISO", "100", "125", "160", "200",
            "250", "320", "400", "500", "640", "800", "1000", "1250", "1600", "2000", "2500", "3200", "4000", "5000",
            "6400", "8000", "10000", "12800", "16000", "20000", "25600", "32000", "40000", "51200"};
	
	/**
	 * Thirty-one values from -5 to 5 in steps of one third, rounded to one decimal.
	 */
	private String[] exposureCompensationChoices = {"-5", "-4.7", "-4.3", "-4", "-3.7", "-3.3", "-3", "-2.7", "-2.3",
            "-2", "-1.7", "-1.3", "-1", "-0.7", "-0.3", "0", "0.3", "0.7", "1", "1.3", "1.7", "2", "2.3", "2.7", "3",
            "3.3", "3.7", "4", "4.3", "4.7", "5"};
	
	/**
	 * The selection read from "expprogram" is stored even if its text is not among these entries.
	 */
	private String[] expprogramChoices = {"M", "P", "A", "S", "Portrait", "Sports Action", "Macro", "Landscape",
            "Sunset", "Night Scene", "Hand-held Twilight", "Night Portrait", "Anti Motion Blur"};
	
	/**
	 * Fastest to slowest, ending with "Bulb". Entries after "1/3" are written in tenths, e.g.
	 * "25/10" is 2.5 s.
	 */
	private String[] shutterSpeedChoices = {"1/4000", "1/3200", "1/2500", "1/2000", "1/1600", "1/1250", "1/1000",
            "1/800", "1/640", "1/500", "1/400", "1/320", "1/250", "1/200", "1/160", "1/125", "1/100", "1/80", "1/60",
            "1/50", "1/40", "1/30", "1/25", "1/20", "1/15", "1/13", "1/10", "1/8", "1/6", "1/5", "1/4", "1/3", "4/10",
            "5/10", "6/10", "8/10", "10/10", "13/10", "16/10", "20/10", "25/10", "32/10", "40/10", "50/10", "60/10",
            "80/10", "100/10", "130/10", "150/10", "200/10", "250/10", "300/10", "Bulb"};
	
	private String[] fnumberChoices = {"5", "5.6", "6.3", "7.1", "8", "9", "10", "11", "13", "14", "16", "18", "20",
            "22", "25", "29", "32"};
	
	private String[] meteringModeChoices = {"Center Weighted", "Average", "Center Spot"};


    /**
     * Leaves the ISO fields untouched when "iso" is absent. Otherwise it sets the choices first
     * and then reads the selection, which throws JSONException if "iso" is not an object with
     * "value".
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
     * Each of the four keys is handled on its own. A missing key just skips its block, while a
     * malformed one throws and skips every block after it.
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
            // The compensation text is stored as read, with no rounding to the choice steps.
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
     * The f-number part runs only when "5007" is present, while the preview-scale list is set on
     * every call.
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
            // Setting the list before parsing means a value that fails to parse still leaves these
            // choices in config.
            config.setFnumberChoices(fnumberChoicesList);
            // Hundredths to f-number, e.g. "710" gives 7.1. Whole numbers lose the ".0", e.g.
            // "800" gives "8". Non-numeric input throws NumberFormatException.
            float value = Float.valueOf(cameraOtherJSON.getJSONObject("5007").getString("value")) / 100.0f;
            config.setSelectedFNumber(BaseUtils.subZeroAndDot(String.valueOf(value)));
        }

        // A single scale step "1". This method makes no setRealPercentageChoices call.
        List<String> previewScaleChoicesList = new ArrayList<>();
        previewScaleChoicesList.add("1");
        config.setPreviewScaleChoices(previewScaleChoicesList);
    }
}
