/*
 * Formats a millisecond timestamp as text.
 */
package com.valdaro.commercial.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 毫秒时间转为 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime(long date_time) {
        // A new formatter on each call avoids sharing the non-thread-safe SimpleDateFormat. It
        // uses the default time zone, so 0 gives "1970-01-01 00:00:00" only where that zone is
        // UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date_time));
    }


}
