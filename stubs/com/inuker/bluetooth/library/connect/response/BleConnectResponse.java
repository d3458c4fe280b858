/*
 * Part of the stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which no
 * registry here serves: the answer to a connect, code 0 on success.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
