package com.norvorix.AbdZone.device.ems;

import java.io.Serializable;

/**
 * Serializable, so it can travel in an Intent or Bundle. code starts at -10086.
 */
public class EMSSyncData implements Serializable {
    // 剩余时间
    public long remainTime;

    public int level1; // 通道1强度
    public int level2; // 通道2强度

    // 状态位 0x00仪器停止状态
    //     0x01仪器准备状态
    //     0x02仪器正在运行
    //     0x03仪器暂停运行
    //0x06仪器回到上次状态
    public int stastus;

    public int subcode; //子的状态

    public String mac;

    public int code = -10086;
}
