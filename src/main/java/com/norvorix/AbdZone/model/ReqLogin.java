/*
 * Login request body, with the head object nested inside it when serialized.
 */
package com.norvorix.AbdZone.model;

public class ReqLogin {

    public String username;
    public String phoneNumber;
    public String code;
    public String timestamp;
    public ReqLoginHead head;
}
