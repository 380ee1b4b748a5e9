/*
 * Lets the user choose an upload method (none, Dropbox or FTP), storing the choice under
 * UPLOADL_METHOD in shared preferences and marking the chosen cell. Choosing none or FTP also
 * clears the stored Dropbox token and the upload manager's Dropbox API. FTP_AUTO_UPLOAD is set to
 * AUTO_UPLOAD_FTP only when FTP is chosen and to null otherwise.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.view.View;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.manager.CameraManager;
import com.briberix.manager.UploadTaskManager;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.ChooseMarkCell;
import com.briberix.views.NavigationBar;

public class SettingUploadMethodActivity extends PopupActivity implements View.OnClickListener{
	NavigationBar navigationBar;

	//null
	ChooseMarkCell nullMethod;
	// dropbox
	ChooseMarkCell dropbox;
	// ftp
	ChooseMarkCell ftp;
	
	public static final String click_null_method = "click null method";
	public static final String click_dropbox_method = "click dropbox method";
	public static final String click_ftp_method = "click ftp method";
	public static final String AUTO_UPLOAD_FTP = "AUTO_UPLOAD_FTP";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_mothod);
		
		findViews();
		updateView();
	}
	private void findViews() {
		navigationBar = (NavigationBar)findViewById(R.id.upload_navigation_bar);
		navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nullMethod = (ChooseMarkCell) findViewById(R.id.setting_upload_method_null);
		dropbox= (ChooseMarkCell)findViewById(R.id.setting_upload_method_dropbox);
		ftp =(ChooseMarkCell)findViewById(R.id.setting_upload_method_ftp);
		nullMethod.setOnClickListener(this);
		dropbox.setOnClickListener(this);
		ftp.setOnClickListener(this);
		// The FTP row is hidden, so only the none and Dropbox rows can be clicked.
		ftp.setVisibility(View.GONE);

		// Dropbox is disabled and dimmed to half opacity while the camera manager reports AP mode.
		dropbox.setEnabled(!CameraManager.getInstance().isApMode());
		dropbox.setAlpha(CameraManager.getInstance().isApMode() ? 0.5f : 1f);
	}
	
	@Override
	public void onClick(View v) {
		if(v==nullMethod)
		{
			saveUploadMethodStr(click_null_method);
			clearDropboxInfo();
			SharePreferenceUtils.saveToSharedPreference("FTP_AUTO_UPLOAD", null);
		}else if(v==dropbox)
		{
			saveUploadMethodStr(click_dropbox_method);
			// Choosing Dropbox leaves any saved Dropbox token in place.
			SharePreferenceUtils.saveToSharedPreference("FTP_AUTO_UPLOAD", null);
		}else if(v==ftp)
		{
			saveUploadMethodStr(click_ftp_method);
			clearDropboxInfo();
			SharePreferenceUtils.saveToSharedPreference("FTP_AUTO_UPLOAD", AUTO_UPLOAD_FTP);
		}

	}
	
	private void saveDropboxToken(String token){
		SharePreferenceUtils.saveToSharedPreference("DROP_BOX_TOKEN", token);
	}
	
	private void saveUploadMethodStr(String format) {
		SharePreferenceUtils.saveToSharedPreference("UPLOADL_METHOD", format);
		updateView();
	}
	
 	/**
 	 * Clears both the saved token and the upload manager's Dropbox API object.
 	 */
 	public void clearDropboxInfo(){
		saveDropboxToken(null);
		UploadTaskManager.getImpl().setDropBoxAPI(null);
	}

	private void updateView() {
		// With nothing stored, the null method counts as selected.
		String format=SharePreferenceUtils.getValueFromSharedPreference("UPLOADL_METHOD", click_null_method);
		nullMethod.setMarkVisible(format.equalsIgnoreCase(click_null_method));
		dropbox.setMarkVisible(format.equalsIgnoreCase(click_dropbox_method));
		ftp.setMarkVisible(format.equalsIgnoreCase(click_ftp_method));
	}
}
