/*
 * Process-wide singleton that reads and writes named settings in the sms_sysconfig table. Creating
 * the instance sets the database system properties, tests the connection and ends the JVM if the
 * test fails. It then seeds the monitor status setting with WORKING when that setting has no
 * value. The get, set and insert methods each build one SQL statement and run it through a new
 * DbAccess. They share one lock, so on the single instance they never overlap.
 */
package com.mirozo.service.util;

import com.mirozo.db.DbAccess;
import com.mirozo.tools.Tools;

import java.io.File;

public class DbTools{	
	//同步锁，防止读写操作同时进行
	private Object lock = new Object();	
	public static final String MONITOR_DB_STATUS_PARA = "SMS_MONITOR_DB_STATUS";	
	public static final String MONITOR_DB_STATUS_WORKING = "WORKING";	
	public static final String MONITOR_DB_STATUS_KILLME = "KILLME";
	
	private static DbTools instance;
	
	public static synchronized DbTools getInstance() {
		if (instance == null) {
			instance = new DbTools();
		}
		return instance;
	}
	
	/**
	 * 按照一个数据库的设置进行数据库连接测试，并写入全局参数
	 * @return boolean true 指定的数据的配置是有效的数据库连接
	 */
	private boolean checkDatabase() {
        DbAccess dba = new DbAccess();
        boolean b = dba.TestDBConnection("kingbase");
        if (b) {
            // On success, both properties take the lower-cased DB_TYPE, replacing the db.pools
            // value set in init.
            System.setProperty("db_type", DbAccess.DB_TYPE.toLowerCase());
            System.setProperty("db.pools", DbAccess.DB_TYPE.toLowerCase());
        }
        return b;
    }
	
	private DbTools(){
		init();
	}
	
	private void init(){
		System.setProperty("db.pools", "kingbase");
        System.setProperty("db.properties.filename",
                new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append(File.separator)
                        .append("config").append(File.separator).append("db.properties").toString());
        // A failed test calls System.exit(-1), so construction does not go on to the seeding step.
        if (!checkDatabase()) {
			System.out.println("当前数据源配置无效。");
			System.exit(-1);
		}
		String value = getConfigValue(MONITOR_DB_STATUS_PARA);
		// Null means the key has no stored value yet. An existing row is left unchanged, so a
		// value stored earlier survives a restart.
		if (value == null) {
			insertConfigValue(MONITOR_DB_STATUS_PARA, MONITOR_DB_STATUS_WORKING);
		}
    }
	
	/**
	 * 查找配置参数并返回其值
	 * @param para	需要查询的参数名称
	 * @return	参数的值
	 */
	public String getConfigValue(String para) {
		String value = null;
		synchronized (lock) {
			DbAccess dba = new DbAccess();
			String sql = new StringBuffer("select pvalue from sms_sysconfig where pname = ")
                    .append(Tools.commaString(para)).toString();
			value = dba.getOnlyValue(sql);
		}
		return value;
	}
	
	/**
	 * 根据参数名称修改参数值
	 * @param para	参数名称
	 * @param value	参数值
	 */
	public void setConfigValue(String para, String value) {
		// An update changes nothing when the key has no row; insertConfigValue creates the row.
		synchronized (lock) {
			DbAccess dba = new DbAccess();
			String sql = new StringBuffer("update sms_sysconfig set pvalue = ")
                    .append(Tools.commaString(value)).append(" where pname = ")
                    .append(Tools.commaString(para)).toString();
			dba.executeUpdate(sql);
		}
	}

	/**
	 * 插入参数值
	 * @param para	参数	
	 * @param value	参数值
	 */
	public void insertConfigValue(String para, String value) {
		synchronized (lock) {
			DbAccess dba = new DbAccess();
			String sql = new StringBuffer("insert into sms_sysconfig(pvalue,pname) values(")
                    .append(Tools.commaString(value)).append(",")
                    .append(Tools.commaString(para)).append(")").toString();
			dba.executeUpdate(sql);
		}
	}
}
