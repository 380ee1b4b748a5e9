/*
 * Downloads one camera media item into a local cache file and shows it in a zoomable
 * SubsamplingScaleImageView. The view tree is inflated once in the constructor and is returned by
 * both onCreateView and captureRootView. presentMediaContent starts a FileDownloader task whose
 * listener drives the circular progress bar, loads the file (or an embedded thumbnail for raw
 * files of one camera type), applies EXIF rotation and reports real downloads to mListener.
 * interruptPresenting pauses that task together with other active downloads and uploads. The
 * listener's paused, blockComplete and error callbacks resume those transfers.
 */
package com.briberix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.CameraMedia;
import com.briberix.config.ExifInfo;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.manager.UploadTaskManager;
import com.briberix.util.BaseUtils;
import com.briberix.util.ImageUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.apache.commons.io.FilenameUtils;

/**
 * 图片详情视图，是负责下载和展示图片的详情视图组件
 */

@SuppressLint("ValidFragment")
public class PhotoDetailView extends DetailContentViewWrapper {
    private Context mContext;
    private ViewGroup mRootView;
    private SubsamplingScaleImageView mImageView;
    private CameraMedia mCameraMedia;
    private CircleProgressBar mProgressBar;
    /**
     * The task last started by downloadAndShowImage; interruptPresenting reads it to decide
     * whether there is anything to pause.
     */
    private BaseDownloadTask mDownloadTask;
    private TextView mErrorView;

    /**
     * Only stores the context and media and builds the views; nothing is downloaded until
     * presentMediaContent is called.
     */
    public PhotoDetailView(Context context, CameraMedia cameraMedia) {
        mContext = context;
        mCameraMedia = cameraMedia;
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the root is attached by whoever takes it from
        // onCreateView or captureRootView.
        mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.one_detail_photo,null);
        mProgressBar = (CircleProgressBar) mRootView.findViewById(R.id.one_loading);
        mImageView = (SubsamplingScaleImageView) mRootView.findViewById(R.id.one_photoview);
        mErrorView = (TextView) mRootView.findViewById(R.id.tv_load_photo_error);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mRootView;
    }

    /**
     * 开始展示详情
     */
    @Override
    public void presentMediaContent() {
        // With no media item nothing is downloaded. The call always passes false, so an already
        // complete cache file at the target path can be reused instead of fetched again.
        if (mCameraMedia != null) {
            downloadAndShowImage(false);
        }
    }

    /**
     * 下载并展示相机图片
     * @param forceReDownload
     */
    private void downloadAndShowImage(boolean forceReDownload) {
        // MTP mode always uses the media URL. Otherwise a Sony camera takes the raw URL for raw
        // files or when the BribeRix type is "pro". Every other case uses the media URL.
        boolean mIsSonyCamera = CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony;
        String downloadUrl;
        if (CameraManager.getInstance().isMTPMode()) {
            downloadUrl = mCameraMedia.getMediaURL();
        } else {
            if (mIsSonyCamera &&  BaseUtils.isRawFormat(mCameraMedia) ) {
                //sony相机下载raw格式照片
                downloadUrl = mCameraMedia.getMediaRawURL();
            } else {
                if(mIsSonyCamera && CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")){
                    downloadUrl = mCameraMedia.getMediaRawURL();
                }else {
                    downloadUrl = mCameraMedia.getMediaURL();
                }
            }
        }
        // The save path depends only on the media item, so opening the same item again targets the
        // same cache file. When that file is reused, completed sees isReusedOldFile as true.
        mDownloadTask = FileDownloader.getImpl().create(downloadUrl)
                .setPath(ImageUtils.getDefaultCacheSaveFilePath(mCameraMedia))
                .setForceReDownload(forceReDownload);
        mDownloadTask.setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                // Shown at 0 while the task is queued. completed hides it, but error leaves it on
                // screen.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Percentage from bytes: 300000 of 1200000 bytes gives 0.25 * 100 = 25. The float
                // casts keep integer division from turning every partial value into 0.
                mProgressBar.setProgress((int) (((float) soFarBytes / (float) totalBytes) * 100.0f));
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                // Runs once the file is fully written. The transfers paused by interruptPresenting
                // are resumed here, because completed does not resume them.
                DownloadTaskManager.getImpl().continueAllActiveDownload();
                UploadTaskManager.getImpl().resumeAllPauseUpload();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // interruptPresenting paused the background transfers with this task, so they resume
                // once it stands.
                DownloadTaskManager.getImpl().continueAllActiveDownload();
                UploadTaskManager.getImpl().resumeAllPauseUpload();
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                mProgressBar.setVisibility(View.GONE);

                // When this camera check is true, the copy at the media URL is deleted through the
                // server helper once the file is local.
                if (CameraManager.getInstance().isFujiCamera()) {
                    BriberixServerUtils.deleteImage(mCameraMedia.getMediaURL(), null);
                }
                // Loading is skipped if the image view already holds an image, so a later
                // completion does not replace it.
                if(!mImageView.isImageLoaded()) {
                    // Raw files of this camera type are not decoded whole. On API 21 and later the
                    // embedded thumbnail bytes are read from the cached file and shown as a
                    // bitmap. Below 21 an error text is shown instead.
                    if(CameraManager.getInstance().getCameraType()== CameraManager.CameraType.Sony&&BaseUtils.isRawFormat(mCameraMedia)){
                        if (android.os.Build.VERSION.SDK_INT >= 21){
                            byte[] data = ImageUtils.getThumbnailFromFile(ImageUtils.getDefaultCacheSaveFilePath(mCameraMedia));
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            mImageView.setImage(ImageSource.bitmap(bitmap));

                            ImageUtils utils = new ImageUtils();
                            ExifInfo exifInfo = utils.createSonyExifFromFilePath(ImageUtils.getDefaultCacheSaveFilePath(mCameraMedia));
                            // Orientation values map to rotations: "3" gives 180, "8" gives 270
                            // and "6" gives 90. Any other value leaves the view's orientation
                            // unchanged.
                            if(exifInfo.getOrientation().equalsIgnoreCase("3")){
                                mImageView.setOrientation(180);
                            }else if(exifInfo.getOrientation().equalsIgnoreCase("8")){
                                mImageView.setOrientation(270);
                            }else if(exifInfo.getOrientation().equalsIgnoreCase("6")){
                                mImageView.setOrientation(90);
                            }
                        }else{
                            mErrorView.setText(getResources().getString(R.string.error_arw_cant_see));
                            mErrorView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // Non-raw files from the same camera type also take their rotation from
                        // the cached file's EXIF before the file is set as a URI source.
                        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                            ImageUtils utils = new ImageUtils();
                            ExifInfo exifInfo = utils.createSonyExifFromFilePath(ImageUtils.getDefaultCacheSaveFilePath(mCameraMedia));
                            if (exifInfo.getOrientation().equalsIgnoreCase("3")) {
                                mImageView.setOrientation(180);
                            } else if (exifInfo.getOrientation().equalsIgnoreCase("8")) {
                                mImageView.setOrientation(270);
                            } else if (exifInfo.getOrientation().equalsIgnoreCase("6")) {
                                mImageView.setOrientation(90);
                            }
                        }
                        mImageView.setImage(ImageSource.uri(task.getPath()));
                    }
                }
                // 不是使用旧的本地文件完成，说明是真实的下载了原文件，可以通知上层进行后续处理
                if (!task.isReusedOldFile() && mListener != null) {
                    mListener.onNewFileDownloadCompleted(mCameraMedia,task.getTargetFilePath());
                }
                //fetch camera exif information to decide image orientation
                    getImageEXIFInfo();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {

                // Only a CR3 extension gets its own message; other failures show the error view
                // with the text it already has. Background transfers resume in either case.
                String fileExt = FilenameUtils.getExtension(task.getFilename());
                if (fileExt.equalsIgnoreCase("CR3")) {
                    mErrorView.setText(R.string.cr3_message);
                }
                mErrorView.setVisibility(View.VISIBLE);
                DownloadTaskManager.getImpl().continueAllActiveDownload();
                UploadTaskManager.getImpl().resumeAllPauseUpload();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        });
        // The task goes through authorizeDownloadTask before it starts, and it keeps the listener
        // set above.
        BaseUtils.authorizeDownloadTask(mDownloadTask).start();
    }

    /**
     * 中断下载
     */
    @Override
    public void interruptPresenting() {
        // Pauses only a running task, and never for the camera type compared here. When it does
        // pause, other active downloads and uploads are paused too, and the paused, blockComplete
        // or error callbacks resume them.
        if (mDownloadTask != null && mDownloadTask.isRunning() && !(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony)) {
            FileDownloader.getImpl().pause(mDownloadTask.getId());
            DownloadTaskManager.getImpl().pauseAllActiveDownload();
            UploadTaskManager.getImpl().pauseAllActiveUpload();
        }
    }

    @Override
    public View captureRootView() {
        return mRootView;
    }

    @Override
    public View getImageView() {
        return mImageView;
    }

    /*
        取图片EXIF信息，佳能和尼康（D800除外）根据EXIF方向旋转图片
     */
    private void getImageEXIFInfo() {
        // Asks the server for the media's EXIF text after completed has set the image; any
        // rotation applied here replaces the one set earlier.
        final String fetchExifUrl = mCameraMedia.getMediaEXIFURL();
        BriberixServerUtils.getImageEXIF(fetchExifUrl,
                new BribeRixCallBack() {
                    @Override
                    public void onSuccess(byte[] responseBody) {
                        // Rotation applies only to the two camera types tested here and not to the
                        // model string compared on the last line. "5" rotates to 270 and "6" to
                        // 90; other values change nothing.
                        if ((CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon ||
                                CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon)
                                && !CameraManager.getInstance().getCameraConfig().getCameraModel().
                                equalsIgnoreCase("D800")) {
                            // The response bytes are decoded with the platform default charset and
                            // then parsed as EXIF text by ExifInfo.
                            String s = new String(responseBody);
                            ExifInfo exifInfo = new ExifInfo(s);
                            if (exifInfo.getOrientation().equals("5")) {
                                mImageView.setOrientation(270);
                            } else if (exifInfo.getOrientation().equals("6")) {
                                mImageView.setOrientation(90);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }
}
