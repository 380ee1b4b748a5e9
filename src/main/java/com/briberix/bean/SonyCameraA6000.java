/*
 * Specializes the Sony camera for another model. After each SonyCamera parse, fixed arrays replace
 * the choice lists for ISO, exposure compensation, exposure program, shutter speed, metering and
 * f-number, while the selected values still come from the JSON. The f-number under "5007" is
 * stored exactly as reported, with no rescaling, and preview scale choices are always reset to
 * "1".
 */
package com.briberix.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SonyCameraA6000 extends SonyCamera{
    /**
     * Two automatic entries come before the numeric values, which run from 100 to 25600.
     */
    private String[] isoChoices = {"Auto ISO Multi Frame Noise Reduction","Auto ISO","100","125", "160",
            "200","250", "320","400", "500", "640", "800","1000", "1250", "1600","2000","2500",
            "3200","4000","5000","6400","8000","10000","12800","16000","20000","25600"
    };
    /**
     * Values run from -5 to 5, with .3 and .7 between whole steps, giving three entries per stop.
     */
    private String[] exposureCompensationChoices = {
            "-5","-4.7","-4.3","-4","-3.7","-3.3","-3","-2.7","-2.3","-2","-1.7","-1.3","-1","-0.7","-0.3",
            "0","0.3","0.7","1","1.3","1.7","2","2.3","2.7","3","3.3","3.7","4","4.3","4.7","5"
    };
    private String[] meteringModeChoices = {"Center Weighted", "Average", "Center Spot"};
    private String[] fnumberChoices = {"3.5", "4", "4.5","5", "5.6", "6.3",
            "7.1", "8", "9","10","11", "13", "14", "16", "18", "20","22"};
    /**
     * "Scene Selection" and "Anti Motion Blur" have no key in the inherited exppMode table, so
     * their localization falls through to the superclass.
     */
    private String[] expprogramChoices = {"M","P","A","S","Portrait","Sports Action","Scene Selection",
            "Landscape","Sunset","Night Scene","Hand-held Twilight","Night Portrait","Anti Motion Blur"};
    private String[] shutterSpeedChoices = {
            "1/4000","1/3200","1/2500","1/2000","1/1600","1/1250","1/1000","1/800",
            "1/640","1/500","1/400","1/320","1/250","1/200","1/160","1/125",
            "1/100","1/80","1/60","1/50","1/40","1/30","1/25","1/20","1/15",
            "1/13","1/10","1/8","1/6","1/5","1/4","1/3","4/10","5/10","6/10",
            "8/10","10/10","13/10","16/10","20/10","25/10","32/10","40/10","50/10","60/10","80/10",
            "100/10","130/10","150/10","200/10","250/10","300/10","Bulb"};

    @Override
    protected void parseCameraImageSettingConfig(JSONObject jSONObject) throws JSONException {
        super.parseCameraImageSettingConfig(jSONObject);
        // Only the "value" field of "iso" is read; the choices always come from the array above.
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
        // The super call may set metering choices from the camera's list, so the fixed list below
        // must come after it to replace them.
        super.parseCameraCaptureSettingConfig(jSONObject);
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
        if(jSONObject.has("5007")){
            List<String> list = new ArrayList<String>();
            for(int i = 0; i < fnumberChoices.length;i++){
                list.add(fnumberChoices[i]);
            }
            config.setFnumberChoices(list);
            // The reported string is kept as is, so it matches a choice only if the camera uses
            // the same form as fnumberChoices.
            config.setSelectedFNumber(jSONObject.getJSONObject("5007").getString("value"));
        }
        // This is set whether or not "5007" is present.
        List<String> list = new ArrayList<String>();
        list.add("1");
        config.setPreviewScaleChoices(list);
    }
}
