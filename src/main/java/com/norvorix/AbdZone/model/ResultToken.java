/*
 * Token reply holding a string result code and the token data.
 */
package com.norvorix.AbdZone.model;

// 用户token信息
public class ResultToken {

//    “resultCode”: 200,

    public String resultCode;
    public ResultTokenData resultData;
}
