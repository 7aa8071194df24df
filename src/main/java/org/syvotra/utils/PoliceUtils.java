/*
 * Formats the current time as a "yyyy-MM-dd HH:mm:ss" string in the fixed GMT+08:00 zone, whatever
 * the device's own zone. One method appends a three-digit millisecond field; the other stops at
 * seconds. Each call builds its own formatter and calendar.
 */
package org.syvotra.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PoliceUtils {


    public PoliceUtils() {
        super();
    }

    /**
     * @return 当前的时间,精确到毫秒
     */
    public static String getCurrentDetailsTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The calendar snapshots the current instant once, and the formatter takes the same zone,
        // so date, time and milliseconds all come from one moment.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        formatter.setTimeZone(calendar.getTimeZone());
        String curTime = formatter.format(calendar.getTime());
        // Milliseconds are left-padded to three digits and joined with a colon rather than a dot:
        // 7 ms becomes ":007", 45 ms becomes ":045", 123 ms stays ":123".
        curTime = curTime
                + ":"
                + (String.valueOf(calendar.get(Calendar.MILLISECOND)).length() == 3 ? String.valueOf(calendar.get(Calendar.MILLISECOND))
                : (String.valueOf(calendar.get(Calendar.MILLISECOND)).length() == 2 ? ("0" + String.valueOf(calendar.get(Calendar.MILLISECOND)))
                : ("00" + String.valueOf(calendar.get(Calendar.MILLISECOND)))));
        return curTime;
    }

    /*
     * 返回当前时间，精确到秒
     *
     */
    public static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        formatter.setTimeZone(calendar.getTimeZone());
        return formatter.format(calendar.getTime());
    }
}
