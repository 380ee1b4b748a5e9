/*
 * Abstract fragment that presents one media item. Subclasses start and interrupt the presentation
 * and expose their root and image views. They report finished file downloads to the listener
 * stored by setListener.
 */
package com.briberix.views;

import android.support.v4.app.Fragment;
import android.view.View;

import com.briberix.bean.CameraMedia;

public abstract class DetailContentViewWrapper extends Fragment {
    protected ContentLoadingListener mListener;

    public void setListener(ContentLoadingListener listener) {
        this.mListener = listener;
    }

    public abstract void presentMediaContent();
    public abstract void interruptPresenting();
    public abstract View captureRootView();
    public abstract View getImageView();

    public interface ContentLoadingListener {
        void onNewFileDownloadCompleted(CameraMedia cameraMedia, String str);
    }
}
