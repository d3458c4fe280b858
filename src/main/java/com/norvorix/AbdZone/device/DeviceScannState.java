package com.norvorix.AbdZone.device;

/**
 * 设备搜索状态
 */
public class DeviceScannState {

    /**
     * 当前的蓝牙设备Mac地址
     */
    public String mac;

    /**
     * 扫描状态：0扫描到设备 1没有扫描到设备  2扫描设备错误
     */
    public int scannState = 1;
}
