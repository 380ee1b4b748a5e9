/*
 * Canon-specific camera model. Its constructor fills the inherited optionLocalizedMap with lookups
 * from raw option strings reported by the camera to Android string resources. The can* methods
 * decide from the exposure program which controls the UI may enable. The parse* overrides each
 * call the superclass first and then read the Canon config keys, such as aperture,
 * autoexposuremode and manualfocusdrive, into the shared config object. The control methods send
 * new values back through BriberixServerUtils.setConfig under those same Canon key names.
 */
package com.briberix.bean;

import com.briberix.R;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.GlobalContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CanonCamera extends CommonCamera implements CameraInterface{
	
	/**
	 * Builds one map per option category and registers it under the optionName that
	 * localizedCameraOption looks up. Keys must match the camera's reported strings exactly,
	 * because lookups are case-sensitive HashMap gets.
	 */
	public CanonCamera() {
		// Exposure-program labels; localizedCameraOption also sends displayExppMode lookups to
		// this map.
		HashMap<String, Integer> exppMode = new HashMap<String, Integer>();
		exppMode.put("Bulb", R.string.expp_bulb);
		exppMode.put("Manual", R.string.expp_manual);
		exppMode.put("Av", R.string.expp_av);
		exppMode.put("Tv", R.string.expp_tv);
		exppMode.put("P", R.string.expp_p);
		exppMode.put("Green", R.string.expp_green);
		exppMode.put("Flash Off", R.string.expp_flash_off);
		// Codes the camera reports only as "Unknown value" each get their own resource, so the UI
		// shows localized text instead of the raw string.
		exppMode.put("Unknown value 0013", R.string.expp_unknown_value_0013);
		exppMode.put("Portrait", R.string.expp_portrait);
		exppMode.put("Landscape", R.string.expp_landscape);
		exppMode.put("Closeup", R.string.expp_closeup);
		exppMode.put("Sports", R.string.expp_sports);
		exppMode.put("Night Portrait", R.string.expp_night_portrait);
		exppMode.put("A_DEP", R.string.expp_a_dep);
		exppMode.put("DEP", R.string.expp_dep);
		exppMode.put("Custom", R.string.expp_custom);
		exppMode.put("Lock", R.string.expp_lock);
		exppMode.put("Unknown value 0014", R.string.expp_unknown_value_0014);
		exppMode.put("Unknown value 0016", R.string.expp_unknown_value_0016);
		exppMode.put("Unknown value 0017", R.string.expp_unknown_value_0017);
		exppMode.put("Unknown value 0018", R.string.expp_unknown_value_0018);
		exppMode.put("Unknown value 001a", R.string.expp_unknown_value_001a);
		exppMode.put("Unknown value 001b", R.string.expp_unknown_value_001b);
		exppMode.put("Unknown value 001c", R.string.expp_unknown_value_001c);
		exppMode.put("Unknown value 001e", R.string.expp_unknown_value_001e);
		exppMode.put("Unknown value 001f", R.string.expp_unknown_value_001f);
		exppMode.put("Unknown value 0021", R.string.expp_unknown_value_0021);
		exppMode.put("Unknown value 0022", R.string.expp_unknown_value_0022);
		exppMode.put("Unknown value 0023", R.string.expp_unknown_value_0023);
		exppMode.put("Unknown value 0024", R.string.expp_unknown_value_0024);
		exppMode.put("Unknown value 0025", R.string.expp_unknown_value_0025);
		exppMode.put("Unknown value 0026", R.string.expp_unknown_value_0026);
		exppMode.put("Unknown value 0027", R.string.expp_unknown_value_0027);
		exppMode.put("Unknown value 002e", R.string.expp_unknown_value_002e);
		exppMode.put("Unknown value 002d", R.string.expp_unknown_value_002d);
		exppMode.put("Unknown value 0020", R.string.expp_unknown_value_0020);	
		optionLocalizedMap.put("exppMode", exppMode);

		
		// Metering-mode labels; a mode the camera reports that is missing here falls through to
		// the superclass.
		HashMap<String, Integer> metering = new HashMap<String, Integer>();
		metering.put("Evaluative", R.string.metering_evaluative);
		metering.put("Partial", R.string.metering_partial);
		metering.put("Spot", R.string.metering_spot);
		metering.put("Center-weighted average", R.string.metering_center_weighted_average);
		optionLocalizedMap.put("metering", metering);

		// White-balance labels; CanonCamera1DX replaces only the Manual entry's text with its own
		// resource.
		HashMap<String, Integer> whiteBalance = new HashMap<String, Integer>();
		whiteBalance.put("Auto", R.string.white_balance_auto);
		whiteBalance.put("Daylight", R.string.white_balance_day_light);
		whiteBalance.put("Shadow", R.string.white_balance_shadow);
		whiteBalance.put("Cloudy", R.string.white_balance_cloudy);
		whiteBalance.put("Tungsten", R.string.white_balance_tungsten);
		whiteBalance.put("Fluorescent", R.string.white_balance_fluorescent);
		whiteBalance.put("Flash", R.string.white_balance_flash);
		whiteBalance.put("Manual", R.string.white_balance_manual);
		whiteBalance.put("Color Temperature", R.string.white_balance_color_temperature);
		whiteBalance.put("Unknown value 0017", R.string.white_balance_unknown_value_0017);
		whiteBalance.put("Unknown value 000f", R.string.white_balance_unknown_value_000f);
		whiteBalance.put("Unknown value 0010", R.string.white_balance_unknown_value_0010);
		whiteBalance.put("Unknown value 0012", R.string.white_balance_unknown_value_0012);
		whiteBalance.put("Unknown value 0013", R.string.white_balance_unknown_value_0013);
		optionLocalizedMap.put("whiteBalance", whiteBalance);

		// Image-quality labels: JPEG-only sizes, then RAW, mRAW and sRAW each paired with every
		// JPEG size, then RAW-only formats, then unnamed codes.
		HashMap<String, Integer> imageQuality = new HashMap<String, Integer>();
		imageQuality.put("Large Fine JPEG", R.string.image_quality_large_fine_jpeg);
		imageQuality.put("Large Normal JPEG", R.string.image_quality_large_normal_jpeg);
		imageQuality.put("Medium Fine JPEG", R.string.image_quality_medium_fine_JPEG);
		imageQuality.put("Medium Normal JPEG", R.string.image_quality_medium_normal_jpeg);
		imageQuality.put("Small Fine JPEG  (S1 Fine)", R.string.image_quality_small_fine_jpeg_s1_fine);
		imageQuality.put("Small Normal JPEG (S1 Normal)", R.string.image_quality_small_normal_jpeg_s1_normal);
		imageQuality.put("Smaller JPEG (S2)", R.string.image_quality_smaller_jpeg_s2);
		imageQuality.put("Tiny JPEG (S3)", R.string.image_quality_tiny_jpeg_s3);

		imageQuality.put("RAW + Large Fine JPEG", R.string.image_quality_raw_large_fine_jpeg);
		imageQuality.put("RAW + Large Normal JPEG", R.string.image_quality_raw_large_normal_jpeg);
		imageQuality.put("RAW + Medium Fine JPEG", R.string.image_quality_raw_medium_fine_jpeg);
		imageQuality.put("RAW + Medium Normal JPEG", R.string.image_quality_raw_medium_normal_jpeg);
		imageQuality.put("RAW + Small Fine JPEG (S1 Fine)", R.string.image_quality_raw_small_fine_jpeg_s1_fine);
		imageQuality.put("RAW + Small Normal JPEG (S1 Normal)", R.string.image_quality_raw_small_normal_jpeg_s1_normal);
		imageQuality.put("RAW + Smaller JPEG (S2)", R.string.image_quality_raw_smaller_jpeg_s2);
		imageQuality.put("RAW + Tiny JPEG (S3)", R.string.image_quality_raw_tiny_jpeg_s3);
		
		imageQuality.put("mRAW + Large Fine JPEG", R.string.image_quality_mraw_large_fine_jpeg);
		imageQuality.put("mRAW + Large Normal JPEG", R.string.image_quality_mraw_large_normal_jpeg);
		imageQuality.put("mRAW + Medium Fine JPEG", R.string.image_quality_mraw_medium_fine_jpeg);
		imageQuality.put("mRAW + Medium Normal JPEG", R.string.image_quality_mraw_medium_normal_jpeg);
		imageQuality.put("mRAW + Small Fine JPEG (S1 Fine)", R.string.image_quality_mraw_small_fine_jpeg_s1_fine);
		imageQuality.put("mRAW + Small Normal JPEG (S1 Normal)", R.string.image_quality_mraw_small_normal_jpeg_s1_normal);
		imageQuality.put("mRAW + Smaller JPEG (S2)", R.string.image_quality_mraw_smaller_jpeg_s2);
		imageQuality.put("mRAW + Tiny JPEG (S3)", R.string.image_quality_mraw_tiny_jpeg_s3);
		
		imageQuality.put("sRAW + Large Fine JPEG", R.string.image_quality_sraw_large_fine_jpeg);
		imageQuality.put("sRAW + Large Normal JPEG", R.string.image_quality_sraw_large_normal_jpeg);
		imageQuality.put("sRAW + Medium Fine JPEG", R.string.image_quality_sraw_medium_fine_jpeg);
		imageQuality.put("sRAW + Medium Normal JPEG", R.string.image_quality_sraw_medium_normal_jpeg);
		imageQuality.put("sRAW + Small Fine JPEG (S1 Fine)", R.string.image_quality_sraw_small_fine_jpeg_s1_fine);
		imageQuality.put("sRAW + Small Normal JPEG (S1 Normal)", R.string.image_quality_sraw_small_normal_jpeg_s1_normal);
		imageQuality.put("sRAW + Smaller JPEG (S2)", R.string.image_quality_sraw_smaller_jpeg_s2);
		imageQuality.put("sRAW + Tiny JPEG (S3)", R.string.image_quality_sraw_tiny_jpeg_s3);
		
		imageQuality.put("RAW", R.string.image_quality_raw);
		imageQuality.put("mRAW", R.string.image_quality_mraw);
		imageQuality.put("sRAW", R.string.image_quality_sraw);

		imageQuality.put("Unknown value 2453", R.string.image_quality_unknown_value_2453);
		imageQuality.put("Unknown value 2452", R.string.image_quality_unknown_value_2452);
		imageQuality.put("Unknown value 2463", R.string.image_quality_unknown_value_2463);
		imageQuality.put("Unknown value 2462", R.string.image_quality_unknown_value_2462);
		imageQuality.put("Unknown value 1453", R.string.image_quality_unknown_value_1453);
		imageQuality.put("Unknown value 1452", R.string.image_quality_unknown_value_1452);
		imageQuality.put("Unknown value 1463", R.string.image_quality_unknown_value_1463);
		imageQuality.put("Unknown value 1462", R.string.image_quality_unknown_value_1462);
		imageQuality.put("Unknown value 0453", R.string.image_quality_unknown_value_0453);
		imageQuality.put("Unknown value 0452", R.string.image_quality_unknown_value_0452);
		imageQuality.put("Unknown value 0463", R.string.image_quality_unknown_value_0463);
		imageQuality.put("Unknown value 0462", R.string.image_quality_unknown_value_0462);
		imageQuality.put("Unknown value 5300", R.string.image_quality_unknown_value_5300);
		imageQuality.put("Unknown value 5200", R.string.image_quality_unknown_value_5200);
		imageQuality.put("Unknown value 6300", R.string.image_quality_unknown_value_6300);
		imageQuality.put("Unknown value 6200", R.string.image_quality_unknown_value_6200);
		imageQuality.put("Unknown value 0000", R.string.image_quality_unknown_value_0000);
		imageQuality.put("Unknown value 5000", R.string.image_quality_unknown_value_5000);
		imageQuality.put("Unknown value 6000", R.string.image_quality_unknown_value_6000);
		imageQuality.put("Unknown value 2000", R.string.image_quality_unknown_value_2000);
		imageQuality.put("Unknown value 0450", R.string.image_quality_unknown_value_0450);
		imageQuality.put("Unknown value 0460", R.string.image_quality_unknown_value_0460);
		imageQuality.put("Unknown value 0420", R.string.image_quality_unknown_value_0420);
		imageQuality.put("Unknown value 1450", R.string.image_quality_unknown_value_1450);
		imageQuality.put("Unknown value 1460", R.string.image_quality_unknown_value_1460);
		imageQuality.put("Unknown value 1420", R.string.image_quality_unknown_value_1420);
		imageQuality.put("Unknown value 2450", R.string.image_quality_unknown_value_2450);
		imageQuality.put("Unknown value 2460", R.string.image_quality_unknown_value_2460);
		imageQuality.put("Unknown value 2420", R.string.image_quality_unknown_value_2420);
		// Unknown value 0320 reuses the RAW + Large Fine JPEG label instead of a resource of its
		// own.
		imageQuality.put("Unknown value 0320", R.string.image_quality_raw_large_fine_jpeg);
		imageQuality.put("Unknown value 0303", R.string.image_quality_unknown_value_0303);
		imageQuality.put("Unknown value 0302", R.string.image_quality_unknown_value_0302);
		imageQuality.put("Unknown value 0313", R.string.image_quality_unknown_value_0313);
		imageQuality.put("Unknown value 0312", R.string.image_quality_unknown_value_0312);
		imageQuality.put("Unknown value 03d3", R.string.image_quality_unknown_value_03d3);
		imageQuality.put("Unknown value 03d2", R.string.image_quality_unknown_value_03d2);
		imageQuality.put("Unknown value 03e3", R.string.image_quality_unknown_value_03e3);

		
		optionLocalizedMap.put("imageQuality", imageQuality);

		// Labels looked up under the otherOption name.
		HashMap<String, Integer> otherOption = new HashMap<String, Integer>();
		otherOption.put("Unknown value 0000", R.string.other_unknown_value_0000);
		otherOption.put("Unknown value 0016", R.string.other_unknown_value_0016);
		// Unknown value 00b0 shares the resource used for 0016, so both codes show the same text.
		otherOption.put("Unknown value 00b0", R.string.other_unknown_value_0016);
		
		
		optionLocalizedMap.put("otherOption", otherOption);
		
		// Only unnamed ISO codes are mapped here; a plain numeric ISO value misses this map and is
		// handled by the superclass.
		HashMap<String, Integer> iso = new HashMap<String, Integer>();
		iso.put("Unknown value 008b", R.string.app_32000);
		iso.put("Unknown value 008d", R.string.app_40000);
		iso.put("Unknown value 0001", R.string.more_white_auto);
		iso.put("Unknown value 0025", R.string.other_unknown_value_0000);
		
		optionLocalizedMap.put("iso", iso);

		// Only unnamed exposure-compensation codes are mapped; ordinary EV strings fall through to
		// the superclass.
		HashMap<String, Integer> exposureCompensation = new HashMap<String, Integer>();
		exposureCompensation.put("Unknown value 00dc", R.string.exposure_unknown_value_00dc);
		exposureCompensation.put("Unknown value 00e4", R.string.exposure_unknown_value_00e4);
		exposureCompensation.put("Unknown value 0024", R.string.exposure_unknown_value_0024);
		exposureCompensation.put("Unknown value 001c", R.string.exposure_unknown_value_001c);
		
		
		optionLocalizedMap.put("exposureCompensation", exposureCompensation);

	}
	
	/**
	 * Canon models report no control-mode support for any exposure program.
	 */
	@Override
	public boolean supportControlMode(String selectedExpprogram) {
		return false;
	}

	@Override
	public boolean canChangeShutterSpeed(String selectedExpprogram) {
		// True only for manual (M or Manual) and shutter priority (Tv). Matching ignores case, so
		// "tv" also passes; a null program throws NullPointerException in this and every can*
		// method below.
		return selectedExpprogram.equalsIgnoreCase("M") || selectedExpprogram.equalsIgnoreCase("Manual")
				|| selectedExpprogram.equalsIgnoreCase("Tv");
	}

	@Override
	public boolean canChangeFNumber(String selectedExpprogram) {
		// Aperture is adjustable in M/Manual, Av and Bulb but not in Tv. For example, "Av" returns
		// true and "Tv" returns false.
		return selectedExpprogram.equalsIgnoreCase("M") || selectedExpprogram.equalsIgnoreCase("Manual")
				|| selectedExpprogram.equalsIgnoreCase("Av") || selectedExpprogram.equalsIgnoreCase("Bulb");
	}

	@Override
	public boolean canChangeISO(String selectedExpprogram) {
		// Seven program names enable ISO; scene modes such as Green or Portrait return false.
		return selectedExpprogram.equalsIgnoreCase("M") || selectedExpprogram.equalsIgnoreCase("Manual")
				|| selectedExpprogram.equalsIgnoreCase("Tv")
				|| selectedExpprogram.equalsIgnoreCase("Av") || selectedExpprogram.equalsIgnoreCase("P")
				|| selectedExpprogram.equalsIgnoreCase("Bulb") || selectedExpprogram.equalsIgnoreCase("A_DEP");
	}

	@Override
	public boolean canChangeEV(String selectedExpprogram) {
		// Exposure compensation is offered only in the metered automatic programs Tv, Av, P and
		// A_DEP; Manual and Bulb return false, because they take no EV offset here.
		return selectedExpprogram.equalsIgnoreCase("Tv")
				|| selectedExpprogram.equalsIgnoreCase("Av") || selectedExpprogram.equalsIgnoreCase("P")
				|| selectedExpprogram.equalsIgnoreCase("A_DEP");
	}

	@Override
	public boolean canChangeWhiteBalance(String selectedExpprogram) {
		// Same seven programs as canChangeISO.
		return selectedExpprogram.equalsIgnoreCase("M") || selectedExpprogram.equalsIgnoreCase("Manual")
				|| selectedExpprogram.equalsIgnoreCase("Tv")
				|| selectedExpprogram.equalsIgnoreCase("Av") || selectedExpprogram.equalsIgnoreCase("P")
				|| selectedExpprogram.equalsIgnoreCase("Bulb") || selectedExpprogram.equalsIgnoreCase("A_DEP");
	}

	@Override
	public boolean canChangeMetering(String selectedExpprogram) {
		// Same seven programs as canChangeISO.
		return selectedExpprogram.equalsIgnoreCase("M") || selectedExpprogram.equalsIgnoreCase("Manual")
				|| selectedExpprogram.equalsIgnoreCase("Tv")
				|| selectedExpprogram.equalsIgnoreCase("Av") || selectedExpprogram.equalsIgnoreCase("P")
				|| selectedExpprogram.equalsIgnoreCase("Bulb") || selectedExpprogram.equalsIgnoreCase("A_DEP");
	}

	/**
	 * Resolution order: displayExppMode is first renamed to exppMode. If no map is registered
	 * under the name, the raw option is returned unchanged. If the map has the option, the
	 * localized string is returned. Otherwise, and always when optionName is null, the superclass
	 * decides. For example, ("Spot", "metering") yields the metering_spot text, while ("Spot",
	 * "whiteBalance") finds the map but not the key and goes to super.
	 */
	@Override
	public String localizedCameraOption(String option, String optionName) {
		if (optionName != null) {
			if (optionName.equals("displayExppMode")) {
				optionName = "exppMode";
			}
			HashMap<String, Integer> optionMap = optionLocalizedMap.get(optionName);
			if (optionMap == null) {
				// A missing category returns the option directly and does not reach the
				// superclass.
				return option;
			} else {
				Integer localizedId = optionMap.get(option);
				if (localizedId != null) {
					return GlobalContext.getInstance().getString(localizedId);
				}
			}
		}
		return super.localizedCameraOption(option, optionName);

	}

	/**
	 * Metering-based focus is allowed for every metering mode and program on Canon.
	 */
	@Override
	public boolean canMeteringFocus(String meteringMode, String exposureProgram) {
		return true;
	}
	
	@Override
	protected void parseCameraActionsConfig(JSONObject cameraConfig)
			throws JSONException {
		super.parseCameraActionsConfig(cameraConfig);
		// The choices string is split by parseChoice into the selectable list, and value becomes
		// the current selection. getJSONObject and getString throw JSONException if the entry is
		// not an object or lacks those fields.
		if(cameraConfig.has("manualfocusdrive")){
			String choices = cameraConfig.getJSONObject("manualfocusdrive").getString("choices");
			this.config.setCanonManualFocusDriveChoices(parseChoice(choices));
			this.config.setSelectedCanonFocusDrive(cameraConfig.getJSONObject("manualfocusdrive").getString("value"));
		}
	}

	@Override
	protected void parseCameraCaptureSettingConfig(JSONObject cameraConfig)
			throws JSONException {
		super.parseCameraCaptureSettingConfig(cameraConfig);
		// Each key that is present supplies both a choices list and a current value; an absent key
		// leaves whatever the superclass set for that field.
		if(cameraConfig.has("aperture")){
			String choices = cameraConfig.getJSONObject("aperture").getString("choices");
			this.config.setFnumberChoices(parseChoice(choices));
			this.config.setSelectedFNumber(cameraConfig.getJSONObject("aperture").getString("value"));
		}
		if(cameraConfig.has("meteringmode")){
			String choices = cameraConfig.getJSONObject("meteringmode").getString("choices");
			this.config.setMeteringModeChoices(parseChoice(choices));
			this.config.setSelectedMeteringMode(cameraConfig.getJSONObject("meteringmode").getString("value"));
		}
		// autoexposuremode supplies the exposure program, whose selected value is the string the
		// can* methods test.
		if(cameraConfig.has("autoexposuremode")){
			String choices = cameraConfig.getJSONObject("autoexposuremode").getString("choices");
			this.config.setExpprogramChoices(parseChoice(choices));
			this.config.setSelectedExpprogram(cameraConfig.getJSONObject("autoexposuremode").getString("value"));
		}
		if(cameraConfig.has("shutterspeed")){
			String choices = cameraConfig.getJSONObject("shutterspeed").getString("choices");
			this.config.setShutterSpeedChoices(parseChoice(choices));
			this.config.setSelectedShutterSpeed(cameraConfig.getJSONObject("shutterspeed").getString("value"));
		}
		if(cameraConfig.has("bracketmode")){
			String value = cameraConfig.getJSONObject("bracketmode").getString("value");
			// Only the string "1" enables bracketing; any other value, such as "0", disables it.
			if (value.equalsIgnoreCase("1")) {
				this.config.setBracketing(true);
			}else{
				this.config.setBracketing(false);
			}
		}
	}
	
	@Override
	protected void parseCameraImageSettingConfig(JSONObject cameraConfig)
			throws JSONException {
		super.parseCameraImageSettingConfig(cameraConfig);
		// Image format and ISO follow the same choices-plus-value pattern after the superclass has
		// parsed its own fields.
		if(cameraConfig.has("imageformat")){
			String choices = cameraConfig.getJSONObject("imageformat").getString("choices");
			this.config.setImageFormatChoices(parseChoice(choices));
			this.config.setSelectedImageFormat(cameraConfig.getJSONObject("imageformat").getString("value"));
		}
		if(cameraConfig.has("iso")){
			String choices = cameraConfig.getJSONObject("iso").getString("choices");
			this.config.setIsoChoices(parseChoice(choices));
			this.config.setSelectedISO(cameraConfig.getJSONObject("iso").getString("value"));
		}
	}
	
	@Override
	protected void parseCameraOtherConfig(JSONObject cameraConfig)
			throws JSONException {
		super.parseCameraOtherConfig(cameraConfig);
		// Preview zoom always offers levels 1 and 5, whatever the model.
		List<String> previewScaleChoices = new ArrayList<String>();
		previewScaleChoices.add("1");
		previewScaleChoices.add("5");
		this.config.setPreviewScaleChoices(previewScaleChoices);
		List<String> realPercentageChoices = new ArrayList<String>();
		// The real-percentage choices depend on the model in CameraManager's current config. Only
		// a model matching "Canon EOS 5DS R " (trailing space included, case ignored) gets 1 and
		// 6, and every other model gets 1 and 5. If no config is loaded yet, an empty list is
		// stored.
		if (CameraManager.getInstance().getCameraConfig() != null) {
			if (CameraManager.getInstance().getCameraConfig().getCameraModel()
					.equalsIgnoreCase("Canon EOS 5DS R ")) {
				realPercentageChoices.add("1");
				realPercentageChoices.add("6");
			}else{
				realPercentageChoices.add("1");
				realPercentageChoices.add("5");
			}
		}
		this.config.setRealPercentageChoices(realPercentageChoices);
	}
	
	@Override
	public void initCameraConfigWithJson(JSONObject json) throws JSONException {
		super.initCameraConfigWithJson(json);
	}
	
	
	/************************************************************
	 * CONTROL METHODS
	 *************************************************************/
	
	@Override
	public void setEvValue(String value, BribeRixCallBack callBack) {
		// Each setter below forwards the value unchanged under the Canon config name, and the
		// given callback receives the server's response.
		BriberixServerUtils.setConfig("exposurecompensation", value, callBack);
	}

	@Override
	public void setISOValue(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("iso", value, callBack);
	}

	@Override
	public void setShutterSpeed(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("shutterspeed", value, callBack);
	}

	@Override
	public void setFnumber(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("aperture", value, callBack);
	}

	@Override
	public void setImageFormat(String value, BribeRixCallBack callBack) {
		BriberixServerUtils.setConfig("imageformat", value, callBack);
	}
	
	@Override
	public void setLiveViewScaleLevel(String value, BribeRixCallBack callBack){
		// The live-view zoom level is sent under eoszoom.
		BriberixServerUtils.setConfig("eoszoom", "" + value, callBack);
		
	}
	
	@Override
	public void setFocusPoint(final float realX, final float realY, final BribeRixCallBack callBack){
		// cancel autofocus first, then move the zoom position to the focus point
		BriberixServerUtils.setConfig("cancelautofocus", "1", new BribeRixCallBack(){

			@Override
			public void onFinish() {
				// Only onFinish is overridden, so the zoom move runs whether cancelling autofocus
				// succeeded or failed. The coordinates are truncated to integers, so 812.7, 405.2
				// is sent as "812,405". The caller's callback is attached only to this second
				// request.
				BriberixServerUtils.setConfig("eoszoomposition", ((int)realX) + "," + ((int)realY), callBack);
			}
			
		});
	}
}
