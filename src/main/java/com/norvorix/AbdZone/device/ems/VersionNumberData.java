/*
 * Holds four version parts and a code that starts at -10086.
 */
package com.norvorix.AbdZone.device.ems;

/**
 * 版本号数据
 */
public class VersionNumberData {

    public int VER1;
    public int VER2;
    public int VER3;
    public int VER4;

    public int code = -10086;

}
