/*
 * Request head holding app key, version, signature and session strings.
 */
package com.norvorix.AbdZone.model;

/**
 * 头
 */
public class ReqChangePasswordHead {

    public String app_key;
    public String v;
    public String sign;
    public String session;
}
