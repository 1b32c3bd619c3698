/*
 * Turns millisecond timestamps into display strings: a general formatter with a default pattern,
 * and a relative form that labels today and yesterday. Both build a new SimpleDateFormat on each
 * call, in the default time zone and locale.
 */
package com.talrovik.fiveonenumber.sc.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateFormat {

    public static void main(String[] args) {
        format(System.currentTimeMillis(), null);
    }

    /**
     * A timestamp of 0 yields null rather than the epoch, and a null pattern falls back to
     * year-month-day with hours, minutes and seconds.
     */
    public static String format(long x, String format) {
        String ts = null;
        if (x == 0) {
            ts = null;
        } else {
            SimpleDateFormat sdf;
            if (format != null) sdf = new SimpleDateFormat(format);
            else sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ts = sdf.format(new Date(x));
        }
        return ts;
    }

    public static String display2(long ts) {
        Calendar mOldCalendar = Calendar.getInstance();//存储的时间
        Calendar mCurrentCalendar = Calendar.getInstance(); //当前时间系统
        mOldCalendar.setTimeInMillis(ts);

        // Only the year is compared here, so a timestamp from December 31 viewed on January 1
        // gives y = 1 and gets the month-day form, not "yesterday".
        int y = mCurrentCalendar.get(Calendar.YEAR) - mOldCalendar.get(Calendar.YEAR);
        if (y > 0) {
            return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(ts));
        } else {
            int day = mCurrentCalendar.get(Calendar.DAY_OF_YEAR) - mOldCalendar.get(Calendar.DAY_OF_YEAR);
            // Within one year the day-of-year difference decides: 0 means today, 1 means
            // yesterday. Anything else, including a negative value from a future time, uses the
            // month-day form.
            switch (day) {
                case 0:
                    //今天
                    return new SimpleDateFormat("今天 HH:mm").format(new Date(ts));
                case 1:
                    //昨天
                    return new SimpleDateFormat("昨天 HH:mm").format(new Date(ts));
                default:
                    //更久
                    return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(ts));
            }
        }
    }
}
