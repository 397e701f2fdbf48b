/*
 * Exposes SMS operations over RMI: main creates the server, starts a registry on the service port
 * and binds the server under the service name. To send, it checks the credentials against
 * sms_user, validates the mobile number and send time, inserts the message into the sending box
 * through ImportMessage and returns the new id. Queries read send status from sms_sendingbox and
 * incoming messages from sms_revbox; fetching a batch of incoming messages also marks it read.
 * Each call opens its own database connection and closes it before returning.
 */
package com.mirozo.server;

import com.mirozo.client.ParamterMatchException;
import com.mirozo.client.ReportMessage;
import com.mirozo.client.RevMessage;
import com.mirozo.client.SmsClient;
import com.mirozo.db.DbAccess;
import com.mirozo.dbtools.ImportMessage;
import com.mirozo.log.LogUtil;
import com.mirozo.tools.TimeService;
import com.mirozo.tools.Tools;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 短信服务：SmsClient的实现，在8888端口的RMI注册表中以smsservice发布。
 */
public class SmsServer extends UnicastRemoteObject implements SmsClient {
    public static final int SERVICE_PORT = 8888;
    public static final String SERVICE_NAME = "smsservice";
    /**
     * Written in TimeService notation, where mm is the month and mi the minutes, so it matches
     * values like 2006-07-27 15:10:08.
     */
    private static final String format = "yyyy-mm-dd hh:mi:ss";
    private static final String SQL_REV_COLUMNS =
            "select id, mobile, content, rev_time, sim_number from sms_revbox";
    private static LogUtil logUtil = LogUtil.getInstance();
    private static Registry registry;
    private static SmsServer server;

    public SmsServer() throws RemoteException {
        super();
    }

    public static void main(String[] args) {
        try {
            server = new SmsServer();
            // createRegistry starts a registry inside this JVM instead of looking up an existing
            // one, so it throws if the port is already taken.
            registry = LocateRegistry.createRegistry(SERVICE_PORT);
            // rebind replaces any earlier binding under the same name instead of failing.
            registry.rebind(SERVICE_NAME, server);
            String desc = new StringBuffer("短信服务已启动：端口").append(SERVICE_PORT)
                          .append("，服务名").append(SERVICE_NAME).toString();
            logUtil.ShowLabInfo(desc, false);
            logUtil.service(SmsServer.class, desc);
        } catch (Exception ex) {
            logUtil.ShowErrorLabInfo("短信服务启动失败：" + ex);
            logUtil.error(SmsServer.class, "短信服务启动失败：", ex);
        }
    }

    public String SendMessage(String userName, String password, String ModuleID,
                              String MobileNumber, String SmsContent,
                              String SendTime) throws RemoteException {
        // The short form uses priority 1 and passes no project code and no attachments.
        return SendMessage(userName, password, ModuleID, "1", MobileNumber, SmsContent,
                           SendTime, null, null);
    }

    public String SendMessage(String userName, String password,
                              String ModuleID, String priority,
                              String MobileNumber, String SmsContent,
                              String SendTime, String projectCode,
                              ArrayList FileList) throws RemoteException {
        // An invalid mobile number, thrown by send as ParamterMatchException, comes back here as
        // null, the same result as failed authentication.
        try {
            return send(userName, password, ModuleID, priority, MobileNumber, SmsContent,
                        SendTime, projectCode, null, FileList);
        } catch (ParamterMatchException ex) {
            return null;
        }
    }

    /**
     * 参数表的键：username、password、moduleid、mobile、content、sendtime、simNumber、ProjectCode。
     */
    public String SendMessage(Object parameterlist) throws Exception {
        // Unlike the other overloads, a missing field throws ParamterMatchException to the caller.
        // The argument must be a HashMap, or the cast throws ClassCastException.
        HashMap map = (HashMap) parameterlist;
        String content = (String) map.get("content");
        String projectCode = (String) map.get("ProjectCode");
        if (map.get("username") == null) {
            throw new ParamterMatchException(ParamterMatchException.EXCEPTION_NEED_USERNAME);
        }
        if (map.get("password") == null) {
            throw new ParamterMatchException(ParamterMatchException.EXCEPTION_NEED_PASSWORD);
        }
        if (map.get("mobile") == null) {
            throw new ParamterMatchException(ParamterMatchException.EXCEPTION_NEED_MOBILE);
        }
        if (map.get("sendtime") == null) {
            throw new ParamterMatchException(ParamterMatchException.EXCEPTION_NEED_SENDTIME);
        }
        // Content and project code may each be empty but not both: content null with ProjectCode
        // P01 passes.
        if (Tools.revertNull(content).length() == 0 && Tools.revertNull(projectCode).length() == 0) {
            throw new ParamterMatchException(ParamterMatchException.EXCEPTION_NEED_CONTENT_OR_PROJECT);
        }
        // Priority is fixed at 1 and no attachment list is passed; a missing moduleid or simNumber
        // stays null.
        return send((String) map.get("username"), (String) map.get("password"),
                    (String) map.get("moduleid"), "1", (String) map.get("mobile"), content,
                    (String) map.get("sendtime"), projectCode, (String) map.get("simNumber"), null);
    }

    /**
     * 校验用户和口令后把短信导入发送箱。
     * @return String 短信ID；用户或口令不符时返回null
     * @throws ParamterMatchException 目的手机号非法
     */
    private String send(String userName, String password, String moduleID, String priority,
                        String mobile, String content, String sendTime, String projectCode,
                        String simNumber, ArrayList fileList) {
        // Authentication needs a count of exactly 1. Any other text, including null from a failed
        // query, rejects the call.
        if (!"1".equals(new DbAccess().getOnlyValue(
                "select count(*) from sms_user where username = ? and password = ?",
                new String[] {userName, password}))) {
            logUtil.service(SmsServer.class, new StringBuffer("用户[").append(userName)
                            .append("]鉴权失败。").toString());
            return null;
        }
        // Strict check: 11 digits starting with 1, so 13800000000 passes and 12345 fails.
        if (!Tools.checkMobileNo(mobile, true)) {
            throw new ParamterMatchException(ParamterMatchException.EXCEPTION_INVALID_MOBILE_NUMBER);
        }
        // A missing or malformed send time is replaced by the current time instead of rejecting
        // the message; for example, 2006-07-27 15-10-08 becomes the current time.
        if (!TimeService.match(sendTime, format)) {
            sendTime = TimeService.getCurrentDateTime();
        }
        ImportMessage im = new ImportMessage(true);
        // Messages sent through this service get source 1 and a null valid time.
        String id = im.importMessageToSendingBox(moduleID, userName, mobile, content, priority,
                                                 projectCode, sendTime, null, simNumber, "1",
                                                 fileList);
        im.release();
        return id;
    }

    /**
     * The result starts as invalid, so a non-numeric SN or an id with no row returns the UNVALID
     * code and description.
     */
    public ReportMessage getSendResult(String SN) throws RemoteException {
        ReportMessage rm = new ReportMessage();
        rm.SN = SN;
        rm.ResultCode = rm.UNVALID_CODE;
        rm.ResultDescription = rm.UNVALID_DESC;
        if (!Tools.isNumberString(SN)) {
            return rm;
        }
        Connection conn = new DbAccess().getConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(
                    "select status, app_id, sended_time from sms_sendingbox where id = ?");
            // SN holds only digits here. A value too long for a long makes parseLong throw, and
            // the catch logs it and returns the invalid result.
            ps.setLong(1, Long.parseLong(SN));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                rm.ResultCode = rs.getInt(1);
                rm.ModuleID = rs.getString(2);
                rm.SendedTime = rs.getString(3);
                // The status is an index into this array: 0 success, 1 fail, 2 unsent, 3 invalid,
                // so a freshly imported row with status 2 maps to UNSEND_DESC. Any other status
                // gives a null description.
                String[] desc = {rm.SUCCESS_DESC, rm.FAIL_DESC, rm.UNSEND_DESC, rm.UNVALID_DESC};
                rm.ResultDescription = rm.ResultCode >= 0 && rm.ResultCode < desc.length
                                       ? desc[rm.ResultCode] : null;
            }
            rs.close();
            ps.close();
        } catch (Exception ex) {
            logUtil.error(SmsServer.class, "查询发送结果时出现错误：", ex);
        } finally {
            DbAccess.close(conn);
        }
        return rm;
    }

    /**
     * @param SimNumber 接收卡号，为null时统计全部未读短信
     */
    public int getNewRevMessageCount(String SimNumber) throws RemoteException {
        String sql = "select count(*) from sms_revbox where readflag = 0";
        DbAccess dba = new DbAccess();
        String count = SimNumber == null ? dba.getOnlyValue(sql)
                       : dba.getOnlyValue(sql + " and sim_number = ?", new String[] {SimNumber});
        return count == null ? 0 : Integer.parseInt(count);
    }

    /**
     * 返回最早的RevCount条未读短信，并将其置为已读。
     */
    public ArrayList getRevMessage(int RevCount, String SimNumber) throws RemoteException {
        // Selects unread rows oldest first, keeps at most RevCount of them, then marks exactly
        // those rows read with one update each. A RevCount of zero or less returns an empty list
        // and marks nothing.
        ArrayList list = new ArrayList();
        Connection conn = new DbAccess().getConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(new StringBuffer(SQL_REV_COLUMNS)
                    .append(" where readflag = 0")
                    .append(SimNumber == null ? "" : " and sim_number = ?")
                    .append(" order by rev_time, id").toString());
            if (SimNumber != null) {
                ps.setString(1, SimNumber);
            }
            ResultSet rs = ps.executeQuery();
            // The size is checked before next(), so the cursor does not move past the RevCount-th
            // row.
            while (list.size() < RevCount && rs.next()) {
                list.add(toRevMessage(rs));
            }
            rs.close();
            ps.close();
            // On a new connection's default auto-commit, each update is permanent at once; an
            // error midway leaves earlier rows marked read, while the full list is still returned.
            ps = conn.prepareStatement("update sms_revbox set readflag = 1 where id = ?");
            for (int i = 0; i < list.size(); i++) {
                ps.setInt(1, ((RevMessage) list.get(i)).index);
                ps.executeUpdate();
            }
            ps.close();
        } catch (Exception ex) {
            logUtil.error(SmsServer.class, "读取接收短信时出现错误：", ex);
        } finally {
            DbAccess.close(conn);
        }
        return list;
    }

    /**
     * @return RevMessage 序号为num的接收短信，不存在时返回null
     */
    public RevMessage getRevMessage(int num) throws RemoteException {
        // Looks the message up by id whatever its readflag, and does not mark it read.
        RevMessage msg = null;
        Connection conn = new DbAccess().getConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(SQL_REV_COLUMNS + " where id = ?");
            ps.setInt(1, num);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                msg = toRevMessage(rs);
            }
            rs.close();
            ps.close();
        } catch (Exception ex) {
            logUtil.error(SmsServer.class, "读取接收短信时出现错误：", ex);
        } finally {
            DbAccess.close(conn);
        }
        return msg;
    }

    /**
     * The column order must match SQL_REV_COLUMNS: id, mobile, content, rev_time, sim_number.
     */
    private static RevMessage toRevMessage(ResultSet rs) throws Exception {
        RevMessage msg = new RevMessage();
        msg.index = rs.getInt(1);
        msg.MobileNumber = rs.getString(2);
        msg.SmsContent = rs.getString(3);
        msg.RevTime = rs.getString(4);
        msg.RevSimNumber = rs.getString(5);
        return msg;
    }
}
