package com.norvorix.AbdZone.model;

/**
 * 上传报告头
 */
public class UploadTrainingReportHead {

    /**
     * session : string
     * app_key : string
     */

    public String session;
    /**
     * Has no v field, unlike ReqUpdateInfoHead, so no v is sent.
     */
    public String app_key;
}
