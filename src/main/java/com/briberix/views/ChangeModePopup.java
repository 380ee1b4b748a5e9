/*
 * Shows a popup anchored to the bottom, built from the popup_change_mode layout, with three rows
 * that each report one mode constant: 1, 2 or 3. The constructor makes this popup the click
 * handler for all three rows, finding them right after super(context). When a row is tapped,
 * onClick turns its id into the matching constant and passes it to the listener, if any. Show and
 * dismiss each run a 400 ms vertical slide, one the reverse of the other.
 */
package com.briberix.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.briberix.R;

import razerdp.basepopup.BasePopupWindow;

public class ChangeModePopup extends BasePopupWindow implements
		View.OnClickListener {
	public static final int AUTOVIEW_MODE_AUTO = 0x1;
	public static final int AUTOVIEW_MODE_LOCK = 0x2;
	public static final int AUTOVIEW_MODE_READY = 0x3;

	public interface OnItemClickListener {
		void onItemClick(int mode);
	}

	private OnItemClickListener onItemListener;

	public ChangeModePopup(Context context) {
		super(context);
		setPopupGravity(Gravity.BOTTOM);
		findViewById(R.id.layout_mode_auto).setOnClickListener(this);
		findViewById(R.id.layout_mode_lock).setOnClickListener(this);
		findViewById(R.id.layout_mode_ready).setOnClickListener(this);
	}

	@Override
	public View onCreateContentView() {
		return createPopupById(R.layout.popup_change_mode);
	}

	@Override
	protected Animation onCreateShowAnimation() {
		// Slides from vertical offset -1f to 0f in 400 ms. The dismiss animation below reverses
		// it.
		return getTranslateVerticalAnimation(-1f, 0f, 400);
	}

	@Override
	protected Animation onCreateDismissAnimation() {
		return getTranslateVerticalAnimation(0f, -1f, 400);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three rows do nothing. A null listener also swallows the tap, so set
		// it before showing.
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
