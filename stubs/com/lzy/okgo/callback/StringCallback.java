/*
 * Stand-in for OkGo 2.x's StringCallback (see com.lzy.okgo.OkGo): both methods run on the main
 * thread.
 */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    /**
     * Called with the body of a 2xx answer.
     */
    public abstract void onSuccess(String s, Call call, Response response);

    /**
     * Called when the request failed or the answer was not 2xx; response is null without an answer.
     */
    public void onError(Call call, Response response, Exception e) {
    }
}
