/*
 * Maps the white-balance option "Green" (any case) to its localized string from GlobalContext;
 * every other option and type goes through the CanonCamera lookup.
 */
package com.briberix.bean;

import com.briberix.R;
import com.briberix.manager.GlobalContext;

public class CanonCamera600D extends CanonCamera {
    @Override
    public String localizedCameraOption(String option, String optionType) {
        if (option.equalsIgnoreCase("Green") && optionType.equalsIgnoreCase("whiteBalance")) {
            return GlobalContext.getInstance().getString(R.string.white_balance_green);
        } else {
            return super.localizedCameraOption(option, optionType);
        }
    }
}
