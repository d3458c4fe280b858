/*
 * Decides where the app starts. It loads the saved userId and that user's refresh token from
 * ACache into static User fields. When both are present it asks the server for fresh tokens;
 * otherwise it waits one second and opens login. A good refresh stores the new token pair, then
 * either restores the cached profile and runs post-login routing, or shows the terms screen. A
 * failed or non-200 refresh falls back to login.
 */
package com.norvorix.AbdZone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvorix.AbdZone.api.LoginApi;
import com.norvorix.AbdZone.model.ResultToken;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.ui.LoginActivity;
import com.norvorix.AbdZone.ui.TermAgreementActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;

import okhttp3.Call;
import okhttp3.Response;

public class SplashActivity extends BaseBusinessActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        Handler handler = new Handler();
        // Cache keys are the userId followed by a field name, so userId "42" reads
        // "42refresh_token". The token is only looked up once a userId exists.
        User.userId = ACache.get(activity).getAsString("userId");
        if (!TextUtils.isEmpty(User.userId)) {
            User.refresh_token = ACache.get(activity).getAsString(User.userId + "refresh_token");
        }
        if (!TextUtils.isEmpty(User.refresh_token) && !TextUtils.isEmpty(User.userId)) {
            LoginApi.refreshToken(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    Gson gson = new Gson();
                    ResultToken resultToken = gson.fromJson(s, ResultToken.class);
                    // A reply counts as success only when it parses, carries resultData and has
                    // the string "200" as resultCode. Anything else is treated as logged out.
                    if (resultToken == null || resultToken.resultData == null || !"200".equals(resultToken.resultCode)) {
                        doNotLogin();
                    } else {
                        User.access_token = resultToken.resultData.access_token;
                        User.refresh_token = resultToken.resultData.refresh_token;
                        ACache.get(activity).put(User.userId + "access_token", User.access_token);
                        ACache.get(activity).put(User.userId + "refresh_token", User.refresh_token);
                        // loginOnSuccess caches attr1 in its full-profile path. If attr1 is
                        // present, the cached profile is restored; otherwise the terms screen is
                        // shown.
                        User.attr1 = ACache.get(activity).getAsString(User.userId + "attr1");
                        if (!TextUtils.isEmpty(User.attr1)) {
                            doIsLogin();
                        } else {
                            Intent intent = new Intent(activity, TermAgreementActivity.class);
                            activity.startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    doNotLogin();
                }
            }, User.refresh_token);

        } else {
            // Without saved credentials there is no network call, so this delay keeps the splash
            // layout up for 1000 ms before login opens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doNotLogin();
                }
            }, 1000);
        }


    }

    /**
     * Rebuilds the static User profile from cache. Age and weight must be stored as decimal digit
     * strings, as loginOnSuccess writes them, because they go through Integer.parseInt. isCamera
     * is false, so doAfterLoginWork opens the connection screen or the pre-camera screen depending
     * on the cached MAC.
     */
    void doIsLogin() {
        User.userId = ACache.get(activity).getAsString("userId");
        User.age = Integer.parseInt(ACache.get(activity).getAsString(User.userId + "age"));
        User.sex = ACache.get(activity).getAsString(User.userId + "sex");
        User.birsday = ACache.get(activity).getAsString(User.userId + "birsday");
        User.height = ACache.get(activity).getAsString(User.userId + "height");
        User.weight = Integer.parseInt(ACache.get(activity).getAsString(User.userId + "weight"));
        User.attr1 = ACache.get(activity).getAsString(User.userId + "attr1");
        User.attr2 = ACache.get(activity).getAsString(User.userId + "attr2");
        finish();
        LoginApi.doAfterLoginWork(this, false);
    }

    /**
     * Finishing first keeps the splash off the back stack once login is shown.
     */
    void doNotLogin() {
        finish();
        startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }
}
