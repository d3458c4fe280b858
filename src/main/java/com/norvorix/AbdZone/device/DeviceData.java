/*
 * Holds one set of values read from a device. toString lists both arrays, batteryLevel, hr and
 * type, but leaves out packCount and mac.
 */
package com.norvorix.AbdZone.device;

import java.util.Arrays;

/**
 * 数据对象
 */
public class DeviceData {

    /**
     * Both arrays are allocated with sixteen slots.
     */
    public int[] enger = new int[16];

    public int[] leve = new int[16];

    public int batteryLevel;

    public int hr;
    
    public long packCount;//包计数

    public String mac;
    
    //设备类型
    public int type;

    @Override
    public String toString() {
        return "DeviceData{" +
                "enger=" + Arrays.toString(enger) +
                ", leve=" + Arrays.toString(leve) +
                ", batteryLevel=" + batteryLevel +
                ", hr=" + hr +
                ", type=" + type +
                '}';
    }
}
