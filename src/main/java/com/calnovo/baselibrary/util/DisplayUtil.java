/*
 * Converts dp and sp to whole pixels, rounding to nearest: 3 dp at density 1.5 is 4.5 + 0.5,
 * giving 5 px.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
