/*
 * Contract a camera model implements so the UI can ask which settings the current exposure program
 * lets the user change, and can turn raw camera option values into display text.
 */
package com.briberix.bean;

public interface CameraInterface {
	
	public boolean canChangeShutterSpeed(String selectedExpprogram);
	
	public boolean canChangeFNumber(String selectedExpprogram);
	
	public boolean canChangeISO(String selectedExpprogram);
	
	public boolean canChangeEV(String selectedExpprogram);
	
	public boolean canChangeWhiteBalance(String selectedExpprogram);
	
	public boolean canChangeMetering(String selectedExpprogram);
	
	public boolean canMeteringFocus(String meteringMode, String exposureProgram);
	
	public boolean supportControlMode(String exposureProgram);
	
	
	public String localizedCameraOption(String option, String optionName);
	
}
