/*
 * Shows a one-button prompt dialog whose title, message, button label and click listener all
 * travel in the fragment's argument Bundle, filled by getInstance. onCreateView drops the window
 * title and inflates the layout, onViewCreated binds the arguments to the views, and onResume
 * sizes the window. The OK button does not close the dialog; it hands the dialog to the listener,
 * which decides what happens.
 */
package com.briberix.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.briberix.R;

import java.io.Serializable;

public class SimplePromptDialog extends DialogFragment {
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_CONTENT = "key_content";
    private static final String KEY_BUTTON_TITLE = "key_button_str";
    private static final String KEY_BUTTON_LISTENER = "key_button_listener";

    private String mTitle;
    private String mContent;
    private String mButtonTitle;
    private OnEventClickListener mListener;

    /**
     * Each value goes into the arguments rather than into fields, so it comes back when the
     * framework recreates the fragment. The listener fits in the Bundle only because
     * OnEventClickListener extends Serializable.
     */
    public static SimplePromptDialog getInstance(String strTitle, String strContent, String strButton, OnEventClickListener listener) {
        SimplePromptDialog instance = new SimplePromptDialog();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, strTitle);
        arguments.putString(KEY_CONTENT, strContent);
        arguments.putString(KEY_BUTTON_TITLE, strButton);
        arguments.putSerializable(KEY_BUTTON_LISTENER, listener);
        instance.setArguments(arguments);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is installed, which is why
        // this comes ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_simple_prompt_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assignView();
    }

    private void assignView() {
        // Called from onViewCreated, so getView() already returns the inflated layout. With no
        // arguments nothing is bound: the texts keep their layout defaults and the button gets no
        // click listener.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTitle = arguments.getString(KEY_TITLE);
            mContent = arguments.getString(KEY_CONTENT);
            mButtonTitle = arguments.getString(KEY_BUTTON_TITLE);
            mListener = (OnEventClickListener) arguments.getSerializable(KEY_BUTTON_LISTENER);

            TextView tvTitle = (TextView) getView().findViewById(R.id.tv_title);
            tvTitle.setText(mTitle);

            TextView tvContent = (TextView) getView().findViewById(R.id.tv_content);
            tvContent.setText(mContent);

            Button btnOk = (Button) getView().findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onOkButtonClicked(SimplePromptDialog.this);
                }
            });
            btnOk.setText(mButtonTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.DIALOG_WIDTH);
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applied on each resume, overriding the layout's own size: the width is the DIALOG_WIDTH
        // dimension in pixels and the height wraps the content.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * Receiving the dialog lets the callback dismiss it or act on it.
     */
    public interface OnEventClickListener extends Serializable {
        void onOkButtonClicked(DialogFragment dialogFragment);
    }
}
