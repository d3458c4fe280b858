package com.norvorix.AbdZone;

import android.app.Application;

import com.norvorix.AbdZone.device.DevManager;

/**
 * Started by the system before any screen. DevManager needs the context for its cache and the
 * list of bound devices before the first connect.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DevManager.init(this);
    }
}
