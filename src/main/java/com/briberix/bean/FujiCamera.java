/*
 * Specializes CommonCamera in four ways. The constructor fills the inherited optionLocalizedMap
 * with per-option tables that map raw camera strings to Android string resources. The can* methods
 * decide from the exposure-mode string which controls may change. The parse* overrides copy extra
 * JSON entries into the inherited config after the superclass has parsed its own.
 * localizedCameraOption reads the constructor's tables, so lookups only succeed for options
 * registered here or by the superclass. Each setter forwards a value under a fixed key to
 * BriberixServerUtils.setConfig, and the result comes back through the supplied callback.
 */
package com.briberix.bean;

import com.briberix.R;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.GlobalContext;
import com.briberix.util.BaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FujiCamera extends CommonCamera {

	/**
	 * Each table is keyed by the exact string the camera reports, so a value that differs in case,
	 * spacing or digit count finds no entry. The "null" key in the shutter table catches a
	 * reported value that is the literal text null.
	 */
	public FujiCamera() {
		
		// shutter speed
		HashMap<String, Integer> shutterHashMap = new HashMap<String, Integer>();
		// Keys are matched as whole strings, including the trailing s and every decimal, so a
		// reported "0.0061" without the suffix would not match "0.0061s".
		shutterHashMap.put("0.0061s", R.string.shutter_1_16000);
		shutterHashMap.put("0.0076s", R.string.shutter_1_13000);
		shutterHashMap.put("0.0096s", R.string.shutter_1_10000);
		shutterHashMap.put("0.0122s", R.string.shutter_1_8000);
		shutterHashMap.put("0.0153s", R.string.shutter_1_6400);
		shutterHashMap.put("0.0193s", R.string.shutter_1_5000);
		shutterHashMap.put("0.0244s", R.string.shutter_1_4000);
		shutterHashMap.put("0.0307s", R.string.shutter_1_3200);
		shutterHashMap.put("0.0387s", R.string.shutter_1_2500);
		shutterHashMap.put("0.0488s", R.string.shutter_1_2000);
		shutterHashMap.put("0.0615s", R.string.shutter_1_1600);
		shutterHashMap.put("0.0775s", R.string.shutter_1_1250);
		shutterHashMap.put("0.0976s", R.string.shutter_1_1000);
		shutterHashMap.put("0.1230s", R.string.shutter_1_800);
		shutterHashMap.put("0.1550s", R.string.shutter_1_640);
		shutterHashMap.put("0.1953s", R.string.shutter_1_500);
		shutterHashMap.put("0.2460s", R.string.shutter_1_400);
		shutterHashMap.put("0.3100s", R.string.shutter_1_320);
		shutterHashMap.put("0.3906s", R.string.shutter_1_250);
		shutterHashMap.put("0.4921s", R.string.shutter_1_200);
		shutterHashMap.put("0.6200s", R.string.shutter_1_160);
		shutterHashMap.put("0.7812s", R.string.shutter_1_125);
		shutterHashMap.put("0.9843s", R.string.shutter_1_100);
		shutterHashMap.put("1.2401s", R.string.shutter_1_80);
		shutterHashMap.put("1.5625s", R.string.shutter_1_60);
		shutterHashMap.put("1.9686s", R.string.shutter_1_50);
		shutterHashMap.put("2.4803s", R.string.shutter_1_40);
		shutterHashMap.put("3.1250s", R.string.shutter_1_30);
		shutterHashMap.put("3.9372s", R.string.shutter_1_25);
		shutterHashMap.put("4.9606s", R.string.shutter_1_20);
		shutterHashMap.put("6.2500s", R.string.shutter_1_15);
		shutterHashMap.put("7.8745s", R.string.shutter_1_13);
		shutterHashMap.put("9.9212s", R.string.shutter_1_10);
		shutterHashMap.put("12.5000s", R.string.shutter_1_8);
		shutterHashMap.put("15.7490s", R.string.shutter_1_6);
		shutterHashMap.put("19.8425s", R.string.shutter_1_5);
		shutterHashMap.put("25.0000s", R.string.shutter_1_4);
		shutterHashMap.put("31.4980s", R.string.shutter_1_3);
		shutterHashMap.put("39.6850s", R.string.shutter_2_5);
		shutterHashMap.put("50.0000s", R.string.shutter_1_2);
		shutterHashMap.put("62.9960s", R.string.shutter_10_16);
		shutterHashMap.put("79.3700s", R.string.shutter_10_13);
		shutterHashMap.put("100.0000s", R.string.shutter_1);
		shutterHashMap.put("125.9921s", R.string.shutter_1_point_3);
		shutterHashMap.put("158.7401s", R.string.shutter_1_point_5);
		shutterHashMap.put("200.0000s", R.string.shutter_2);
		shutterHashMap.put("251.9842s", R.string.shutter_2_point_5);
		shutterHashMap.put("317.4802s", R.string.shutter_3);
		shutterHashMap.put("400.0000s", R.string.shutter_4);
		shutterHashMap.put("503.9684s", R.string.shutter_5);
		shutterHashMap.put("634.9604s", R.string.shutter_6_point_5);
		shutterHashMap.put("800.0000s", R.string.shutter_8);
		shutterHashMap.put("1007.9368s", R.string.shutter_10);
		shutterHashMap.put("1269.9208s", R.string.shutter_13);
		shutterHashMap.put("1600.0000s", R.string.shutter_15);
		shutterHashMap.put("2015.8736s", R.string.shutter_20);
		shutterHashMap.put("2539.8416s", R.string.shutter_25);
		shutterHashMap.put("3200.0000s", R.string.shutter_30);
		shutterHashMap.put("4031.7473s", R.string.shutter_40);
		shutterHashMap.put("5079.6833s", R.string.shutter_50);
		shutterHashMap.put("6400.0000s", R.string.shutter_60);
		shutterHashMap.put("6400.0030s", R.string.shutter_2_min);
		shutterHashMap.put("6400.0060s", R.string.shutter_4_min);
		shutterHashMap.put("6400.0090s", R.string.shutter_8_min);
		shutterHashMap.put("6400.0120s", R.string.shutter_15_min);
		shutterHashMap.put("6400.0150s", R.string.shutter_30_min);
		shutterHashMap.put("6400.0180s", R.string.shutter_60_min);
		shutterHashMap.put("429496.7295s", R.string.shutter_bulb);
		shutterHashMap.put("null", R.string.other_unknown_value_0000);
		// Registering under "shutterSpeed" is what lets localizedCameraOption find these entries.
		// HashMap keys are case-sensitive, so the option name used at lookup must match exactly.
		optionLocalizedMap.put("shutterSpeed", shutterHashMap);

		// iso
		HashMap<String, Integer> isoHashMap = new HashMap<String, Integer>();
		// Only the three negative codes are translated. A positive ISO such as "200" finds no
		// entry here, so localizedCameraOption hands it on to the superclass.
		isoHashMap.put("-1", R.string.auto1);
		isoHashMap.put("-2", R.string.auto2);
		isoHashMap.put("-3", R.string.auto3);
		optionLocalizedMap.put("iso", isoHashMap);
		
		// image quality
		HashMap<String, Integer> imageQualityHashMap = new HashMap<String, Integer>();
		imageQualityHashMap.put("Unknown value 0006", R.string.image_quality_unknown_value_0006);
		imageQualityHashMap.put("Unknown value 0007", R.string.image_quality_unknown_value_0007);
		optionLocalizedMap.put("imageQuality", imageQualityHashMap);
		
		// metering
		HashMap<String, Integer> meteringHashMap = new HashMap<String, Integer>();
		meteringHashMap.put("Center Weighted", R.string.center_weighted);
		meteringHashMap.put("Multi Spot", R.string.Multi_photometry);
		meteringHashMap.put("Center Spot", R.string.metering_center_spot);
		meteringHashMap.put("Average", R.string.average);
		optionLocalizedMap.put("metering", meteringHashMap);
	
		// white balance
		HashMap<String, Integer> whiteBalanceHashMap = new HashMap<String, Integer>();
		whiteBalanceHashMap.put("Automatic", R.string.white_balance_auto);
		whiteBalanceHashMap.put("Daylight", R.string.white_balance_day_light);
		whiteBalanceHashMap.put("Shadow", R.string.white_balance_shadow);
		whiteBalanceHashMap.put("Cloudy", R.string.white_balance_cloudy);
		whiteBalanceHashMap.put("Tungsten", R.string.white_balance_tungsten);
		whiteBalanceHashMap.put("Fluorescent", R.string.white_balance_fluorescent);
		whiteBalanceHashMap.put("Flash", R.string.white_balance_flash);
		whiteBalanceHashMap.put("Shade", R.string.white_balance_shade);
		whiteBalanceHashMap.put("Fluorescent Lamp 1", R.string.white_balance_fluorescent_lamp_1);
		whiteBalanceHashMap.put("Fluorescent Lamp 2", R.string.white_balance_fluorescent_lamp_2);
		whiteBalanceHashMap.put("Fluorescent Lamp 3", R.string.white_balance_fluorescent_lamp_3);
		whiteBalanceHashMap.put("Choose Color Temperature", R.string.white_balance_color_temperature);
		whiteBalanceHashMap.put("Unknown value 0008", R.string.white_balance_unknown_value_0008);
		whiteBalanceHashMap.put("Preset Custom 1", R.string.white_balance_manual_1DX);
		whiteBalanceHashMap.put("Preset Custom 2", R.string.white_balance_unknown_value_000f);
		whiteBalanceHashMap.put("Preset Custom 3", R.string.white_balance_unknown_value_0010);
		optionLocalizedMap.put("whiteBalance", whiteBalanceHashMap);

		// focus mode
		HashMap<String, Integer> focusModeHashMap = new HashMap<String, Integer>();
		focusModeHashMap.put("Manual", R.string.focus_mode_manual);
		focusModeHashMap.put("Single-Servo AF", R.string.focus_mode_automatic);
		focusModeHashMap.put("Continuous-Servo AF", R.string.focus_mode_af_c);
		optionLocalizedMap.put("focusMode", focusModeHashMap);
	}
	
	@Override
	public boolean canChangeShutterSpeed(String exposureMode) {
		// Exposure modes are compared ignoring case, so "m" and "MANUAL" are both accepted. A mode
		// not listed, such as "P" or "Bulb" here, returns false.
		return exposureMode.equalsIgnoreCase("M")
				|| exposureMode.equalsIgnoreCase("Manual")
				|| exposureMode.equalsIgnoreCase("Tv");
	}

	@Override
	public boolean canChangeFNumber(String exposureMode) {
		// Bulb enables aperture but not shutter speed, and Tv enables shutter speed but not
		// aperture.
		return exposureMode.equalsIgnoreCase("M")
				|| exposureMode.equalsIgnoreCase("Manual")
				|| exposureMode.equalsIgnoreCase("Av")
				|| exposureMode.equalsIgnoreCase("Bulb");
	}

	@Override
	public boolean canChangeISO(String exposureMode) {
		return exposureMode.equalsIgnoreCase("M")
				|| exposureMode.equalsIgnoreCase("Manual")
				|| exposureMode.equalsIgnoreCase("Tv")
				|| exposureMode.equalsIgnoreCase("Av")
				|| exposureMode.equalsIgnoreCase("P")
				|| exposureMode.equalsIgnoreCase("Bulb")
				|| exposureMode.equalsIgnoreCase("A_DEP");
	}

	@Override
	public boolean canChangeEV(String exposureMode) {
		// Only Tv, Av, P and A_DEP are listed, so M, Manual and Bulb return false for exposure
		// compensation.
		return exposureMode.equalsIgnoreCase("Tv")
				|| exposureMode.equalsIgnoreCase("Av")
				|| exposureMode.equalsIgnoreCase("P")
				|| exposureMode.equalsIgnoreCase("A_DEP");
	}
	
	@Override
	public boolean canChangeWhiteBalance(String exposureMode) {
		return exposureMode.equalsIgnoreCase("M")
				|| exposureMode.equalsIgnoreCase("Manual")
				|| exposureMode.equalsIgnoreCase("Tv")
				|| exposureMode.equalsIgnoreCase("Av")
				|| exposureMode.equalsIgnoreCase("P")
				|| exposureMode.equalsIgnoreCase("Bulb")
				|| exposureMode.equalsIgnoreCase("A_DEP");
	}

	@Override
	public boolean canChangeMetering(String exposureMode) {
		return exposureMode.equalsIgnoreCase("M")
				|| exposureMode.equalsIgnoreCase("Manual")
				|| exposureMode.equalsIgnoreCase("Tv")
				|| exposureMode.equalsIgnoreCase("Av")
				|| exposureMode.equalsIgnoreCase("P")
				|| exposureMode.equalsIgnoreCase("Bulb")
				|| exposureMode.equalsIgnoreCase("A_DEP");
	}

	@Override
	public String localizedCameraOption(String source, String option) {
		// Lookup runs in this order. The displayExppMode alias is first rewritten to exppMode. An
		// option with no table returns the raw source without consulting the superclass. A table
		// hit returns the localized string. A table miss or a null option falls back to
		// super.localizedCameraOption. For example, option "iso" with source "-1" returns the
		// auto1 text, while source "200" goes to the superclass.
		if (option != null) {
			// The display variant shares the exppMode table, so both option names localize the
			// same way.
			if (option.equals("displayExppMode"))
				option = "exppMode";
			HashMap<String, Integer> optionHashMap = optionLocalizedMap
					.get(option);
			// unknown option
			if (optionHashMap == null)
				return source;
			Integer intValue = optionHashMap.get(source);
			if (intValue != null) {
				return GlobalContext.getInstance().getString(
						intValue);
			}
		}
		return super.localizedCameraOption(source, option);
	}

	@Override
	protected void parseCameraActionsConfig(JSONObject jo) throws JSONException {
		// The superclass parses first, so anything set below overwrites what it stored in the same
		// config fields.
		super.parseCameraActionsConfig(jo);
		// Runs only when the key is present. The choices string is turned into a list by
		// parseChoice before the selected value is stored.
		if (jo.has("manualfocusdrive")) {
			String choices = jo.getJSONObject("manualfocusdrive")
					.getString("choices");
			config.setCanonManualFocusDriveChoices(parseChoice(choices));
			String value = jo.getJSONObject("manualfocusdrive").getString(
					"value");
			config.setSelectedCanonFocusDrive(value);
		}
	}

	@Override
	protected void parseCameraCaptureSettingConfig(JSONObject jo)
			throws JSONException {
		super.parseCameraCaptureSettingConfig(jo);
		
		// Each block below follows the same pattern. It is skipped when its key is absent.
		// Otherwise it stores the parsed choices list and then the selected raw value, leaving
		// translation for display to localizedCameraOption.
		if (jo.has("exposuremetermode")) {
			String choices = jo.getJSONObject("exposuremetermode").getString(
					"choices");
			config.setMeteringModeChoices(parseChoice(choices));
			String value = jo.getJSONObject("exposuremetermode").getString(
					"value");
			config.setSelectedMeteringMode(value);
		}

		if (jo.has("expprogram")) {
			String choices = jo.getJSONObject("expprogram").getString(
					"choices");
			config.setExpprogramChoices(parseChoice(choices));
			String value = jo.getJSONObject("expprogram").getString(
					"value");
			config.setSelectedExpprogram(value);
		}

		if (jo.has("shutterspeed")) {
			String choices = jo.getJSONObject("shutterspeed").getString(
					"choices");
			config.setShutterSpeedChoices(parseChoice(choices));
			String value = jo.getJSONObject("shutterspeed").getString("value");
			config.setSelectedShutterSpeed(value);
		}

		if (jo.has("bracketmode")) {
			String bracketmode = jo.getJSONObject("bracketmode").getString(
					"value");
			// Only the value "1" turns bracketing on. Any other value, including "0" or an empty
			// string, turns it off, so the flag is rewritten whenever the key is present.
			if (bracketmode.equalsIgnoreCase("1"))
				config.setBracketing(true);
			else
				config.setBracketing(false);
		}
	}

	@Override
	protected void parseCameraImageSettingConfig(JSONObject jo)
			throws JSONException {
		super.parseCameraImageSettingConfig(jo);
		if (jo.has("imageformat")) {
			String choices = jo.getJSONObject("imageformat").getString(
					"choices");
			config.setImageFormatChoices(parseChoice(choices));
			String value = jo.getJSONObject("imageformat").getString("value");
			config.setSelectedImageFormat(value);
		}
	}

	@Override
	protected void parseCameraStatusConfig(JSONObject jo) throws JSONException {
		super.parseCameraStatusConfig(jo);
		if (jo.has("batterylevel")) {
			String value = jo.getJSONObject("batterylevel").getString("value");
			// The reported level is cut to what precedes the first marker: "75%" becomes "75",
			// "75,2" becomes "75", and a value with neither character is stored as is. The percent
			// sign is checked first, so "80%,1" is cut at the % to "80".
			if (value.contains("%")) {
				value = value.substring(0, value.indexOf("%"));
				config.setBatteryLevel(value);
			} else {
				if (value.contains(","))
					value = value.substring(0, value.indexOf(","));
				config.setBatteryLevel(value);
			}
		}

	}

	@Override
	protected void parseCameraOtherConfig(JSONObject jo) throws JSONException {
		super.parseCameraOtherConfig(jo);

		// preview scale
		if (jo.has("d01b")) {
			// The preview scale list and the real percentage list are both parsed from this one
			// choices string.
			String choices = jo.getJSONObject("d01b").getString("choices");
			config.setPreviewScaleChoices(parseChoice(choices));
			config.setRealPercentageChoices(parseChoice(choices));
		}

		// iso
		if (jo.has("500f")) {
			String choices = jo.getJSONObject("500f").getString("choices");
			config.setIsoChoices(parseChoice(choices));
			String value = jo.getJSONObject("500f").getString("value");
			// The ISO value is stored raw, and the iso table built in the constructor localizes
			// the negative codes later. setISOValue writes back under this same "500f" key.
			config.setSelectedISO(value);
		}

		// fnumberChoices
		if (jo.has("d38d")) {
			// The list is created before the try. If any entry fails to parse, the catch stores
			// the entries converted up to that point, possibly none.
			List<String> fnumberList = new ArrayList<String>();
			try {
				String d38d = jo.getJSONObject("d38d").getString("value");
				// Each comma-separated entry is parsed as a float and divided by 100, so "280,400"
				// yields "2.8" and "4.0", which then pass through BaseUtils.moveZero.
				List<String> d38dList = Arrays.asList(d38d.split(","));
				for (int i = 0; i < d38dList.size(); i++) {
					String fnumber = String.valueOf(Float
							.parseFloat(d38dList.get(i)) / 100F);
					fnumberList.add(BaseUtils.moveZero(fnumber));
				}
				config.setFnumberChoices(fnumberList);
			} catch (Exception e) {
				config.setFnumberChoices(fnumberList);
			}
		}

		// current fnumber
		if (jo.has("5007")) {
			String value = jo.getJSONObject("5007").getString("value");
			// The literal text "null" is shown as Auto. Any other value is scaled like the
			// choices, so "560" becomes "5.6" before moveZero.
			if (value.equalsIgnoreCase("null"))
				config.setSelectedFNumber("Auto");
			else {
				value = String.valueOf(Float.parseFloat(value) / 100F);
				config.setSelectedFNumber(BaseUtils.moveZero(value));
			}
		}

	}

	@Override
	public void initCameraConfigWithJson(JSONObject jo) throws JSONException {
		super.initCameraConfigWithJson(jo);
	}

	@Override
	public boolean supportControlMode(String mode) {
		return false;
	}

	@Override
	public void setEvValue(String value, BribeRixCallBack callBack) {
		// Each setter passes its value string through unchanged under a fixed key, and the outcome
		// is reported through the callback.
		BriberixServerUtils.setConfig("exposurecompensation", value, callBack);
	}

	@Override
	public void setISOValue(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("500f", value, callBack);
	}

	@Override
	public void setShutterSpeed(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("shutterspeed", value, callBack);
	}
	
	@Override
	public void setFnumber(String value, BribeRixCallBack callBack) {
		// Aperture is written under "f-number", while parseCameraOtherConfig reads the current
		// value from "5007".
		BriberixServerUtils.setConfig("f-number", value, callBack);
	}

	@Override
	public void setImageFormat(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("imageformat", value, callBack);
	}
	
	@Override
	public void setFocusPoint(float x, float y, BribeRixCallBack callBack) {
	    // Casting truncates toward zero, so x=120.7 and y=45.2 produce "120,45,2". The trailing 2
	    // is a fixed third field sent with every request.
	    int focusPointX = (int) x;
	    int focusPointY = (int) y;
	    String focusArea = focusPointX + "," + focusPointY + ",2";
        BriberixServerUtils.setConfig("focusarea", focusArea, callBack);
	}
	
	@Override
	public boolean canMeteringFocus(String exposureMode, String focusMode) {
		// Returns true for every combination of exposure mode and focus mode.
		return true;
	}
	
	@Override
	public void setLiveViewScaleLevel(String value, BribeRixCallBack callBack) {
		
	}

}
