/*
 * Body for profile updates, serialized by Gson. UserInfoApi fills only some fields on each call,
 * and the fields left null are dropped from the JSON.
 */
package com.norvorix.AbdZone.model;

/**
 * 更新用户信息请求
 */
public class ReqUpdateInfo {

    public String weight;
    public String height;
    public String birthday;
    public String sex;
    public String city;
    public String address;
    public String tel;
    public String limitTime;
    public ReqUpdateInfoHead head;
    public String name;
    public String attr1;
    public String attr2;
    public String nickname;
    public String age;


}
