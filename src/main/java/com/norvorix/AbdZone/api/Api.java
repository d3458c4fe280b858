/*
 * Static wrappers that build OkGo requests for SMS codes, code verification and server info, and
 * run them asynchronously. Each reply string goes to the caller's StringCallback. Form-encoded
 * calls carry a fixed "head" parameter plus the business fields, while getCode and test1 send a
 * JSON body instead. Exceptions thrown while building or enqueuing are caught and printed, so a
 * caller learns of network failures only through its callback.
 */
package com.norvorix.AbdZone.api;

import com.norvorix.AbdZone.BuildConfig;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
all the api
 */
public class Api {

    public final static String APP_KEY = "YOUR_BAND_APP_KEY";


    //get verify code
    public static void getValidateCode(StringCallback StringCallback, String account) {
        try {
            PostRequest request = OkGo.<String>post(BuildConfig.API_BASE_URL + "sendSMS")
                    .tag(null).params("head","{'app_key':'YOUR_APP_KEY','v':'1.0'}")
                    .params("phoneNumber", account);
            request.execute(StringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void getServerAddress (StringCallback StringCallback) {
        try {
            // Unlike the other calls, this is a GET against API_TEST_URL rather than API_BASE_URL.
            GetRequest request = OkGo.<String>get(BuildConfig.API_TEST_URL + "serverInfo")
                    .tag(null);
            request.execute(StringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the code the user typed together with the same phoneNumber used for sendSMS.
     */
    public static void validateCode(StringCallback StringCallback, String code, String account) {
        try {
            PostRequest request = OkGo.<String>post(BuildConfig.API_BASE_URL + "verifyLogin")
                    .tag(null).params("head","{'app_key':'YOUR_APP_KEY','v':'1.0'}")
                    .params("phoneNumber", account).params("code", code);
            request.execute(StringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取验证码
    public static void getCode(StringCallback StringCallback, String phoneNumber) {
        // A failed put only prints the error; the request still goes out with whatever fields were
        // set.
        JSONObject reqHead = new JSONObject();
        try {
            reqHead.put("appId","YOUR_APP_ID");
            reqHead.put("phoneNumber",phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The full URL is written out instead of built from BuildConfig, so changing
            // API_BASE_URL does not move this call.
            PostRequest request = OkGo.<String>post("https://api.service.example/medical-front/service/user/sendSmsCode")
                    .tag(null).upJson(reqHead);
            request.execute(StringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getCode, but without tag(null).
     */
    public static void test1(StringCallback StringCallback, String phoneNumber) {
        JSONObject reqHead = new JSONObject();
        try {
            reqHead.put("appId","YOUR_APP_ID");
            reqHead.put("phoneNumber",phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            PostRequest request = OkGo.<String>post("https://api.service.example/medical-front/service/user/sendSmsCode")
                    .upJson(reqHead);
            request.execute(StringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fixed set of form fields. onSuccess takes no action on the reply, and onError only
     * defers to the default handling.
     */
    public static void test() {
        try {
            PostRequest request = OkGo.<String>post("https://api.service.example/simpleUploadImg/member.action?getOrder")
                    .params("name", "dfs").params("sex", "1")
                    .params("age", "12").params("tel", "10000000000").params("birthday","1989-09-08");
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    Gson gson = new Gson();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
