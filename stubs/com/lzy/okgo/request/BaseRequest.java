/*
 * Stand-in for OkGo 2.x's requests (see com.lzy.okgo.OkGo): collects the parameters, sends the
 * request with OkHttp and answers the StringCallback on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, File> files = new LinkedHashMap<>();
    protected Object tag;

    BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * A null value is left out.
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        if (file != null) {
            files.put(key, file);
        }
        return (R) this;
    }

    protected abstract Request buildRequest(HttpUrl url);

    /**
     * The URL the request goes to: the redirect server of "okgo.redirect" when set.
     */
    protected HttpUrl targetUrl() {
        HttpUrl target = HttpUrl.get(url);
        String redirect = System.getProperty("okgo.redirect");
        if (redirect == null || redirect.isEmpty()) {
            return target;
        }
        // HttpUrl.get throws IllegalArgumentException for a redirect value that is not a full http
        // or https URL, so such a setting makes execute throw before anything is sent.
        HttpUrl server = HttpUrl.get(redirect);
        return target.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    public void execute(final StringCallback callback) {
        Request request = buildRequest(targetUrl()).newBuilder().tag(tag).build();
        OkGo.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (final IOException e) {
                    onFailure(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            callback.onSuccess(body, call, response);
                        } else {
                            callback.onError(call, response, new IOException("HTTP " + response.code() + ": " + body));
                        }
                    }
                });
            }
        });
    }
}
