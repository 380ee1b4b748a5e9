/*
 * Extends SonyCamera's reply parsing with four more settings. Each override runs the parent parser
 * first. Then, for each key the reply holds, it stores the parsed choice list and the current
 * value in the inherited config. A key missing from the reply leaves that setting in config
 * untouched.
 */
package com.briberix.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This body reads its choice lists from the camera's reply: SonyCamera's parsers, and here the
 * ISO, the exposure program, the shutter speed and the f-number, which SonyCamera leaves to each
 * model. The bodies without lists of their own read theirs through this class.
 */
public class SonyCameraA7 extends SonyCamera {

    @Override
    protected void parseCameraImageSettingConfig(JSONObject jSONObject) throws JSONException {
        super.parseCameraImageSettingConfig(jSONObject);
        // The key is checked with has() because getJSONObject throws JSONException on a missing
        // key. Inside, both "choices" and "value" must be present, or the whole parse throws.
        if (jSONObject.has("iso")) {
            config.setIsoChoices(parseChoice(jSONObject.getJSONObject("iso").getString("choices")));
            config.setSelectedISO(jSONObject.getJSONObject("iso").getString("value"));
        }
    }

    @Override
    protected void parseCameraCaptureSettingConfig(JSONObject jSONObject) throws JSONException {
        // The parent runs first, so these four keys are stored after whatever SonyCamera's parser
        // set, and they win if both touch the same setting.
        super.parseCameraCaptureSettingConfig(jSONObject);
        if (jSONObject.has("expprogram")) {
            config.setExpprogramChoices(parseChoice(jSONObject.getJSONObject("expprogram").getString("choices")));
            config.setSelectedExpprogram(jSONObject.getJSONObject("expprogram").getString("value"));
        }
        if (jSONObject.has("shutterspeed")) {
            config.setShutterSpeedChoices(parseChoice(jSONObject.getJSONObject("shutterspeed").getString("choices")));
            config.setSelectedShutterSpeed(jSONObject.getJSONObject("shutterspeed").getString("value"));
        }
        if (jSONObject.has("f-number")) {
            config.setFnumberChoices(parseChoice(jSONObject.getJSONObject("f-number").getString("choices")));
            config.setSelectedFNumber(jSONObject.getJSONObject("f-number").getString("value"));
        }
    }
}
