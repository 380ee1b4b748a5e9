/*
 * Answers whether the context's current configuration is landscape; square or undefined
 * orientation counts as not landscape.
 */
package com.briberix.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation checks.
 */
public class ScreenTools {

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
