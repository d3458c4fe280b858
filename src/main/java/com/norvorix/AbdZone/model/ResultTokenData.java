/*
 * Holds the access token, refresh token and expiry, all as strings.
 */
package com.norvorix.AbdZone.model;

public class ResultTokenData {

    // 用户token
    public String access_token;

    public String refresh_token;

    public String expires_in;
}
