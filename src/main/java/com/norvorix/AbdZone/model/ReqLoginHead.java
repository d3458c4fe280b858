/*
 * Head for the login request, holding app key, version, sign method and signature.
 */
package com.norvorix.AbdZone.model;

public class ReqLoginHead {
    public String app_key;
    public String v;
    public String sign_method;
    //签名
    public String sign;



}
