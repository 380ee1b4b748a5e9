/*
 * Nikon-specific camera behaviour built on CommonCamera. The constructor fills the inherited
 * optionLocalizedMap with one map per option group, each from a raw option string reported by the
 * camera to a string resource, and localizedCameraOption reads those maps to turn raw values into
 * display text. The parse overrides first run the parent's parsing of each JSON section, then copy
 * extra keys such as f-number, iso or d1a3 into config as choice lists and selected values. The
 * canChange methods gate controls by exposure mode, and the set methods send one key and value
 * through BriberixServerUtils.setConfig, mostly under the same key names the parsers read.
 */
package com.briberix.bean;

import com.briberix.R;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.GlobalContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NikonCamera extends CommonCamera implements CameraInterface {
	/**
	 * Lookups in these maps are exact and case-sensitive, which is why both "Scene" and "SCENE"
	 * get an entry; a raw value with no entry falls through to the parent's localization.
	 */
	public NikonCamera() {

		HashMap<String, Integer> exppModeMap = new HashMap<>();
		exppModeMap.put("M", R.string.expp_m);
		exppModeMap.put("A", R.string.expp_a);
		exppModeMap.put("S", R.string.expp_s);
		exppModeMap.put("P", R.string.expp_p);
		exppModeMap.put("Auto", R.string.expp_auto);
		exppModeMap.put("Night Landscape", R.string.expp_night_landscape);
		exppModeMap.put("Automatic (No Flash)", R.string.expp_auto_no_flash);
		exppModeMap.put("Unknown value 8050", R.string.expp_unknown_value_8050);
		exppModeMap.put("Unknown value 8051", R.string.expp_unknown_value_8051);
		exppModeMap.put("Unknown value 8052", R.string.expp_unknown_value_8052_nikon);
		exppModeMap.put("Macro", R.string.expp_macro);
		exppModeMap.put("Sports", R.string.expp_sports);
		exppModeMap.put("Children", R.string.expp_children);
		exppModeMap.put("Landscape", R.string.expp_landscape);
		exppModeMap.put("Portrait", R.string.expp_portrait);
		exppModeMap.put("Scene", R.string.expp_scene);
		exppModeMap.put("SCENE", R.string.expp_scene);
		exppModeMap.put("No Flash", R.string.expp_no_flash);
		exppModeMap.put("Effects", R.string.expp_effects);
		exppModeMap.put("Unknown value 8019", R.string.expp_unknown_value_8019);
		exppModeMap.put("Unknown value 002e", R.string.expp_unknown_value_002e);
		exppModeMap.put("Unknown value 002d", R.string.expp_unknown_value_002d);
		exppModeMap.put("Night Portrait", R.string.expp_night_portrait);

		optionLocalizedMap.put("exppMode", exppModeMap);

		HashMap<String, Integer> meteringMap = new HashMap<>();
		meteringMap.put("Center Weighted", R.string.metering_center_weighted);
		meteringMap.put("Multi Spot", R.string.metering_multi_spot);
		meteringMap.put("Center Spot", R.string.metering_center_spot);
		meteringMap.put("Unknown value 8010", R.string.metering_unknown_value_8010);

		optionLocalizedMap.put("metering", meteringMap);

		HashMap<String, Integer> whiteBalanceMap = new HashMap<>();
		whiteBalanceMap.put("Automatic", R.string.white_balance_automatic);
		whiteBalanceMap.put("Daylight", R.string.white_balance_day_light);
		whiteBalanceMap.put("Fluorescent", R.string.white_balance_fluorescent);
		whiteBalanceMap.put("Tungsten", R.string.white_balance_tungsten);
		whiteBalanceMap.put("Flash", R.string.white_balance_flash);
		whiteBalanceMap.put("Cloudy", R.string.white_balance_cloudy);
		whiteBalanceMap.put("Shade", R.string.white_balance_shade);
		whiteBalanceMap.put("Color Temperature", R.string.white_balance_color_temperature);
		whiteBalanceMap.put("Preset", R.string.white_balance_preset);
		whiteBalanceMap.put("Unknown value 8016", R.string.white_balance_unknown_value_8016);

		optionLocalizedMap.put("whiteBalance", whiteBalanceMap);

		HashMap<String, Integer> imageQualityMap = new HashMap<>();
		imageQualityMap.put("JPEG Basic", R.string.image_quality_jpeg_basic);
		imageQualityMap.put("JPEG Normal", R.string.image_quality_jpeg_normal);
		imageQualityMap.put("JPEG Fine", R.string.image_quality_jpeg_fine);
		imageQualityMap.put("NEF (Raw)", R.string.image_quality_NEF_raw);
		imageQualityMap.put("NEF+Basic", R.string.image_quality_NEF_basic);
		imageQualityMap.put("NEF+Normal", R.string.image_quality_NEF_normal);
		imageQualityMap.put("NEF+Fine", R.string.image_quality_NEF_fine);
		imageQualityMap.put("Unknown value 0003", R.string.image_quality_unknown_value_0003);

		optionLocalizedMap.put("imageQuality", imageQualityMap);

		// Left empty, so every "otherOption" lookup misses and is handed to the parent's
		// localizedCameraOption.
		HashMap<String, Integer> otherOptionMap = new HashMap<>();

		optionLocalizedMap.put("otherOption", otherOptionMap);

		HashMap<String, Integer> sceneMap = new HashMap<>();
		sceneMap.put("Night landscape", R.string.scene_night_landscape);
		sceneMap.put("Party/Indoor", R.string.scene_party_indoor);
		sceneMap.put("Beach/Snow", R.string.scene_beach_snow);
		sceneMap.put("Sunset", R.string.scene_sunset);
		sceneMap.put("Dusk/Dawn", R.string.scene_dusk_dawn);
		sceneMap.put("Pet Portrait", R.string.scene_pet_portrait);
		sceneMap.put("Candlelight", R.string.scene_candle_light);
		sceneMap.put("Blossom", R.string.scene_blossom);
		sceneMap.put("Autumn colors", R.string.scene_autumn_colors);
		sceneMap.put("Food", R.string.scene_food);
		sceneMap.put("Portrait", R.string.scene_portrait);
		sceneMap.put("Landscape", R.string.scene_landscape);
		sceneMap.put("Child", R.string.scene_child);
		sceneMap.put("Sports", R.string.scene_sports);
		sceneMap.put("Close up", R.string.scene_closeup);
		sceneMap.put("Night Portrait", R.string.scene_night_portrait);
		sceneMap.put("Unknown value 000a", R.string.scene_unknown_value_000a);
		sceneMap.put("Unknown value 000b", R.string.scene_unknown_value_000b);
		sceneMap.put("Unknown value 000c", R.string.scene_unknown_value_000c);

		optionLocalizedMap.put("scene", sceneMap);

		// Keys are matched as whole strings, so the two spellings "65535/65535" and "429496.7295s"
		// both resolve to the same expp_bulb resource; any other shutter speed falls through to
		// the parent.
		HashMap<String, Integer> shutterSpeedMap = new HashMap<>();
		shutterSpeedMap.put("65535/65535", R.string.expp_bulb);
		shutterSpeedMap.put("65535/65533", R.string.expp_time);
		shutterSpeedMap.put("65535/65534", R.string.expp_x250);
		shutterSpeedMap.put("429496.7295s", R.string.expp_bulb);

		optionLocalizedMap.put("shutterSpeed", shutterSpeedMap);
	}

	/**
	 * Only delegates to the parent, as do the actions, setting and status parsers below; the
	 * Nikon-specific reading happens in the other, capture and image overrides.
	 */
	@Override
	public void initCameraConfigWithJson(JSONObject json) throws JSONException {
		super.initCameraConfigWithJson(json);
	}

	@Override
	protected void parseCameraActionsConfig(JSONObject actions)
			throws JSONException {
		super.parseCameraActionsConfig(actions);
	};

	@Override
	protected void parseCameraOtherConfig(JSONObject other) throws JSONException {
		super.parseCameraOtherConfig(other);
		// The d1a3 choices are parsed with parseChoice into previewScaleChoices, then a list of
		// scale labels is picked by how many choices the camera reported and, for some counts, by
		// model.
		if (other.has("d1a3")) {
			String d1a3_choices = other.getJSONObject("d1a3").getString(
					"choices");
			this.config.setPreviewScaleChoices(this.parseChoice(d1a3_choices));

			List<String> realChoices = new ArrayList<>();

			// For six choices a D4 (model compared ignoring case) has the entry "1" removed,
			// leaving five beside the five labels 0.12 to 2.00; any other model keeps all six with
			// the six labels 0.17 to 1.00.
			if (this.config.getPreviewScaleChoices().size() == 6) {//PreviewScaleChoices需要根据机型进行调整
				if (config.getCameraModel().equalsIgnoreCase("D4")) {
					this.config.getPreviewScaleChoices().remove("1");
					realChoices.add("0.12");
					realChoices.add("0.25");
					realChoices.add("0.50");
					realChoices.add("1.00");
					realChoices.add("2.00");
				} else {
					realChoices.add("0.17");
					realChoices.add("0.25");
					realChoices.add("0.33");
					realChoices.add("0.50");
					realChoices.add("0.66");
					realChoices.add("1.00");
				}
			} else if (this.config.getPreviewScaleChoices().size() == 7) {
				realChoices.add("0.17");
				realChoices.add("0.25");
				realChoices.add("0.33");
				realChoices.add("0.50");
				realChoices.add("0.66");
				realChoices.add("1.00");
				realChoices.add("2.00");
			}else if (this.config.getPreviewScaleChoices().size() == 8) {
				if (config.getCameraModel().equalsIgnoreCase("D7100")) {
					this.config.getPreviewScaleChoices().remove("1");
					realChoices.add("0.17");
					realChoices.add("0.25");
					realChoices.add("0.33");
					realChoices.add("0.50");
					realChoices.add("0.667");
					realChoices.add("1.00");
					realChoices.add("2.00");
				}
				else {
					realChoices.add("0.109");
					realChoices.add("0.17");
					realChoices.add("0.25");
					realChoices.add("0.33");
					realChoices.add("0.50");
					realChoices.add("0.66");
					realChoices.add("1.00");
					realChoices.add("2.00");
				}

			}

			// Any other count, including zero, leaves realChoices empty, and that empty list is
			// still stored, replacing whatever was set before.
			this.config.setRealPercentageChoices(realChoices);
		}

		// Only the "value" field is read; the raw string is stored as the record mode flag without
		// conversion.
		if (other.has("d1a6")) {
			String d1a6= other.getJSONObject("d1a6").getString("value");
			this.config.setCameraRecordModeFlag(d1a6);
		}

	}

	@Override
	protected void parseCameraSettingConfig(JSONObject setting)
			throws JSONException {
		super.parseCameraSettingConfig(setting);
	}

	@Override
	protected void parseCameraStatusConfig(JSONObject status)
			throws JSONException {
		super.parseCameraStatusConfig(status);
	}

	/**
	 * Adjustable only in M and S, compared ignoring case; for "A" or "P" this returns false.
	 */
	@Override
	public boolean canChangeShutterSpeed(String exppMode) {
		return exppMode.equalsIgnoreCase("M") || exppMode.equalsIgnoreCase("S");
	}

	/**
	 * Adjustable only in M and A, compared ignoring case.
	 */
	@Override
	public boolean canChangeFNumber(String exppMode) {
		return exppMode.equalsIgnoreCase("M") || exppMode.equalsIgnoreCase("A");
	}

	/**
	 * A deny-list rather than an allow-list: any mode other than Auto, No Flash and Night
	 * Landscape, including scene modes such as "Portrait" or unmapped values, returns true.
	 */
	@Override
	public boolean canChangeISO(String exppMode) {
		return !exppMode.equalsIgnoreCase("Auto") && !exppMode.equalsIgnoreCase("No Flash")
				&& !exppMode.equalsIgnoreCase("Night Landscape");
	}

	/**
	 * EV here and white balance and metering below share one rule: true only for M, A, P or S, so
	 * every auto or scene mode returns false.
	 */
	@Override
	public boolean canChangeEV(String exppMode) {
		return exppMode.equalsIgnoreCase("M") || exppMode.equalsIgnoreCase("A")
				|| exppMode.equalsIgnoreCase("P")
				|| exppMode.equalsIgnoreCase("S");
	}

	@Override
	public boolean canChangeWhiteBalance(String exppMode) {
		return exppMode.equalsIgnoreCase("M") || exppMode.equalsIgnoreCase("A")
				|| exppMode.equalsIgnoreCase("P")
				|| exppMode.equalsIgnoreCase("S");
	}

	@Override
	public boolean canChangeMetering(String exppMode) {
		return exppMode.equalsIgnoreCase("M") || exppMode.equalsIgnoreCase("A")
				|| exppMode.equalsIgnoreCase("P")
				|| exppMode.equalsIgnoreCase("S");
	}

	/**
	 * Returns false for exactly the thirteen listed model names and true for any other; matching
	 * is on the whole name ignoring case, so "d3x" returns false while "D850" returns true.
	 */
	@Override
	public boolean supportControlMode(String modelName) {

		return !modelName.equalsIgnoreCase("D90")
				&& !modelName.equalsIgnoreCase("D5000")
				&& !modelName.equalsIgnoreCase("D3200")
				&& !modelName.equalsIgnoreCase("D3S")
				&& !modelName.equalsIgnoreCase("D3")
				&& !modelName.equalsIgnoreCase("D300S")
				&& !modelName.equalsIgnoreCase("D300")
				&& !modelName.equalsIgnoreCase("D700")
				&& !modelName.equalsIgnoreCase("D3X")
				&& !modelName.equalsIgnoreCase("D3500")
				&& !modelName.equalsIgnoreCase("D7500")
				&& !modelName.equalsIgnoreCase("Z 6_2")
				&& !modelName.equalsIgnoreCase("D7100");
	}

	/**
	 * Ignores both arguments and always returns true.
	 */
	@Override
	public boolean canMeteringFocus(String exppMode, String modelName) {
		return true;
	}

	@Override
	public String localizedCameraOption(String localizedOption, String keyName) {
		// Trace: ("M", "displayExppMode") switches to key "exppMode" and returns the expp_m
		// string; ("Scene", "displayExppMode") switches to key "scene" and looks up the config's
		// selected scene instead, so a selected "Sunset" gives the scene_sunset string.
		if (keyName != null) {

			if (keyName.equals("displayExppMode") && (localizedOption.equalsIgnoreCase("Scene") || localizedOption.equalsIgnoreCase("Automatic (No Flash)"))) {
				keyName = "scene";
				localizedOption = this.config.getSelectedScene();
			} else if (keyName.equals("displayExppMode")) {
				keyName = "exppMode";
			}

			HashMap<String, Integer> keyMap = this.optionLocalizedMap.get(keyName);
			// A group with no map returns the raw value unchanged without consulting the parent,
			// whereas a group that has a map but no entry for the value goes to the parent.
			if (keyMap == null) {
				return localizedOption;
			} else {
				Integer strId = keyMap.get(localizedOption);
				if (strId != null) {
					return GlobalContext.getInstance().getString(strId);
				} else {
					return super.localizedCameraOption(localizedOption, keyName);
				}
			}
		} else {
			// A null key skips the map lookup entirely and leaves localization to the parent.
			return super.localizedCameraOption(localizedOption, keyName);
		}
	}

	@Override
	protected void parseCameraCaptureSettingConfig(JSONObject Capture)
			throws JSONException
	{
		// Each block below is optional and reads "choices", parsed via parseChoice, plus "value";
		// a missing key leaves that config field as it was, while a present key lacking either
		// field makes getString throw JSONException. Because this runs after the parent, values
		// set here replace any the parent wrote to the same fields.
		super.parseCameraCaptureSettingConfig(Capture);
		if (Capture.has("f-number"))
		{
			String fNumberChoices = Capture.getJSONObject("f-number").getString("choices");
			this.config.setFnumberChoices(this.parseChoice(fNumberChoices));
			this.config.setSelectedFNumber(Capture.getJSONObject("f-number").getString("value"));
		}
		if (Capture.has("exposuremetermode"))
		{
			String meteringModeChoices = Capture.getJSONObject("exposuremetermode").getString("choices");
			this.config.setMeteringModeChoices(this.parseChoice(meteringModeChoices));
			this.config.setSelectedMeteringMode(Capture.getJSONObject("exposuremetermode").getString("value"));
		}
		if (Capture.has("expprogram"))
		{
			String expProgramChoices = Capture.getJSONObject("expprogram").getString("choices");
			this.config.setExpprogramChoices(this.parseChoice(expProgramChoices));
			this.config.setSelectedExpprogram(Capture.getJSONObject("expprogram").getString("value"));
		}
		// Shutter speed is read from "shutterspeed2", the same key setShutterSpeed writes.
		if (Capture.has("shutterspeed2"))
		{
			String shutterSpeedChoices = Capture.getJSONObject("shutterspeed2").getString("choices");
			this.config.setShutterSpeedChoices(this.parseChoice(shutterSpeedChoices));
			this.config.setSelectedShutterSpeed(Capture.getJSONObject("shutterspeed2").getString("value"));
		}

		if (Capture.has("imagequality"))
		{
			String imageFormatChoices = Capture.getJSONObject("imagequality").getString("choices");
			this.config.setImageFormatChoices(this.parseChoice(imageFormatChoices));
			this.config.setSelectedImageFormat(Capture.getJSONObject("imagequality").getString("value"));
		}

		// Compared ignoring case: "on" or "ON" turns bracketing on, any other value such as "off"
		// turns it off, and an absent key leaves the flag untouched.
		if (Capture.has("bracketing"))
		{
			if(Capture.getJSONObject("bracketing").getString("value").equalsIgnoreCase("on"))
			{
				this.config.setBracketing(true);
			}
			else {
				this.config.setBracketing(false);
			}
		}

	}

	@Override
	protected void parseCameraImageSettingConfig(JSONObject image) throws JSONException {
		super.parseCameraImageSettingConfig(image);

		// Same choices-plus-value pattern as the capture parser, applied to image size and ISO.
		if (image.has("imagesize")){
			String imageSizeChoices = image.getJSONObject("imagesize").getString("choices");
			this.config.setImageSizeChoices(this.parseChoice(imageSizeChoices));
			this.config.setSelectedImageSize(image.getJSONObject("imagesize").getString("value"));
		}
		if (image.has("iso")){
			String isoChoices = image.getJSONObject("iso").getString("choices");
			this.config.setIsoChoices(this.parseChoice(isoChoices));
			this.config.setSelectedISO(image.getJSONObject("iso").getString("value"));
		}

	}

	@Override
	public void setEvValue(String value,  BribeRixCallBack callBack) {
		// The EV string is parsed as a float and scaled by 1000 before sending under key "5010":
		// "1" is sent as "1000.0" and "-0.5" as "-500.0"; a non-numeric value throws
		// NumberFormatException before any request is made.
		BriberixServerUtils.setConfig("5010", String.valueOf(Float.valueOf(value) * 1000), callBack);
	}

	@Override
	public void setISOValue(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("iso", value, callBack);
	}

	@Override
	public void setShutterSpeed(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("shutterspeed2", value, callBack);
	}

	@Override
	public void setFnumber(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("f-number", value, callBack);
	}

	@Override
	public void setImageFormat(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("imagequality", value, callBack);
	}

	@Override
	public void setLiveViewScaleLevel(String value, BribeRixCallBack callBack) {
		// Concatenating with "" turns a null value into the text "null" instead of passing null
		// on.
		BriberixServerUtils.setConfig("d1a3", "" + value, callBack);
	}

	@Override
	public void setFocusPoint(float x, float y, BribeRixCallBack callBack) {
		// Coordinates are cast to int, truncating toward zero, and joined with "x": (120.7, 45.2)
		// is sent as "120x45".
		BriberixServerUtils.setConfig("changeafarea", (int) x + "x" + (int) y, callBack);
	}
}
