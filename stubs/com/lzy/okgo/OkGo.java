/*
 * Stand-in for the OkGo 2.x HTTP library (com.lzy.okgo), which no registry here serves: the calls
 * this app makes, handed on to OkHttp 3. Setting the system property "okgo.redirect" (for example
 * http://127.0.0.1:8080) sends every request to that server instead of the host in its URL,
 * keeping the path and the query.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getClient() {
        return client;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
