/*
 * Shows a short toast by delegating to ToastUtils with Toast.LENGTH_SHORT.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUitl {

    public static void showToast(Context context, String message) {
        ToastUtils.show(context, message, Toast.LENGTH_SHORT);
    }
}
