// Stand-in for com.dropbox.client2.android.AndroidAuthSession (Dropbox Android SDK v1, which no
// registry serves). Not a sign-in service: starting the sign-in only marks it started, and it
// succeeds only when a test has set a result with setSignInResultForTests. There is no default
// success, so without a test a sign-in never completes.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private static String testSignInToken;
    private String accessToken;
    private boolean signInStarted;

    /**
     * Ignores the key pair, which the SDK session keeps for its sign-in.
     */
    public AndroidAuthSession(AppKeyPair appKeyPair) {
    }

    /**
     * A session for a token stored from an earlier sign-in.
     */
    public AndroidAuthSession(AppKeyPair appKeyPair, String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Stand-in only, for tests: the access token the user "signs in" with from now on; null (the
     * initial value) makes every sign-in fail.
     */
    public static void setSignInResultForTests(String accessToken) {
        testSignInToken = accessToken;
    }

    public void startOAuth2Authentication(Context context) {
        signInStarted = true;
    }

    /**
     * True once a started sign-in has come back with a token and finishAuthentication has not
     * been called yet.
     */
    public boolean authenticationSuccessful() {
        return signInStarted && testSignInToken != null;
    }

    /**
     * Takes the token of a successful sign-in into the session.
     *
     * @throws IllegalStateException when the sign-in did not succeed
     */
    public void finishAuthentication() {
        if (!authenticationSuccessful()) {
            throw new IllegalStateException("Dropbox sign-in did not succeed");
        }
        accessToken = testSignInToken;
        signInStarted = false;
    }

    public String getOAuth2AccessToken() {
        return authenticationSuccessful() ? testSignInToken : accessToken;
    }
}
