/*
 * Resolves the camera server's HTTP endpoints and inspects the phone's Wi-Fi connection. initurl
 * fills the shared static URL strings from serverip, or from a fixed default host when serverip is
 * null, so serverip must be set before initurl runs, and readers see whatever the latest call
 * wrote. getIp reads the current Wi-Fi address and refreshes wifiName as a side effect;
 * getCurrentIPWith67 derives a host on the same subnet from it, and getIPFromPreference returns a
 * previously saved address.
 */
package com.briberix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.briberix.R;

public class Backend {
	/**
	 * Each URL stays an empty string until initurl runs.
	 */
	public static String startCaptureUrl="";
	public static String getconfigurl="";
	public static String subconfigurl="";
	public static String stopcaptureurl="";
	public static String getliveurl="";
	public static String enterRecordModeUrl = "";
	public static String startRecordUrl = "";
	public static String stopRecordUrl = "";
	public static String startBracketUrl = "";
	public static String stopBracketUrl = "";
	public static String startFocusStackingUrl = "";
	public static String stopFocusStackingUrl = "";
    /**
     * The only endpoint on port 8080; all the others use port 80.
     */
    public static String socketurl="";
    public static String starttimelapseurl="";
	public static String stoptimelapseurl="";
	public static String versionurl="";
	public static String imagesurl="";
	public static String RawUrl="";
	public static String imageurl="";
	public static String thumbnailurl="";
	public static String networkurl="";
	public static String lanurl="";
	public static String exifurl="";
	public static String startreceiveurl="";
	public static String stopreceiveurl="";
	public static String takepicurl="";
	public static String setconfigurl="";
	public static String upgradeurl="";
	/**
	 * The SSID text the Wi-Fi service reports when no name is known; getIp swaps it for a
	 * localized placeholder.
	 */
	public static final String NONE = "<unknown ssid>";
	
	/**
	 * Overwritten on each getIp call; nothing else in this class writes them.
	 */
	private static WifiManager wifiManager;
	private static DhcpInfo dhcpInfo;
	private static WifiInfo wifiInfo;
	/**
	 * Set by getIp with surrounding quotes stripped.
	 */
	public static String wifiName;
	
	/**
	 * Read by initurl; null selects the default host.
	 */
	public static String serverip;
	
	//Get current LAN IP from WIFI
	public static String getIp(Context con){ 
		wifiManager=(WifiManager)con.getSystemService(Context.WIFI_SERVICE);
		dhcpInfo = wifiManager.getDhcpInfo();
		wifiInfo=wifiManager.getConnectionInfo();

		// Packed IPv4 int in the order WifiInfo reports it, turned into dotted text by FormatIP.
		int ip = wifiInfo.getIpAddress();
		wifiName = wifiInfo.getSSID();
		// Both the unknown marker and any SSID containing "0x" are shown as the localized none
		// text.
		if (wifiName.equals(NONE) || wifiName.contains("0x")) {
			wifiName = con.getResources().getString(R.string.none_str);
		}
		// The platform wraps UTF-8 SSIDs in double quotes; removing them leaves the bare name.
		wifiName = wifiName.replace("\"", "");
		    System.out.println("ip = " + FormatIP(ip));
		    return FormatIP(ip);
	}
	
	public static String FormatIP(int IpAddress) {
		// Android's Formatter takes the lowest byte as the first octet, the same order WifiInfo
		// uses.
		return Formatter.formatIpAddress(IpAddress);
		}
	
	//Read the saved IP address from sharedpreference
	public static String getIPFromPreference(Context con){
		// The preferences file is named after ApplicationInfo.name, the application class name,
		// not a fixed file name.
		SharedPreferences sp = con.getSharedPreferences(con.getApplicationInfo().name, Context.MODE_PRIVATE); 
		String ip = sp.getString("BRIBERIX_IP_ADDRESS", null);
		// Null when nothing was ever stored under this key.
		return ip;
				
	}
	public static String getCurrentIPWith67(Context con){
		// Keeps everything up to the phone address's last dot and appends 67, e.g. a.b.c.12 gives
		// a.b.c.67, so the result is host 67 on the phone's subnet; an address with no dot makes
		// substring throw.
		String ip = getIp(con).substring(0, getIp(con).lastIndexOf('.'))+".67";
		return ip;
	}
	//if server IP is null, use the default address 192.168.1.67, else make up the url from it.
	public static void initurl(Context con){

		// With no server IP, the fallback is 192.168.1.67.
		if(serverip!=null){
			Log.e("Briberix", "server IP: " + serverip);
			startCaptureUrl="http://"+serverip+":80/capturemovie";
			stopcaptureurl="http://"+serverip+":80/stopcapturemovie";
			getconfigurl="http://"+serverip+":80/config";
			subconfigurl="http://"+serverip+":80/subconfig";
			getliveurl="http://"+serverip+":80/live";
			// Only this path ends with a slash, so anything appended lands directly after it.
			enterRecordModeUrl = "http://"+serverip+":80/recordmode/";
			startRecordUrl = "http://"+serverip+":80/record/start";
			stopRecordUrl = "http://"+serverip+":80/record/stop";
			startBracketUrl = "http://"+serverip+":80/expbracket/start";
			stopBracketUrl = "http://"+serverip+":80/expbracket/stop";
			startFocusStackingUrl = "http://"+serverip+":80/focusstacking/start";
			stopFocusStackingUrl = "http://"+serverip+":80/focusstacking/stop";
			socketurl="http://"+serverip+":8080";
			starttimelapseurl="http://"+serverip+":80/timelapse/start";
			stoptimelapseurl="http://"+serverip+":80/timelapse/stop";
			versionurl="http://"+serverip+":80/info";
			imagesurl="http://"+serverip+":80/images";
			imageurl="http://"+serverip+":80/image";
			RawUrl="http://"+serverip+":80/raw";
			thumbnailurl="http://"+serverip+":80/thumbnail";
			networkurl="http://"+serverip+":80/network";
			lanurl="http://"+serverip+":80/lanconfig";
			exifurl="http://"+serverip+":80/exif";
			startreceiveurl="http://"+serverip+":80/tether/start";
			stopreceiveurl="http://"+serverip+":80/tether/stop";
			// The take-picture path carries its argument as the last segment.
			takepicurl="http://"+serverip+":80/takepic/true";
			setconfigurl="http://"+serverip+":80/setconfigvalue";
			upgradeurl="http://"+serverip+":80/upgradefireware";
		}
		else{
			// Same paths and ports as the branch above with the default host in place of serverip,
			// so any path change has to be made in both branches.
			startCaptureUrl="http://192.168.1.67:80/capturemovie";
			stopcaptureurl="http://192.168.1.67:80/stopcapturemovie";
			getconfigurl="http://192.168.1.67:80/config";
			subconfigurl="http://192.168.1.67:80/subconfig";
			getliveurl="http://192.168.1.67:80/live";
			enterRecordModeUrl = "http://192.168.1.67:80/recordmode/";
			startRecordUrl = "http://192.168.1.67:80/record/start";
			stopRecordUrl = "http://192.168.1.67:80/record/stop";
			startBracketUrl = "http://192.168.1.67:80/expbracket/start";
			stopBracketUrl = "http://192.168.1.67:80/expbracket/stop";
			startFocusStackingUrl = "http://192.168.1.67:80/focusstacking/start";
			stopFocusStackingUrl = "http://192.168.1.67:80/focusstacking/stop";
			socketurl="http://192.168.1.67:8080";
			starttimelapseurl="http://192.168.1.67:80/timelapse/start";
			stoptimelapseurl="http://192.168.1.67:80/timelapse/stop";
			versionurl="http://192.168.1.67:80/info";
			imagesurl="http://192.168.1.67:80/images";
			imageurl="http://192.168.1.67:80/image";
			RawUrl="http://192.168.1.67:80/raw";
			thumbnailurl="http://192.168.1.67:80/thumbnail";
			networkurl="http://192.168.1.67:80/network";
			lanurl="http://192.168.1.67:80/lanconfig";
			exifurl="http://192.168.1.67:80/exif";
			startreceiveurl="http://192.168.1.67:80/tether/start";
			stopreceiveurl="http://192.168.1.67:80/tether/stop";
			takepicurl="http://192.168.1.67:80/takepic/true";
			setconfigurl="http://192.168.1.67:80/setconfigvalue";
			upgradeurl="http://192.168.1.67:80/upgradefireware";
		}
	}
}
