/*
 * Fragment counterpart of the activity callback, each given the Fragment.
 */
package com.calnovo.baselibrary.permissions;

import android.support.v4.app.Fragment;

public interface FragmentPermissionsListener {
    void onGranted(Fragment fragment);
    void onDenied(Fragment fragment);
}
