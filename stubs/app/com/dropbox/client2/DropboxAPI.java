// Stand-in for com.dropbox.client2.DropboxAPI (Dropbox Android SDK v1, which no registry serves).
// The app uses it only to carry the sign-in session; uploads go through the v2 SDK.
package com.dropbox.client2;

/**
 * Only holds the session; the SDK class's file and account calls are absent.
 */
public class DropboxAPI<SESS_T> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * Only named as the type of an unused field in bean/DropboxUploadFileTask.
     */
    public interface UploadRequest {
    }
}
