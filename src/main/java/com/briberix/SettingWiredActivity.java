/*
 * Lets the user view and edit a wired network configuration (IP address, netmask, gateway, DNS)
 * kept at the backend's LAN URL. onCreate shows a wait dialog and fetches the current values with
 * getLan, which retries on failure and, on success, fills the fields through updateView. Editing
 * any field enables the done button. Tapping it runs doSetLan, which validates through checkLan
 * and then posts the values as JSON with setLan. Each request's handler hides the wait dialog
 * shown before it, and done is disabled again whenever values are loaded or saved.
 */
package com.briberix;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.util.Backend;
import com.briberix.util.UITools;
import com.briberix.views.PopupActivity.PopupActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class SettingWiredActivity extends PopupActivity implements View.OnClickListener{

	private LinearLayout back;
	private TextView done;
	
	private EditText IPEdt;
	private EditText subnetEdt;
	private EditText gatewayEdt;
	private EditText DNSEdt;
	
	/**
	 * Retry counter for the initial fetch, shared by every getLan handler. It is reset to 0 on a
	 * 200 reply or after the final failure, so one load sends at most three GET requests: the
	 * first plus two retries.
	 */
	int getRetry = 0;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wired_activity);
		findViews();
		initViews();
		
		try{
	        // This dialog is hidden only inside getLan's handler, either on a 200 reply or once
	        // the retries run out.
	        UITools.showWaitDialog(null, SettingWiredActivity.this);
			getLan();
        }catch(Exception e){
            Log.e("Briberix","get lan Exception "+e.toString());
        }
	};
	
	private void findViews(){
		back = (LinearLayout)findViewById(R.id.settingWiredBack);
		done = (TextView)findViewById(R.id.settingWiredDone);
		
		IPEdt = (EditText)findViewById(R.id.settingWiredIPValue);
		DNSEdt = (EditText)findViewById(R.id.settingWiredDNSValue);
		subnetEdt = (EditText)findViewById(R.id.settingWiredSubnetValue);
		gatewayEdt =(EditText)findViewById(R.id.settingWiredGatewayValue);
	}
	
	private void initViews(){
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		// Done starts disabled so nothing can be saved before the current values have been loaded
		// and then edited.
		done.setEnabled(false);
	}
	
	/**
	 * Any text change, including clearing a field, enables done. Nothing compares the new value
	 * with the loaded one.
	 */
	private void configureEdt(EditText editText){
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable edt) {
				done.setEnabled(true);
			}
		});
	}
	
	private void updateView(String IP ,String subnet,String gateway ,String dns){
		IPEdt.setText(IP);
		subnetEdt.setText(subnet);
		gatewayEdt.setText(gateway);
		DNSEdt.setText(dns);
		
		IPEdt.setSelection(IPEdt.getText().length());
		subnetEdt.setSelection(subnetEdt.getText().length());
		gatewayEdt.setSelection(gatewayEdt.getText().length());
		DNSEdt.setSelection(DNSEdt.getText().length());
		
		// The watchers are attached after setText, so filling in the loaded values does not itself
		// enable done.
		configureEdt(IPEdt);
		configureEdt(DNSEdt);
		configureEdt(subnetEdt);
		configureEdt(gatewayEdt);
		
		done.setEnabled(false);
	}
	
	private boolean checkLan(String IP ,String subnet,String gateway ,String dns){
		boolean result = false;
		
		if(check(IP)){
			if(check(subnet)){
				if(checkDNS(gateway)){
					if(checkDNS(dns)){
						result=true;
					}else{
						UITools.showSimpleDialog(null,getResources().getString(R.string.setting_wired_check_dns_fail), this);
					}
				}else{
					UITools.showSimpleDialog(null,getResources().getString(R.string.setting_wired_check_gateway_fail), this);
				}
			}else{
				UITools.showSimpleDialog(null,getResources().getString(R.string.setting_wired_check_subnet_fail), this);
			}
		}else{
			UITools.showSimpleDialog(null,getResources().getString(R.string.setting_wired_check_ip_fail), this);
			
		}
		
		return result;
	}
	
	private boolean check(String input) {
		String num = "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)";//里面的数字分别表示“250-255”，“200-249”，“0-199”，“0-99”
		String regex = "^" + num + "\\." + num + "\\." + num + "\\." + num + "$";

		if (Pattern.matches(regex, input)) {
			return true;
		}

		return false;
	}

	/**
	 * Applies the same dotted-quad rule as check, except that an empty string is accepted. This is
	 * what lets gateway and DNS be left blank.
	 */
	private boolean checkDNS(String input) {
		if(input.isEmpty()){
			return true;
		}else{
			String num = "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)";//里面的数字分别表示“250-255”，“200-249”，“0-199”，“0-99”
			String regex = "^" + num + "\\." + num + "\\." + num + "\\." + num + "$";
			
			if (Pattern.matches(regex, input)) {
				return true;
			}
			
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == back){
			// Back closes the screen without saving pending edits.
			this.finish();
		}else if(v == done){
			doSetLan();
		}
	}
	
	private void doSetLan(){
		String IP = IPEdt.getText().toString();
		String subnet = subnetEdt.getText().toString();
		String gateway = gatewayEdt.getText().toString();
		String dns = DNSEdt.getText().toString();
		
		// When validation fails, checkLan has already shown its message, so no wait dialog is
		// opened.
		if(checkLan(IP,subnet,gateway,dns)){
			try{
				UITools.showWaitDialog(getResources().getString(R.string.setting_wait_str),SettingWiredActivity.this);
				setLan(IP,subnet,gateway,dns);
			}catch(Exception e){
				Log.e("Briberix","setLan Exception "+e.toString());
			}
		}
	}
	
	public void setLan(String ipaddr,String netmask,String gateway,String dns) throws Exception{
		//构造http请求
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		JSONObject obj = new JSONObject();
		
		if(ipaddr!=null && !ipaddr.isEmpty()){
			obj.put("ipaddr",ipaddr);
		}
		if(netmask!=null && !netmask.isEmpty()){
			obj.put("netmask",netmask);
		}
		if(gateway!=null && !gateway.isEmpty()){
			obj.put("gateway",gateway);
		}
		if(dns!=null && !dns.isEmpty()){
			obj.put("dns",dns);
		}
		
		StringEntity stringEntity = new StringEntity(obj.toString());
		String urlstr = Backend.lanurl;
		
		// The save gets 15000 ms, longer than the 6000 ms used for loading.
		client.setTimeout(15000);
		//发送Http请求
		client.post(SettingWiredActivity.this,urlstr, stringEntity ,"application/json" ,new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode,Header[] headers, byte[] responseBody){
				if(statusCode==200){
					UITools.showSimpleDialog(null, getResources().getString(R.string.setting_success), SettingWiredActivity.this);
					// Done stays disabled until the next edit, so a second tap cannot resend the
					// same values.
					done.setEnabled(false);

				}else{
					UITools.showSimpleDialog(null, getResources().getString(R.string.info_setting_fail), SettingWiredActivity.this);
				}
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				UITools.showSimpleDialog(null, getResources().getString(R.string.info_setting_fail), SettingWiredActivity.this);
			}
			// onFinish runs after both success and failure, so the wait dialog opened in doSetLan
			// is always dismissed here.
			public void onFinish(){
				super.onFinish();
				UITools.hideWaitDialog();
			}
		});
	}
	
	public void getLan() throws Exception{

		//构造http请求
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Loading and saving use the same URL, as GET and POST respectively.
		String urlstr = Backend.lanurl;
		
		client.setTimeout(6000);
		
		//发送Http请求
		client.get(urlstr,params,new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode,Header[] headers, byte[] responseBody){
					if(statusCode==200){
						// The dialog is hidden and the counter reset only on 200. Any other
						// success code goes to retry, and the dialog stays up.
						UITools.hideWaitDialog();
						getRetry = 0;
						if (responseBody != null){
							try
							{
								String data = new String(responseBody);
								// All four keys are required. If one is missing, getString throws,
								// the error is logged and the fields keep their contents, while
								// the wait dialog has already been hidden.
								JSONObject json = new JSONObject(data);
								String IP = json.getString("ipaddr");
								String subnet = json.getString("netmask");
								String gateway = json.getString("gateway");
								String dns = json.getString("dns");
								
								updateView(IP,subnet,gateway,dns);
								
							}catch(Exception e){
								Log.e("Briberix","getLan parse Exception "+e.toString());
							}
						}
					}else{
						retry();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					retry();
				}
				
				// Calls getLan again while getRetry is below 2. Otherwise it hides the dialog and
				// shows an error whose button closes the activity. Example: the first failure
				// moves the counter 0→1 and retries, the second moves it 1→2 and retries, and the
				// third gives up.
				private void retry(){
					if(getRetry < 2){
						getRetry++;
						try{
							getLan();
						}catch(Exception e){
							
						}
					}else{
						UITools.hideWaitDialog();
						UITools.showSimpleDialog(null, getResources().getString(R.string.setting_wired_get_lan_fail),null,new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SettingWiredActivity.this.finish();
							}
						
						
						}, SettingWiredActivity.this);
						// Resetting here gives a later load a full retry budget.
						getRetry = 0;
					}
							
				}
		});
	}
	
}
