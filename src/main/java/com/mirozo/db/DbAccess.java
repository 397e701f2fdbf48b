/*
 * Opens JDBC connections from settings read out of a properties file, and runs single-value
 * queries and plain updates. Each call opens its own connection and closes it before returning.
 * The constructor loads the pool named by a system property, and TestDBConnection reloads the
 * fields for another pool, so later calls on that instance use that pool. Failures are logged and
 * turned into null or -1 instead of being thrown.
 */
package com.mirozo.db;

import com.mirozo.log.LogUtil;
import com.mirozo.sql.SQLDialect;
import com.mirozo.tools.JConfigProperties;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 数据库访问。数据源配置文件由系统属性db.properties.filename指定(默认config/db.properties)，
 * 数据源名由系统属性db.pools指定(默认kingbase)，键为<数据源>.driver、.url、.user、.password。
 */
public class DbAccess {
    /**
     * 最近一次连接测试成功的数据源所属的数据库类型。
     */
    public static String DB_TYPE;
    private static LogUtil logUtil = LogUtil.getInstance();
    /**
     * Connection settings filled in by load(); a key missing from the file, or a file that cannot
     * be read, leaves the field null.
     */
    private String driver;
    private String url;
    private String user;
    private String password;

    public DbAccess() {
        load(System.getProperty("db.pools", "kingbase"));
    }

    /**
     * Reads the four keys prefixed by the pool name, so pool kingbase gives kingbase.url and the
     * others. The file is read once for all four lookups and then dropped by shut().
     */
    private void load(String pool) {
        String filename = System.getProperty("db.properties.filename",
                new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append(File.separator)
                        .append("config").append(File.separator).append("db.properties").toString());
        JConfigProperties jcp = new JConfigProperties();
        driver = jcp.getValueFromPropertiesFiles(pool + ".driver", filename, null);
        url = jcp.getValueFromPropertiesFiles(pool + ".url", filename, null);
        user = jcp.getValueFromPropertiesFiles(pool + ".user", filename, null);
        password = jcp.getValueFromPropertiesFiles(pool + ".password", filename, null);
        jcp.shut();
    }

    /**
     * 按指定数据源测试连接，成功时按其驱动设置DB_TYPE。
     */
    public boolean TestDBConnection(String pool) {
        // The pool's settings replace this instance's fields even when the connection test then
        // fails.
        load(pool);
        Connection conn = getConnection();
        if (conn == null) {
            return false;
        }
        close(conn);
        SQLDialect.init();
        DB_TYPE = SQLDialect.getDatabaseTypeByJDBCDriverName(driver);
        return true;
    }

    /**
     * @return Connection 新的数据库连接，失败时返回null
     */
    public Connection getConnection() {
        try {
            // Loads the driver class by name before DriverManager is called. A null driver or a
            // bad URL ends in the catch and gives null.
            Class.forName(driver);
            return DriverManager.getConnection(url, user, password);
        } catch (Exception ex) {
            logUtil.error(DbAccess.class, new StringBuffer("连接数据库[").append(url).append("]时出现错误：")
                    .toString(), ex);
            return null;
        }
    }

    /**
     * 返回查询结果第一行的第一列，无结果或出错时返回null。
     */
    public String getOnlyValue(String sql) {
        return getOnlyValue(sql, new String[0]);
    }

    /**
     * 同getOnlyValue(sql)，params依次绑定到语句中的参数。
     */
    public String getOnlyValue(String sql, String[] params) {
        String value = null;
        Connection conn = getConnection();
        if (conn == null) {
            return null;
        }
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            // Parameters bind by position starting at 1, all as strings; an empty array binds
            // nothing.
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            // Only the first column of the first row is read and any further rows are ignored;
            // with no row, value stays null.
            if (rs.next()) {
                value = rs.getString(1);
            }
            rs.close();
            ps.close();
        } catch (Exception ex) {
            logUtil.error(DbAccess.class, sql, ex);
        } finally {
            close(conn);
        }
        return value;
    }

    /**
     * @return int 更新的行数，出错时返回-1
     */
    public int executeUpdate(String sql) {
        // -1 means no connection or a failed update, which keeps it apart from a real count of 0.
        int count = -1;
        Connection conn = getConnection();
        if (conn == null) {
            return count;
        }
        try {
            Statement stat = conn.createStatement();
            count = stat.executeUpdate(sql);
            stat.close();
        } catch (Exception ex) {
            logUtil.error(DbAccess.class, sql, ex);
        } finally {
            close(conn);
        }
        return count;
    }

    /**
     * Close failures are logged and not rethrown, so callers can call this from finally blocks.
     */
    public static void close(Connection conn) {
        try {
            conn.close();
        } catch (Exception ex) {
            logUtil.error(DbAccess.class, "关闭数据库连接时出现错误：", ex);
        }
    }
}
