/*
 * Starts the SMS server in this JVM through SmsServer.main and calls it over RMI, checking what
 * the client calls write to and read from sms_sendingbox and sms_revbox. Each test tags its rows
 * with System.nanoTime in the content or SIM number, so rows from earlier runs or other tests in
 * the shared database do not match its queries. Results are checked both in the returned values
 * and directly through TestDatabase.
 */
package com.mirozo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mirozo.TestDatabase;
import com.mirozo.client.ParamterMatchException;
import com.mirozo.client.ReportMessage;
import com.mirozo.client.RevMessage;
import com.mirozo.client.SmsClient;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmsServerTest {
    /**
     * Shared RMI stub, set once by startService and used by every test.
     */
    private static SmsClient service;

    @BeforeClass
    public static void startService() throws Exception {
        // The tables must exist before main starts the server, and the lookup works only after
        // main has bound smsservice.
        TestDatabase.createTables();
        SmsServer.main(new String[0]);
        service = (SmsClient) Naming.lookup("rmi://127.0.0.1:8888/smsservice");
    }

    @Test
    public void sendThenItsResultAsTheDeviceReportsIt() throws Exception {
        String content = "短信内容" + System.nanoTime();
        // Full form with a null argument and a file list. The stored row expects the list joined
        // with commas, 10050,2,3, and status 2.
        String id = service.SendMessage("admin", "admin", "OA_mod1", "1", "13800000000", content,
                                        "2004-09-15 12:40:07", null, new ArrayList(Arrays.asList("10050", "2", "3")));
        assertEquals(Arrays.asList(id, "OA_mod1", "admin", "13800000000", "1", "2004-09-15 12:40:07", "1",
                                   "10050,2,3", "2"),
                     Arrays.asList(TestDatabase.row("select id, app_id, username, mobile, priority, send_time,"
                             + " source, file_list, status from sms_sendingbox where content = ?", content)));
        // A row with status 2 reports the UNSEND code and description, along with the row's SN and
        // module id.
        ReportMessage rm = service.getSendResult(id);
        assertEquals(rm.UNSEND_CODE, rm.ResultCode);
        assertEquals(rm.UNSEND_DESC, rm.ResultDescription);
        assertEquals(id, rm.SN);
        assertEquals("OA_mod1", rm.ModuleID);

        // Setting status 0 and sended_time by hand switches the report to the SUCCESS code and
        // returns that time.
        TestDatabase.update("update sms_sendingbox set status = 0, sended_time = '2026-01-02 03:04:05' where id = ?",
                            Integer.valueOf(id));
        rm = service.getSendResult(id);
        assertEquals(rm.SUCCESS_CODE, rm.ResultCode);
        assertEquals(rm.SUCCESS_DESC, rm.ResultDescription);
        assertEquals("2026-01-02 03:04:05", rm.SendedTime);
    }

    @Test
    public void shortFormSendsWithPriorityOneAndRefusesWrongPasswordOrMobile() throws Exception {
        String content = "short " + System.nanoTime();
        // The six-argument form stores priority 1 and, given an unparsable time, still stores a
        // non-null send_time.
        assertNotNull(service.SendMessage("admin", "admin", "m1", "13800000000", content, "not a time"));
        String[] row = TestDatabase.row("select priority, send_time from sms_sendingbox where content = ?", content);
        assertEquals("1", row[0]);
        assertNotNull(row[1]);
        // A wrong password or a mobile like 12345 gives null, not an exception.
        assertNull(service.SendMessage("admin", "wrong", "m1", "13800000000", content, null));
        assertNull(service.SendMessage("admin", "admin", "m1", "12345", content, null));
    }

    /**
     * Builds a complete, valid parameter map; the tests remove or change one key at a time from
     * this baseline.
     */
    private static HashMap map(String content) {
        HashMap map = new HashMap();
        map.put("username", "admin");
        map.put("password", "admin");
        map.put("moduleid", "m2");
        map.put("mobile", "13800000000");
        map.put("content", content);
        map.put("sendtime", "2006-07-27 15:10:08");
        map.put("simNumber", "sim9");
        map.put("ProjectCode", "p1");
        return map;
    }

    /**
     * Passes only when SendMessage throws ParamterMatchException with exactly the given message; a
     * normal return fails the test.
     */
    private static void assertRefused(HashMap map, String text) throws Exception {
        try {
            service.SendMessage(map);
            fail(text);
        } catch (ParamterMatchException ex) {
            assertEquals(text, ex.getMessage());
        }
    }

    @Test
    public void mapSendChecksItsParameters() throws Exception {
        String content = "map " + System.nanoTime();
        String id = service.SendMessage(map(content));
        assertEquals(Arrays.asList(id, "m2", "sim9", "p1", "2006-07-27 15:10:08"), Arrays.asList(TestDatabase.row(
                "select id, app_id, sim_number, project_code, send_time from sms_sendingbox where content = ?", content)));

        // Each required key is removed in turn and must raise its own message.
        String[][] needed = {{"username", ParamterMatchException.EXCEPTION_NEED_USERNAME},
                {"password", ParamterMatchException.EXCEPTION_NEED_PASSWORD},
                {"mobile", ParamterMatchException.EXCEPTION_NEED_MOBILE},
                {"sendtime", ParamterMatchException.EXCEPTION_NEED_SENDTIME}};
        for (int i = 0; i < needed.length; i++) {
            HashMap map = map(content);
            map.remove(needed[i][0]);
            assertRefused(map, needed[i][1]);
        }
        // Content may be empty only when ProjectCode is present. Empty content without ProjectCode
        // is refused, while null content with ProjectCode still goes through.
        HashMap map = map("");
        map.remove("ProjectCode");
        assertRefused(map, ParamterMatchException.EXCEPTION_NEED_CONTENT_OR_PROJECT);
        map = map(null);
        assertNotNull(service.SendMessage(map));
        // A letter in the mobile throws the invalid-mobile message, whereas an unknown username
        // returns null instead of throwing.
        map.put("mobile", "1380000000a");
        assertRefused(map, "参数列表中目的手机号码非法。");
        map.put("username", "username");
        assertNull(service.SendMessage(map));
    }

    @Test
    public void unknownSnIsNotSubmitted() throws Exception {
        // A numeric SN with no row and a non-numeric SN both report UNVALID_CODE.
        ReportMessage rm = service.getSendResult("2147483000");
        assertEquals(rm.UNVALID_CODE, rm.ResultCode);
        assertEquals(rm.UNVALID_CODE, service.getSendResult("not a number").ResultCode);
    }

    @Test
    public void receivedMessagesAreCountedReadOldestFirstAndMarkedRead() throws Exception {
        String sim = "sim" + System.nanoTime();
        // Other unread rows may already exist, so for null the test checks only the increase of
        // two over this baseline.
        int all = service.getNewRevMessageCount(null);
        // The newer row is inserted first, so reading the oldest first cannot follow from
        // insertion order alone.
        String insert = "insert into sms_revbox (mobile, content, rev_time, sim_number) values (?, ?, ?::timestamp, ?)";
        TestDatabase.update(insert, "13900000002", "newer", "2026-02-01 00:00:00", sim);
        TestDatabase.update(insert, "13900000001", "older", "2026-01-01 00:00:00", sim);
        try {
            assertEquals(2, service.getNewRevMessageCount(sim));
            assertEquals(all + 2, service.getNewRevMessageCount(null));

            // Reading one message returns the oldest by rev_time and marks it read, so the SIM's
            // unread count drops from 2 to 1.
            ArrayList read = service.getRevMessage(1, sim);
            assertEquals(1, read.size());
            RevMessage oldest = (RevMessage) read.get(0);
            assertEquals(Arrays.asList("13900000001", "older", "2026-01-01 00:00:00", sim),
                         Arrays.asList(oldest.MobileNumber, oldest.SmsContent, oldest.RevTime, oldest.RevSimNumber));
            assertEquals(1, service.getNewRevMessageCount(sim));

            // The remaining unread row is found by readflag 0 and fetched by id; id -1 gives null.
            int newer = Integer.parseInt(TestDatabase.row(
                    "select id from sms_revbox where sim_number = ? and readflag = 0", sim)[0]);
            assertEquals("newer", service.getRevMessage(newer).SmsContent);
            assertNull(service.getRevMessage(-1));
        } finally {
            // Removes both rows by their unique SIM number whether or not the asserts passed.
            TestDatabase.update("delete from sms_revbox where sim_number = ?", sim);
        }
    }
}
