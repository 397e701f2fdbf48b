/*
 * Static helpers for digit checks, mobile number validation, null-to-empty conversion, sleeping
 * and quoting text as SQL literals.
 */
package com.mirozo.tools;

/**
 * 通用工具方法。
 */
public class Tools {

    /**
     * True when s is not empty and holds digits only.
     */
    public static boolean isNumberString(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts digits outside ASCII, such as fullwidth digits.
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验手机号：只能是数字；严格校验时还须是以1开头的11位号码。
     */
    public static boolean checkMobileNo(String no, boolean strict) {
        if (!isNumberString(no)) {
            return false;
        }
        if (strict) {
            return no.length() == 11 && no.startsWith("1");
        }
        return true;
    }

    public static void WaitInterval(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag, so callers can still see the interruption after the
            // sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static String revertNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * 返回SQL字符串常量：两边加单引号，内部的单引号加倍。
     */
    public static String commaString(String s) {
        // For example, O'Neil becomes 'O''Neil'; a null s throws NullPointerException.
        return new StringBuffer("'").append(s.replaceAll("'", "''")).append("'").toString();
    }
}
