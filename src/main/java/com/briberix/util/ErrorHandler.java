/*
 * Shows one shared popup prompt beside a view, as either an error or a warning, and hides it three
 * seconds after the latest call. Both methods keep reusing the static popup while the anchor view
 * stays the same and replace it when a different anchor is passed. They also restart one shared
 * Timer, so a later prompt overwrites the text and pushes back the hide.
 */
package com.briberix.util;

import android.content.Context;
import android.view.View;

import com.briberix.views.PromptPopupWindow;

import java.util.Timer;
import java.util.TimerTask;

public class ErrorHandler {

    /**
     * Shared by both methods, so an error and a warning replace each other in the same popup.
     */
    private static PromptPopupWindow mPopupWindow;
    /**
     * A cancelled Timer can't accept new tasks, which is why each call creates a new one after
     * cancelling the old.
     */
    private static Timer timer;

    public static void showErrorPrompt(final Context mContext, final View anchorView, final String errMsg) {
        if (mPopupWindow == null) {
            mPopupWindow = new PromptPopupWindow(mContext, anchorView, errMsg, true);
            mPopupWindow.show();
        } else {
            // For a different anchor, the old popup is dismissed and a new one is built beside the
            // new view.
            if (mPopupWindow.getAnchorView() != anchorView) {
                mPopupWindow.dismiss();
                mPopupWindow = new PromptPopupWindow(mContext, anchorView, errMsg, false);
            }
            // update runs in both branches; show is called only when the popup isn't already
            // visible.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.update(true, errMsg);
            } else {
                mPopupWindow.update(true, errMsg);
                mPopupWindow.show();
            }

        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the hide is posted to the
                // popup's content view and runs on the thread that owns that view.
                mPopupWindow.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.hide();
                    }
                });
            }
        }, 3000);
    }

    public static void showWarnPrompt(final Context mContext, final View anchorView, final String errMsg) {
        if (timer != null) {
            // Cancelling drops the earlier prompt's pending hide, so the new warning gets a full
            // three seconds.
            timer.cancel();
        }
        if (mPopupWindow == null) {
            mPopupWindow = new PromptPopupWindow(mContext, anchorView, errMsg, false);
            mPopupWindow.show();
        } else {
            if (mPopupWindow.getAnchorView() != anchorView) {
                mPopupWindow.dismiss();
                mPopupWindow = new PromptPopupWindow(mContext, anchorView, errMsg, false);
            }
            if (mPopupWindow.isShowing()) {
                mPopupWindow.update(false, errMsg);
            } else {
                mPopupWindow.update(false, errMsg);
                mPopupWindow.show();
            }
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mPopupWindow.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.hide();
                    }
                });
            }
        }, 3000);
    }

}
