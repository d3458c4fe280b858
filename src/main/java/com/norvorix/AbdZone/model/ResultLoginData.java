/*
 * Login payload holding the user's profile and the access and refresh token fields.
 */
package com.norvorix.AbdZone.model;

public class ResultLoginData {

    public UserInfo userInfo;

    // 用户token
    public String access_token;

    public String token_type;

    public String refresh_token;

    public String expires_in;
}
