/*
 * Builds its row in code: a stretching upload line and a fixed jump label, both handed out through
 * getters so the screen sets their text and click handling. show and hide switch only between
 * VISIBLE and GONE.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;

/**
 * Banner of the main screen for the device's own FTP upload: a line of upload text, which the
 * screen fills, and a jump text that the screen makes open the FTP status. It starts hidden.
 */
public class JumpFtpStatusPromptView extends LinearLayout {
    private TextView uploadTextView;
    private TextView jumpTextView;

    public JumpFtpStatusPromptView(Context context, AttributeSet attrs) {
        // The only constructor takes attributes, so the banner comes from a layout file.
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xCC000000);
        // Padding values are pixels, not dp.
        setPadding(20, 10, 20, 10);

        uploadTextView = new TextView(getContext());
        uploadTextView.setTextColor(Color.WHITE);
        uploadTextView.setSingleLine(true);
        uploadTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Zero width with weight 1 gives the upload line all the space the jump label leaves, and
        // middle ellipsizing keeps both ends of a long line visible.
        addView(uploadTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        jumpTextView = new TextView(getContext());
        jumpTextView.setText(R.string.ftp_status_jump);
        jumpTextView.setTextColor(Color.YELLOW);
        jumpTextView.setPadding(20, 0, 0, 0);
        addView(jumpTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // GONE rather than INVISIBLE, so the hidden banner takes no layout space.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public TextView getUploadTextView() {
        return uploadTextView;
    }

    public TextView getJumpTextView() {
        return jumpTextView;
    }
}
