/*
 * Uploads one local file per call over a fresh FTP session: uploadSingleFile connects and logs in,
 * switches to passive binary mode, enters or creates the remote folders through
 * changeToRemoteFolder, streams the file and always ends the session in its finally block. Every
 * outcome reaches the caller through UploadProgressListener as a status text and a byte count. The
 * single FTPClient is reused, so two uploads must not run on one instance at once.
 */
package com.briberix.util;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One FTP server account (host, port, user, password) and the commons-net client used with it.
 */
public class FTP {

    /** Status texts passed to UploadProgressListener; callers compare them exactly. */
    private static final String FTP_UPLOAD_FAIL = "ftp\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25"; // upload failed
    private static final String FTP_UPLOAD_SUCCESS = "ftp\u6587\u4ef6\u4e0a\u4f20\u6210\u529f"; // upload succeeded
    private static final String FTP_UPLOAD_LOADING = "ftp\u6587\u4ef6\u6b63\u5728\u4e0a\u4f20"; // uploading

    /**
     * Progress is reported once per chunk read: a 200,000-byte file gives four LOADING calls
     * (65,536, 131,072, 196,608, 200,000).
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private String hostName;
    private int serverPort;
    private String userName;
    private String password;
    private FTPClient ftpClient;

    public FTP(String hostName, int serverPort, String userName, String password) {
        this.hostName = hostName;
        this.serverPort = serverPort;
        this.userName = userName;
        this.password = password;
        this.ftpClient = new FTPClient();
        // Set before connect so folder and file names go over the control channel as UTF-8.
        this.ftpClient.setControlEncoding("UTF-8");
    }

    public FTPClient getFtpClient() {
        return ftpClient;
    }

    public String getHostName() {
        return hostName;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Connects, logs in, changes into remoteFolderPath (creating missing folders) and stores file
     * there under its own name in binary mode, then logs out and disconnects. Progress is reported
     * as FTP_UPLOAD_LOADING with the bytes sent so far, the end as FTP_UPLOAD_SUCCESS or
     * FTP_UPLOAD_FAIL. A network error is reported as FTP_UPLOAD_FAIL and then thrown.
     */
    public void uploadSingleFile(File file, String remoteFolderPath, UploadProgressListener listener) throws IOException {
        long uploadedSize = 0;
        try {
            ftpClient.connect(hostName, serverPort);
            // A bad greeting reply or a rejected login ends with FAIL and 0 bytes; the finally
            // block still disconnects.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
                    || !ftpClient.login(userName, password)) {
                listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, file);
                return;
            }
            // Binary type keeps the image bytes unchanged in transfer.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            if (!changeToRemoteFolder(remoteFolderPath)) {
                listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, file);
                return;
            }

            // Stored under the bare file name in the folder just entered; null means the transfer
            // could not be started.
            OutputStream out = ftpClient.storeFileStream(file.getName());
            if (out == null) {
                listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, file);
                return;
            }
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    uploadedSize += count;
                    listener.onUploadProgress(FTP_UPLOAD_LOADING, uploadedSize, file);
                }
            } finally {
                in.close();
                // Closing the output stream ends the data transfer, so completePendingCommand can
                // then read the server's final reply.
                out.close();
            }
            if (ftpClient.completePendingCommand()) {
                listener.onUploadProgress(FTP_UPLOAD_SUCCESS, uploadedSize, file);
            } else {
                listener.onUploadProgress(FTP_UPLOAD_FAIL, uploadedSize, file);
            }
        } catch (IOException e) {
            // The listener hears FAIL with the bytes sent so far before the exception goes on to
            // the caller.
            listener.onUploadProgress(FTP_UPLOAD_FAIL, uploadedSize, file);
            throw e;
        } finally {
            // Runs on every path, early returns included; logout and disconnect errors are only
            // printed, so they never replace the upload's own result.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.logout();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For "/photos/raw" it goes to the root, then enters or creates photos, then raw; empty pieces
     * from doubled or trailing slashes are skipped, and a path without a leading slash starts from
     * the login folder.
     */
    private boolean changeToRemoteFolder(String remoteFolderPath) throws IOException {
        if (remoteFolderPath.startsWith("/") && !ftpClient.changeWorkingDirectory("/")) {
            return false;
        }
        for (String folder : remoteFolderPath.split("/")) {
            if (folder.isEmpty()) {
                continue;
            }
            if (!ftpClient.changeWorkingDirectory(folder)) {
                // A folder is created only when entering it fails; if creating or entering it
                // again fails, false stops the upload.
                if (!ftpClient.makeDirectory(folder) || !ftpClient.changeWorkingDirectory(folder)) {
                    return false;
                }
            }
        }
        return true;
    }

    public interface UploadProgressListener {
        /**
         * currentStep is one of the three status constants; uploadSize counts the bytes written so
         * far.
         */
        void onUploadProgress(String currentStep, long uploadSize, File file);
    }
}
