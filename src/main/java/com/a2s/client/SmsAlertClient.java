/*
 * Command-line entry point that puts one SMS message into a sending box. main maps the positional
 * arguments to fields and builds a client; the constructor sets the log and database config file
 * properties from SmsSystemConst, then reads mode and url from alert.properties. submit is called
 * only when the mode is "jdbc". submit normalises the two times, cuts content longer than 255
 * characters and rejects a bad mobile number. It then hands the message to ImportMessage and logs
 * the returned id, releasing the ImportMessage on both the rejected and the normal path.
 */
package com.a2s.client;

import com.mirozo.datastruct.SmsSystemConst;
import com.mirozo.dbtools.ImportMessage;
import com.mirozo.log.LogUtil;
import com.mirozo.tools.JConfigProperties;
import com.mirozo.tools.TimeService;
import com.mirozo.tools.Tools;

import java.io.File;

public class SmsAlertClient {
    public static final String CLIENT_JDBC_MODE = "jdbc";
    public static final String URL_JDBC_MODE = "url";
    /**
     * Line separator used to build the multi-line text in printArgs, printUsage and the error
     * output.
     */
    private static String line = "\r\n";
    private String mode;
    /**
     * Pattern handed to TimeService.match in submit to decide whether the send and valid times
     * given are kept or replaced.
     */
    private String format = "yyyy-mm-dd hh:mi:ss";
    private String url;
    /**
     * Resolved from the working directory when the object is built, so the file must be at
     * <user.dir>/config/alert.properties.
     */
    private String filename = new StringBuffer(String.valueOf(System.getProperty("user.dir")))
                                  .append(File.separator).append("config")
                                  .append(File.separator)
                                  .append("alert.properties").toString();

    private static LogUtil logUtil = LogUtil.getInstance();

    public SmsAlertClient() {
        super();
        // Runs before the two system properties below, which are both built from
        // SMS_CONFIGFILEPATH.
        SmsSystemConst.init();
        // Both properties point at files in the same config directory and are set ahead of load()
        // and of the ImportMessage created in submit.
        System.setProperty("log.config.filename",
                           new StringBuffer(String.valueOf(SmsSystemConst.SMS_CONFIGFILEPATH)).
                           append(File.separator).append("log4j.properties").
                           toString());
        System.setProperty("db.properties.filename",
                           new StringBuffer(String.valueOf(SmsSystemConst.SMS_CONFIGFILEPATH)).
                           append(File.separator).append("db.properties").
                           toString());

        load();
    }

    /**
     * mode falls back to "jdbc" when the key is missing, while url falls back to null; the
     * JConfigProperties is shut once both values are read.
     */
    private void load() {
        JConfigProperties jcp = new JConfigProperties();

        this.mode = jcp.getValueFromPropertiesFiles("mode", filename,
                                                    CLIENT_JDBC_MODE);
        this.url = jcp.getValueFromPropertiesFiles("url", filename, null);

        jcp.shut();
    }

    public static void main(String[] args) {

        String appId = null;
        String validTime = null;
        String sendTime = null;
        // Defaults for arguments not given: priority "1", an empty user, and null for the app id,
        // valid time and send time.
        String pri = "1";
        String user = "";
        String content = "";
        String mobile = "";
        // Mode 1 sends the raw arguments to the client log before any checking, so every call is
        // recorded.
        printArgs(args, 1);

        int paraLength = args.length;
        // Extra arguments beyond seven are ignored; for example, nine arguments run as case 7.
        if (paraLength > 7) {
            paraLength = 7;
        }
        // optional arguments fall through from the last one down to the required two
        switch (paraLength) {
        case 7:
            appId = args[6];
        case 6:
            validTime = args[5];
        case 5:
            sendTime = args[4];
        case 4:
            user = args[3];
        case 3:
            // A non-numeric priority keeps the default, so "high" becomes "1".
            if (Tools.isNumberString(args[2])) {
                pri = args[2];
            }
        case 2:
            content = args[1];
            mobile = args[0];
            SmsAlertClient sac = new SmsAlertClient();

            // Mode is compared ignoring case; any other value, including "url", prints and logs a
            // config error and sends nothing.
            if (sac.getMode().equalsIgnoreCase(sac.CLIENT_JDBC_MODE)) {
                sac.submit(mobile, content, user, pri, sendTime, validTime,
                           appId);
            } else {
                String desc =
                        "配置参数非法，请检查配置文件。";
                System.out.println(desc);
                logUtil.logClientInfo(desc);
            }

            break;
        // Reached only with zero or one argument. No argument, "?" or "help" in any case shows
        // usage; any other single argument prints an error, echoes the arguments to the console
        // and then shows usage.
        default:
            if ( (args.length == 0) ||
                ( (args.length == 1) && (args[0].equalsIgnoreCase("?"))) || ( (args.length == 1) && (args[0].equalsIgnoreCase("help")))) {
                printUsage();
            }
            else {
                String desc =
                        "在调用短信客户端的时候出现了错误，错误原因:参数调用数目错误!";
                System.out.println(desc);
                logUtil.logClientInfo(desc);
                printArgs(args, 0);
                printUsage();
            }
        }
    }

    /**
     * Builds the text for every call, but prints it only for mode 0 and logs it only for mode 1.
     */
    private static void printArgs(String[] args, int mode) {
        StringBuffer buf = new StringBuffer();
        buf.append("用户输入的参数列表信息：").append(line);
        for (int i = 0; i < args.length; i++) {
            buf.append(new StringBuffer("args[").append(i).append("] = ").
                       append(args[i]).toString()).append(line);
        }
        if (mode == 0) {
            System.out.println(buf.toString());
        }
        if (mode == 1) {
            logUtil.logClientInfo(buf.toString());
        }
    }

    protected static void printUsage() {
        StringBuffer buf = new StringBuffer();
        buf.append(line).append("SmsAlertClient说明").append(line);
        buf.append("功能：提供了短信应用服务器的命令行发送模式。").append(line);
        buf.append("命令调用方法： ").append(line);
        buf.append("insert.bat p1 p2 p3 p4 p5 p6 p7").append(line);
        buf.append("或者").append(line);
        buf.append("java com.a2s.client.SmsAlertClient p1 p2 p3 p4 p5 p6 p7").
                append(line);
        buf.append(line).append("参数说明：").append(line);
        buf.append("p1 [接收号码] 必要").append(line);
        buf.append("p2 [短信内容] 必要").append(line);
        buf.append("p3 [短信优先级] 可选").append(line);
        buf.append("p4 [发送用户] 可选").append(line);
        buf.append("p5 [定时发送时间] 可选").append(line);
        buf.append("p6 [短信有效期] 可选").append(line);
        buf.append("p7 [业务系统标识] 可选").append(line);

        buf.append(line);
        buf.append("调用示例:").append(line);
        buf.append("[Command] 13800000000 \"短信客户端测试 测试用户1\"").append(line);
        buf.append("[Command] 13800000000 \"短信客户端测试 测试用户1\" 1").append(line);
        buf.append("[Command] 13800000000 \"短信客户端测试 " + "测试用户1\" 1 user1"). append(line);
        buf.append("[Command] 13800000000 \"短信客户端测试 测试用户1\" 1 user1 " +
                   "\"2006-07-27 15:10:08\"").append(line);
        buf.append("[Command] 13800000000 短信测试" +
                   " 1 user1 \"2006-07-27 15:10:08\" \"2006-07-29 15:10:08\" ").
                append(line);
        buf.append("[Command] 13800000000 短信测试" +
                   " 1 user1 \"2006-07-27 15:10:08\" \"2006-07-29 15:10:08\" t1").
                append(line);

        System.out.println(buf.toString());
    }

    public void submit(String mobile, String content, String user, String pri,
                       String sendtime, String validtime, String appId) {
        // A send time that fails the format check is replaced with the current date and time, so
        // the message is sent at once.
        if (!TimeService.match(sendtime, format)) {
            sendtime = TimeService.getCurrentDateTime();
        }
        // A valid time that fails the format check is dropped and passed on as null.
        if (!TimeService.match(validtime, format)) {
            validtime = null;
        }

        ImportMessage im = new ImportMessage(true);

        String desc = "";
        // Content is limited to 255 characters: a 300-character text keeps its first 255, and a
        // warning is printed and logged.
        if (content.length() > 255) {
            desc =
                    "在调用短信客户端的时候出现了异常，异常原因:短信内容超长，系统自动截断超长部分!";
            System.out.println(desc);
            logUtil.logClientInfo(desc);

            content = content.substring(0, 255);
        }

        // An invalid number ends the call before anything is imported, but the ImportMessage is
        // still released.
        if (Tools.checkMobileNo(mobile, true) == false) {
            desc =
                    "在调用短信客户端的时候出现了错误，错误原因:目的手机号非法!";
            System.out.println(desc);
            logUtil.logClientInfo(desc);

            im.release();
            return;
        }

        // The nulls and the literal "2" are fixed for every call from this client; only the other
        // arguments come from the command line.
        String id = im.importMessageToSendingBox(appId, user, mobile, content,
                                                 pri, null, sendtime,
                                                 validtime, null,
                                                 "2",
                                                 null);
        // A null id counts as failure; either outcome is only logged, not printed.
        if (id == null) {
            desc = "消息提交失败。";
        } else {
            desc = new StringBuffer("消息提交成功，消息ID=")
                   .append(id).toString();
        }

        logUtil.logClientInfo(desc);

        im.release();
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
