/*
 * Turns system connectivity broadcasts into EventBus events. For a CONNECTIVITY_ACTION about a
 * WiFi network, it posts an EventMessageWifiStatusChange marked connected or disconnected,
 * carrying the network's extra info. Other actions and non-WiFi networks produce no event.
 */
package com.briberix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.briberix.eventMessage.EventMessageWifiStatusChange;

import de.greenrobot.event.EventBus;

public class WiFiBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "Wifi Receiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Type and connection state pick the branch: WiFi and not connected maps to the
			// disconnected event.
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && !networkInfo.isConnected()) {
				/**
				 * Wifi disconnected
				 */
				Log.e(TAG, "Wifi is disconnected: " + networkInfo);
				// Subscribers get the network's extra info string unchanged, as the second
				// constructor argument.
				EventBus.getDefault().post(new EventMessageWifiStatusChange(EventMessageWifiStatusChange.MESSAGE_TYPE_WIFI_DISCONNECTED, networkInfo.getExtraInfo()));
			}
			else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
				/**
				 * Wifi connected
				 */
				Log.e(TAG, "Wifi is connected: " + networkInfo);
				EventBus.getDefault().post(new EventMessageWifiStatusChange(EventMessageWifiStatusChange.MESSAGE_TYPE_WIFI_CONNECTED, networkInfo.getExtraInfo()));
			}
		}
	}
}
