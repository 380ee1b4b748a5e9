/*
 * Uploads one local file to a Dropbox folder on a background thread and reports the outcome once
 * on the UI thread. doInBackground takes the local path and the remote parent folder and
 * overwrites any file of the same name. Errors are stored and passed to the listener in
 * onPostExecute.
 */
package com.briberix.bean;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// Dropbox文件上传任务
public class DropboxUploadFileTask extends AsyncTask<String, Void, FileMetadata> {

    private final Context mContext;
    private DbxClientV2 dbxClient;
    private Exception mException;
    private ProgressListener mListener;
    private DropboxAPI.UploadRequest	mRequest;
    private final int 		MESSAGE_CANCEL=1;
    private int id;
    public DropboxUploadFileTask(Context context,DbxClientV2 dbxClient) {
        mContext = context;
        this.dbxClient=dbxClient;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected FileMetadata doInBackground(String... strings) {
        String path=strings[0];
        File file=new File(path);
        if(file!=null){
            String parentPath=strings[1];
            String name=file.getName();
            try (InputStream inputStream = new FileInputStream(file)) {
                // The remote path is the parent, a slash, then the file name; for example /photos
                // and IMG_1.JPG give /photos/IMG_1.JPG. try-with-resources closes the input
                // stream.
                return dbxClient.files().uploadBuilder(parentPath+"/"+name)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
                mException = e;
            }
        }
        return null;
    }
    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        // setProgressListener must be called before execute, because the listener is used here
        // without a null check. A stored exception is reported first, and a null result with no
        // exception is reported as a failure with null.
        if(mException!=null){
            mListener.onUploadFail(this,mException);
        }else {
            if(result==null){
                mListener.onUploadFail(this,null);
            }else {
                mListener.onUploadComplete(this);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Caller-assigned tag, stored and returned unchanged.
     */
    public void setId(int id) {
        this.id = id;
    }
    public int getId(){
        return  id;
    }
    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    public interface ProgressListener {

        void onUploadComplete(DropboxUploadFileTask task);

        void onUploadFail(DropboxUploadFileTask task, Exception e);
    }
}
