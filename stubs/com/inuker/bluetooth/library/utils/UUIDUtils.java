/*
 * Part of the stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which no
 * registry here serves: 16-bit Bluetooth UUIDs.
 */
package com.inuker.bluetooth.library.utils;

import java.util.UUID;

public class UUIDUtils {

    /**
     * The full UUID of a 16-bit one, on the Bluetooth base UUID.
     */
    public static UUID makeUUID(int uuid16) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
    }
}
