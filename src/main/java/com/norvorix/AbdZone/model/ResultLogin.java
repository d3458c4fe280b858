/*
 * Login reply holding a string result code, a message, and the token and user data.
 */
package com.norvorix.AbdZone.model;

public class ResultLogin {

    // "resultCode": 200,
    public String resultCode;
    
    public String resultMsg;
    public ResultLoginData resultData;


}
