/*
 * Creates the single BluetoothClient lazily on the first getClient call, with the App instance as
 * context. App.onCreate must have set that instance first.
 */
package com.norvorix.AbdZone.device;

import com.inuker.bluetooth.library.BluetoothClient;
import com.norvorix.AbdZone.App;

/**
 * Holds the one BluetoothClient of the app.
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static BluetoothClient getClient() {
        if (mClient == null) {
            synchronized (ClientManager.class) {
                if (mClient == null) {
                    mClient = new BluetoothClient(App.getInstance());
                }
            }
        }
        return mClient;
    }
}
