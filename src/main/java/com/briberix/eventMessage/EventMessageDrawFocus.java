/*
 * Immutable message carrying a MotionEvent, a focus point and a flag for showing focus UI; all
 * three are set once in the constructor and only read back.
 */
package com.briberix.eventMessage;

import android.graphics.PointF;
import android.view.MotionEvent;

public class EventMessageDrawFocus {
	private MotionEvent event;
	private PointF focusPoint;
	private boolean showUI;
	
	public EventMessageDrawFocus(MotionEvent event, PointF focusPoint, boolean showUI) {
		this.event = event;
		this.focusPoint = focusPoint;
		this.showUI = showUI;
	}

	public MotionEvent getEvent() {
		return event;
	}

	public boolean isShowUI() {
		return showUI;
	}
	
	public PointF getFocusPoint() {
		return focusPoint;
	}

}
