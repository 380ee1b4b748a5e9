/*
 * Specializes the Sony camera for one model by replacing camera-reported choice lists with fixed
 * arrays, while each selected value is still taken from the JSON. Each parse override calls the
 * SonyCamera parse first and then overwrites the matching config choices, so the fixed lists win
 * over any list parsed via parseChoice. The other-config parse also rescales the reported f-number
 * to match the fixed list and pins the preview scale choices to "1".
 */
package com.briberix.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SonyCameraA5000 extends SonyCamera{
    private String[] isoChoices = {"Auto ISO","50","64","80","100", "125", "160",
            "200","250", "320","400", "500", "640", "800","1000", "1250", "1600","2000","2500",
            "3200","4000","5000","6400","8000","10000","12800","16000"
    };
    private String[] exposureCompensationChoices = {
            "-3","-2.7","-2.3","-2","-1.7","-1.3","-1","-0.7","-0.3","0","0.3","0.7",
            "1","1.3","1.7","2","2.3","2.7","3"
    };

    /**
     * "Unknown value 8054" has no key in the inherited exppMode table, so localizedCameraOption
     * hands it to the superclass.
     */
    private String[] expprogramChoices = {
            "Intelligent Auto","Superior Auto","P","A","S","M","Movie","Unknown value 8051",
            "Unknown value 8052","Unknown value 8053","Unknown value 8054","Sweep Panorama",
            "Portrait","Sports Action","Macro", "Landscape","Sunset", "Night Scene",
            "Hand-held Twilight","Night Portrait","Unknown value 8018"
    };
    /**
     * Speeds of 4/10 and longer are written as tenths, such as "13/10", and the list ends with
     * "Bulb".
     */
    private String[] shutterSpeedChoices = {
            "1/4000","1/3200","1/2500","1/2000","1/1600","1/1250","1/1000","1/800",
            "1/640","1/500","1/400","1/320","1/250","1/200","1/160","1/125",
            "1/100","1/80","1/60","1/50","1/40","1/30","1/25","1/20","1/15",
            "1/13","1/10","1/8","1/6","1/5","1/4","1/3","4/10","5/10","6/10",
            "8/10","10/10","13/10","16/10","20/10","25/10","32/10","40/10","50/10","60/10","80/10",
            "100/10","130/10","150/10","200/10","250/10","300/10","Bulb"};

    private String[] fnumberChoices = {"1.8","2.0","2.2","2.5","2.8", "3.2", "3.5", "4", "4.5","5", "5.6", "6.3",
            "7.1", "8", "9","10","11", "13", "14", "16", "18", "20","22"};
    private String[] meteringModeChoices={"Center Weighted","Average","Center Spot"};

    /**
     * The ISO choices come from the fixed array, not from the camera. Only the "value" field of
     * "iso" is read, and a fresh list is built on each call, so config never holds the array
     * itself.
     */
    @Override
    protected void parseCameraImageSettingConfig(JSONObject jSONObject) throws JSONException {
        super.parseCameraImageSettingConfig(jSONObject);
        if(jSONObject.has("iso")){
            List<String> list = new ArrayList<String>();
            for(int i = 0;i < isoChoices.length;i++){
                list.add(isoChoices[i]);
            }
            config.setIsoChoices(list);
            config.setSelectedISO(jSONObject.getJSONObject("iso").getString("value"));
        }
    }

    @Override
    protected void parseCameraCaptureSettingConfig(JSONObject jSONObject)
            throws JSONException {
        // The super call may already have set metering choices from the camera's
        // "exposuremetermode" list. The fixed three-entry list below must be set after it to take
        // effect.
        super.parseCameraCaptureSettingConfig(jSONObject);
        // Each block runs only when its key is present. An absent key leaves that field as the
        // earlier parse left it.
        List<String> list = null;
        if(jSONObject.has("exposurecompensation")){
            list = new ArrayList<String>();
            for(int i = 0 ; i < exposureCompensationChoices.length;i++){
                list.add(exposureCompensationChoices[i]);
            }
            config.setExposureCompensationChoices(list);
            config.setSelectedExposureCompensation(jSONObject.getJSONObject("exposurecompensation").getString("value"));
        }
        if(jSONObject.has("expprogram")){
            list = new ArrayList<String>();
            for(int i = 0 ; i < expprogramChoices.length;i++){
                list.add(expprogramChoices[i]);
            }
            config.setExpprogramChoices(list);
            config.setSelectedExpprogram(jSONObject.getJSONObject("expprogram").getString("value"));
        }
        if(jSONObject.has("shutterspeed")){
            list = new ArrayList<String>();
            for(int i = 0 ; i < shutterSpeedChoices.length;i++){
                list.add(shutterSpeedChoices[i]);
            }
            config.setShutterSpeedChoices(list);
            config.setSelectedShutterSpeed(jSONObject.getJSONObject("shutterspeed").getString("value"));
        }
        if(jSONObject.has("exposuremetermode")){
            list = new ArrayList<String>();
            for(int i = 0 ; i < meteringModeChoices.length;i++){
                list.add(meteringModeChoices[i]);
            }
            config.setMeteringModeChoices(list);
            config.setSelectedMeteringMode(jSONObject.getJSONObject("exposuremetermode").getString("value"));
        }
    }

    @Override
    protected void parseCameraOtherConfig(JSONObject jSONObject) throws JSONException {
        super.parseCameraOtherConfig(jSONObject);
        // A non-numeric "value" under "5007" makes Float.valueOf throw NumberFormatException,
        // which is not a JSONException.
        if(jSONObject.has("5007")){
            List<String> list = new ArrayList<String>();
            for(int i = 0; i < fnumberChoices.length;i++){
                list.add(fnumberChoices[i]);
            }
            config.setFnumberChoices(list);
            // the camera reports the f-number multiplied by 100
            float num = Float.valueOf(jSONObject.getJSONObject("5007").getString("value"));
            num = num/(float)100;
            String str = String.valueOf(num);
            str = str.trim();
            // "560" gives 5.6 and "5.6". "400" gives "4.0", which the list lacks, so ".0" is cut
            // to "4". "200" gives "2.0", which the list contains, so it stays.
            if(str.endsWith(".0") && !list.contains(str)){
                str = str.substring(0, str.length() - 2);
            }
            config.setSelectedFNumber(str);
        }
        // Runs on every call, even without "5007", so preview scale choices are always the single
        // entry "1".
        List<String> list = new ArrayList<String>();
        list.add("1");
        config.setPreviewScaleChoices(list);
    }
}
