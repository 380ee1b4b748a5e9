/*
 * Keeps one shared queue of uploads in which each camera media item is first downloaded to a local
 * file with FileDownloader and then sent on by an FTP, DNP or Dropbox upload task. Adding an item
 * creates a model, sorts it into taskList and starts a download whose id equals the model id. The
 * download listener's completed callback then starts the matching upload task, and that task's
 * callbacks mark the model completed or failed. taskList, successList, failedList and
 * totalProgress are shared by all these paths, and changes are reported to the registered
 * UploadQueueEventListeners. When CameraManager.isSonyInControllerMode() is true, no download is
 * made and the upload starts as soon as the item is added.
 */
package com.briberix.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.briberix.R;
import com.briberix.adapter.UploadTaskAdapter;
import com.briberix.bean.CameraMedia;
import com.briberix.bean.ClientInfo;
import com.briberix.bean.DNPUploadFileTask;
import com.briberix.bean.DropboxUploadFileTask;
import com.briberix.bean.FtpUploadFileTask;
import com.briberix.bean.ParentAsyncUploadTask;
import com.briberix.bean.UploadModel;
import com.briberix.util.BaseUtils;
import com.briberix.util.DropboxClientFactory;
import com.briberix.util.ImageUtils;
import com.briberix.util.ScaleStandardJpegAsyncTask;
import com.briberix.util.SharePreferenceUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.Credentials;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Single instance reached through getImpl and created by the Holder class. Callers add items with
 * the addTaskWithCameraMediaVia methods, which choose the upload method, and follow progress by
 * registering with addEventListener.
 */
public class UploadTaskManager {
    private final String TAG = "upload task manager";
    /**
     * Single worker thread used both for standard-size JPEG scaling and for upload tasks, so work
     * submitted here runs one item at a time in submission order. A scaling job queued in a
     * completed callback therefore finishes before the upload queued right after it reads the same
     * file.
     */
    Executor uploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Every queued model of all upload methods, re-sorted by UploadModel's own ordering after each
     * change. Positions used by getUploadModel follow that order, and getUploadModelById searches
     * it linearly, returning the first model with a matching id.
     */
    private ArrayList<UploadModel> taskList;
    /**
     * FTP and DNP upload tasks keyed by model id. Entries are put when a task is added or
     * restarted and removed when it succeeds or fails, so getSoFar, getTotal and updateViewHolder
     * find nothing for finished tasks or for Dropbox tasks.
     */
    private SparseArray<ParentAsyncUploadTask> taskSparseArray;
    /**
     * Dropbox upload tasks keyed by model id, kept in their own map because they are driven
     * through findAndRunTaskDropbox and its own pair of callbacks.
     */
    private SparseArray<DropboxUploadFileTask> dropboxSparseArray;
    private ArrayList<UploadQueueEventListener> queueListeners;
    /**
     * Whole-queue progress in percent. It is recomputed from the success and failure counts when a
     * task finishes or stops, and from the running task's byte fraction during FTP and DNP upload
     * progress, and is then passed to listeners.
     */
    private int totalProgress;
    /**
     * Set by restartUpload and cleared in each pending download callback. While it is set, a
     * completed download takes the gallery-notify branch instead of the scaling branch.
     */
    private boolean isRestartFile = false;
    private DropboxAPI<AndroidAuthSession> mDropboxAPI;
    /**
     * Callbacks for downloads made for FTP and DNP uploads. Each one maps the download back to its
     * model through task.getId(), which works because the download and the model share the id
     * built from URL and path.
     */
    private FileDownloadListener listener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            UploadModel uploadModel = getUploadModelById(task.getId());
            for (UploadQueueEventListener eventListener : queueListeners) {
                eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
                eventListener.taskStatusChanged(uploadModel);
            }
            isRestartFile = false;
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            UploadModel uploadModel = getUploadModelById(task.getId());
            for (UploadQueueEventListener eventListener : queueListeners) {
                eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            UploadModel uploadModel = getUploadModelById(task.getId());
            if (uploadModel == null) {
                return;
            }
            // Recorded so that resumeAllPauseUpload does not download this file again.
            uploadModel.setHasLocalFile(true);
            // Names containing the substring "sd" or "r" go to optional scaling unless this is a
            // restart; all other names are announced to the gallery instead.
            if ((uploadModel.getName().contains("sd") || uploadModel.getName().contains("r")) && !isRestartFile) {
                if (!(BaseUtils.isRawFormat(uploadModel.getCameraMedia()) && CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony)) { //skip Sony raw
                    // Both settings default to 100, and scaling runs only when either one differs.
                    // For example, size 80 with quality 100 scales the file, while 100 and 100
                    // leave it as downloaded.
                    int size = Integer.valueOf(SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE SIZE PROGRESS", "100"));
                    int quality = Integer.valueOf(SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE QUALITY PROGRESS", "100"));
                    if (size != 100 || quality != 100) {
                        // Queued on the single upload thread before findAndRunTask below queues
                        // the upload, so the scaled file is written first.
                        new ScaleStandardJpegAsyncTask().executeOnExecutor(uploadExecutor, uploadModel.getPath());
                    }
                }
            } else {
                ImageUtils.notifyGalleryPictureAdded(new File(uploadModel.getPath()));
            }
            // The copy goes to the folder returned by ImageUtils.getBriberixFolder. A failed copy
            // is only printed, and the upload still proceeds.
            if (uploadModel.isNeedSaveToAlbum()) {
                try {
                    FileUtils.copyFileToDirectory(new File(uploadModel.getPath()), new File(ImageUtils.getBriberixFolder()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //If raw got from Sony inernal storage, then extract thumbnail from the arw and save as .jpg file
            if (BaseUtils.isRawFormat(uploadModel.getCameraMedia()) && CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && FilenameUtils.getExtension(uploadModel.getName()).equalsIgnoreCase("JPG") && CameraManager.getInstance().isMTPMode()) {
                byte[] thumbnailByteArray = ImageUtils.getThumbnailFromFile(uploadModel.getPath());
                Bitmap thumbnail = BitmapFactory.decodeByteArray(thumbnailByteArray, 0, thumbnailByteArray.length);                      //Set thumbnail to be bitmap format
                ImageUtils.saveBitmapFile(thumbnail, uploadModel.getPath(), ImageUtils.createSonyExifFromFilePath(uploadModel.getPath())); //save the thumbnail as jpg with Sony exif
            }

            // Listeners are told before the upload starts, with the model's status as it stands
            // after the download.
            for (UploadQueueEventListener eventListener : queueListeners) {
                eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
                eventListener.taskStatusChanged(uploadModel);
            }
            // Exceptions from starting the upload are caught and dropped, so they do not propagate
            // out of the download callback.
            try {
                findAndRunTask(uploadModel);
            } catch (Exception e) {
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            UploadModel uploadModel = getUploadModelById(task.getId());
            for (UploadQueueEventListener eventListener : queueListeners) {
                eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
                eventListener.taskStatusChanged(uploadModel);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            final UploadModel uploadModel = getUploadModelById(task.getId());
            if (uploadModel != null) {
                uploadModel.setStatus(UploadModel.Status.ERROR);
                failedList.add(uploadModel);
            }
            for (UploadQueueEventListener eventListener : queueListeners) {
                eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
                eventListener.taskStatusChanged(uploadModel);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * The same download callbacks for Dropbox uploads. Completion starts findAndRunTaskDropbox, no
     * album copy is made, and pending only clears the restart flag without notifying listeners.
     */
    private FileDownloadListener listenerDropbox = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            isRestartFile = false;
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            UploadModel uploadModel = getUploadModelById(task.getId());
            for (UploadQueueEventListener eventListener : queueListeners) {
                eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            UploadModel uploadModel = getUploadModelById(task.getId());
            uploadModel.setHasLocalFile(true);
            // Same scaling rule as the FTP and DNP listener: names containing "sd" or "r", not a
            // restart, and not raw media on CameraType.Sony.
            if ((uploadModel.getName().contains("sd") || uploadModel.getName().contains("r")) && !isRestartFile) {
                if (!(BaseUtils.isRawFormat(uploadModel.getCameraMedia()) && CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony)) { //skip Sony raw
                    int size = Integer.valueOf(SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE SIZE PROGRESS", "100"));
                    int quality = Integer.valueOf(SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE QUALITY PROGRESS", "100"));
                    if (size != 100 || quality != 100) {
                        new ScaleStandardJpegAsyncTask().executeOnExecutor(uploadExecutor, uploadModel.getPath());
                    }
                }
            } else {
                ImageUtils.notifyGalleryPictureAdded(new File(uploadModel.getPath()));
            }

            //If raw got from Sony internal storage, then extract thumbnail from the arw and save as .jpg file
            if (BaseUtils.isRawFormat(uploadModel.getCameraMedia()) && CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && FilenameUtils.getExtension(uploadModel.getName()).equalsIgnoreCase("JPG") && CameraManager.getInstance().isMTPMode()) {
                byte[] thumbnailByteArray = ImageUtils.getThumbnailFromFile(uploadModel.getPath());
                Bitmap thumbnail = BitmapFactory.decodeByteArray(thumbnailByteArray, 0, thumbnailByteArray.length);                      //Set thumbnail to be bitmap format
                ImageUtils.saveBitmapFile(thumbnail, uploadModel.getPath(), ImageUtils.createSonyExifFromFilePath(uploadModel.getPath())); //save the thumbnail as jpg with Sony exif
            }

            for (UploadQueueEventListener eventListener : queueListeners) {
                eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
                eventListener.taskStatusChanged(uploadModel);
            }

            // Starts the Dropbox upload; as in the other listener, exceptions are caught and
            // dropped.
            try {
                findAndRunTaskDropbox(uploadModel);
            } catch (Exception e) {
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            UploadModel uploadModel = getUploadModelById(task.getId());
            for (UploadQueueEventListener eventListener : queueListeners) {
                eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
                eventListener.taskStatusChanged(uploadModel);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            final UploadModel uploadModel = getUploadModelById(task.getId());
            if (uploadModel != null) {
                uploadModel.setStatus(UploadModel.Status.ERROR);
                failedList.add(uploadModel);
            }
            for (UploadQueueEventListener eventListener : queueListeners) {
                eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
                eventListener.taskStatusChanged(uploadModel);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };
    /**
     * Models whose upload finished; its size is the success count sent in every progress event.
     */
    private ArrayList<UploadModel> successList;
    /**
     * Models that failed or were stopped. Entries leave this list only through restartUpload or a
     * clear call.
     */
    private ArrayList<UploadModel> failedList;

    /**
     * Runs once through Holder and restores a Dropbox session from a saved token if one exists.
     */
    private UploadTaskManager() {
        taskList = new ArrayList<>();
        taskSparseArray = new SparseArray<>();
        dropboxSparseArray = new SparseArray<>();
        queueListeners = new ArrayList<>();
        successList = new ArrayList<>();
        failedList = new ArrayList<>();
        initDropBox();
    }

    /**
     * Holder is loaded on the first call, and Java class initialization creates INSTANCE exactly
     * once.
     */
    public static UploadTaskManager getImpl() {
        return Holder.INSTANCE;
    }

    /**
     * Restarts every model in ERROR. This includes models stopped by stopUpload, since that path
     * also ends in ERROR.
     */
    public void restartAllErrorTask() {
        for (UploadModel model : taskList) {
            if (model.getStatus() == UploadModel.Status.ERROR) {
                restartUpload(model);
            }
        }
    }

    public void stopAllTask() {
        // Walks a copy because stopUpload re-sorts taskList, which would break iteration over the
        // list itself.
        for (UploadModel uploadModel : (ArrayList<UploadModel>) taskList.clone()) {
            if (uploadModel.getStatus() == UploadModel.Status.PENDING || uploadModel.getStatus() == UploadModel.Status.PROGRESS) {
                stopUpload(uploadModel);
            }
        }
    }

    /**
     * Counts pending, running and paused models; completed and failed ones are left out.
     */
    public int getActiveCount() {
        int count = 0;
        for (UploadModel uploadModel : (ArrayList<UploadModel>) taskList.clone()) {
            if (uploadModel.getStatus() == UploadModel.Status.PENDING || uploadModel.getStatus() == UploadModel.Status.PROGRESS || uploadModel.getStatus() == UploadModel.Status.PAUSE) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when any Dropbox model is pending, running or paused.
     */
    public boolean isDropboxUploading() {
        boolean isActive = false;
        for (UploadModel uploadModel : (ArrayList<UploadModel>) taskList.clone()) {
            if (uploadModel.getUploadMethod() == UploadModel.UploadMethod.DROPBOX && (uploadModel.getStatus() == UploadModel.Status.PENDING || uploadModel.getStatus() == UploadModel.Status.PROGRESS ||
                    uploadModel.getStatus() == UploadModel.Status.PAUSE)) {
                isActive = true;
            }
        }
        return isActive;
    }

    /**
     * True when the download manager has tasks, or when any FTP or DNP model is in the list in any
     * status, because status is not checked. The FTP and DNP counterparts below follow the same
     * pattern with the other two methods.
     */
    public boolean isDropboxClearBeforeUpload() {
        boolean isActive = DownloadTaskManager.getImpl().hasTask();
        for (UploadModel uploadModel : (ArrayList<UploadModel>) taskList.clone()) {
            if (uploadModel.getUploadMethod() == UploadModel.UploadMethod.FTP || uploadModel.getUploadMethod() == UploadModel.UploadMethod.DNP) {
                isActive = true;
            }
        }
        return isActive;
    }

    public boolean isFtpUploading() {
        boolean isActive = false;
        for (UploadModel uploadModel : (ArrayList<UploadModel>) taskList.clone()) {
            if (uploadModel.getUploadMethod() == UploadModel.UploadMethod.FTP && (uploadModel.getStatus() == UploadModel.Status.PENDING || uploadModel.getStatus() == UploadModel.Status.PROGRESS ||
                    uploadModel.getStatus() == UploadModel.Status.PAUSE)) {
                isActive = true;
            }
        }
        return isActive;
    }

    public boolean isFtpClearBeforeUpload() {
        boolean isActive = DownloadTaskManager.getImpl().hasTask();
        for (UploadModel uploadModel : (ArrayList<UploadModel>) taskList.clone()) {
            if (uploadModel.getUploadMethod() == UploadModel.UploadMethod.DROPBOX || uploadModel.getUploadMethod() == UploadModel.UploadMethod.DNP) {
                isActive = true;
            }
        }
        return isActive;
    }

    public boolean isDNPUploading() {
        boolean isActive = false;
        for (UploadModel uploadModel : (ArrayList<UploadModel>) taskList.clone()) {
            if (uploadModel.getUploadMethod() == UploadModel.UploadMethod.DNP && (uploadModel.getStatus() == UploadModel.Status.PENDING || uploadModel.getStatus() == UploadModel.Status.PROGRESS ||
                    uploadModel.getStatus() == UploadModel.Status.PAUSE)) {
                isActive = true;
            }
        }
        return isActive;
    }

    public boolean isDNPClearBeforeUpload() {
        boolean isActive = DownloadTaskManager.getImpl().hasTask();
        for (UploadModel uploadModel : (ArrayList<UploadModel>) taskList.clone()) {
            if (uploadModel.getUploadMethod() == UploadModel.UploadMethod.FTP || uploadModel.getUploadMethod() == UploadModel.UploadMethod.DROPBOX) {
                isActive = true;
            }
        }
        return isActive;
    }

    public int getFailCount() {
        return failedList.size();
    }

    public int getSuccessCount() {
        return successList.size();
    }

    public int getFailedCount() {
        return failedList.size();
    }

    /**
     * Unknown ids report ERROR, so callers cannot tell a missing task from a failed one.
     */
    public UploadModel.Status getStatus(int id) {
        for (UploadModel model : taskList) {
            if (model.getId() == id) {
                return model.getStatus();
            }
        }
        return UploadModel.Status.ERROR;
    }

    /**
     * Bytes sent so far by the FTP or DNP task. Returns -1 when no such task is registered, which
     * covers Dropbox tasks and tasks that already finished.
     */
    public long getSoFar(int id) {
        ParentAsyncUploadTask uploadFileTask = taskSparseArray.get(id);
        if (uploadFileTask != null) {
            return uploadFileTask.getSoFarBytes();
        }
        return -1L;
    }

    /**
     * Total bytes of the FTP or DNP task, with the same -1 rule as getSoFar.
     */
    public long getTotal(int id) {
        ParentAsyncUploadTask uploadFileTask = taskSparseArray.get(id);
        if (uploadFileTask != null) {
            return uploadFileTask.getTotalBytes();
        }
        return -1L;
    }

    /**
     * Leaves mDropboxAPI null when no token was saved. The app key and secret are read from string
     * resources.
     */
    private void initDropBox() {
        String token = SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_TOKEN", null);
        if (token != null) {
            AppKeyPair appKeys = new AppKeyPair(GlobalContext.getInstance().getString(R.string.drop_app_key), GlobalContext.getInstance().getString(R.string.drop_app_secret));
            AndroidAuthSession session = new AndroidAuthSession(appKeys, token);
            DropboxAPI<AndroidAuthSession> mDBApi = new DropboxAPI<>(session);
            setDropBoxAPI(mDBApi);
        }
    }

    /**
     * Builds the model, adds it and starts the download whose listener later starts the upload.
     * Returns null for null media.
     */
    private UploadModel addTaskWithCameraMedia(CameraMedia entity, boolean isMedium, boolean needSaveToAlbum) {
        if (entity == null) {
            return null;
        }
        final String path;
        // Album saves download to the regular download path and are kept. Other items use a cache
        // path, and that file is deleted after a successful upload unless the camera type is
        // CameraType.Sony.
        if (needSaveToAlbum) {
            path = ImageUtils.getDefaultDownloadFilePath(entity, isMedium);
        } else {
            path = ImageUtils.getDefaultUploadCacheFilePath(entity, isMedium);
        }
        // The id is derived from the chosen URL and local path in the same way FileDownloader
        // derives task ids, so the download started below carries this id and its callbacks find
        // the model. The same media added twice with the same path gets the same id.
        final int id = FileDownloadUtils.generateId(isMedium ? entity.getMediaURL() : entity.getMediaRawURL(), path);
        UploadModel uploadModel = new UploadModel(entity);
        uploadModel.setId(id);
        uploadModel.setName(FilenameUtils.getName(path));
        uploadModel.setPath(path);
        uploadModel.setUrl(isMedium ? entity.getMediaURL() : entity.getMediaRawURL());
        uploadModel.setThumbUrl(entity.getMediaThumbURL());
        uploadModel.setNeedSaveToAlbum(needSaveToAlbum);
        uploadModel.setStatus(UploadModel.Status.PENDING);
        taskList.add(uploadModel);
        // Sorted right after insertion so that position-based access follows the model ordering.
        Collections.sort(taskList);
        // In controller mode the file is not downloaded: path and thumbnail point at the media
        // path, and the calling Via method starts the upload directly. The id keeps the value
        // computed from the download path.
        if (CameraManager.getInstance().isSonyInControllerMode()) {
            String mediaPath = entity.getMediaPath();
            uploadModel.setPath(mediaPath);
            uploadModel.setThumbUrl(mediaPath);
        } else {
            BaseDownloadTask task = createDownloadTask(uploadModel);
            task.start();
        }
        // totalProgress is recomputed inside the loop, so it changes here only when a listener is
        // registered. For example, 1 succeeded and 1 failed out of 4 tasks, counting the new one,
        // gives 2 / 4 * 100 = 50.
        for (UploadQueueEventListener eventListener : queueListeners) {
            totalProgress = (int) ((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f) * 100);
            eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), taskList.size());
        }
        return uploadModel;
    }

    /**
     * Queues an item for FTP. The upload task is registered under the model id so that the
     * download's completed callback, or the direct call below in controller mode, can find it.
     */
    public UploadModel addTaskWithCameraMediaViaFtp(CameraMedia entity, boolean isMedium, boolean needSaveToAlbum) {
        UploadModel model = addTaskWithCameraMedia(entity, isMedium, needSaveToAlbum);
        model.setUploadMethod(UploadModel.UploadMethod.FTP);

        ParentAsyncUploadTask uploadFileTask = new FtpUploadFileTask(GlobalContext.getInstance());
        uploadFileTask.setId(model.getId());
        taskSparseArray.put(uploadFileTask.getId(), uploadFileTask);
        if (CameraManager.getInstance().isSonyInControllerMode()) {
            try {
                findAndRunTask(model);
            } catch (Exception e) {
            }
        }
        return model;
    }

    /**
     * Same as the FTP variant, but with a DNP upload task.
     */
    public UploadModel addTaskWithCameraMediaViaDNP(CameraMedia entity, boolean isMedium, boolean needSaveToAlbum) {
        UploadModel model = addTaskWithCameraMedia(entity, isMedium, needSaveToAlbum);
        model.setUploadMethod(UploadModel.UploadMethod.DNP);

        ParentAsyncUploadTask uploadFileTask = new DNPUploadFileTask(GlobalContext.getInstance());
        uploadFileTask.setId(model.getId());
        taskSparseArray.put(uploadFileTask.getId(), uploadFileTask);
        if (CameraManager.getInstance().isSonyInControllerMode()) {
            try {
                findAndRunTask(model);
            } catch (Exception e) {
            }
        }
        return model;
    }

    /**
     * Dropbox variant, which uses the Dropbox model builder, download listener and task map.
     */
    public UploadModel addTaskWithCameraMediaViaDropbox(CameraMedia entity, boolean isMedium, boolean needSaveToAlbum) {
        UploadModel model = addTaskWithCameraMediaDropBox(entity, isMedium, needSaveToAlbum);
        model.setUploadMethod(UploadModel.UploadMethod.DROPBOX);

        // The task takes the client from DropboxClientFactory at creation time.
        DropboxUploadFileTask uploadFileTask = new DropboxUploadFileTask(GlobalContext.getInstance(), DropboxClientFactory.getClient());
        uploadFileTask.setId(model.getId());
        dropboxSparseArray.put(uploadFileTask.getId(), uploadFileTask);
        if (CameraManager.getInstance().isSonyInControllerMode()) {
            try {
                findAndRunTaskDropbox(model);
            } catch (Exception e) {
            }
        }
        return model;
    }

    /**
     * The download is paused first, then the model is marked failed and counted, and
     * stopUploadAndClear notifies listeners, cancels the upload and removes the local file.
     */
    public void stopUpload(UploadModel model) {
        FileDownloader.getImpl().pause(model.getId());
        model.setStatus(UploadModel.Status.ERROR);
        failedList.add(model);
        stopUploadAndClear(model);
    }

    /**
     * Puts a model back to PENDING and creates a new upload task for its method. The new task
     * replaces any old map entry with the same id.
     */
    public void restartUpload(final UploadModel model) {
        failedList.remove(model);
        model.setStatus(UploadModel.Status.PENDING);
        isRestartFile = true;
        // In this case the file is downloaded again and the upload starts from the completed
        // callback. Otherwise the upload is started directly in the branch below.
        if (!(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && !CameraManager.getInstance().isMTPMode())) { //not Sony, or Sony in MTP mode
            BaseDownloadTask task = createDownloadTask(model);
            task.start();
        }

        System.out.println("restart upload name = " + model.getName());

        if (model.getUploadMethod() == UploadModel.UploadMethod.DROPBOX) {
            // The client is rebuilt from the saved token before the new task takes it.
            DropboxClientFactory.init(SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_TOKEN", null));
            DropboxUploadFileTask uploadFileTask = new DropboxUploadFileTask(GlobalContext.getInstance(), DropboxClientFactory.getClient());
            uploadFileTask.setId(model.getId());
            dropboxSparseArray.put(uploadFileTask.getId(), uploadFileTask);
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && !CameraManager.getInstance().isMTPMode()) {
                try {
                    findAndRunTaskDropbox(model);
                } catch (Exception e) {
                }
            }
        } else if (model.getUploadMethod() == UploadModel.UploadMethod.FTP) {
            ParentAsyncUploadTask uploadFileTask = new FtpUploadFileTask(GlobalContext.getInstance());
            uploadFileTask.setId(model.getId());
            taskSparseArray.put(uploadFileTask.getId(), uploadFileTask);
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && !CameraManager.getInstance().isMTPMode()) {
                try {
                    findAndRunTask(model);
                } catch (Exception e) {
                }
            }
        } else if (model.getUploadMethod() == UploadModel.UploadMethod.DNP) {
            ParentAsyncUploadTask uploadFileTask = new DNPUploadFileTask(GlobalContext.getInstance());
            uploadFileTask.setId(model.getId());
            taskSparseArray.put(uploadFileTask.getId(), uploadFileTask);
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && !CameraManager.getInstance().isMTPMode()) {
                try {
                    findAndRunTask(model);
                } catch (Exception e) {
                }
            }
        }

        // Only the status change is reported; totalProgress is not recomputed on restart.
        for (UploadQueueEventListener eventListener : queueListeners) {
            eventListener.taskStatusChanged(model);
        }
    }

    /**
     * Position in the sorted taskList; an out-of-range position throws IndexOutOfBoundsException.
     */
    public UploadModel getUploadModel(int position) {
        return taskList.get(position);
    }

    public UploadModel getFailModel(int position) {
        return failedList.get(position);
    }

    public int getTaskCount() {
        return taskList.size();
    }

    /**
     * Every download is forced to fetch again even if the file exists, reports through the shared
     * listener and asks for up to 100 progress callbacks. It requires a current client, whose user
     * name and password become an HTTP Basic Authorization header.
     */
    private BaseDownloadTask createDownloadTask(final UploadModel model) {
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setForceReDownload(true)
                .setListener(listener);
        model.setStatus(UploadModel.Status.PENDING);
        ClientInfo clientInfo = BriberixClientManager.getInstance().getCurrentClient();
        task.addHeader("Authorization", Credentials.basic(clientInfo.getUserName(), clientInfo.getPassword()));
        return task;
    }

    /**
     * Attaches callbacks to the registered FTP or DNP task for this model and starts it. Any task
     * that is not FTP is cast to DNP, so the model must have one of these two registered.
     */
    private void findAndRunTask(final UploadModel model) {
        ParentAsyncUploadTask uploadFileTask = taskSparseArray.get(model.getId());
        if (uploadFileTask instanceof FtpUploadFileTask) {
            ((FtpUploadFileTask) uploadFileTask).setListener(new FtpUploadFileTask.UploadProgressListener() {

                @Override
                public void onUploading(long uploadedBytes, long totalBytes) {
                    updateUploadProgressIfNeed(uploadedBytes, totalBytes, uploadFileTask);
                }

                @Override
                public void onUploadSucceed(FtpUploadFileTask task) {
                    updateUploadSuccessIfNeed(task);
                }

                @Override
                public void onUploadFailed(FtpUploadFileTask task, Exception e) {
                    updateUploadFailedIfNeed(task);
                }
            });
        } else {
            ((DNPUploadFileTask) uploadFileTask).setListener(new DNPUploadFileTask.UploadProgressListener() {
                @Override
                public void onUploading(long uploadedBytes, long totalBytes) {
                    updateUploadProgressIfNeed(uploadedBytes, totalBytes, uploadFileTask);
                }

                @Override
                public void onUploadSucceed(DNPUploadFileTask task) {
                    updateUploadSuccessIfNeed(task);
                }

                @Override
                public void onUploadFailed(DNPUploadFileTask task, Exception e) {
                    updateUploadFailedIfNeed(task);
                }
            });
        }

        // A missing folder setting is replaced by a built-in default and saved, so later calls
        // read it back. The task receives the local path and the folder with a leading slash, so a
        // stored Photos becomes /Photos.
        String folderName = SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_FOLDER", null); //use default path
        if (folderName == null) {
            folderName = "BribeRix";
            SharePreferenceUtils.saveToSharedPreference("DROP_BOX_FOLDER", folderName);
        }
        uploadFileTask
                .executeOnExecutor(uploadExecutor, model.getPath(), "/" + folderName)
                .execute();
    }

    @NonNull
    private void updateUploadSuccessIfNeed(ParentAsyncUploadTask task) {
        UploadModel uploadModel = getUploadModelById(task.getId());
        if (uploadModel == null) {
            return;
        }
        uploadModel.setStatus(UploadModel.Status.COMPLETED);
        // Cache copies are deleted after upload, while album copies and files from CameraType.Sony
        // are kept.
        if (!uploadModel.isNeedSaveToAlbum() && CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
            new File(uploadModel.getPath()).delete();
        }
        successList.add(uploadModel);
        Collections.sort(taskList);
        // The visible row is updated directly, in addition to the listener events below.
        UploadTaskAdapter.UploadViewHolder holder = checkCurrentHolder(task);
        if (holder != null) {
            holder.updateDownloaded();
        }
        // After removal, getSoFar and getTotal return -1 for this id.
        taskSparseArray.remove(task.getId());
        // For example, 3 succeeded and 1 failed out of 8 tasks gives 4 / 8 * 100 = 50.
        totalProgress = (int) ((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f) * 100);

        for (UploadQueueEventListener eventListener : queueListeners) {
            eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
            eventListener.taskStatusChanged(uploadModel);
        }
    }

    @NonNull
    private void updateUploadFailedIfNeed(ParentAsyncUploadTask task) {
        UploadModel uploadModel = getUploadModelById(task.getId());
        if (uploadModel == null) {
            System.out.println("upload failed but model is miss!!");
            return;
        }
        uploadModel.setStatus(UploadModel.Status.ERROR);
        failedList.add(uploadModel);
        Collections.sort(taskList);
        UploadTaskAdapter.UploadViewHolder holder = checkCurrentHolder(task);
        if (holder != null) {
            holder.updateNotDownloaded(UploadModel.Status.ERROR, -1, -1);
        }
        taskSparseArray.remove(task.getId());
        totalProgress = (int) ((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f) * 100);

        for (UploadQueueEventListener eventListener : queueListeners) {
            eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
            eventListener.taskStatusChanged(uploadModel);
        }
    }

    /**
     * Progress callback for FTP and DNP uploads. A model already in ERROR keeps that status while
     * bytes still arrive.
     */
    private void updateUploadProgressIfNeed(long uploadedBytes, long totalBytes, ParentAsyncUploadTask task) {
        UploadModel uploadModel = getUploadModelById(task.getId());
        if (uploadModel.getStatus() != UploadModel.Status.ERROR) {
            uploadModel.setStatus(UploadModel.Status.PROGRESS);
        }
        Collections.sort(taskList);

        UploadTaskAdapter.UploadViewHolder holder = checkCurrentHolder(task);
        if (holder != null) {
            holder.updateUploading(UploadModel.Status.PROGRESS, uploadedBytes, totalBytes);
        }
        final int successCount = successList.size();
        // The running file counts as its own share of the queue, and each success counts as a full
        // share; failures are left out. For example, with 4 tasks, 1 succeeded and 500 of 1000
        // bytes sent, (int)(0.5 * 100 / 4) = 12 plus (int)(1 / 4 * 100) = 25 gives 37.
        totalProgress = (int) (uploadedBytes * 1.0f / (totalBytes * 1.0f) * 100 / taskList.size()) + (int) (successCount * 1.0f / (taskList.size() * 1.0f) * 100);
        for (UploadQueueEventListener eventListener : queueListeners) {
            eventListener.progressUpdated(uploadModel, totalProgress, successCount, failedList.size(), getTaskCount());
            eventListener.taskStatusChanged(uploadModel);
        }
    }

    /**
     * Notifies listeners first, then cancels and aborts the upload task if one is registered, and
     * finally deletes the local file unless the camera type is CameraType.Sony. The task entry
     * stays in taskSparseArray.
     */
    private void stopUploadAndClear(UploadModel uploadModel) {
        totalProgress = (int) ((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f) * 100);
        Collections.sort(taskList);

        for (UploadQueueEventListener eventListener : queueListeners) {
            eventListener.taskStatusChanged(uploadModel);
            eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), taskList.size());
        }

        Log.d(TAG, "stopUploadAndClear:  stopUploadAndClear");
        ParentAsyncUploadTask uploadFileTask = taskSparseArray.get(uploadModel.getId());
        if (uploadFileTask != null) {
            UploadTaskAdapter.UploadViewHolder holder = checkCurrentHolder(uploadFileTask);

            Log.d(TAG, "stopUploadAndClear:  uploadFileTask != null");
            if (holder != null) {
                // Shows the row as failed with zero bytes.
                holder.updateNotDownloaded(UploadModel.Status.ERROR, 0, 0);
                Log.d(TAG, "stopUploadAndClear:  holder upload not downloaded!!!");
            }
            // Both the AsyncTask cancel, which may interrupt the worker, and the task's own abort
            // are called.
            uploadFileTask.cancel(true);
            uploadFileTask.abortUploadRequest();
        }
        File file = new File(uploadModel.getPath());
        if (file.exists() && CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
            file.delete();
        }
    }

    /**
     * Walks a copy, as in stopAllTask, and pauses only pending and running models.
     */
    public void pauseAllActiveUpload() {
        for (UploadModel model : (ArrayList<UploadModel>) taskList.clone()) {
            if (model.getStatus() == UploadModel.Status.PROGRESS || model.getStatus() == UploadModel.Status.PENDING) {
                pauseUpload(model);
            }
        }
    }

    /**
     * Only the download is paused; an upload task that is already running is left alone. The
     * paused download callback then notifies listeners.
     */
    private void pauseUpload(UploadModel model) {
        model.setStatus(UploadModel.Status.PAUSE);
        FileDownloader.getImpl().pause(model.getId());
    }

    /**
     * Models whose download already completed are skipped, since hasLocalFile is set in the
     * completed callback. The rest are restarted from the download.
     */
    public void resumeAllPauseUpload() {
        for (UploadModel model : (ArrayList<UploadModel>) taskList.clone()) {
            if (model.getStatus() == UploadModel.Status.PAUSE && !model.isHasLocalFile()) {
                restartUpload(model);
            }
        }
    }

    /**
     * Returns the holder tagged on the task only while its id still equals the task's id, so an
     * update never reaches a holder showing another item.
     */
    private UploadTaskAdapter.UploadViewHolder checkCurrentHolder(ParentAsyncUploadTask model) {
        UploadTaskAdapter.UploadViewHolder tag = (UploadTaskAdapter.UploadViewHolder) model.getTag();
        return tag != null && tag.getId() == model.getId() ? tag : null;
    }

    /**
     * Ignored for ids without an FTP or DNP task, which includes Dropbox tasks and finished ones.
     */
    public void updateViewHolder(int id, UploadTaskAdapter.UploadViewHolder holder) {
        ParentAsyncUploadTask uploadFileTask = taskSparseArray.get(id);
        if (uploadFileTask == null) {
            return;
        }
        uploadFileTask.setTag(holder);
    }

    /**
     * Linear search over taskList; returns null when the id is unknown.
     */
    private UploadModel getUploadModelById(int id) {
        for (UploadModel model : taskList) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    public int getTaskCounts() {
        return taskList.size();
    }

    public boolean hasTask() {
        return !taskList.isEmpty();
    }

    /**
     * Unlike getActiveCount, stops at the first pending, running or paused model.
     */
    public boolean hasActiveUpload() {
        for (UploadModel model : taskList) {
            if (model.getStatus() == UploadModel.Status.PROGRESS || model.getStatus() == UploadModel.Status.PENDING || model.getStatus() == UploadModel.Status.PAUSE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pauses every FileDownloader download, cancels upload tasks that are still running and
     * empties the lists. Listeners stay registered and receive no event.
     */
    public void clearAllTask() {
        FileDownloader.getImpl().pauseAll();
        for (int i = 0; i < taskSparseArray.size(); i++) {
            ParentAsyncUploadTask uploadFileTask = taskSparseArray.valueAt(i);
            if (uploadFileTask != null && uploadFileTask.getStatus() == AsyncTask.Status.RUNNING) {
                uploadFileTask.cancel(true);
                uploadFileTask.abortUploadRequest();
            }
        }
        successList.clear();
        failedList.clear();
        taskSparseArray.clear();
        taskList.clear();
        totalProgress = 0;
    }

    public void clearAllTaskExceptDownload() {  //like clearAllTask, but downloads are not paused
        for (int i = 0; i < taskSparseArray.size(); i++) {
            ParentAsyncUploadTask uploadFileTask = taskSparseArray.valueAt(i);
            if (uploadFileTask != null && uploadFileTask.getStatus() == AsyncTask.Status.RUNNING) {
                uploadFileTask.cancel(true);
                uploadFileTask.abortUploadRequest();
            }
        }
        successList.clear();
        failedList.clear();
        taskSparseArray.clear();
        taskList.clear();
        totalProgress = 0;
    }

    /**
     * Full reset that also removes listeners, so no events are delivered until listeners are added
     * again.
     */
    public void clearAllTaskAndObserver() {
        clearAllTask();
        queueListeners.clear();
    }

    public int getTotalProgress() {
        return totalProgress;
    }

    public void addEventListener(UploadQueueEventListener listener) {
        queueListeners.add(listener);
    }

    public void removeEventListener(UploadQueueEventListener listener) {
        queueListeners.remove(listener);
    }

    public DropboxAPI<AndroidAuthSession> getDropBoxAPI() {
        return mDropboxAPI;
    }

    public void setDropBoxAPI(DropboxAPI mDropboxAPI1) {
        this.mDropboxAPI = mDropboxAPI1;
    }

    /**
     * Compares against stored paths, which in controller mode are the camera media paths rather
     * than local files.
     */
    public boolean isUploadReduplicatedPath(String path) {
        for (UploadModel model : taskList) {
            if (path.equals(model.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dropbox counterpart of addTaskWithCameraMedia. For CameraType.Sony outside MTP mode it
     * always takes the raw URL and raw path instead of the medium one.
     */
    private UploadModel addTaskWithCameraMediaDropBox(CameraMedia entity, boolean isMedium, boolean needSaveToAlbum) {
        if (entity == null) {
            return null;
        }
        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && !CameraManager.getInstance().isMTPMode()) {
            isMedium = false;
        }
        String names = FilenameUtils.getBaseName(entity.getFullFileName()) + "." + FilenameUtils.getExtension(entity.getFullFileName());

        final String path;
        if (needSaveToAlbum) {
            path = ImageUtils.getDefaultDownloadFilePath(entity, isMedium);
        } else {
            path = ImageUtils.getDefaultUploadCacheFilePath(entity, isMedium);
        }

        final int id = FileDownloadUtils.generateId(isMedium ? entity.getMediaURL() : entity.getMediaRawURL(), path);

        UploadModel uploadModel = new UploadModel(entity);
        uploadModel.setId(id);
        uploadModel.setName(FilenameUtils.getName(path));
        uploadModel.setPath(path);
        uploadModel.setUrl(isMedium ? entity.getMediaURL() : entity.getMediaRawURL());
        uploadModel.setThumbUrl(entity.getMediaThumbURL());
        uploadModel.setNeedSaveToAlbum(needSaveToAlbum);
        uploadModel.setStatus(UploadModel.Status.PENDING);
        taskList.add(uploadModel);
        Collections.sort(taskList);

        if (CameraManager.getInstance().isSonyInControllerMode()) {
            String mediaPath = entity.getMediaPath();
            uploadModel.setPath(mediaPath);
            uploadModel.setThumbUrl(mediaPath);
        } else {
            // Uses the Dropbox download listener, whose completed callback starts
            // findAndRunTaskDropbox.
            BaseDownloadTask task = createDownloadTaskDropbox(uploadModel);
            task.start();
        }

        for (UploadQueueEventListener eventListener : queueListeners) {
            totalProgress = (int) ((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f) * 100);
            eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), taskList.size());
        }

        return uploadModel;
    }

    /**
     * Same as createDownloadTask except that it attaches the Dropbox listener.
     */
    private BaseDownloadTask createDownloadTaskDropbox(final UploadModel model) {
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setForceReDownload(true)
                .setListener(listenerDropbox);
        model.setStatus(UploadModel.Status.PENDING);
        ClientInfo clientInfo = BriberixClientManager.getInstance().getCurrentClient();
        task.addHeader("Authorization", Credentials.basic(clientInfo.getUserName(), clientInfo.getPassword()));
        return task;
    }

    /**
     * The Dropbox task reports only completion and failure, so totalProgress moves for it only
     * when it finishes. Requires a task registered in dropboxSparseArray for the model id.
     */
    private void findAndRunTaskDropbox(final UploadModel model) {
        DropboxUploadFileTask uploadFileTask = dropboxSparseArray.get(model.getId());
        uploadFileTask.setProgressListener(new DropboxUploadFileTask.ProgressListener() {
            @Override
            public void onUploadFail(DropboxUploadFileTask task, Exception e) {
                updateUploadFailedIfNeed(task);
            }

            @Override
            public void onUploadComplete(DropboxUploadFileTask task) {
                updateUploadSuccessIfNeed(task);
            }
        });
        String folderName = SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_FOLDER", null); //use default path
        if (folderName == null) {
            folderName = "BribeRix";
            SharePreferenceUtils.saveToSharedPreference("DROP_BOX_FOLDER", folderName);
        }
        // Runs on the same single upload thread as scaling and the other upload tasks.
        uploadFileTask.executeOnExecutor(uploadExecutor, model.getPath(), "/" + folderName).execute();
    }

    @NonNull
    private void updateUploadFailedIfNeed(DropboxUploadFileTask task) {
        UploadModel uploadModel = getUploadModelById(task.getId());
        if (uploadModel == null) {
            System.out.println("upload failed but model is miss!!");
            return;
        }
        uploadModel.setStatus(UploadModel.Status.ERROR);
        failedList.add(uploadModel);
        Collections.sort(taskList);
        dropboxSparseArray.remove(task.getId());
        totalProgress = (int) ((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f) * 100);

        for (UploadQueueEventListener eventListener : queueListeners) {
            eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
            eventListener.taskStatusChanged(uploadModel);
        }
    }

    @NonNull
    private void updateUploadSuccessIfNeed(DropboxUploadFileTask task) {
        UploadModel uploadModel = getUploadModelById(task.getId());
        if (uploadModel == null) {
            return;
        }
        uploadModel.setStatus(UploadModel.Status.COMPLETED);
        if (!uploadModel.isNeedSaveToAlbum() && CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
            new File(uploadModel.getPath()).delete();
        }
        successList.add(uploadModel);
        Collections.sort(taskList);

        dropboxSparseArray.remove(task.getId());
        totalProgress = (int) ((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f) * 100);

        for (UploadQueueEventListener eventListener : queueListeners) {
            eventListener.progressUpdated(uploadModel, totalProgress, successList.size(), failedList.size(), getTaskCount());
            eventListener.taskStatusChanged(uploadModel);
        }
    }

    /**
     * Lazy holder: INSTANCE is created when getImpl first touches this class.
     */
    static class Holder {
        private static UploadTaskManager INSTANCE = new UploadTaskManager();
    }

    /**
     * Observer of queue changes. progressUpdated carries totalProgress in percent plus the
     * success, failure and total counts, and taskStatusChanged carries the model whose status was
     * set. Calls come from download and upload callbacks and from the public methods.
     */
    public interface UploadQueueEventListener {
        void progressUpdated(final UploadModel task, int totalProgress, final int successTaskCount, final int failTaskCount, final int taskCount);

        void taskStatusChanged(final UploadModel task);
    }
}
