/*
 * Head that UserInfoApi fills with the app key, the session token and version "1.0".
 */
package com.norvorix.AbdZone.model;

/**
 * 更新请求信息头
 */
public class ReqUpdateInfoHead {
    public String app_key;
    public String session;
    public String v;
}
