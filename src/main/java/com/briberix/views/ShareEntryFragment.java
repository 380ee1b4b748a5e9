/*
 * Builds a titled AlertDialog with two list items and passes a tap to the listener held in
 * mListener, which callers set through setListener. Item 0 maps to the first callback and every
 * other index maps to the second. With no listener set, a tap only closes the dialog.
 */
package com.briberix.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.briberix.R;

/**
 * Share dialog with two entries, a WeChat chat and WeChat Moments. A tap closes the dialog and
 * tells the listener which entry was chosen.
 */
public class ShareEntryFragment extends DialogFragment {
    /**
     * This is a plain field that is not saved with the fragment's state, so a fragment the system
     * recreates has no listener until setListener is called again.
     */
    private EntryEventClickedListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array order fixes what which means below: index 0 is the session string and index 1
        // the circle string.
        CharSequence[] entries = {getString(R.string.share_wechat_session), getString(R.string.share_wechat_circle)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.global_share)
                .setItems(entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read at tap time, so it may be set after show().
                        if (mListener == null) {
                            return;
                        }
                        if (which == 0) {
                            mListener.onWeChatSessionClicked();
                        } else {
                            mListener.onWeChatCircleClicked();
                        }
                    }
                })
                .create();
    }

    public void setListener(EntryEventClickedListener listener) {
        mListener = listener;
    }

    public interface EntryEventClickedListener {
        void onWeChatSessionClicked();

        void onWeChatCircleClicked();
    }
}
