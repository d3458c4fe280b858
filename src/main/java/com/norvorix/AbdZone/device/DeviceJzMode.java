package com.norvorix.AbdZone.device;

/**
 * 当前激振模式
 */

public class DeviceJzMode {
    //激振模式：0柔和 1轻微 2中等 3 最大
    public int jzMode = 0;
}
