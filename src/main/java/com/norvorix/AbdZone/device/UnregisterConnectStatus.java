/*
 * Pairs a device address with the connection-status listener registered for it, so the two can be
 * passed together.
 */
package com.norvorix.AbdZone.device;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;

/**
 * 用于mac和回调保存mac
 */
public class UnregisterConnectStatus {

    public String mac;
    public BleConnectStatusListener mConnectStatusListener;

}
