/*
 * Lets the user edit one Wi-Fi setting, either the network name or the password, and returns the
 * text to the calling activity. The `from` extra picks the mode; it sets the title, the tip and
 * the masking, and it picks the check applied on save. Save starts disabled and is enabled by the
 * first edit. On save, text that passes the check is returned as the "value" extra with RESULT_OK;
 * text that fails shows the check's error message. The back control returns RESULT_CANCELED.
 */
package com.briberix;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.config.BriberixConfig;
import com.briberix.util.Backend;
import com.briberix.util.UITools;
import com.briberix.views.PopupActivity.PopupActivity;

public class EditTextActivity extends PopupActivity implements View.OnClickListener {

	private LinearLayout back;
	private TextView save;
	private TextView title;
	private TextView info;
	private EditText editor;
	/**
	 * Mode string from the launching intent, "ssid" or "password". Any other value, or null, shows
	 * neither prompt and skips validation in checked().
	 */
	private String from;
	/**
	 * Set by the check that failed, then read by onClick to fill the error dialog.
	 */
	private String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_activity);
		findViews();
		// initContent runs before initViews adds the text watcher, so the prefilled SSID does not
		// count as an edit and save stays disabled.
		initContent();
		initViews();
	}

	private void findViews() {
		save = (TextView) this.findViewById(R.id.editSave);
		info = (TextView) this.findViewById(R.id.editExplain);
		title = (TextView) this.findViewById(R.id.editTitle);
		back = (LinearLayout) this.findViewById(R.id.editBack);
		editor = (EditText) this.findViewById(R.id.editor);

	}

	private void initViews() {
		back.setOnClickListener(this);
		save.setOnClickListener(this);

		// Save looks and acts disabled until the text changes.
		save.setTextColor(getResources().getColor(R.color.white_gray));
		save.setClickable(false);

		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit enables save, including one that makes the field empty. The checks in
				// checked() still run on click.
				save.setTextColor(getResources().getColor(R.color.clicked_color));
				save.setClickable(true);
			}
		});
	}

	private void initContent() {
		Bundle bundle = getIntent().getExtras();
		from = bundle.getString("from");
		if (from != null) {
			if (from.equals("ssid")) {
				title.setText(getResources().getString(R.string.setting_wifi_name));
				info.setText(getResources().getString(R.string.setting_wifi_ssid_tip));

				//配置要显示的效果
				editor.setText(BriberixConfig.wifiSSIDTemp == null ? Backend.wifiName : BriberixConfig.wifiSSIDTemp);
				editor.setSelection(editor.getText().length()); // 调整光标到最后
			} else if (from.equals("password")) {
				title.setText(getResources().getString(R.string.setting_wifi_password_str));
				info.setText(getResources().getString(R.string.setting_wifi_password_tip));
				// The password field starts empty and its characters are masked.
				editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == save) {
			// save the str
			if (checked()) {
				Intent intent = new Intent();
				intent.putExtra("value", editor.getText().toString());
				this.setResult(RESULT_OK, intent);
				this.finish();
			} else {
				UITools.showSimpleDialog(null, errorMessage,this);
			}
		} else if (v == back) {
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
	}

	/**
	 * Returns true when the mode has no check, so such text is always returned.
	 */
	private boolean checked() {
		boolean result = true;
		if ("ssid".equals(from)) {
			result = checkSSID();
		} else if ("password".equals(from)) {
			result = checkPassword();
		}
		return result;
	}

	private boolean checkPassword() {
		String pass = editor.getText().toString();
		// Rejects passwords shorter than 8 characters. For example, "abc1234" has 7 and fails,
		// while "abc12345" passes.
		if (pass.length() < 8) {
			errorMessage = getResources().getString(R.string.setting_wifi_password_unavailable);
			return false;
		}
		return true;
	}

	private boolean checkSSID() {
		String SSID = editor.getText().toString();
		// An empty name fails. The error dialog then shows the same tip text that is displayed
		// under the field.
		if (SSID == null || SSID.isEmpty()) {
			errorMessage = getResources().getString(R.string.setting_wifi_ssid_tip);
			return false;
		}
		return true;
	}
}
