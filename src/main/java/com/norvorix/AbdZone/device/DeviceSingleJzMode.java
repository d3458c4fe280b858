package com.norvorix.AbdZone.device;

/**
 * 激振大按钮
 */


public class DeviceSingleJzMode {
    //0只有开始，1暂停 2继续
    public int index;
}
