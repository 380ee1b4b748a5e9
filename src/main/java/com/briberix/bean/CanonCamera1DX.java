/*
 * Canon 1DX variant that shows a 1DX-specific label for the Manual white-balance option and
 * otherwise localizes exactly as CanonCamera does.
 */
package com.briberix.bean;

import com.briberix.R;
import com.briberix.manager.GlobalContext;

public class CanonCamera1DX extends CanonCamera{	
	@Override
	public String localizedCameraOption(String option, String optionName) {
		if (option.equalsIgnoreCase("Manual")
				&& optionName.equalsIgnoreCase("whiteBalance")) {
			return GlobalContext.getInstance().getString(
					R.string.white_balance_manual_1DX);
		} else {
			return super.localizedCameraOption(option, optionName);
		}
	}
}
