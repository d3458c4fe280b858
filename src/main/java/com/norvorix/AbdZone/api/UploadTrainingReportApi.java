/*
 * Sends one training result to the report endpoint as a JSON POST through OkGo, and the server
 * reply goes to the caller's StringCallback. The body nests a head that holds the app key and the
 * session from User.access_token, so a login must have filled that token before this is called.
 */
package com.norvorix.AbdZone.api;

import com.norvorix.AbdZone.model.UploadTrainingReportData;
import com.norvorix.AbdZone.model.UploadTrainingReportHead;
import com.norvorix.AbdZone.model.User;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

/**
 * 上传成绩单
 */
public class UploadTrainingReportApi {


    private static final String URL_UPLOAD_TRAINING_REPORT = "https://api.service.example/api/almond_web/abdomenTrainingReport/uploadTrainingReport";


    /**
     * Sets attr1 and attr2 to empty strings and status to "1". level1, level2 and trainTime pass
     * through unchanged, and the JSON is logged before it is sent.
     */
    public static void uploadTrainingReport(StringCallback callback, String level1, String level2, String trainTime) {
        Gson gson = new Gson();
        UploadTrainingReportHead uploadTrainingReportHead = new UploadTrainingReportHead();
        uploadTrainingReportHead.app_key = "<APP_KEY>";
        uploadTrainingReportHead.session = User.access_token;

        UploadTrainingReportData uploadTrainingReportData = new UploadTrainingReportData();
        uploadTrainingReportData.attr1 = "";
        uploadTrainingReportData.attr2 = "";
        uploadTrainingReportData.head = uploadTrainingReportHead;
        uploadTrainingReportData.level1 = level1;
        uploadTrainingReportData.level2 = level2;
        uploadTrainingReportData.status = "1";
        uploadTrainingReportData.trainTime = trainTime;
        String json = gson.toJson(uploadTrainingReportData);
        LogUtils.d(json);

        try {

            // An exception thrown while the request is being built is only printed and is not
            // passed to the callback.
            OkGo.<String>post(URL_UPLOAD_TRAINING_REPORT)
                    .tag(null)
                    .upJson(json)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
