/*
 * Part of the stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which no
 * registry here serves: the services a connected device offers.
 */
package com.inuker.bluetooth.library.model;

import java.util.List;
import java.util.UUID;

public class BleGattProfile {

    private final List<UUID> services;

    public BleGattProfile(List<UUID> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        return "BleGattProfile" + services;
    }
}
