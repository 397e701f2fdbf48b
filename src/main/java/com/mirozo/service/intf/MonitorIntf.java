/*
 * Contract for controlling a monitored service program through lifecycle and state-check methods
 * that return int, with shared constants: result codes 0 for success and 1 for failure, and the
 * path config/monitor.xml under the JVM working directory, fixed when the class loads.
 */
package com.mirozo.service.intf;

import java.io.File;

/**
 * 用于服务监控方式管理服务程序的接口类
 */
public interface MonitorIntf {

	/** 本机监控程序配置文件名 */
	 static final String COMMAND_FILENAME = new StringBuffer(String.valueOf(System.getProperty("user.dir")))
                .append(File.separator).append("config")
                .append(File.separator).append("monitor.xml").toString();

	/**
	 * 发送短信指令时，最前端的标识
	 */
	public static final String SMS_COMMAND_MARK = "OK";

	/**
	 * 执行操作成功
	 */
	public static final int TRUE = 0;
	
	/**
	 * 执行操作失败
	 */
	public static final int FALSE = 1;

	public int restart();
	public int start();
	public int prepare();
	public int stop();
	public int checkIfWorkingNow();
	public int checkIfStopedNow();
	
}
