package com.calnovo.baselibrary.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * The "yyyy/MM/dd" form that the date pickers write, for example 1990/01/01.
     */
    public static final SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
}
