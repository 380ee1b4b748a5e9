/*
 * Nikon variant that, after the parent's capture parsing, also reads a "shutterspeed" block into
 * the shutter speed choices and value; when both it and "shutterspeed2" are present, this one wins
 * because it is set last.
 */
package com.briberix.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class NikonCameraD3200 extends NikonCamera {

	@Override
	protected void parseCameraCaptureSettingConfig(JSONObject Capture) throws JSONException {
		super.parseCameraCaptureSettingConfig(Capture);

		if (Capture.has("shutterspeed"))
		{
			String shutterSpeedChoices = Capture.getJSONObject("shutterspeed").getString("choices");
			this.config.setShutterSpeedChoices(this.parseChoice(shutterSpeedChoices));
			this.config.setSelectedShutterSpeed(Capture.getJSONObject("shutterspeed").getString("value"));
		}

	}

}
