/*
 * Presents one camera video as a detail page: a scaled thumbnail, a circular progress bar and an
 * error label, inflated once in the constructor and returned from onCreateView.
 * presentMediaContent loads the thumbnail and sets up a click that downloads the video file into
 * the cache and shows its progress. While that download runs, interruptPresenting can pause it
 * along with the background downloads and uploads. The task's paused, blockComplete and error
 * callbacks resume those background transfers.
 */
package com.briberix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.CameraMedia;
import com.briberix.manager.CameraManager;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.manager.GlobalContext;
import com.briberix.manager.UploadTaskManager;
import com.briberix.util.BaseUtils;
import com.briberix.util.ImageUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

@SuppressLint("ValidFragment")
public class VideoDetailView extends DetailContentViewWrapper {
    private Context mContext;
    private CameraMedia mCameraMedia;
    private CircleProgressBar mProgressbar;
    private TextView mErrorView;
    private ImageView mThumbView;
    private BaseDownloadTask mDownloadTask;
    private View mRootView;

    /**
     * Inflation happens here rather than in onCreateView, so captureRootView and getImageView
     * return views even before the fragment is attached.
     */
    public VideoDetailView(Context context, CameraMedia media) {
        mContext = context;
        mCameraMedia = media;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so no container layout params are applied.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_video, null);
        mProgressbar = (CircleProgressBar) mRootView.findViewById(R.id.one_loading);
        mErrorView = (TextView) mRootView.findViewById(R.id.tv_load_photo_error);
        mThumbView = (ImageView) mRootView.findViewById(R.id.iv_thumb);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mRootView;
    }

    /**
     * Scales the bitmap to the root view's current width and keeps its aspect ratio, so the root
     * must already be laid out. Example: a 1920x1080 bitmap and a width of 960 give an aspect of
     * 1.777… and a height of (int)(960 / 1.777…) = 540.
     */
    private Bitmap createPlayCoverThumbnail(Bitmap bitmap) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int newWidth = mRootView.getWidth();
        float aspectRatio = (float) bmpWidth / bmpHeight;
        int newHeight = (int) (newWidth / aspectRatio);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    @Override
    public void presentMediaContent() {
        if (mCameraMedia != null) {
            // With no media supplied, nothing happens: no thumbnail is loaded and no click handler
            // is set.
            Picasso.with(GlobalContext.getInstance())
                    .load(mCameraMedia.getMediaThumbURL())
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            Bitmap result = createPlayCoverThumbnail(source);
                            // When a new bitmap is returned, the source is recycled here rather
                            // than left to Picasso.
                            if (result != source) {
                                source.recycle();
                            }
                            return result;
                        }

                        @Override
                        public String key() {
                            // Picasso adds this key to the cache key of the transformed image, so
                            // the scaled bitmap is cached separately from the unscaled one.
                            return "scale";
                        }
                    })
                    .into(mThumbView);
            mThumbView.setVisibility(View.VISIBLE);
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false lets FileDownloader reuse a file that is already fully
                    // downloaded instead of fetching it again.
                    downloadOrShowVideo(false);
                }
            });
        }
    }

    private void downloadOrShowVideo(final boolean forceReDownload) {
        CameraManager.CameraType type = CameraManager.getInstance().getCameraType();
        boolean useRawDownload = type == CameraManager.CameraType.Sony;
        String url;
        // Outside MTP mode, a Sony camera fetches the raw URL for raw-format media. Every other
        // case, including any camera in MTP mode, uses the normal media URL.
        if (!CameraManager.getInstance().isMTPMode()) {
            url = useRawDownload && BaseUtils.isRawFormat(mCameraMedia) ? mCameraMedia.getMediaRawURL() : mCameraMedia.getMediaURL();
        } else {
            url = mCameraMedia.getMediaURL();
        }

        // The file is saved to the cache path that ImageUtils derives for this media. The task is
        // kept in a field so interruptPresenting can pause it.
        mDownloadTask = FileDownloader.getImpl().create(url)
                .setPath(ImageUtils.getDefaultCacheSaveFilePath(mCameraMedia))
                .setForceReDownload(forceReDownload);
        mDownloadTask.setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // As soon as the task is queued, the bar is shown reset to zero.
                mProgressbar.setVisibility(View.VISIBLE);
                mProgressbar.setProgress(0);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Whole percent from the bytes so far: 512 of 2048 bytes gives 25.
                int totalProgress = (int) ((float) soFarBytes / (float) totalBytes * 100);
                mProgressbar.setProgress(totalProgress);
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // interruptPresenting paused the background transfers with this task, so they resume
                // once it stands.
                DownloadTaskManager.getImpl().continueAllActiveDownload();
                UploadTaskManager.getImpl().resumeAllPauseUpload();
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                // Reached when the file is finished. Like paused and error, this resumes the
                // background transfers that interruptPresenting may have paused.
                DownloadTaskManager.getImpl().continueAllActiveDownload();
                UploadTaskManager.getImpl().resumeAllPauseUpload();
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // This only hides the bar, because blockComplete has already resumed the
                // background transfers.
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // The error label is shown here, and nothing in this class hides it again or
                // retries.
                mErrorView.setVisibility(View.VISIBLE);
                DownloadTaskManager.getImpl().continueAllActiveDownload();
                UploadTaskManager.getImpl().resumeAllPauseUpload();
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        });
        BaseUtils.authorizeDownloadTask(mDownloadTask).start();
    }

    @Override
    public void interruptPresenting() {
        if (mDownloadTask != null && mDownloadTask.isRunning()) {
            CameraManager.CameraType type = CameraManager.getInstance().getCameraType();
            boolean useRawDownload = type == CameraManager.CameraType.Sony;
            // For Sony cameras nothing is paused, so the video download and the background
            // transfers keep running. For other cameras, a running task is paused together with
            // all active downloads and uploads.
            if (!useRawDownload) {
                FileDownloader.getImpl().pause(mDownloadTask.getId());
                DownloadTaskManager.getImpl().pauseAllActiveDownload();
                UploadTaskManager.getImpl().pauseAllActiveUpload();
            }
        }
    }

    @Override
    public View captureRootView() {
        return mRootView;
    }

    @Override
    public View getImageView() {
        return mThumbView;
    }
}
