/*
 * Callback pair for permission outcomes, each given the Activity.
 */
package com.calnovo.baselibrary.permissions;

import android.app.Activity;

public interface ActivityPermissionsListener {
    void onGranted(Activity activity);
    void onDenied(Activity activity);
}
