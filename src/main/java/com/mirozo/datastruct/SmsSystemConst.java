/*
 * Holds the config directory path, which stays null until init() sets it to a config subfolder of
 * the working directory.
 */
package com.mirozo.datastruct;

import java.io.File;

/**
 * 短信平台的系统常量。
 */
public class SmsSystemConst {
    /**
     * 配置文件目录，由init()设为工作目录下的config。
     */
    public static String SMS_CONFIGFILEPATH;

    public static void init() {
        SMS_CONFIGFILEPATH = new StringBuffer(String.valueOf(System.getProperty("user.dir")))
                             .append(File.separator).append("config").toString();
    }
}
