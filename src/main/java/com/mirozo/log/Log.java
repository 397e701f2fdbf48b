/*
 * Prints one line to standard output for console status messages.
 */
package com.mirozo.log;

/**
 * 控制台信息输出。
 */
public class Log {

    public static void ShowLabInfo(String s) {
        System.out.println(s);
    }
}
