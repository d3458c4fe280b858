/*
 * Part of the stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which no
 * registry here serves: receives the notifications of one characteristic.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
