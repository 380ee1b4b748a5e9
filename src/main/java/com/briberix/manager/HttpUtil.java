/*
 * Sends an asynchronous GET to the given address on a new OkHttp client and hands the outcome to
 * the caller's callback.
 */
package com.briberix.manager;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {
    public static void sendRequestWithOkhttp(final String address, final Callback callback){
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder()
                .url(address)
                .build();
        client.newCall(request).enqueue( callback);

    }
}
