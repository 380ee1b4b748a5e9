// Stand-in for com.dropbox.client2.session.AppKeyPair (Dropbox Android SDK v1, which no registry
// serves). Holds the app key and secret the sign-in is started with.
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
