/*
 * Shows a popup anchored to the bottom, built from a layout with three mode rows, and reports
 * which row was tapped as one of three integer mode constants. The constructor attaches this popup
 * as the click handler of each row. It relies on findViewById finding those rows right after
 * super(context) returns. onClick maps the tapped view id to a constant and forwards it to the
 * listener if one has been set. The show and dismiss animations both take 400 ms and run in
 * opposite directions.
 */
package com.briberix.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.briberix.R;

import razerdp.basepopup.BasePopupWindow;

public class AutoViewChangeModePopup extends BasePopupWindow implements
		View.OnClickListener {
	public static final int AUTOVIEW_MODE_AUTO = 0x1;
	public static final int AUTOVIEW_MODE_LOCK = 0x2;
	public static final int AUTOVIEW_MODE_READY = 0x3;

	public interface OnItemClickListener {
		void onItemClick(int mode);
	}

	private OnItemClickListener onItemListener;

	public AutoViewChangeModePopup(Context context) {
		super(context);
		setPopupGravity(Gravity.BOTTOM);
		findViewById(R.id.layout_mode_auto).setOnClickListener(this);
		findViewById(R.id.layout_mode_lock).setOnClickListener(this);
		findViewById(R.id.layout_mode_ready).setOnClickListener(this);
	}

	@Override
	public View onCreateContentView() {
		return createPopupById(R.layout.popup_auto_view_change_mode);
	}

	@Override
	protected Animation onCreateShowAnimation() {
		// Moves vertically from offset -1f to 0f over 400 ms. The dismiss animation below runs the
		// same path in reverse.
		return getTranslateVerticalAnimation(-1f, 0f, 400);
	}

	@Override
	protected Animation onCreateDismissAnimation() {
		return getTranslateVerticalAnimation(0f, -1f, 400);
	}

	@Override
	public void onClick(View v) {
		// Only the three row ids produce a callback. Taps before setOnItemClickListener is called
		// are dropped, because each case checks for a null listener.
		switch (v.getId()) {
			case R.id.layout_mode_auto:
				if (onItemListener != null) {
					onItemListener.onItemClick(AUTOVIEW_MODE_AUTO);
				}
				break;
			case R.id.layout_mode_lock:
				if (onItemListener != null) {
					onItemListener.onItemClick(AUTOVIEW_MODE_LOCK);
				}
				break;
			case R.id.layout_mode_ready:
				if (onItemListener != null) {
					onItemListener.onItemClick(AUTOVIEW_MODE_READY);
				}
				break;

			default:
				break;
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemListener) {
		this.onItemListener = onItemListener;
	}
}
