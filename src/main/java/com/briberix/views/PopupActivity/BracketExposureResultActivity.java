/*
 * Runs a bracket exposure as soon as the popup opens and tracks its progress. onCreate binds the
 * views, then reads the remaining and finished counts, the bracket type and the values from the
 * Intent and starts the bracket with them. Photo-added events refresh the camera config and
 * advance the counters. Bracket-error events show a tip that names the bracketed setting and its
 * current value. The confirm and finish buttons both stop the bracket and close the popup.
 */
package com.briberix.views.PopupActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.config.CameraConfig;
import com.briberix.eventMessage.EventMessageBracketError;
import com.briberix.eventMessage.EventMessageConfigUpdated;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixAPI;

import de.greenrobot.event.EventBus;

public class BracketExposureResultActivity extends PopupActivity implements View.OnClickListener {
	
	private TextView tv_errReason;
	private TextView btn_errConfirm;
	private TextView tv_pageRemain;
	private TextView tv_pageFinished;
	private TextView btn_finishBracket;
	
	private LinearLayout errTipsView;
	
	/**
	 * Bracket type from the Intent, matched case-insensitively in the error handler to choose the
	 * setting label.
	 */
	String type;
	
	int remaining;
	int finished;
	
	/**
	 * Base name of the last counted photo, so repeated add events for the same shot are counted
	 * once.
	 */
	String lastPhotoName = "";
	
	public static final String BRACKET_RESULT_KEY_REMAIN = "remainPage";
	public static final String BRACKET_RESULT_KEY_FINISHED = "finishedPage";
	public static final String BRACKET_RESULT_KEY_DELAY = "bracketDelay";
	public static final String BRACKET_RESULT_KEY_VALUES = "bracketValues";
	public static final String BRACKET_RESULT_KEY_TYPE = "bracketType";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bracket_exposure_result);
		findViews();
		// Must run after findViews because it writes into the count labels.
		getIntentData();
	}
	
	private void findViews() {
		tv_errReason = (TextView) findViewById(R.id.tv_errReason);
		btn_errConfirm = (TextView) findViewById(R.id.btn_errConfirm);
		tv_pageRemain = (TextView) findViewById(R.id.tv_pageRemain);
		tv_pageFinished = (TextView) findViewById(R.id.tv_pageFinished);
		btn_finishBracket = (TextView) findViewById(R.id.btn_finishBracket);
		errTipsView = (LinearLayout) findViewById(R.id.err_tips);
		tv_errReason.setOnClickListener(this);
		btn_errConfirm.setOnClickListener(this);
		tv_pageRemain.setOnClickListener(this);
		tv_pageFinished.setOnClickListener(this);
		btn_finishBracket.setOnClickListener(this);
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		// A missing extra falls back to -1, and that value is shown in the label as is.
		this.remaining = intent.getIntExtra(BracketExposureResultActivity.BRACKET_RESULT_KEY_REMAIN, -1);
		this.finished = intent.getIntExtra(BracketExposureResultActivity.BRACKET_RESULT_KEY_FINISHED, -1);
		tv_pageRemain.setText(""+remaining);
		tv_pageFinished.setText(""+finished);
		String[] values = intent.getStringArrayExtra(BracketExposureResultActivity.BRACKET_RESULT_KEY_VALUES);
		type = intent.getStringExtra(BracketExposureResultActivity.BRACKET_RESULT_KEY_TYPE);
		// Bracketing starts here once per onCreate, using the type and values from the Intent.
		BriberixAPI.startBracketExposure(type, values, 0);
	}
	
	@Override
	public void onClick(View v) {
		// Only these two buttons act; clicks on the other views registered in findViews are
		// ignored.
		if(v== btn_errConfirm || v==btn_finishBracket ) {
			finishBracketExposure();
		}
	}
	
	private void finishBracketExposure() {
		BriberixAPI.stopBracket(null);
	    finish();
	}
	
	/**
	 * EventBus calls this on the main thread for each posted bracket error. onSuccess ignores the
	 * fetched bytes, and onFinish builds the message from the config CameraManager already holds.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(EventMessageBracketError error) {
		BriberixAPI.getCameraConfig(new BribeRixCallBack() {
			@Override
			public void onSuccess(byte[] result) {
				
			}

			@Override
			public void onFinish() {
				CameraConfig config = CameraManager.getInstance().getCameraConfig();
				// Both stay empty if the type matches none of the branches, which leaves blanks in
				// the formatted message.
				String localizedStr = ""; 
				String value = "";
				if(type.equalsIgnoreCase("exposurecompensation")){
					localizedStr = getString(R.string.bracket_ev_button_title);
					value = CameraManager.getInstance().getCamera().localizedCameraOption(config.getSelectedExposureCompensation(), "exposureCompensation");
				}else if(type.equalsIgnoreCase("aperture")|| type.equalsIgnoreCase("f-number")){
					localizedStr = getString(R.string.bracket_fnumber_button_title);
					value = CameraManager.getInstance().getCamera().localizedCameraOption(config.getSelectedFNumber(), "otherOption");
				}else if(type.equalsIgnoreCase("shutterspeed")){
					localizedStr = getString(R.string.bracket_shutter_button_title);
					value = CameraManager.getInstance().getCamera().localizedCameraOption(config.getSelectedShutterSpeed(), "shutterSpeed");
				}else if(type.equalsIgnoreCase("iso")){
					localizedStr = getString(R.string.bracket_iso_button_title);
					// ISO is shown raw and does not go through localizedCameraOption.
					value = config.getSelectedISO();
				}
				tv_errReason.setText(String.format(getString(R.string.bracket_shots_failed_detail), localizedStr, value));
				errTipsView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(EventMessagePhotoChanged photoChanged) {
		// Only add events whose name before the first dot differs from the last one are counted.
		// For example, IMG_0001.JPG followed by IMG_0001.RAW counts once, because both split to
		// IMG_0001.
		if(photoChanged.getStatusCode()==EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD && !lastPhotoName.equalsIgnoreCase(photoChanged.getPhotoInfo().name.split("\\.")[0])){
			lastPhotoName = photoChanged.getPhotoInfo().name.split("\\.")[0];
			System.out.println("曝光包围界面收到了file added事件！！！！");
			BriberixAPI.getCameraConfig(new BribeRixCallBack() {
				@Override
				public void onSuccess(byte[] result) {
					// Stores the new config and tells other subscribers that it changed.
					CameraManager.getInstance().updateCameraConfig(result);
					EventBus.getDefault().post(new EventMessageConfigUpdated(true));
				}

				@Override
				public void onFinish() {
					// remaining stops at zero, while a -1 from a missing extra stays -1, so in
					// that case the finish label never switches.
					if(remaining>0){
						remaining--;
					}
					finished++;
					tv_pageRemain.setText(""+remaining);
					tv_pageFinished.setText(""+finished);
					// Once no shots remain, the finish button is relabelled; clicking it still
					// stops the bracket and closes the popup.
					if(remaining==0){
						btn_finishBracket.setText(getString(R.string.clock_finished));
					}
				}
			});
		}
	}
	
}
