/*
 * Builds a Dropbox client from an access token and keeps it in a static field for getClient.
 */
package com.briberix.util;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the Dropbox API v2 client built from the stored OAuth2 access token. Each init replaces
 * the client. The service host is the Dropbox default unless the preference "DROP_BOX_HOST" names
 * another host, used for the api, content, web and notify hosts alike. The SDK always calls
 * https://<host>/..., so the value is a bare host name (no scheme, no port).
 */
public class DropboxClientFactory {

    private static final String PRE_KEY_DROP_BOX_HOST = "DROP_BOX_HOST";

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        // Client identifier sent with every request.
        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("Briberix").build();
        // A missing preference gives null, which selects DbxHost.DEFAULT.
        String host = SharePreferenceUtils.getValueFromSharedPreference(PRE_KEY_DROP_BOX_HOST, null);
        DbxHost dbxHost = host == null ? DbxHost.DEFAULT : new DbxHost(host, host, host, host);
        // Replaces any earlier client; getClient returns null until init has run once.
        sDbxClient = new DbxClientV2(requestConfig, accessToken, dbxHost);
    }

    public static DbxClientV2 getClient() {
        return sDbxClient;
    }
}
