/*
 * Holds one action entry: a title, a click listener and an enabled flag. The flag starts true, and
 * only setEnable changes it.
 */
package com.briberix.views;

import android.view.View;

public class ActionItem {
	private String title;
	private boolean enable = true;
	private View.OnClickListener clickListener;

	public ActionItem(String title, View.OnClickListener clickListener) {
		this.title = title;
		this.clickListener = clickListener;

	}

	public String getTitle() {
		return title;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isEnable() {
		return enable;
	}
}
