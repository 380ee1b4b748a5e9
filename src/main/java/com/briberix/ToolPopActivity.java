/*
 * Shows a popup with two save choices and a cancel row, and returns the user's pick to the
 * launching activity as a result. onCreate reads the "from" extra through initFrom, then sets up
 * the views for "details", "receive" or "wall". The three setups shown are identical. Choosing an
 * option sets RESULT_OK with a "data" extra of "original" or "SD"; cancel sets RESULT_CANCELED.
 * Each choice then finishes the activity.
 */
package com.briberix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briberix.views.PopupActivity.PopupActivity;

public class ToolPopActivity extends PopupActivity {
	
	/**
	 * Holds the caller's "from" extra, and stays null when that extra is absent.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras, the lookup in initFrom throws, the error is logged and from stays null.
		// No branch below then matches, so the rows keep their layout defaults and get no click
		// listeners.
		initFrom();
		setContentView(R.layout.tool_pop_layout);	
		if("details".equals(from)){
			initDetailsViews();
		}else if("receive".equals(from)){
			initReceiveViews();
		}else if("wall".equals(from)){
			initWallViews();
		}
	}
	
	private void initFrom(){
		try {
			from = getIntent().getExtras().getString("from");
		} catch (Exception e) {
			Log.e("Briberix", "at ToolPopActivity ,init form fail "+e.toString());
		}
	}
	
	private void initDetailsViews(){
		
		TextView cancel = (TextView)findViewById(R.id.tool_bottom);
		TextView saveOrignal = (TextView)findViewById(R.id.tool_first);
		TextView saveSD = (TextView)findViewById(R.id.tool_second);
		
		// Both option rows are set visible here rather than left to the layout.
		saveOrignal.setVisibility(View.VISIBLE);
		saveSD.setVisibility(View.VISIBLE);
		
		saveOrignal.setText(getResources().getString(R.string.setting_save_original));
		saveSD.setText(getResources().getString(R.string.setting_pic_save_sd));
		saveSD.setBackgroundResource(R.drawable.corner_bg_white_transparent_90_up);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancel returns RESULT_CANCELED with no intent, so the caller gets no "data"
				// extra.
				setResult(RESULT_CANCELED);
				ToolPopActivity.this.finish();
			}
		});
		
		saveSD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The caller reads the "data" extra: "SD" for this row and "original" for the
				// first row.
				intent.putExtra("data", "SD");
				setResult(RESULT_OK, intent);
				ToolPopActivity.this.finish();
			}
		});
		
		saveOrignal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("data", "original");
				setResult(RESULT_OK, intent);
				ToolPopActivity.this.finish();
			}
		});
	}
	
	/**
	 * Sets up the same texts, background and results as initDetailsViews, so a "receive" caller
	 * gets identical extras.
	 */
	private void initReceiveViews(){
		
		TextView cancel = (TextView)findViewById(R.id.tool_bottom);
		TextView saveOrignal = (TextView)findViewById(R.id.tool_first);
		TextView saveSD = (TextView)findViewById(R.id.tool_second);
		
		saveOrignal.setVisibility(View.VISIBLE);
		saveSD.setVisibility(View.VISIBLE);
		
		saveOrignal.setText(getResources().getString(R.string.setting_save_original));
		saveSD.setText(getResources().getString(R.string.setting_pic_save_sd));
		saveSD.setBackgroundResource(R.drawable.corner_bg_white_transparent_90_up);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				ToolPopActivity.this.finish();
			}
		});
		
		saveSD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("data", "SD");
				setResult(RESULT_OK, intent);
				ToolPopActivity.this.finish();
			}
		});
		
		saveOrignal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("data", "original");
				setResult(RESULT_OK, intent);
				ToolPopActivity.this.finish();
			}
		});
	}
	
	/**
	 * Sets up the same texts, background and results as the other two setups, so a "wall" caller
	 * also receives "SD" or "original".
	 */
	private void initWallViews(){
		
		TextView cancel = (TextView)findViewById(R.id.tool_bottom);
		TextView saveOrignal = (TextView)findViewById(R.id.tool_first);
		TextView saveSD = (TextView)findViewById(R.id.tool_second);
		
		saveOrignal.setVisibility(View.VISIBLE);
		saveSD.setVisibility(View.VISIBLE);
		
		saveOrignal.setText(getResources().getString(R.string.setting_save_original));
		saveSD.setText(getResources().getString(R.string.setting_pic_save_sd));
		saveSD.setBackgroundResource(R.drawable.corner_bg_white_transparent_90_up);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				ToolPopActivity.this.finish();
			}
		});
		
		saveSD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("data", "SD");
				setResult(RESULT_OK, intent);
				ToolPopActivity.this.finish();
			}
		});
		
		saveOrignal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("data", "original");
				setResult(RESULT_OK, intent);
				ToolPopActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return super.onTouchEvent(event);
	}
}
