/*
 * Keeps one shared queue of camera media downloads that run through the FileDownloader library,
 * and reports their progress to registered listeners. The add methods build a DownloadModel,
 * create a task wired to the single listener field, start it and append the model to taskList.
 * Each callback finds its model by task id and updates the model's status, the success and failure
 * lists and the aggregate percentage. It then notifies queue listeners and, when one is bound, the
 * row's view holder. taskSparseArray maps ids to live tasks so updateViewHolder can attach a row
 * as the task tag. The clear, stop, pause and restart methods reset or re-mark this shared state.
 */
package com.briberix.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.briberix.adapter.DownloadTaskAdapter;
import com.briberix.bean.CameraMedia;
import com.briberix.bean.ClientInfo;
import com.briberix.bean.DownloadModel;
import com.briberix.util.BaseUtils;
import com.briberix.util.ImageUtils;
import com.briberix.util.ScaleStandardJpegAsyncTask;
import com.briberix.util.SharePreferenceUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Credentials;

import org.apache.commons.io.FilenameUtils;

public class DownloadTaskManager {
    /**
     * Live tasks keyed by task id, filled in createDownloadTask and read by updateViewHolder to
     * bind a list row to a running download.
     */
    private SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
    /**
     * Observers told of status changes and aggregate progress; clearAllTask keeps them, and only
     * clearAllTaskAndObserver or removeEventListener takes them out.
     */
    private ArrayList<DownloadQueueEventListener> queueListeners = new ArrayList<>();

    /**
     * One callback object serves every task created here, so each method must find its model
     * through the task id.
     */
    private FileDownloadListener listener = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A null model means the id is not in taskList, and the callback does nothing further.
            DownloadModel downloadModel = getTaskById(task.getId());
            if (downloadModel == null) {
                return;
            }
            downloadModel.setStatus(DownloadModel.Status.PENDING);
            // Re-sorts taskList by DownloadModel's natural order after each status change, so the
            // index used by getDownloadModel can point to a different model between calls.
            Collections.sort(taskList);
            for (DownloadQueueEventListener listener : queueListeners) {
                listener.taskStatusChanged(downloadModel);
            }

            // The holder is used only while it is still bound to this task id; a recycled row
            // showing another download yields null and is left alone.
            DownloadTaskAdapter.DownloadViewHolder currentHolder = checkCurrentHolder(task);
            if (currentHolder == null) {
                return;
            }
            currentHolder.updateDownloading(DownloadModel.Status.PENDING, soFarBytes, totalBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            DownloadModel downloadModel = getTaskById(task.getId());
            if (downloadModel == null) {
                return;
            }
            downloadModel.setStatus(DownloadModel.Status.START);
            Collections.sort(taskList);
            for (DownloadQueueEventListener listener : queueListeners) {
                listener.taskStatusChanged(downloadModel);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            int successCount = successList.size();
            int failedCount = failedList.size();
            // This task's own fraction, spread evenly over the whole queue.
            totalProgress = (int) ((soFarBytes * 1.0f) / (totalBytes * 1.0f) * 100 / (taskList.size()));
            // Adds the share already finished. Example: with 4 tasks, 1 succeeded and 50 of 100
            // bytes, (50/100)*100/4 = 12.5 becomes 12, then 1/4*100 = 25, for 37.
            totalProgress += (int) (((failedCount + successCount) / (taskList.size() * 1.0f)) * 100);
            DownloadModel downloadModel = getTaskById(task.getId());
            if (downloadModel == null) {
                return;
            }
            for (DownloadQueueEventListener listener : queueListeners) {
                // The model's status is not changed on progress ticks; it keeps the START set by
                // started.
                listener.progressUpdated(downloadModel, totalProgress, successCount, failedList.size(), taskList.size());
            }
            DownloadTaskAdapter.DownloadViewHolder currentHolder = checkCurrentHolder(task);
            if (currentHolder == null) {
                return;
            }
            // Each progress tick draws the row with START status and the current byte counts.
            currentHolder.updateDownloading(DownloadModel.Status.START, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            DownloadModel downloadModel = getTaskById(task.getId());
            if (downloadModel == null) {
                return;
            }
            downloadModel.setStatus(DownloadModel.Status.COMPLETED);
            // For Fuji models, the image URL is passed to BriberixServerUtils.deleteImage with a
            // null second argument.
            if (downloadModel.isFuji()) {
                BriberixServerUtils.deleteImage(downloadModel.getImageUrl(), null);
            }
            // Completed models go into successList, which feeds totalProgress and the counts given
            // to listeners.
            successList.add(downloadModel);
            Collections.sort(taskList);
            // The path is chosen by a substring of the saved file name: any name containing "sd"
            // or "r" goes to the scaling check and skips the gallery notice, and every other name
            // is announced to the gallery.
            if (downloadModel.getName().contains("sd") || downloadModel.getName().contains("r")) {
                // scale the standard JPEG when the user chose a reduced size or quality
                if (!(BaseUtils.isRawFormat(downloadModel.getCameraMedia())
                        && CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony)) {

                    // Both preferences are stored as strings and default to "100". Scaling runs
                    // only when one of them differs from 100; for example, size 100 and quality 80
                    // scales the file at the model's path.
                    int progress = Integer.valueOf(SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE SIZE PROGRESS", "100"));
                    int qualityProgress = Integer.valueOf(SharePreferenceUtils.getValueFromSharedPreference("STANDARD IMAGE QUALITY PROGRESS", "100"));
                    if (progress != 100 || qualityProgress != 100) {
                        new ScaleStandardJpegAsyncTask().execute(downloadModel.getPath());
                    }
                }
            } else {
                File imageFile = new File(downloadModel.getPath());
                ImageUtils.notifyGalleryPictureAdded(imageFile);
            }

            // For Sony raw media saved under a JPG extension in MTP mode, the file is rewritten
            // from its embedded thumbnail, with Sony EXIF built from the same path.
            if (BaseUtils.isRawFormat(downloadModel.getCameraMedia())
                    && CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony
                    && FilenameUtils.getExtension(downloadModel.getName()).equalsIgnoreCase("JPG")) {
                if (CameraManager.getInstance().isMTPMode()) {
                    byte[] previewLarge = ImageUtils.getThumbnailFromFile(downloadModel.getPath());
                    Bitmap originalBitmap = BitmapFactory.decodeByteArray(previewLarge, 0, previewLarge.length);
                    new ImageUtils();
                    ImageUtils.saveBitmapFile(originalBitmap, downloadModel.getPath(), ImageUtils.createSonyExifFromFilePath(downloadModel.getPath()));
                }
            }
            // The final percentage counts only finished tasks; for example, 2 successes and 1
            // failure out of 4 tasks gives 3/4*100 = 75.
            totalProgress = (int) (((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f)) * 100);
            for (DownloadQueueEventListener listener : queueListeners) {
                listener.taskStatusChanged(downloadModel);
                listener.progressUpdated(downloadModel, totalProgress,
                        successList.size(), failedList.size(), taskList.size());
            }
            // The task leaves taskSparseArray only when a bound holder exists; unbound tasks stay
            // mapped.
            DownloadTaskAdapter.DownloadViewHolder currentHolder = checkCurrentHolder(task);
            if (currentHolder == null) {
                return;
            }
            currentHolder.updateDownloaded();
            removeTaskForViewHolder(task.getId());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            DownloadModel downloadModel = getTaskById(task.getId());
            Collections.sort(taskList);
            // Recomputed from finished counts alone, so the paused task's partial bytes drop out
            // of totalProgress.
            totalProgress = (int) (((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f)) * 100);
            for (DownloadQueueEventListener listener : queueListeners) {
                listener.taskStatusChanged(downloadModel);
                listener.progressUpdated(downloadModel, totalProgress, successList.size(), failedList.size(), taskList.size());
            }
            DownloadTaskAdapter.DownloadViewHolder currentHolder = checkCurrentHolder(task);
            if (currentHolder == null) {
                return;
            }
            // Paused rows get the same updateDownloaded holder call as completed ones.
            currentHolder.updateDownloaded();
            removeTaskForViewHolder(task.getId());
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            DownloadModel downloadModel = getTaskById(task.getId());
            if (downloadModel == null) {
                return;
            }
            // Failures are marked ERROR and added to failedList; restartDownload removes them
            // again.
            downloadModel.setStatus(DownloadModel.Status.ERROR);
            failedList.add(downloadModel);
            Collections.sort(taskList);
            totalProgress = (int) (((successList.size() + failedList.size() * 1.0f) / (taskList.size() * 1.0f)) * 100);
            for (DownloadQueueEventListener listener : queueListeners) {
                listener.taskStatusChanged(downloadModel);
                listener.progressUpdated(downloadModel, totalProgress, successList.size(), failedList.size(), taskList.size());
            }
            DownloadTaskAdapter.DownloadViewHolder currentHolder = checkCurrentHolder(task);
            if (currentHolder == null) {
                return;
            }
            // The row shows ERROR with the bytes reached before the failure, read from the task's
            // small-file counters.
            currentHolder.updateNotDownloaded(DownloadModel.Status.ERROR, task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes());
            removeTaskForViewHolder(task.getId());
        }

        // Warnings change no status, list or progress value.
        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    /**
     * Every model added since the last clear, in the order set by the last Collections.sort;
     * getTaskList returns this same list.
     */
    private ArrayList<DownloadModel> taskList = new ArrayList<>();
    /**
     * Models whose download completed.
     */
    private ArrayList<DownloadModel> successList = new ArrayList<>();
    /**
     * Models marked failed by the error callback or by stopDownload; restartDownload takes them
     * out.
     */
    private ArrayList<DownloadModel> failedList = new ArrayList<>();
    /**
     * Last aggregate percentage computed by a callback; clearAllTask resets it to 0.
     */
    private int totalProgress;


    private DownloadTaskManager() {
    }

    /**
     * Returns the single instance held by HolderClass, which class initialization creates on the
     * first call.
     */
    public static DownloadTaskManager getImpl() {
        return HolderClass.INSTANCE;
    }

    private DownloadTaskAdapter.DownloadViewHolder checkCurrentHolder(BaseDownloadTask task) {
        DownloadTaskAdapter.DownloadViewHolder holder = ((DownloadTaskAdapter.DownloadViewHolder) task.getTag());
        // A holder counts only when its id matches the task id, since the tag may be a row that
        // has since been bound to another download.
        if (holder == null || holder.getId() != task.getId()) {
            return null;
        }

        return holder;
    }

    private void removeTaskForViewHolder(int id) {
        taskSparseArray.remove(id);
    }

    /**
     * jpegPreffer picks the JPEG URL over the raw URL, except that Sony cameras outside MTP mode
     * always use the raw URL. The model joins taskList only after start(), and null media returns
     * null with no task.
     */
    public DownloadModel addTaskWithCameraMedia(CameraMedia media, boolean jpegPreffer) {

        if (media == null) return null;
        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && !CameraManager.getInstance().isMTPMode())
            jpegPreffer = false;
        String downloadSavePath = ImageUtils.getDefaultDownloadFilePath(media, jpegPreffer);
        System.out.println("add new task to download task manager..." + media.getFullFileName());

        String downloadURL = jpegPreffer ? media.getMediaURL() : media.getMediaRawURL();

        // The id comes from the URL plus the save path, so the same media saved to the same path
        // gets the same id; getTaskById and every callback rely on it.
        int taskId = FileDownloadUtils.generateId(downloadURL, downloadSavePath);
        DownloadModel model = new DownloadModel(media);
        model.setId(taskId);
        // The name is the last segment of the save path; completed uses it to choose between
        // scaling and the gallery notice.
        model.setName(FilenameUtils.getName(downloadSavePath));
        model.setPath(downloadSavePath);
        model.setUrl(downloadURL);
        model.setThumbUrl(media.getMediaThumbURL());
        // The image URL is always the JPEG media URL, even when the raw file is downloaded; the
        // Fuji step on completion uses it.
        model.setImageUrl(media.getMediaURL());
        if (CameraManager.getInstance().isFujiCamera()) {
            model.setFuji(true);
        }
        BaseDownloadTask downloadTask = createDownloadTask(model);
        downloadTask.start();
        taskList.add(model);
        return model;
    }

    /**
     * Same flow as addTaskWithCameraMedia, but it saves to the cache path, which does not depend
     * on jpegPreffer. It also flags the model as a cache download and stores the media's camera
     * path.
     */
    public DownloadModel addTaskWithCameraMediaToCache(CameraMedia media, boolean jpegPreffer) {

        if (media == null) return null;
        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony && !CameraManager.getInstance().isMTPMode())
            jpegPreffer = false;
        String downloadSavePath = ImageUtils.getDefaultCacheSaveFilePath(media);
        System.out.println("add new task to download task manager..." + media.getFullFileName());

        String downloadURL = jpegPreffer ? media.getMediaURL() : media.getMediaRawURL();

        int taskId = FileDownloadUtils.generateId(downloadURL, downloadSavePath);
        DownloadModel model = new DownloadModel(media);
        model.setId(taskId);
        model.setName(FilenameUtils.getName(downloadSavePath));
        model.setPath(downloadSavePath);
        model.setUrl(downloadURL);
        model.setThumbUrl(media.getMediaThumbURL());
        model.setImageUrl(media.getMediaURL());
        model.setIdDownliadToCache(true);
        model.setMediaPath(media.getMediaPath());
        if (CameraManager.getInstance().isFujiCamera()) {
            model.setFuji(true);
        }
        BaseDownloadTask downloadTask = createDownloadTask(model);
        downloadTask.start();
        taskList.add(model);
        return model;
    }


    /**
     * The index refers to taskList's current order, which callbacks may re-sort.
     */
    public DownloadModel getDownloadModel(int index) {
        return taskList.get(index);
    }

    public int getTaskCounts() {
        return taskList.size();
    }

    @NonNull
    private BaseDownloadTask createDownloadTask(DownloadModel model) {
        // Progress is reported up to 100 times per task, and any existing file at the path is
        // downloaded again.
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setForceReDownload(true)
                .setListener(listener);
        // Status is reset to PENDING before any callback, so new and restarted tasks already count
        // for getActiveCount and hasActiveDownload.
        model.setStatus(DownloadModel.Status.PENDING);
        // SparseArray put replaces any earlier task under this id, so a restarted download takes
        // over the entry, and the old task's tag is no longer reachable through it.
        addTaskForViewHolder(task);
        ClientInfo currentClient = BriberixClientManager.getInstance().getCurrentClient();
        // Each request carries HTTP Basic credentials for the current client from
        // BriberixClientManager.
        task.addHeader("Authorization", Credentials.basic(currentClient.getUserName(), currentClient.getPassword()));
        return task;
    }


    /**
     * Linear search that returns the first model with this id, or null.
     */
    public DownloadModel getTaskById(int id) {
        for (DownloadModel downloadModel : taskList) {
            if (downloadModel.getId() == id) {
                return downloadModel;
            }
        }
        return null;
    }

    private void addTaskForViewHolder(BaseDownloadTask task) {
        taskSparseArray.put(task.getId(), task);
    }

    /**
     * Binds a row to a live task by storing it as the task tag; ids with no live task are ignored.
     */
    public void updateViewHolder(int id, DownloadTaskAdapter.DownloadViewHolder holder) {
        BaseDownloadTask task = taskSparseArray.get(id);
        if (task == null) {
            return;
        }

        task.setTag(holder);
    }

    public boolean isExist(int id) {
        // Reports whether the model's saved file is present on disk.
        return new File(getTaskById(id).getPath()).exists();
    }

    public boolean isDownloaded(int status) {
        // -3 is the downloader's "completed" status
        return status == -3;
    }

    /**
     * Asks FileDownloader for the status by id and path; pass the result to isDownloaded.
     */
    public int getStatus(DownloadModel model) {
        return FileDownloader.getImpl().getStatus(model.getId(), model.getPath());
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    /**
     * Counts PENDING, START and PAUSE as active, unlike hasActiveDownload, which ignores PAUSE.
     */
    public int getActiveCount() {
        int count = 0;
        for (DownloadModel downloadModel : taskList) {
            if (downloadModel.getStatus() == DownloadModel.Status.PENDING
                    || downloadModel.getStatus() == DownloadModel.Status.START
                    || downloadModel.getStatus() == DownloadModel.Status.PAUSE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts by model status, so the result can differ from getFailedCount, which returns the size
     * of failedList.
     */
    public int getFailCount() {
        int count = 0;
        for (DownloadModel downloadModel : taskList) {
            if (downloadModel.getStatus() == DownloadModel.Status.ERROR) {
                count++;
            }
        }
        return count;
    }

    /**
     * Pauses before clearing. Later pending, started, progress or completed callbacks for the dropped ids
     * find no model and return early.
     */
    public void clearAllTask() {
        FileDownloader.getImpl().pauseAll();
        successList.clear();
        failedList.clear();
        taskList.clear();
        taskSparseArray.clear();
        totalProgress = 0;
    }

    public void clearAllTaskAndObserver() {
        // Listeners are not removed here.
        clearAllTask();
        // Observers must register again with addEventListener after this.
        queueListeners.clear();
    }

    public void stopDownload(DownloadModel downloadModel) {
        // Pauses the task but records it as a failure, so getFailCount counts it and
        // restartAllErrorTask retries it.
        FileDownloader.getImpl().pause(downloadModel.getId());
        downloadModel.setStatus(DownloadModel.Status.ERROR);
        failedList.add(downloadModel);

    }

    public void pauseDownload(DownloadModel downloadModel) {
        FileDownloader.getImpl().pause(downloadModel.getId());
        // Status becomes PAUSE right away, before the paused callback refreshes listeners.
        downloadModel.setStatus(DownloadModel.Status.PAUSE);

    }

    public void restartAllErrorTask() {
        for (DownloadModel downloadModel : taskList) {
            if (downloadModel.getStatus() == DownloadModel.Status.ERROR) {
                // Each ERROR model is restarted with a new task, which also takes it out of
                // failedList.
                restartDownload(downloadModel);
            }
        }
    }

    public void stopAllTask() {
        for (DownloadModel downloadModel : taskList) {
            // Only PENDING and START models are stopped; paused ones keep PAUSE.
            if (downloadModel.getStatus() == DownloadModel.Status.PENDING
                    || downloadModel.getStatus() == DownloadModel.Status.START) {
                stopDownload(downloadModel);
            }
        }
    }

    public void restartDownload(DownloadModel downloadModel) {
        // The model keeps its id, so callbacks for the new task still find it in taskList.
        failedList.remove(downloadModel);
        BaseDownloadTask downloadTask = createDownloadTask(downloadModel);
        downloadTask.start();
    }

    /**
     * True when a queued model already saves to this exact path.
     */
    public boolean isReduplicatedPath(String path) {
        for (DownloadModel model : taskList) {
            if (path.equals(model.getPath())) {
                return true;
            }
        }
        return false;
    }

    public void pauseAllActiveDownload() {
        // Loops over a shallow copy, so changes to taskList during the loop do not disturb the
        // iteration.
        ArrayList<DownloadModel> temp = (ArrayList<DownloadModel>) taskList.clone();
        for (DownloadModel model : temp) {
            if (model.getStatus() == DownloadModel.Status.START || model.getStatus() == DownloadModel.Status.PENDING) {
                pauseDownload(model);
            }
        }
    }

    public void continueAllActiveDownload() {
        ArrayList<DownloadModel> temp = (ArrayList<DownloadModel>) taskList.clone();
        for (DownloadModel model : temp) {
            // Each PAUSE, PENDING or START model gets a new task through restartDownload.
            if ((model.getStatus() == DownloadModel.Status.PAUSE || model.getStatus() == DownloadModel.Status.PENDING || model.getStatus() == DownloadModel.Status.START)) {
                restartDownload(model);
            }
        }
    }

    public boolean hasTask() {
        return !taskList.isEmpty();
    }

    public boolean hasActiveDownload() {
        for (DownloadModel downloadModel : taskList) {
            if (downloadModel.getStatus() == DownloadModel.Status.START || downloadModel.getStatus() == DownloadModel.Status.PENDING) {
                return true;
            }
        }
        return false;
    }

    public int getSuccessCount() {
        return successList.size();
    }

    public int getFailedCount() {
        return failedList.size();
    }

    /**
     * Loaded on the first getImpl call, which is when the single instance is created.
     */
    private static final class HolderClass {
        private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();
    }

    /**
     * Returns the live list, not a copy, so callers see later sorts and clears.
     */
    public ArrayList<DownloadModel> getTaskList() {
        return taskList;
    }


    public int getTotalProgress() {
        return totalProgress;
    }

    public void addEventListener(DownloadQueueEventListener dowLister) {
        queueListeners.add(dowLister);
    }

    public void removeEventListener(DownloadQueueEventListener dowLister) {
        queueListeners.remove(dowLister);
    }

    /**
     * Called from the listener above: allProgress is the aggregate percentage, and the counts come
     * from successList, failedList and taskList.
     */
    public interface DownloadQueueEventListener {
        void progressUpdated(DownloadModel dlm, int allProgress, int successCount, int failedCount, int totalCount);

        void taskStatusChanged(DownloadModel dlm);
    }

    public boolean isContain(CameraMedia media) {
        for (DownloadModel model : taskList) {
            // Matches by full file name, ignoring case, whether the model was queued for the
            // gallery path or the cache.
            if (model.getCameraMedia().getFullFileName().equalsIgnoreCase(media.getFullFileName())) {
                return true;
            }
        }

        return false;
    }
}
