/*
 * Part of the stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which no
 * registry here serves: told when the link to a device comes up (16) or goes down (32).
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
