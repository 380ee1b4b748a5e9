/*
 * Uploads one image file to a printer address kept in shared preferences using an HTTP POST, and
 * reports progress, success and failure to an optional listener. SyncHttpClient runs the request
 * on the background thread, so the response callbacks fire before doInBackground returns.
 * abortUploadRequest clears the listener and cancels requests for this context.
 */
package com.briberix.bean;

import android.content.Context;

import com.briberix.util.SharePreferenceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;

public class DNPUploadFileTask extends ParentAsyncUploadTask {
    private Context mContext;
    private SyncHttpClient httpClient;
    private UploadProgressListener mListener;
    /**
     * Read once when the task is created, so a preference change affects only tasks created later.
     * The fallback is used when nothing is saved.
     */
    String saveDNPAdress = SharePreferenceUtils.getValueFromSharedPreference("DNP IP ADDRESS", "192.168.43.1");


    public DNPUploadFileTask(Context mContext) {
        this.mContext = mContext;
        httpClient = new SyncHttpClient();
    }

    @Override
    protected Void doInBackground(String... strings) {
        String filePath = strings[0];
        File uploadFile = new File(filePath);
        if (uploadFile != null) {
            final String fileName = uploadFile.getName();
            //request参数设置，可根据服务器需求修改
            httpClient.addHeader("bodyType", "binary");
            httpClient.addHeader("filename", fileName);
            FileEntity fileEntity = new FileEntity(uploadFile, "text/image");
            httpClient.post(mContext, getWPSPrinterPostUrl(), fileEntity, "text/image", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    if (mListener!=null)
                        mListener.onUploadSucceed(DNPUploadFileTask.this);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (mListener!=null)
                        mListener.onUploadFailed(DNPUploadFileTask.this,null);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (mListener!=null)
                        mListener.onUploading(bytesWritten,totalSize);
                    super.onProgress(bytesWritten, totalSize);

                }
            });
        }
        return super.doInBackground(strings);
    }

    @Override
    public boolean abortUploadRequest() {
        // Clearing the listener before cancelling means no success, failure or progress callback
        // reaches the caller after abort. Cancelling runs on a new thread, off the caller's
        // thread.
        mListener = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpClient.cancelRequests(mContext,false);
            }
        }).start();
        return super.abortUploadRequest();
    }

    public void setListener(UploadProgressListener listener) {
        this.mListener = listener;
    }

    public String getWPSPrinterPostUrl() {
        return "http://" + saveDNPAdress + "/uploadphoto.php";
    }

    public interface UploadProgressListener{
        void onUploading(long currentBytes,long totalBytes);
        void onUploadSucceed(DNPUploadFileTask task);
        void onUploadFailed(DNPUploadFileTask task, Exception e);
    }
}
