package com.norvorix.AbdZone.device;

/**
 * 激振进度
 */


public class DeviceJzProgress {
    //激振进度：0~100
    public int progress;
}
