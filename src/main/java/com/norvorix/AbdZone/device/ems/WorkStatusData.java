/*
 * Holds an instruction status and a code that starts at -10086.
 */
package com.norvorix.AbdZone.device.ems;

public class WorkStatusData {

    // 指令状态
    public int instructStatus;

    public int code = -10086;

}
