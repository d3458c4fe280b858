/*
 * Sends one training comment to the server. commont copies its arguments and User's static phone,
 * nickname and user id into a Commit, turns it into JSON with Gson, and posts that body through
 * OkGo, passing the response to the caller's callback.
 */
package com.norvorix.AbdZone.ui;

import com.norvorix.AbdZone.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

public class CommitApi {

    public static void commont(StringCallback callback,String commentRankStr,String commentText,String trainingId,String trainingType)
    {
        Gson gson =new Gson();
        Commit commit =new Commit();
        commit.commentRank =commentRankStr;
        commit.commentText = commentText;
        commit.phone = User.phone;
        commit.realityName =User.nickname;
        commit.trainingId =trainingId;
        commit.trainingType =trainingType;
        commit.userId =User.userId;
        // By default Gson leaves null fields out, so head, which is never set, is missing from the
        // JSON, and so is any argument passed as null.
        String json =gson.toJson(commit);
        try {
            PostRequest postRequest = OkGo.post("https://api.training-service.example/api/almond_web/admin/training/addUserTrainingComment").tag(null);
            postRequest.upJson(json).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
