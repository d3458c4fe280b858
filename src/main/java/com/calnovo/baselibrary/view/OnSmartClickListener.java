package com.calnovo.baselibrary.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming within MIN_CLICK_INTERVAL ms of the last one it
 * handled, so a double tap sends one request.
 */
public abstract class OnSmartClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 800;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSmartClick(v);
    }

    public abstract void onSmartClick(View v);
}
