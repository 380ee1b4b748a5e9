/*
 * Overrides white-balance localization so "auto" (any case) maps to the ambience-priority auto
 * string; every other option falls back to CanonCamera.
 */
package com.briberix.bean;

import com.briberix.R;
import com.briberix.manager.GlobalContext;

public class CanonCamera5DS extends CanonCamera {
    @Override
    public String localizedCameraOption(String option, String optionType) {
        return option.equalsIgnoreCase("auto") && optionType.equalsIgnoreCase("whiteBalance") ? GlobalContext.getInstance().getString(R.string.white_balance_auto_ambience_priority) : super.localizedCameraOption(option, optionType);
    }
}
