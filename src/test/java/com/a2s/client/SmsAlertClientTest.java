/*
 * Runs SmsAlertClient.main end to end against the test database, captures its console output and
 * checks the sending-box row it leaves. Each test makes its content unique with System.nanoTime,
 * so its row can be found by content even after repeated runs on the same tables. The tests cover
 * defaults, storage of every argument, fallback for invalid values, refusal of a bad mobile number
 * and cutting of long content.
 */
package com.a2s.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirozo.TestDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmsAlertClientTest {
    /**
     * The column order fixes the row indices used below: 0 id, 1 mobile, 2 content, 3 priority, 4
     * source, 5 status, 6 username, 7 send_time, 8 valid_time, 9 app_id.
     */
    private static final String COLUMNS = "id, mobile, content, priority, source, status, username,"
            + " send_time, valid_time, app_id";

    @BeforeClass
    public static void createTables() throws Exception {
        TestDatabase.createTables();
    }

    /** Runs the client as the command line does and returns what it printed. */
    private static String run(String... args) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            SmsAlertClient.main(args);
        } finally {
            // Restored in finally, so a failing client does not leave System.out redirected for
            // later tests.
            System.setOut(console);
        }
        return out.toString("UTF-8");
    }

    private static String[] rowOf(String content) throws Exception {
        return TestDatabase.row("select " + COLUMNS + " from sms_sendingbox where content = ?", content);
    }

    private static void assertNow(String time) {
        // Accepts a time up to 2 seconds ahead of the test clock or up to 60 seconds behind it.
        long diff = System.currentTimeMillis() - Timestamp.valueOf(time).getTime();
        assertTrue(time, diff > -2000 && diff < 60000);
    }

    @Test
    public void submissionPutsOneMessageInTheSendingBox() throws Exception {
        String content = "短信客户端测试 测试用户1 " + System.nanoTime();
        assertEquals("", run("13800000000", content));
        String[] row = rowOf(content);
        assertEquals("13800000000", row[1]);
        // The defaults the client applies: priority 1, source 2 and status 2 for a new row.
        assertEquals("1", row[3]);
        assertEquals("2", row[4]);
        assertEquals("2", row[5]);
        assertNow(row[7]);
        assertNull(row[8]);
        String log = new String(Files.readAllBytes(Paths.get("logs", "sms.log")), "UTF-8");
        assertTrue(log.contains("消息提交成功，消息ID=" + row[0] + "\n"));
    }

    @Test
    public void allSevenArgumentsAreStoredWithTheScheduledTime() throws Exception {
        String content = "短信测试" + System.nanoTime();
        run("13800000000", content, "3", "user1", "2006-07-27 15:10:08", "2006-07-29 15:10:08", "t1");
        String[] row = rowOf(content);
        assertEquals("3", row[3]);
        assertEquals("user1", row[6]);
        assertEquals("2006-07-27 15:10:08", row[7]);
        assertEquals("2006-07-29 15:10:08", row[8]);
        assertEquals("t1", row[9]);
    }

    @Test
    public void priorityAndTimesThatAreNotValidFallBack() throws Exception {
        String content = "fallback " + System.nanoTime();
        // Priority high, a send time with dashes in the time part and the valid time tomorrow are
        // all invalid, so priority falls back to 1, send time to now and valid time to null.
        run("13800000000", content, "high", "user1", "2006-07-27 15-10-08", "tomorrow");
        String[] row = rowOf(content);
        assertEquals("1", row[3]);
        assertNow(row[7]);
        assertNull(row[8]);
    }

    @Test
    public void invalidMobileIsRefusedAndLongContentCut() throws Exception {
        String content = "invalid mobile " + System.nanoTime();
        assertEquals("在调用短信客户端的时候出现了错误，错误原因:目的手机号非法!\n", run("12345", content));
        assertNull(rowOf(content));

        StringBuffer longContent = new StringBuffer(String.valueOf(System.nanoTime()));
        while (longContent.length() < 300) {
            longContent.append('长');
        }
        assertEquals("在调用短信客户端的时候出现了异常，异常原因:短信内容超长，系统自动截断超长部分!\n",
                     run("13800000000", longContent.toString()));
        // Content is stored cut to 255 characters, so the row is found by the first 255 characters
        // of the input.
        assertEquals(255, rowOf(longContent.substring(0, 255))[2].length());
    }
}
