/*
 * Part of the stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which no
 * registry here serves: told when the phone's Bluetooth is switched on or off.
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
