/*
 * Fragment base that first runs the framework's handling, then passes each permission result's
 * grant array to PermissionsManager; because of @CallSuper, subclasses that override the callback
 * must call super.
 */
package com.calnovo.baselibrary.base;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.calnovo.baselibrary.permissions.PermissionsManager;

public class BaseFragment extends Fragment{

    @Override
    @CallSuper
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.onRequestPermissionsResult(this, grantResults);
    }
}
