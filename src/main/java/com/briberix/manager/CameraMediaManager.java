/*
 * Holds one shared, in-memory list of camera media and offers filtered views of it, along with
 * loading, deletion and download. Filters such as getCameraPhotos or getSelectedVideos build a new
 * list on each call, while getCameraMedias hands out the live list itself. The paged
 * receiveMediasFromServer reads either a local folder or the server and passes the results to its
 * callback without touching the shared list; the deprecated overload clears and refills the list
 * instead. Deletion removes matching entries from the shared list only after the server reports
 * success, and deleteMedias chains single deletes one after another. Downloads go through
 * FileDownloader with the current client's basic-auth credentials.
 */
package com.briberix.manager;

import com.briberix.activity.PhotoWallActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.CameraMedia;
import com.briberix.bean.ClientInfo;
import com.briberix.util.FTP;
import com.briberix.util.ImageUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import okhttp3.Credentials;

import org.apache.commons.io.FilenameUtils;

public class CameraMediaManager {
    public static CameraMediaManager manager;
    /**
     * The shared list: every filter reads it and the deletion methods remove from it.
     * insertMediaAtFirstIndex and the deprecated parse loop add items at index 0.
     */
    private ArrayList<CameraMedia> cameraMedias = new ArrayList<>();
    private static final Object INSTANCE_LOCK = "instance lock";

    /**
     * Creates the instance on the first call under INSTANCE_LOCK, so concurrent first calls get
     * the same object.
     */
    public static CameraMediaManager getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (manager == null) {
                manager = new CameraMediaManager();
            }
        }
        return manager;
    }

    public void clearMediaList() {
        cameraMedias.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller affect every other user of
     * the manager.
     */
    public ArrayList<CameraMedia> getCameraMedias() {
        return cameraMedias;
    }

    /**
     * Splits on isVideo; together with getCameraPhotos, every item lands in exactly one of the two
     * results, in shared-list order.
     */
    public ArrayList<CameraMedia> getCameraVideos() {
        ArrayList<CameraMedia> resultMedias = new ArrayList<>();
        for (CameraMedia media : cameraMedias) {
            if (media.isVideo()) {
                resultMedias.add(media);
                continue;
            }
        }
        return resultMedias;
    }

    public ArrayList<CameraMedia> getCameraPhotos() {
        ArrayList<CameraMedia> resultMedias = new ArrayList<>();
        for (CameraMedia media : cameraMedias) {
            if (!media.isVideo()) {
                resultMedias.add(media);
                continue;
            }
        }
        return resultMedias;
    }

    /**
     * Selection state lives on each CameraMedia, so the result reflects what isSelected reports at
     * call time.
     */
    public ArrayList<CameraMedia> getSelectedMedias() {
        ArrayList<CameraMedia> selectedMedias = new ArrayList<>();
        for (CameraMedia media : cameraMedias) {
            if (media.isSelected()) {
                selectedMedias.add(media);
                continue;
            }
        }
        return selectedMedias;
    }

    public ArrayList<CameraMedia> getSelectedPhotos() {
        ArrayList<CameraMedia> selectedMedias = new ArrayList<>();
        for (CameraMedia media : cameraMedias) {
            if (media.isSelected() && !media.isVideo()) {
                selectedMedias.add(media);
            }
        }
        return selectedMedias;
    }

    /**
     * True when at least one selected item has the extension CR3 in any case, e.g. "IMG_1.cr3";
     * the extension is checked before selection.
     */
    public boolean isSelectedCR3() {
        for (CameraMedia media : cameraMedias) {
            if (FilenameUtils.getExtension(media.getFullFileName()).equalsIgnoreCase("CR3")) {
                if (media.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both conditions must hold, so an unselected video or a selected photo is skipped.
     */
    public ArrayList<CameraMedia> getSelectedVideos() {
        ArrayList<CameraMedia> selectedMedias = new ArrayList<>();
        for (CameraMedia media : cameraMedias) {
            if (media.isSelected() && media.isVideo()) {
                selectedMedias.add(media);
            }
        }
        return selectedMedias;
    }

    public void cameraMediasAddAll(List<CameraMedia> medias) {
        this.cameraMedias.addAll(medias);
    }

    /**
     * Uses CameraMedia.equals and returns -1 when the media is absent.
     */
    public int getIndexForMedia(CameraMedia media) {
        return cameraMedias.indexOf(media);
    }

    public void insertMediaAtFirstIndex(CameraMedia cameraMedia) {
        cameraMedias.add(0, cameraMedia);
    }

    public void deleteMediaFromListWithPath(String path) {
        // Iterates a copy so that removing from cameraMedias does not break the loop; every entry
        // whose path matches ignoring case is removed, not just the first.
        for (CameraMedia media : new ArrayList<>(cameraMedias)) {
            if (media.getMediaPath().equalsIgnoreCase(path)) {
                cameraMedias.remove(media);
            }
        }
    }

    /**
     * Negating compareTo reverses natural string order, so paths sort descending: comparing "b"
     * with "a" gives a positive value, which is negated, putting "b" first.
     */
    class NameDescentComparator implements Comparator<CameraMedia> {

        @Override
        public int compare(CameraMedia o1, CameraMedia o2) {
            return -o1.getMediaPath().compareTo(o2.getMediaPath());
        }
    }

    @Deprecated
    public void receiveMediasFromServer(final BribeRixCallBack callBack) {
        BriberixServerUtils.briberixGetMedia(new BribeRixCallBack() {
            @Override
            public void onFinish() {
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onSuccess(byte[] body) {
                cameraMedias.clear();
                String originString = new String(body);
                // The body is treated as a bracketed list of quoted paths: the first and last
                // characters are cut, the rest is split on commas, and quotes are removed. For
                // ["a","b"] this yields a and b, and since each is added at index 0 the list ends
                // up b, a. A body shorter than two characters makes substring throw.
                String mediasString = originString.substring(1, originString.length() - 1);
                List<String> result = Arrays.asList(mediasString.split(","));
                if (!result.isEmpty()) {
                    for (String mediaString : result) {
                        CameraMedia cameraMedia = new CameraMedia(mediaString.replace("\"", ""));
                        // Entries whose media path comes out empty are skipped.
                        if (!cameraMedia.getMediaPath().isEmpty()) {
                            cameraMedias.add(0, cameraMedia);
                        }
                    }
                }
                if (callBack != null) {
                    callBack.onSuccess(body);
                }
            }

            @Override
            public void onFailure(int errorCode, byte[] body) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, body);
                }
            }
        });
    }

    /**
     * Returns up to length items starting at index starId; results go only to the callback, and
     * the shared list is left unchanged.
     */
    public void receiveMediasFromServer(int starId, int length, final PhotoWallActivity.ReceivePhotoCallBack callBack) {
        // Sony in controller mode and Fuji cameras read media from the local folder
        if (CameraManager.getInstance().isSonyInControllerMode() || CameraManager.getInstance().isFujiCamera()) {
            String cameraFolder = ImageUtils.getBriberixFolder();
            File camera = new File(cameraFolder);
            // If the folder is not a directory, no callback method is called; this branch never
            // calls onFinished either.
            if (camera.isDirectory()) {
                File[] images = camera.listFiles();
                List<CameraMedia> localMedias = new ArrayList<>();
                // Walks listFiles' order from last to first and keeps only names ending exactly in
                // .JPG, .ARW, .jpg or .raf; case matters, so .Jpg is skipped.
                for (int i = images.length - 1; i >= 0; i--) {
                    File tempFile = images[i];
                    boolean addable = tempFile.getName().endsWith(".JPG") || tempFile.getName().endsWith(".ARW") || tempFile.getName().endsWith(".jpg") || tempFile.getName().endsWith(".raf");
                    if (tempFile.getName().endsWith(".temp")) {
                        addable = false;
                    }
                    if (addable) {
                        CameraMedia media = new CameraMedia(tempFile.getPath());
                        localMedias.add(media);
                    }
                }
                // Clamps the window into range: with 10 files, starId 8 and length 5 give from 8
                // and to 8 + min(5, 2) = 10. A starId of 12 gives from = to = 10, an empty page,
                // and a negative length gives zero items.
                int from = Math.max(0, Math.min(starId, localMedias.size()));
                int to = from + Math.max(0, Math.min(length, localMedias.size() - from));
                if (callBack != null) {
                    // The subList view is copied into a new ArrayList, so the callback does not
                    // hold a view backed by localMedias.
                    callBack.onReceived(new ArrayList<>(localMedias.subList(from, to)));
                }
            }
        } else {
            BriberixServerUtils.briberixGetMedia(starId, length, new BribeRixCallBack() {
                // A field of the anonymous callback, so each request collects into its own list.
                final List<CameraMedia> newMediaList = new ArrayList<>();

                @Override
                public void onFinish() {
                    if (callBack != null) {
                        callBack.onFinished();
                    }
                }

                @Override
                public void onSuccess(byte[] body) {
                    String originString = new String(body);
                    // Parsed as in the deprecated overload: the outer characters are cut, the rest
                    // is split on commas, quotes are stripped, and each entry is prepended, which
                    // reverses the server's order.
                    String mediasString = originString.substring(1, originString.length() - 1);
                    List<String> result = Arrays.asList(mediasString.split(","));
                    if (!result.isEmpty()) {
                        for (String mediaString : result) {
                            CameraMedia cameraMedia = new CameraMedia(mediaString.replace("\"", ""));
                            if (!cameraMedia.getMediaPath().isEmpty()) {
                                newMediaList.add(0, cameraMedia);
                            }
                        }
                    }
                    if (callBack != null) {
                        callBack.onReceived(newMediaList);
                    }
                }

                @Override
                public void onFailure(int errorCode, byte[] body) {
                    if (callBack != null) {
                        // The error code and body are dropped; the callback learns only that the
                        // request failed.
                        callBack.onFailed();
                    }
                }
            });
        }
    }

    /**
     * Sets MTP mode from whether a single-config request for iso succeeds: success turns it off,
     * failure turns it on, and finishing does nothing.
     */
    public void isMTPModeReceiveFromServer() {
        BriberixServerUtils.getSingleConfig("iso", new BribeRixCallBack() {
            @Override
            public void onSuccess(byte[] body) {
                super.onSuccess(body);
                CameraManager.getInstance().setMTPMode(false);
            }

            @Override
            public void onFailure(int errorCode, byte[] body) {
                super.onFailure(errorCode, body);
                CameraManager.getInstance().setMTPMode(true);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void deleteMedia(final CameraMedia cameraMedia, final BribeRixCallBack callBack) {
        // The server is addressed by the media URL, and the local list changes only after success.
        BriberixServerUtils.deleteImage(cameraMedia.getMediaURL(), new BribeRixCallBack() {
            @Override
            public void onFinish() {
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onSuccess(byte[] body) {
                ArrayList<CameraMedia> tempArray = new ArrayList<>();
                tempArray.addAll(cameraMedias);
                // Iterates a copy so removal is allowed; every entry whose URL matches ignoring
                // case is removed.
                for (CameraMedia media : tempArray) {
                    if (media.getMediaURL().equalsIgnoreCase(cameraMedia.getMediaURL())) {
                        cameraMedias.remove(media);
                    }
                }
                if (callBack != null) {
                    callBack.onSuccess(body);
                }
            }

            @Override
            public void onFailure(int errorCode, byte[] body) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, body);
                }
            }
        });
    }


    @Deprecated
    public void deleteSelectedMedias(final BribeRixCallBack callBack) {
        getSelectedMedias();
    }

    /**
     * Deletes the head of the list, and in onFinish removes it and recurses, so items go one at a
     * time. Progress depends on deleteMedia forwarding onFinish. onDeleteTaskQueueFinished fires
     * once the list is empty, at once if it starts empty.
     */
    public void deleteMedias(final ArrayList<CameraMedia> medias, final PhotoWallActivity.DeletePhotoCallBack callBack) {
        if (medias.size() > 0) {
            final CameraMedia cameraMedia = medias.get(0);
            deleteMedia(cameraMedia, new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    // tempMedias is the same list object the caller passed, not a copy, so the
                    // caller sees it shrink.
                    final ArrayList<CameraMedia> tempMedias = medias;
                    tempMedias.remove(cameraMedia);
                    deleteMedias(tempMedias, callBack);
                }

                @Override
                public void onSuccess(byte[] body) {
                    if (callBack != null) {
                        callBack.onDeleteItemSucceed(cameraMedia);
                    }
                }

                @Override
                public void onFailure(int errorCode, byte[] body) {
                    if (callBack != null) {
                        callBack.onDeleteItemFailed(cameraMedia);
                    }
                }
            });
        } else{
            if (callBack != null) {
                callBack.onDeleteTaskQueueFinished();
            }
        }
    }

    public void printPhotoWithDNP(CameraMedia photo, FTP.UploadProgressListener listener) throws IOException {
    }

    public void printPhotoListWithDNP(List<CameraMedia> photoList, FTP.UploadProgressListener listener) throws IOException {
    }

    public void downloadMediaToLocal(CameraMedia cameraMedia, boolean isFullSize, FileDownloadListener listener) {
        // Creates one task and starts it immediately, outside any queue.
        BaseDownloadTask task = getDownloadTaskWithParams(cameraMedia, isFullSize, listener);
        task.start();
    }

    @Deprecated
    public void downloadMediasArrayToLocal(List<CameraMedia> cameraMedias, boolean isFullSize, FileDownloadListener fileDownloadListener) {
        // Each task is only readied, which joins it to the queue bound to the listener; start with
        // true then runs that queue serially, one download after another.
        for (CameraMedia media : cameraMedias) {
            BaseDownloadTask task = getDownloadTaskWithParams(media, isFullSize, fileDownloadListener);
            task.ready();
        }
        FileDownloader.getImpl().start(fileDownloadListener, true);
    }

    private BaseDownloadTask getDownloadTaskWithParams(CameraMedia cameraMedia, boolean isFullSize, FileDownloadListener listener) {
        // isFullSize picks getMediaURL, otherwise getMediaRawURL; the same flag also chooses the
        // local target path.
        String originPath = isFullSize ? cameraMedia.getMediaURL() : cameraMedia.getMediaRawURL();
        // setForceReDownload(true) makes FileDownloader fetch again even when a file already
        // exists at the target path.
        BaseDownloadTask task = FileDownloader.getImpl().create(originPath)
                .setPath(ImageUtils.getDefaultDownloadFilePath(cameraMedia, isFullSize))
                .setListener(listener)
                .setForceReDownload(true);
        // Requires a current client: if none is set, getCurrentClient returns null and the next
        // line throws. The client's user name and password are sent as an HTTP basic Authorization
        // header.
        ClientInfo clientInfo = BriberixClientManager.getInstance().getCurrentClient();
        task.addHeader("Authorization", Credentials.basic(clientInfo.getUserName(), clientInfo.getPassword()));

        return task;
    }
}
