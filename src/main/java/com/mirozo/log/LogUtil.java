/*
 * Wraps log4j behind a shared instance that is built lazily. The first getInstance() configures
 * log4j from a file and later calls return the same object, while getInstance(file) reconfigures
 * log4j and replaces that object. The logging methods use a logger for the caller's class or the
 * fixed client logger. The console helpers print to standard output or to standard error.
 */
package com.mirozo.log;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import java.io.File;

/**
 * 日志工具，基于log4j。第一次getInstance()按系统属性log.config.filename指定的文件配置log4j，
 * 未指定时使用config/log4j.properties。
 */
public class LogUtil {
    private static LogUtil instance;
    /**
     * A named logger for client messages, kept apart from the per-class loggers.
     */
    private static final Logger clientLogger = Logger.getLogger("client");

    private LogUtil(String file) {
        PropertyConfigurator.configure(file);
    }

    /**
     * Synchronized, so concurrent first calls configure log4j only once.
     */
    public static synchronized LogUtil getInstance() {
        if (instance == null) {
            String file = System.getProperty("log.config.filename");
            if (file == null) {
                file = new StringBuffer(String.valueOf(System.getProperty("user.dir")))
                       .append(File.separator).append("config")
                       .append(File.separator).append("log4j.properties").toString();
            }
            instance = new LogUtil(file);
        }
        return instance;
    }

    /**
     * 按指定的配置文件重新配置log4j。
     */
    public static synchronized LogUtil getInstance(String file) {
        // Builds a new instance on every call, so log4j is reconfigured each time, even with the
        // same file.
        instance = new LogUtil(file);
        return instance;
    }

    public void logClientInfo(String s) {
        clientLogger.info(s);
    }

    public void service(Class c, String s) {
        Logger.getLogger(c).info(s);
    }

    public void service(Class c, String s, Throwable t) {
        Logger.getLogger(c).info(s, t);
    }

    public void error(Class c, String s) {
        Logger.getLogger(c).error(s);
    }

    public void error(Class c, String s, Throwable t) {
        Logger.getLogger(c).error(s, t);
    }

    /**
     * 在控制台显示一行信息，error为true时输出到标准错误。
     */
    public void ShowLabInfo(String s, boolean error) {
        if (error) {
            System.err.println(s);
        } else {
            Log.ShowLabInfo(s);
        }
    }

    public void ShowErrorLabInfo(String s) {
        ShowLabInfo(s, true);
    }
}
