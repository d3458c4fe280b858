/*
 * Carries only the address of an EMS device.
 */
package com.norvorix.AbdZone.device;

/**
 * ems设备数据
 */
public class EmsDeviceData {
    public String mac;
}
