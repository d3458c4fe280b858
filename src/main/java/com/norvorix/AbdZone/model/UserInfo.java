package com.norvorix.AbdZone.model;

/**
 * Gson fills this by field name. weight and age are ints, height is a String, and id is separate
 * from userId.
 */
public class UserInfo {
    // 用户Id
    public String userId;

    // 姓名
    public String name;

    public String phone;

    public int age;

    public String birthday;

    public String attr1;

    public String attr2;

    // 1正常 2 禁用
    public String login;

    public String nickname;

    public String address;

    // id
    public String id;

    // 头像地址
    public String icon;

    // qq
    public String qq;

    // email
    public String mail;

    // 城市
    public String city;

    // 身高
    public String height;

    // 体重
    public int weight;

    // 手机号
    public String mobile;

    // 性别
    public String sex;


}
