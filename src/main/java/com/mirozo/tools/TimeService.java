package com.mirozo.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间服务。格式按调用者的写法：yyyy年、mm月、dd日、hh时(24小时)、mi分、ss秒。
 */
public class TimeService {
    private static final String DATETIME_FORMAT = "yyyy-mm-dd hh:mi:ss";
    private static final String DATE_FORMAT = "yyyy-mm-dd";

    private static SimpleDateFormat toDateFormat(String format) {
        // Order matters: mm becomes MM before mi becomes mm. So yyyy-mm-dd hh:mi:ss turns into
        // yyyy-MM-dd HH:mm:ss.
        String pattern = format.replaceAll("mm", "MM").replaceAll("hh", "HH").replaceAll("mi", "mm");
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Strict parsing rejects dates like 2006-02-30 instead of rolling them over.
        sdf.setLenient(false);
        return sdf;
    }

    /**
     * True when the whole value is a valid date-time written in the format; false for null.
     */
    public static boolean match(String value, String format) {
        if (value == null) {
            return false;
        }
        SimpleDateFormat sdf = toDateFormat(format);
        try {
            // Formatting back and comparing rejects trailing text and missing zero padding, such
            // as 2006-7-27.
            return sdf.format(sdf.parse(value)).equals(value);
        } catch (ParseException ex) {
            return false;
        }
    }

    public static String getCurrentDateTime() {
        return toDateFormat(DATETIME_FORMAT).format(new Date());
    }

    public static String getCurrentDate() {
        return toDateFormat(DATE_FORMAT).format(new Date());
    }

    /**
     * True when date a (yyyy-mm-dd) is before date b; false when either is not a date.
     */
    public static boolean isMoreEarlyDate(String a, String b) {
        SimpleDateFormat sdf = toDateFormat(DATE_FORMAT);
        try {
            return sdf.parse(a).before(sdf.parse(b));
        } catch (Exception ex) {
            return false;
        }
    }
}
