package com.norvorix.AbdZone.device;

/**
 * 设备连接状态
 */
public class DeviceConnState {

    /**
     * 当前的蓝牙设备Mac地址
     */
    public String mac;

    /**
     * 连接状态：0没有连接设备 1正在连接设备  2设备连接断开  3成功连接设备  4,搜索不到设备
     */
    public int connState = 0;

    /**
     * 设备类型
     */
    public int deviceType = 0;
}
