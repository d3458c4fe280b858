/*
 * Serializable record of a bound device, with dlProgress starting at zero.
 */
package com.norvorix.AbdZone.model;

import java.io.Serializable;

/**
 * 已经绑定设备。
 */
public class DeviceBind implements Serializable {
    public String mac;
    public int deviceType;
    public String name;
    public int dlProgress = 0;
}
