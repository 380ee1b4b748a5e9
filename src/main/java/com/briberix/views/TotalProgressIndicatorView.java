/*
 * Shows one horizontal bar that sums up batch transfers: an icon turned by direction, a label for
 * the current file, a completed/total count and a failure count. The type starts as download and
 * can be changed with setType. updateViewByType re-applies it at construction, on setType and each
 * time the view becomes visible. The two updateProgress overloads take a download or an upload
 * model and post their work to the UI thread, so transfer code can call them from any thread.
 */
package com.briberix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.DownloadModel;
import com.briberix.bean.UploadModel;
import com.briberix.manager.CameraManager;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.manager.UploadTaskManager;

/**
 * Work in two modes,one is download and another is upload,default is download
 */
public class TotalProgressIndicatorView extends LinearLayout {

    private Context mContext;
    private ImageView mTypeView;
    private TextView mProgressText;
    private ProgressBar mProgressBar;
    private TextView mFailedText;
    private TextView m1ProgressText;
    private ProgressType mType;

    /**
     * Only the XML-inflation constructor exists, so the view is created from a layout.
     */
    public TotalProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mType = ProgressType.TYPE_DOWNLOAD;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_horizontal_progress, this,true);
        mTypeView = (ImageView) rootView.findViewById(R.id.iv_type);
        mProgressText = (TextView) rootView.findViewById(R.id.tv_progress);
        m1ProgressText = (TextView) rootView.findViewById(R.id.front_tv_progress);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        mFailedText = (TextView) rootView.findViewById(R.id.tv_failed);
        updateViewByType();
    }

    private void updateViewByType() {
        // An active download task takes precedence over the chosen type: even in upload mode,
        // while DownloadTaskManager reports a task, the icon turns 180 degrees and the download
        // label is set. The upload branch runs only for the upload type with no download queued.
        // It resets the rotation but leaves the label alone.
        if (mType == ProgressType.TYPE_DOWNLOAD ||
                DownloadTaskManager.getImpl().hasTask()) {
            mTypeView.setRotation(180f);
            m1ProgressText.setText(getContext().getString(R.string.download_sony, ""));
        } else if (mType == ProgressType.TYPE_UPLOAD ||
                UploadTaskManager.getImpl().hasTask()) {
            mTypeView.setRotation(0f);
        }
    }

    public void updateProgress(final DownloadModel currentTask, final int progress, int completed, int failed, int total) {
        // post queues the block on the UI thread, so this overload can be called from a transfer
        // callback's thread.
        mProgressBar.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(progress);
                if (currentTask != null) {
                    // The label names the current file, with a separate string for downloads into
                    // the cache.
                    if (currentTask.isIdDownliadToCache()) {
                        m1ProgressText.setText(getContext().getString(R.string.download_sony_cache, currentTask.getName()));
                    } else {
                        m1ProgressText.setText(getContext().getString(R.string.download_sony, currentTask.getName()));
                    }
                }
                String percentage = mContext.getString(R.string.upload_percentage);
                // In Sony controller mode the count is blanked. Otherwise upload_percentage is
                // formatted with completed, then total, for example 3 and 10.
                if (CameraManager.getInstance().isSonyInControllerMode()) {
                    mProgressText.setText("");
                } else {
                    mProgressText.setText(String.format(percentage, completed, total));
                }
                // A failure count of zero hides the failure text. Any other count is formatted
                // into download_failed and shown.
                if (failed == 0) {
                    mFailedText.setVisibility(GONE);
                } else {
                    String str = mContext.getString(R.string.download_failed);
                    mFailedText.setText(String.format(str, failed));
                    mFailedText.setVisibility(VISIBLE);
                }
            }
        });

    }

    public void updateProgress(final UploadModel currentTask, final int progress, int completed, int failed, int total) {
        mProgressBar.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(progress);
                if (currentTask != null) {
                    // Only DNP, Dropbox and FTP have labels; any other method leaves the previous
                    // label in place.
                    if (currentTask.getUploadMethod() == UploadModel.UploadMethod.DNP) {
                        m1ProgressText.setText(getContext().getString(R.string.upload_to_DNP, currentTask.getName()));
                    } else if (currentTask.getUploadMethod() == UploadModel.UploadMethod.DROPBOX) {
                        m1ProgressText.setText(getContext().getString(R.string.upload_to_dropbox, currentTask.getName()));
                    } else if (currentTask.getUploadMethod() == UploadModel.UploadMethod.FTP) {
                        m1ProgressText.setText(getContext().getString(R.string.upload_to_FTP, currentTask.getName()));
                    }
                }
                String percentage = mContext.getString(R.string.upload_percentage);
                // Unlike the download overload, this shows the count whatever the camera mode.
                mProgressText.setText(String.format(percentage, completed, total));
                if (failed == 0) {
                    mFailedText.setVisibility(GONE);
                } else {
                    String str = mContext.getString(R.string.upload_failed);
                    mFailedText.setText(String.format(str, failed));
                    mFailedText.setVisibility(VISIBLE);
                }
            }
        });

    }

    public void setType(ProgressType type) {
        mType = type;
        updateViewByType();
    }

    public ProgressType getType() {
        return mType;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Refreshing when the view becomes visible picks up tasks that started or ended while the
        // bar was hidden.
        if (visibility == VISIBLE) {
            updateViewByType();
        }
    }

    public enum ProgressType {
        TYPE_UPLOAD, TYPE_DOWNLOAD
    }
}
