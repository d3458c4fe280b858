/*
 * Runtime permission requests for an activity or a fragment, in two parallel paths.
 * requestPermissions first checks every permission with ContextCompat and, if all are held, calls
 * onGranted at once without asking the user. Otherwise it stores the listener in a static field
 * and asks the system. The host later forwards its grant results to onRequestPermissionsResult,
 * which takes the stored listener, clears the field and calls onGranted only if every result is
 * granted, else onDenied. One request per kind can be pending: a second request before the answer
 * replaces the stored listener.
 */
package com.calnovo.baselibrary.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Asks Android for runtime permissions and hands the answer to the listener of the pending
 * request. BaseActivity and BaseFragment forward their grant results here.
 */
public class PermissionsManager {

    /**
     * Shared by the activity and fragment paths. The result methods take no request code, so
     * whatever result the host forwards goes to the stored listener.
     */
    private static final int REQUEST_CODE = 0x5A;

    private static ActivityPermissionsListener activityListener;
    private static FragmentPermissionsListener fragmentListener;

    /**
     * Permissions already granted call onGranted at once; otherwise the system asks the user.
     */
    public static void requestPermissions(Activity activity, String[] permissions, ActivityPermissionsListener listener) {
        if (hasPermissions(activity, permissions)) {
            listener.onGranted(activity);
            return;
        }
        activityListener = listener;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, FragmentPermissionsListener listener) {
        if (hasPermissions(fragment.getContext(), permissions)) {
            listener.onGranted(fragment);
            return;
        }
        fragmentListener = listener;
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int[] grantResults) {
        // The field is cleared before the listener runs. A listener that starts a new request
        // therefore keeps its own listener, and a second forwarded result finds null and is
        // ignored.
        ActivityPermissionsListener listener = activityListener;
        activityListener = null;
        if (listener == null) {
            return;
        }
        if (allGranted(grantResults)) {
            listener.onGranted(activity);
        } else {
            listener.onDenied(activity);
        }
    }

    public static void onRequestPermissionsResult(Fragment fragment, int[] grantResults) {
        FragmentPermissionsListener listener = fragmentListener;
        fragmentListener = null;
        if (listener == null) {
            return;
        }
        if (allGranted(grantResults)) {
            listener.onGranted(fragment);
        } else {
            listener.onDenied(fragment);
        }
    }

    private static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty result, as when the request was interrupted, counts as denied.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
