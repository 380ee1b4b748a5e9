/*
 * Uploads one file to an FTP server configured in shared preferences and forwards the upload's
 * progress steps to an optional listener. Server, port, credentials and remote folder are read by
 * field initializers, which run before the constructor builds the FTP client from them.
 * abortUploadRequest clears the listener and aborts the FTP transfer on a separate thread.
 */
package com.briberix.bean;

import android.content.Context;

import com.briberix.util.FTP;
import com.briberix.util.SharePreferenceUtils;

import java.io.File;
import java.io.IOException;

public class FtpUploadFileTask extends ParentAsyncUploadTask  {

    private Context mContext;
    private FTP mFTP;
    private UploadProgressListener mListener;
    String savedUsernameStr=SharePreferenceUtils.getValueFromSharedPreference("FTP_USERNAME","");
    String savedPasswordStr=SharePreferenceUtils.getValueFromSharedPreference("FTP_PASSWORD","");
    String savedSeverStr=SharePreferenceUtils.getValueFromSharedPreference("FTP_SEVER","");
    String savedPortStr=SharePreferenceUtils.getValueFromSharedPreference("FTP_PORT","21");
    /**
     * The remote folder defaults to briberix when none is saved, and the port defaults to 21.
     */
    String remoteFolderPath=SharePreferenceUtils.getValueFromSharedPreference("FTP_PATH","briberix");






    public FtpUploadFileTask(Context context) {
        this.mContext = context;
        // Integer.valueOf throws NumberFormatException if the saved port is not a number, which
        // makes construction fail.
        mFTP = new FTP(savedSeverStr, Integer.valueOf(savedPortStr), savedUsernameStr, savedPasswordStr);
    }



    @Override
    protected Void doInBackground(String... strings) {
        String pathFile=strings[0];
        File targetFile=new File(pathFile);
        if(targetFile!=null){
            try {
                mFTP.uploadSingleFile(targetFile, remoteFolderPath, new FTP.UploadProgressListener() {
                    @Override
                    public void onUploadProgress(String currentStep, long uploadSize, File file) {
                        // Steps are matched by exact string. The first case reports failure, the
                        // second success and the third progress; any other step is ignored.
                        switch (currentStep) {
                            case "ftp\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25":
                                if (mListener!=null)
                                    mListener.onUploadFailed(FtpUploadFileTask.this,null);
                                break;

                            case "ftp\u6587\u4ef6\u4e0a\u4f20\u6210\u529f":
                                if (mListener!=null)
                                    mListener.onUploadSucceed(FtpUploadFileTask.this);
                                break;

                            case "ftp\u6587\u4ef6\u6b63\u5728\u4e0a\u4f20":
                                // Byte counts are also kept in the inherited soFarBytes and
                                // totalBytes fields, with the total taken from the file's current
                                // length.
                                soFarBytes=uploadSize;
                                totalBytes=file.length();
                                if (mListener!=null)
                                mListener.onUploading(uploadSize,file.length());
                                break;
                        }
                    }
                });
            } catch (IOException e) {
                // An IOException is only printed, and the listener gets no failure callback for
                // it.
                e.printStackTrace();
            }


        }


        return super.doInBackground(strings);
    }

    @Override
    public boolean abortUploadRequest() {
        // Clearing the listener first stops further callbacks. The abort runs on a new thread to
        // keep network IO off the calling thread, and its IOException is only printed.
        mListener=null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mFTP.getFtpClient().abort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return super.abortUploadRequest();
    }

    public void setListener(UploadProgressListener listener) {
        this.mListener=listener;
    }

    public interface UploadProgressListener{
        void onUploading(long currentBytes,long totalBytes);
        void onUploadSucceed(FtpUploadFileTask task);
        void onUploadFailed(FtpUploadFileTask task, Exception e);
    }


}
