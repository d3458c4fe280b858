/*
 * Holds parsed battery fields. code starts at -10086 until it is assigned.
 */
package com.norvorix.AbdZone.device.ems;

public class EMSBatteryData {

    // 电池电量
    public int batteyPercent;
    //电池充电状态
    public int state;
    // 电池报警
    public int alert;

    public int code = -10086;

}
