package com.briberix.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Settings shared by the whole process as static fields; only autoPicTransferMode and
 * isAutoTransferEnable are stored in the "SETTINGS" preferences file.
 */
public class BriberixConfig {
	public static int apertureFlag = -1;
    public static int shutterSpeedFlag = -1;
	public static List<String> pictureFormChoice;//Photo form options
	public static String pictureForm;
	public static String whiteBalance;//White balance
	public static String whiteBalanceUser;
	public static List<String> whiteBalanceChoice;
	public static List<String> whiteBalanceUserChoice;
	
	public static boolean isAutoTransferEnable;//Whether to perform automatic transmission
	public static int autoPicTransferMode; //Auto transmission mode
	public static boolean isReceiveMode;
	public static String cameraVersion;

	public static String wifiSSIDTemp;
	public static String wifiPwd;
	public static String briberixVersion;//Local briberix version
	public static String hardVersion;//Hardware version
	public static String softVersion;//Software version
	public static String battery;
	
	public static int brandFlag = 0;

	/**
	 * load the setting infos from the sharedpreferences file
	 * @param context
	 */
	public static void initSettings(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE); 
		// With nothing saved, the mode defaults to 2 and auto transfer is off.
		autoPicTransferMode = sp.getInt("transfer", 2);
		isAutoTransferEnable = sp.getBoolean("transfermode", false);
	}
	
	/**
	 * save if auto transmission or not
	 * @param context
	 */
	public static void saveSettings(Context context) {
		//Shared Preferences information to save the data
		SharedPreferences sp = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("transfer", autoPicTransferMode);
		editor.putBoolean("transfermode", isAutoTransferEnable);
		// commit writes to disk before it returns; the keys must match the ones initSettings
		// reads.
		editor.commit();
	}
	
	/**
	 * save the photo transmission mode
	 * @param context
	 */
	public static void saveTransferMode(Context context) {
		//Shared Preferences information to save the data
		SharedPreferences sp = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE); 
		// Writes the same two keys as saveSettings.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("transfer", autoPicTransferMode);
		editor.putBoolean("transfermode", isAutoTransferEnable);
		editor.commit();
	}

}
