/*
 * Keeps the signed-in user's profile and tokens in process-wide static fields. The API classes
 * read access_token from here on every request, so it must be set before they are called. weight
 * starts at 60 and sex at "男" until replaced.
 */
package com.norvorix.AbdZone.model;

public class User {

    public static String id;
    public static String name;

    public static int age;

    public static String birsday;

    public static String userId;

    public static String phone;

    public static String attr1;

    public static String attr2;

    // 1正常 2 禁用
    public static String login;

    public static String nickname;

    public static String address;

    // 头像地址
    public static String head;

    // qq
    public static String qq;

    // email
    public static String mail;

    // 城市
    public static String city;

    // 身高
    public static String height;

    // 体重
    public static int weight = 60;

    // 手机号
    public static String mobile;

    // 性别
    public static String sex = "男";

    // 头像地址
    public static String icon;

    // 用户token
    public static String access_token;

    public static String token_type;

    public static String refresh_token;

    public static String expires_in;

}
