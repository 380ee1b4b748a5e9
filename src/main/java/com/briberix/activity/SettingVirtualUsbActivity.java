/*
 * Shows and controls the server's virtual USB state with one switch. On creation it asks the
 * server for the current status and checks the switch when the JSON field "result" is true. Each
 * later flip of the switch sends a start or stop request with no callback.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.views.NavigationBar;

public class SettingVirtualUsbActivity extends PopupActivity{
	NavigationBar navigationBar;
	SwitchCompat switchIsVirtualUsbOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_virtual_usb);

		findViews();
	}
	private void findViews() {
		navigationBar = (NavigationBar)findViewById(R.id.virtual_usb_navigation_bar);
		navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		switchIsVirtualUsbOpen = (SwitchCompat)findViewById(R.id.switch_virtual_usb_upload);
		BriberixServerUtils.getVHStatus(new BribeRixCallBack() {
			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(byte[] responseBody) {
				JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
				// getBooleanValue yields false when "result" is missing, so the switch is then
				// left unchecked.
				if(jsonObject.getBooleanValue("result")){
					switchIsVirtualUsbOpen.setChecked(true);
				}else{
					switchIsVirtualUsbOpen.setChecked(false);
				}
			}
		});
		// Checking sends startVH and unchecking sends stopVH, both with a null callback.
		switchIsVirtualUsbOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					BriberixServerUtils.startVH(null);
				}else{
					BriberixServerUtils.stopVH(null);
				}
			}
		});
	}
}
