/*
 * Handles the login flow. It has request helpers for token refresh, SMS codes, password change and
 * login, plus code that consumes a login reply and routes the user afterwards. loginOnSuccess
 * copies the reply into static User fields, caches tokens and profile under keys prefixed by
 * userId, and picks the next screen. doAfterLoginWork then chooses between device connection,
 * camera scan and a pre-camera screen, based on a cached MAC. SplashActivity reads the same keys
 * on the next launch, so the key names must stay in step with it.
 */
package com.norvorix.AbdZone.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.norvorix.AbdZone.BuildConfig;
import com.norvorix.AbdZone.device.DevManager;
import com.norvorix.AbdZone.model.ReqChangePasswordHead;
import com.norvorix.AbdZone.model.ReqLoginHead;
import com.norvorix.AbdZone.model.ResultLogin;
import com.norvorix.AbdZone.model.User;
import com.norvorix.AbdZone.ui.BeforeCarmActvity;
import com.norvorix.AbdZone.ui.ConnActivity;
import com.norvorix.AbdZone.ui.CustomCaptureActivity;
import com.norvorix.AbdZone.ui.TermAgreementActivity;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.DateFormatUtil;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/*
all the api
 */
public class LoginApi {

    public static final  String icon_head = "https://images.service.example/";

    /**
     * 根据refreshToken刷新token
     *
     * @param StringCallback stringCallback
     */
    public static void refreshToken(StringCallback StringCallback, String refresh_token) {
        // The refresh token travels as a form field. The caller gets the raw JSON reply and parses
        // it, as SplashActivity does with ResultToken.
        try {
            @SuppressWarnings("unchecked")
            PostRequest request = OkGo.<String>post(BuildConfig.API_BASE_URL + "token")
                    .tag(null).params("head","{'app_key':'YOUR_APP_KEY','v':'1.0'}")
                    .params("refreshToken", refresh_token);
            request.execute(StringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //get verify code
    public static void getCode(StringCallback StringCallback, String account) {
        // Same endpoint and parameters as Api.getValidateCode.
        try {
            @SuppressWarnings("unchecked")
            PostRequest request = OkGo.<String>post(BuildConfig.API_BASE_URL + "sendSMS")
                    .tag(null).params("head","{'app_key':'YOUR_APP_KEY','v':'1.0'}")
                    .params("phoneNumber", account);
            request.execute(StringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void changePasswordByCode(StringCallback StringCallback, String code) {
        // Gson leaves out null fields by default, so sign is absent from the head JSON and session
        // carries the current access token. Call this only after login has set User.access_token.
        Gson gson = new Gson();
        ReqChangePasswordHead head = new ReqChangePasswordHead();
        head.app_key = "YOUR_APP_KEY";
        head.sign = null;
        head.session = User.access_token;
        head.v = "1.0";
        String json = gson.toJson(head);
        try {
            @SuppressWarnings("unchecked")
            PostRequest request = OkGo.<String>post(BuildConfig.API_BASE_URL + "password")
                    .tag(null).params("head",json)
                    .params("code", code);
            request.execute(StringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sign and sign_method are used as given and placed only in the head; this method does not
     * compute them. The code, phone number, timestamp and username go as separate form fields.
     */
    public static void login(StringCallback StringCallback, String code, String sign, String sign_method, String phoneNumber, String timestamp, String username) {
        Gson gson = new Gson();
        ReqLoginHead head = new ReqLoginHead();
        head.app_key = "YOUR_APP_KEY";
        head.sign = sign;
        head.sign_method = sign_method;
        head.v = "1.0";
        String json = gson.toJson(head);
        try {
            @SuppressWarnings("unchecked")
            PostRequest request = OkGo.<String>post(BuildConfig.API_BASE_URL + "login")
                    .tag(null).params("head",json)
                    .params("code", code)
                    .params("phoneNumber",phoneNumber)
                    .params("timestamp",timestamp)
                    .params("username",username);
            request.execute(StringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loginOnSuccess(String s, Activity context, Button login, KProgressHUD progressHUD) {


        Gson gson = new Gson();
        ResultLogin loginResult = gson.fromJson(s, ResultLogin.class);
        // A reply without resultData is handled like a wrong code: the HUD is dismissed, the
        // button is re-enabled and an error toast is shown. The button is re-enabled on every
        // path, success included.
        if (loginResult != null &&
                loginResult.resultData != null) {
            if ("200".equals(loginResult.resultCode)) {
                login.setEnabled(true);
                User.access_token = loginResult.resultData.access_token;
                User.expires_in = loginResult.resultData.expires_in;
                User.refresh_token = loginResult.resultData.refresh_token;
                // userId must be set before the cache writes below, because it is part of each
                // key. For userId "42", the refresh token is stored under "42refresh_token".
                User.userId = loginResult.resultData.userInfo.userId;
                ACache.get(context).put("userId",User.userId);
                ACache.get(context).put(User.userId+"refresh_token",User.refresh_token);
                ACache.get(context).put(User.userId+"access_token",User.access_token);
                User.token_type = loginResult.resultData.token_type;

                // A missing birthday marks an incomplete profile. Only identity fields are copied
                // and only the phone is cached. The user then goes to the terms screen while this
                // activity stays open.
                if (loginResult.resultData.userInfo.birthday == null) {
                    User.birsday = loginResult.resultData.userInfo.birthday;
                    User.height = loginResult.resultData.userInfo.height;
                    User.nickname = loginResult.resultData.userInfo.nickname;
                    User.icon = null;
                    User.sex = loginResult.resultData.userInfo.sex;
                    User.id = loginResult.resultData.userInfo.id;
                    User.login = loginResult.resultData.userInfo.login;
                    User.mobile = loginResult.resultData.userInfo.mobile;
                    User.name = loginResult.resultData.userInfo.name;
                    User.phone = loginResult.resultData.userInfo.phone;
                    User.userId = loginResult.resultData.userInfo.userId;
                    if(!TextUtils.isEmpty(User.phone)){
                        ACache.get(context).put(User.userId+"phone",User.phone);
                    }
                    progressHUD.dismiss();
                    context.startActivity(new Intent(context, TermAgreementActivity.class));
                } else {

                    User.birsday = loginResult.resultData.userInfo.birthday;
                    User.height = loginResult.resultData.userInfo.height;
                    User.weight = loginResult.resultData.userInfo.weight;
                    User.sex = loginResult.resultData.userInfo.sex;
                    try {
                        // Age is recomputed from the birthday against today's date. If
                        // DateFormatUtil.df cannot parse the birthday, the age sent by the server
                        // is used instead.
                        User.age = getAge(DateFormatUtil.df.parse(User.birsday));
                        Log.d("debug", "loginOnSuccess: " +User.age);
                    } catch (ParseException e) {
                        //抓异常
                        User.age =loginResult.resultData.userInfo.age;
                        e.printStackTrace();
                    }
                    User.id = loginResult.resultData.userInfo.id;
                    User.login = loginResult.resultData.userInfo.login;
                    User.mail = loginResult.resultData.userInfo.mail;
                    User.mobile = loginResult.resultData.userInfo.mobile;
                    User.name = loginResult.resultData.userInfo.name;
                    User.phone = loginResult.resultData.userInfo.phone;
                    User.userId = loginResult.resultData.userInfo.userId;
                    User.attr1 = loginResult.resultData.userInfo.attr1;
                    User.attr2 = loginResult.resultData.userInfo.attr2;
                    Log.d("debug", "loginOnSuccess: " +User.userId);
                    // Weight and age are always cached as decimal strings, because SplashActivity
                    // parses both with Integer.parseInt. The other fields are cached only when
                    // non-empty, so an older cached value for an empty field stays in place.
                    ACache.get(context).put(User.userId+"weight",User.weight+"");
                    ACache.get(context).put(User.userId+"age",User.age+"");

                    if(!TextUtils.isEmpty(User.userId)){
                        ACache.get(context).put("userId",User.userId);
                    }
                    if(!TextUtils.isEmpty(User.phone)){
                        ACache.get(context).put(User.userId+"phone",User.phone);
                    }
                    if(!TextUtils.isEmpty(User.sex)){
                        ACache.get(context).put(User.userId+"sex",User.sex);
                    }
                    if(!TextUtils.isEmpty(User.birsday)){
                        ACache.get(context).put(User.userId+"birsday",User.birsday);
                    }
                    if(!TextUtils.isEmpty(User.height)){
                        ACache.get(context).put(User.userId+"height",User.height);
                    }
                    // A cached attr1 is what lets SplashActivity skip the terms screen on the next
                    // launch.
                    if(!TextUtils.isEmpty(User.attr1)){
                        ACache.get(context).put(User.userId+"attr1",User.attr1);
                    }
                    if(!TextUtils.isEmpty(User.attr2)){
                        ACache.get(context).put(User.userId+"attr2",User.attr2);
                    }
                    progressHUD.dismiss();
                    // The login activity is finished before the next screen is started from it, so
                    // back does not return to login.
                    context.finish();
                    doAfterLoginWork(context,false);
                }
            } else {
                progressHUD.dismiss();
                login.setEnabled(true);
                ToastUitl.showToast(context, "登录用户名或密码有误");
            }
        } else {
            ToastUitl.showToast(context, "登录用户名或密码有误");
            progressHUD.dismiss();
            login.setEnabled(true);
        }

    }

    /**
     * Counts whole years from birthDay to now: the year difference, minus one if this year's
     * birthday has not yet come. With a year difference of 30, the same month, current day 10 and
     * birth day 20, the result is 29. On day 20 or later it stays 30. It uses the device's default
     * calendar and time zone.
     */
    public static int getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    public static void doAfterLoginWork(final Activity activity, boolean isCamera) {
        // The cached MAC goes into the static DevManager.MAC for later device work. A user with a
        // remembered device goes straight to ConnActivity.
        DevManager.MAC = ACache.get(activity).getAsString(User.userId+"mac");
        if (TextUtils.isEmpty(DevManager.MAC)) {
            // With isCamera true and no MAC, the camera permission is requested first, and the
            // scan screen opens only once it is granted. A denial shows a toast and stays on the
            // current screen.
            if (isCamera) {
                PermissionsManager.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new ActivityPermissionsListener() {
                    @Override
                    public void onGranted(Activity grantedActivity) {
                        Intent intent = new Intent(activity, CustomCaptureActivity.class);

                        activity.startActivity(intent);

                    }

                    @Override
                    public void onDenied(Activity deniedActivity) {
                        ToastUtils.show(activity, "权限被拒绝", Toast.LENGTH_SHORT);
                    }
                });
            } else {
                activity.startActivity(new Intent(activity, BeforeCarmActvity.class));
            }
        } else {
            activity.startActivity(new Intent(activity, ConnActivity.class));
        }
    }
}
