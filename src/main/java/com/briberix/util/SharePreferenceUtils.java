/*
 * Reads and writes strings in one private preferences file, fetched through GlobalContext on every
 * call.
 */
package com.briberix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.briberix.manager.GlobalContext;

/**
 * The app's string preferences. A null value removes the key, so a switch reads back as its default.
 */
public class SharePreferenceUtils {

    private static final String PREFERENCE_NAME = "briberix_preferences";

    private static SharedPreferences getPreferences() {
        return GlobalContext.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getValueFromSharedPreference(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void saveToSharedPreference(String key, String value) {
        if (value == null) {
            // apply changes the in-memory values at once and writes to disk in the background, so
            // a read straight after a save already sees it.
            getPreferences().edit().remove(key).apply();
        } else {
            getPreferences().edit().putString(key, value).apply();
        }
    }
}
