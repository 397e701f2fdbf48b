/*
 * Inserts SMS records into the sending box over one connection opened in the constructor, and
 * returns the key generated for each insert. The autoCommit flag is applied to that connection.
 * Callers create an instance, call importMessageToSendingBox as often as needed, then call
 * release() to close the connection.
 */
package com.mirozo.dbtools;

import com.mirozo.db.DbAccess;
import com.mirozo.log.LogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 把短信导入发送箱(sms_sendingbox)，新记录的状态为2(等待发送)。
 */
public class ImportMessage {
    /**
     * The eleven placeholders match setter positions 1 to 11 below; status is fixed at 2 in the
     * SQL itself.
     */
    private static final String SQL_INSERT = "insert into sms_sendingbox(app_id, username, mobile, content,"
            + " priority, project_code, send_time, valid_time, sim_number, source, file_list, status)"
            + " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 2)";
    private static LogUtil logUtil = LogUtil.getInstance();
    /**
     * Used by every insert until release(). It stays null if DbAccess could not connect, and each
     * insert then fails into its catch.
     */
    private Connection conn;

    public ImportMessage(boolean autoCommit) {
        conn = new DbAccess().getConnection();
        try {
            conn.setAutoCommit(autoCommit);
        } catch (Exception ex) {
            logUtil.error(ImportMessage.class, "无法打开短信发送箱：", ex);
        }
    }

    /**
     * 时间格式为yyyy-MM-dd HH:mm:ss；fileList的各项以","连接后保存。
     * @return String 新记录的ID，导入失败时返回null
     */
    public String importMessageToSendingBox(String appId, String user, String mobile, String content,
                                            String priority, String projectCode, String sendTime,
                                            String validTime, String simNumber, String source,
                                            ArrayList fileList) {
        String id = null;
        try {
            // Asks the driver to return the id column as a generated key, which is read back after
            // the update.
            PreparedStatement ps = conn.prepareStatement(SQL_INSERT, new String[] {"id"});
            ps.setString(1, appId);
            ps.setString(2, user);
            ps.setString(3, mobile);
            ps.setString(4, content);
            ps.setString(5, priority);
            ps.setString(6, projectCode);
            // Times must be in Timestamp.valueOf form, such as 2006-07-27 15:10:08. Anything else
            // throws IllegalArgumentException, and the catch turns it into a null id.
            ps.setTimestamp(7, toTimestamp(sendTime));
            ps.setTimestamp(8, toTimestamp(validTime));
            ps.setString(9, simNumber);
            ps.setString(10, source);
            ps.setString(11, joinFileList(fileList));
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            if (rs.next()) {
                id = rs.getString(1);
            }
            rs.close();
            ps.close();
        } catch (Exception ex) {
            logUtil.error(ImportMessage.class, "导入短信时出现错误：", ex);
        }
        return id;
    }

    private static Timestamp toTimestamp(String time) {
        // A null time passes through, so the column is stored as SQL NULL.
        return time == null ? null : Timestamp.valueOf(time);
    }

    /**
     * Appends each element's string form: [a.jpg, b.jpg] gives a.jpg,b.jpg, an empty list gives an
     * empty string, and null stays null.
     */
    private static String joinFileList(ArrayList fileList) {
        if (fileList == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fileList.size(); i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(fileList.get(i));
        }
        return buf.toString();
    }

    public void release() {
        DbAccess.close(conn);
    }
}
