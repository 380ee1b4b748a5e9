/*
 * setCameraMedia stores the photo and writes the message, show reveals the banner, and the save
 * and ignore labels built in init both end by hiding it. Save reads the download preference at the
 * moment of the click, so a change to it applies to the next save.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.CameraMedia;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.util.SharePreferenceUtils;

/**
 * Banner of the main screen that asks whether to save the camera's newest photo to the phone.
 * Save queues its download, in the size the AUTO_VIEW_AUTO_DOWNLOAD preference names, and hides
 * the banner; ignore only hides it. It starts hidden.
 */
public class SaveNewPhotoPromptView extends LinearLayout {
    private TextView messageView;
    /**
     * Null until setCameraMedia is called; until then save only hides the banner.
     */
    private CameraMedia cameraMedia;

    public SaveNewPhotoPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xCC000000);
        setPadding(20, 10, 20, 10);

        // The message takes the width the two labels leave and is cut in the middle, so both ends
        // of a long file name stay visible.
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setSingleLine(true);
        messageView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView saveView = new TextView(getContext());
        saveView.setText(R.string.save_new_photo_save);
        saveView.setTextColor(Color.YELLOW);
        saveView.setPadding(20, 0, 0, 0);
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo already queued is not queued twice.
                if (cameraMedia != null && !DownloadTaskManager.getImpl().isContain(cameraMedia)) {
                    // The match ignores case; an unset preference takes the default and gives
                    // true, and any other stored value gives false.
                    boolean jpegPreffer = SharePreferenceUtils.getValueFromSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD",
                            "AUTO_DOWNLOAD_JPEG").equalsIgnoreCase("AUTO_DOWNLOAD_JPEG");
                    DownloadTaskManager.getImpl().addTaskWithCameraMedia(cameraMedia, jpegPreffer);
                }
                // Hides in every case, also when the photo was already queued or none was set.
                hide();
            }
        });
        addView(saveView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView ignoreView = new TextView(getContext());
        ignoreView.setText(R.string.global_ignore);
        ignoreView.setTextColor(Color.WHITE);
        ignoreView.setPadding(20, 0, 0, 0);
        ignoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        addView(ignoreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
    }

    /**
     * The photo that save would download; the message names its file.
     */
    public void setCameraMedia(CameraMedia cameraMedia) {
        this.cameraMedia = cameraMedia;
        // cameraMedia must not be null, as its file name is read at once; a new photo replaces the
        // one save would have downloaded.
        messageView.setText(getContext().getString(R.string.save_new_photo_prompt, cameraMedia.getFullFileName()));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
