/*
 * Wraps the user-center endpoints: two profile updates that POST a ReqUpdateInfo as JSON, an
 * avatar upload sent as a multipart form, and a profile fetch by GET. Each call reads the session
 * from User.access_token when it runs, so a login must have set it first. Each call hands the raw
 * reply to the caller's StringCallback without parsing it.
 */
package com.norvorix.AbdZone.api;

import com.norvorix.AbdZone.model.ReqUpdateInfo;
import com.norvorix.AbdZone.model.ReqUpdateInfoHead;
import com.norvorix.AbdZone.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;

public class UserInfoApi {

    /**
     * Both updateInfo overloads post to this address and differ only in which fields they fill.
     */
    private static final String URL_UPDATE_INFO = "https://api.service.example/users/center/update";

    private static final String URL_INFO = "https://api.service.example/users/center/info";
    private static final String URL_UP_PHOTO = "https://api.service.example/users/center/upload/head";


    /**
     * 更新用户信息
     *
     * @param callback
     * @param city
     * @param birthday
     * @param height
     * @param sex
     * @param tel
     * @param weight
     */
    public static void updateInfo(StringCallback callback, String city, String birthday, String height, String sex, String tel, String weight) {
        // Fills city, birthday, height, sex, tel and weight. Address, name and the attr fields
        // stay null, and Gson leaves null fields out of the JSON by default.
        Gson gson = new Gson();
        ReqUpdateInfo reqUpdateInfo = new ReqUpdateInfo();
        reqUpdateInfo.city = city;
        reqUpdateInfo.birthday = birthday;
        reqUpdateInfo.height = height;
        reqUpdateInfo.sex = sex;
        reqUpdateInfo.tel = tel;
        reqUpdateInfo.weight = weight;
        ReqUpdateInfoHead head = new ReqUpdateInfoHead();
        head.app_key = "<APP_KEY>";
        head.session = User.access_token;
        head.v = "1.0";
        reqUpdateInfo.head = head;
        String json = gson.toJson(reqUpdateInfo);
        try {

            OkGo.<String>post(URL_UPDATE_INFO)
                    .tag(null)
                    .upJson(json)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户信息
     *
     * @param callback
     * @param birthday
     * @param height
     * @param weight
     * @param attr1
     * @param attr2
     */
    public static void updateInfo(StringCallback callback, String birthday, String height, String weight, String attr1, String attr2) {
        // Unlike the other overload, sex is fixed to "女" and attr1 and attr2 are sent, while city
        // and tel stay null and are left out.
        Gson gson = new Gson();
        ReqUpdateInfo reqUpdateInfo = new ReqUpdateInfo();
        reqUpdateInfo.birthday = birthday;
        reqUpdateInfo.height = height;
        reqUpdateInfo.sex = "女";
        reqUpdateInfo.attr1 = attr1;
        reqUpdateInfo.attr2 = attr2;
        reqUpdateInfo.weight = weight;

        ReqUpdateInfoHead head = new ReqUpdateInfoHead();
        head.app_key = "<APP_KEY>";
        head.session = User.access_token;
        head.v = "1.0";
        reqUpdateInfo.head = head;
        String json = gson.toJson(reqUpdateInfo);
        try {

            OkGo.<String>post(URL_UPDATE_INFO)
                    .tag(null)
                    .upJson(json)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a multipart form with the file under "photo" and the head, serialized on its own as
     * JSON, under the "head" field.
     */
    public static void upPhoto(StringCallback callback, File file) {
        Gson gson = new Gson();

        ReqUpdateInfoHead head = new ReqUpdateInfoHead();
        // This request uses a different app key constant from every other request in this class.
        head.app_key = "<BAND_APP_KEY>";
        head.session = User.access_token;
        head.v = "1.0";

        String json = gson.toJson(head);
        try {

            OkGo.<String>post(URL_UP_PHOTO)
                    .tag(null)
                    .params("photo", file)
                    .params("head", json)

                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getInfo(StringCallback callback) {
        try {

            // A GET carries no body, so the head values go as query parameters with an h_ prefix.
            OkGo.<String>get(URL_INFO)
                    .tag(null)
                    .params("h_app_key", "<APP_KEY>")
                    .params("h_session", User.access_token)
                    .params("h_v", "1.0")
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
