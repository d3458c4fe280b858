/*
 * Formats a millisecond duration as zero-padded minutes and seconds, dropping partial seconds.
 * Minutes do not wrap, so 3600000 gives "60:00".
 */
package com.norvorix.AbdZone.util;

import java.util.Locale;

public class TimeUtil {

    /**
     * Milliseconds as "mm:ss"; 300000 gives "05:00".
     */
    public static String toMinutesSeconds(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
