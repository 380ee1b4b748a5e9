/*
 * Shows a popup menu of camera settings with the current image format, white balance and focus
 * mode, and opens a sub-screen from each setting row. Labels come from the shared CameraManager
 * config and are localized through the camera. updateView draws them from onCreate and again from
 * onResume, so a value changed on the image format or white balance screen appears once this popup
 * is back in front. Bracket exposure and focus stacking close this popup before launching their
 * screens.
 */
package com.briberix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.config.CameraConfig;
import com.briberix.manager.CameraManager;
import com.briberix.util.UITools;
import com.briberix.views.PopupActivity.BracketExposureActivity;
import com.briberix.views.PopupActivity.FocusStackingActivity;
import com.briberix.views.PopupActivity.PopupActivity;

public class MoreMainActivity extends PopupActivity implements View.OnClickListener{
	private TextView done;
	private TextView picFormName;
	private RelativeLayout picForm;
	private RelativeLayout whiteBalance;
	private TextView whiteBalanceName;
	private TextView whiteBalanceText;
	private TextView moreFocusModeName;
	private RelativeLayout focusMode;
	private RelativeLayout bracketExposure;
	private RelativeLayout focusStacking;
	private TextView focusStacking_text;
	private TextView bracketExposure_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_main_activity);
		findViews();
		initViews();
	}
	
	private void findViews(){
		done = (TextView)findViewById(R.id.moreDone);
		picFormName = (TextView)findViewById(R.id.morePicFormName);
		picForm = (RelativeLayout)findViewById(R.id.morePicForm);
		whiteBalance = (RelativeLayout)findViewById(R.id.moreWhiteBalance);
		whiteBalanceName = (TextView)findViewById(R.id.moreWhiteBalanceName);
		whiteBalanceText = (TextView)findViewById(R.id.whitebalance_text);
		moreFocusModeName = (TextView)findViewById(R.id.moreFocusModeName);
		focusMode = (RelativeLayout)findViewById(R.id.moreFocusMode);
		bracketExposure = (RelativeLayout)findViewById(R.id.bracketExposure);
		focusStacking = (RelativeLayout)findViewById(R.id.focusStacking);
		focusStacking_text=(TextView)findViewById(R.id.focusStacking_text);
		bracketExposure_text = (TextView)findViewById(R.id.bracketExposure_text);
		// The focus mode row appears only when the config holds a selected focus mode, and its
		// name is shown as is, without localization.
		if(  CameraManager.getInstance().getCameraConfig().getSelectedFocusMode() != null ){
			moreFocusModeName.setText(""+CameraManager.getInstance().getCameraConfig().getSelectedFocusMode());
			focusMode.setVisibility(View.VISIBLE);
		}else {
			focusMode.setVisibility(View.GONE);
		}
		
		// Focus stacking is disabled when the camera cannot do it or focus is manual; both the row
		// and its label are disabled, while the click listener is still attached in initViews.
		if(!CameraManager.getInstance().canFocusStacking() || CameraManager.getInstance().isFocusModeManual()){
			focusStacking.setEnabled(false);
			focusStacking_text.setEnabled(false);
		}
		
	}
	
	private void initViews(){
		done.setOnClickListener(this);
		picForm.setOnClickListener(this);
		whiteBalance.setOnClickListener(this);
		bracketExposure.setOnClickListener(this);
		focusStacking.setOnClickListener(this);
		CameraManager cameraManager = CameraManager.getInstance();
		CameraConfig c= cameraManager.getCameraConfig();
		// The config is used here without a null check, unlike onResume.
		updateView(c.getSelectedWhiteBalance(),c.getSelectedImageFormat());
	}
	
	private void updateView(String whiteBalanceStr,String imageFormat){
		// Enabled state is recalculated on every call, so on resume it follows whether the camera
		// currently allows white balance changes.
		whiteBalance.setEnabled(CameraManager.getInstance().canChangeWhiteBalance());
		whiteBalanceName.setEnabled(CameraManager.getInstance().canChangeWhiteBalance());
		whiteBalanceText.setEnabled(CameraManager.getInstance().canChangeWhiteBalance());
		String localizedWhiteBalanceStr = CameraManager.getInstance().getCamera().localizedCameraOption(whiteBalanceStr,"whiteBalance");
		whiteBalanceName.setText(localizedWhiteBalanceStr);
		String localizedStr = CameraManager.getInstance().getCamera().localizedCameraOption(imageFormat,"imageQuality");
		picFormName.setText(localizedStr);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CameraConfig c = CameraManager.getInstance().getCameraConfig();
		// With no config the refresh is skipped and the labels keep their last values.
		if( c != null ){
			updateView(c.getSelectedWhiteBalance(),c.getSelectedImageFormat());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference, so each row maps to one branch and a click on any other
		// view does nothing.
		if( v == done ){
			finish();
		}else if ( v == picForm ){
			startActivity(new Intent(this, MoreImageFormatActivity.class));
		}else if( v == whiteBalance ){
			startActivity(new Intent(this, MoreWhiteBalanceActivity.class));
		}else if( v == bracketExposure ){
			// Bracketing has three outcomes: a dialog when the current mode does not allow it, a
			// dialog when it is already on, or opening its screen; only the last closes this
			// popup.
			if(!CameraManager.getInstance().canOpenBracketExposure()){
				UITools.showSimpleDialog(null, getString(R.string.bracket_switch_manual), this);
			}else if(CameraManager.getInstance().getCameraConfig().isBracketing()){
				UITools.showSimpleDialog(null, getString(R.string.bracket_already_open), this);
			}else{
				// This popup closes first, and the next screen is launched with
				// BriberixActivity.context. Request codes 7 and 8 tell the two launches apart.
				finish();
				startActivityForResult(new Intent(BriberixActivity.context,BracketExposureActivity.class), 7);
			}
		}else if( v == focusStacking ){
			finish();
			startActivityForResult(new Intent(BriberixActivity.context,FocusStackingActivity.class), 8);
		}
	}
	
}
