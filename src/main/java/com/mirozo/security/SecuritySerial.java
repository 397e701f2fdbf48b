/*
 * getSecuritySerial turns a mode code into a serial string by one of several routes. It encodes a
 * value read from a properties file or a database row, or encodes a fixed constant, or returns a
 * username read as plain text from an XML file. For any other mode it runs the operating system's
 * network configuration command, takes the MAC address of the adapter listed before the local
 * host's IP, and encodes that. The private helpers only run commands and parse their output, and
 * share nothing but static constants. Failures are logged and yield null.
 */
package com.mirozo.security;

import com.mirozo.db.DbAccess;
import com.mirozo.encrypt.Encrypt;
import com.mirozo.log.LogUtil;
import com.mirozo.tools.JConfigProperties;
import com.mirozo.xml.XmlParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * <p>本类为服务器内部所使用的安全校验码的计算程序。</p>
 */

public class SecuritySerial {
  /**
   * Resolved once from the working directory when the class loads; read only for the two TOADSTONE
   * modes, whose serial is returned without encoding.
   */
  private static final String toadConfig = System.getProperty("user.dir") +
                                           File.separator + "sendmsgconfig.xml";
  static LogUtil logUtil = LogUtil.getInstance();
  static Class selfClass = SecuritySerial.class;
  private static final String
      TheCommand4Windows = "ipconfig /all";
  private static final String
      TheCommand4Linux1 = "ifconfig";
  private static final String
      TheCommand4Linux2 = "/sbin/ifconfig";
  /**
   * 记录猫池设备序列号的系统属性文件。
   */
  private static final String modemSerialAttributeFile = System.
      getProperty("user.dir") +
      "/security/wavecom.properties";
  /**
   * Modes 6 and 4 both encode this fixed text, so their serial does not depend on the host.
   */
  public static final String CHECK_MULTI_ITSELF = "CHECK_MULTI_ITSELF";
  /**
   * Returns null for a null, blank or "NULL" mode, a missing source value, an encoding failure or
   * an operating system that is neither Windows nor Linux. The mode is matched untrimmed, so " 1"
   * passes the blank check but matches no branch and takes the MAC address route.
   */
  public static final String getSecuritySerial(String mode) {
	    String serial = null;

	    if (mode == null || mode.trim().length() == 0 || mode.trim().equalsIgnoreCase("NULL")) {
	      return serial;
	    }

	    // A null from the properties lookup is logged and returns null; unlike the database
	    // branch, an empty value is not checked and is passed on to encoding.
	    if (mode.equals(Const.SMS_MODE_COM_MODEM)) {
	      JConfigProperties jcp = new JConfigProperties();
	      String tmp = jcp.getValueFromPropertiesFiles("SMS_WAVECOM_SN",
	          modemSerialAttributeFile, null);
	      if (tmp == null) {
	        logUtil.error(selfClass, "无法获取认证码，请重新进行系统配置！");
	        return serial;
	      }

	      try {
	        serial = Encrypt.GetEncodeString(tmp);
	      } catch (Exception ex) {
	        logUtil.error(selfClass, "Error ocurs when encoding serial,the detail:", ex);
	      }
	    }
	    else if(mode.equals(Const.SMS_MODE_METONE30)){
		      // Only a null or blank ClientSerialNumber is rejected; the value otherwise goes to
		      // encoding as read.
		      DbAccess dba = new DbAccess();
		      String tmp = dba.getOnlyValue(
		          "select pvalue from sms_sysconfig where pname='ClientSerialNumber'");
		      if(tmp==null||tmp.trim().length()==0){
			        logUtil.error(selfClass,  "无法获取认证码，请重新进行系统配置！");
				return serial;

		      }
		      try {
		        serial = Encrypt.GetEncodeString(tmp);
		      } catch (Exception ex) {
		        logUtil.error(selfClass,  "Error ocurs when encoding serial,the detail:", ex);
		      }
	    }
	    else if(mode.equals(Const.SMS_MODE_TOADSTONE_MILTI)||mode.equals(Const.SMS_MODE_TOADSTONE_SINGLE)){
	      File file = new File(toadConfig);
	      // A missing XML file leaves serial null and logs nothing.
	      if (file.exists()) {
	        XmlParser xp = new XmlParser();
	        xp.init(toadConfig);
	        serial = xp.getNodeValue("SendMsgConfig/username");
	        xp.release();
	      }

	    }else if(mode.equals(Const.SMS_MODE_MULTI_COM_MODEM)){
	    	try {
	    	      serial = Encrypt.GetEncodeString(CHECK_MULTI_ITSELF);
	    	    } catch (Exception ex) {
	    	      logUtil.error(selfClass, "Error ocurs when encoding serial,the detail:", ex);
	    	      // On an encoding failure serial stays null, and the logged exception is the only
	    	      // trace.
	    	      serial = null;
	    	    }
	    }
	    else if(mode.equals(Const.SMS_MODE_MULTI_METONE21)){
		    	try {
		    	      serial = Encrypt.GetEncodeString(CHECK_MULTI_ITSELF);
		    	    } catch (Exception ex) {
		    	      logUtil.error(selfClass, "Error ocurs when encoding serial,the detail:", ex);
		    	      serial = null;
		    	    }
		    }else {
	      // The two checks are independent ifs; on any other os.name no command runs and serial
	      // stays null. A ParseException from the parsers is caught below and also gives null.
	      String os = System.getProperty("os.name");
	      try {
	        if (os.startsWith("Windows")) {
	          serial = Encrypt.GetEncodeString(ParseWindowsConfigString(
	              getOutputStringOfWindows()));
	        }
	        if (os.startsWith("Linux")) {
	          serial = Encrypt.GetEncodeString(ParseLinuxConfigString(
	              getOutputStringOfLinux()));
	        }
	      }
	      catch (Exception ex) {
	        logUtil.error(selfClass, "Error ocurs when encoding serial,the detail:", ex);
	        serial = null;
	      }
	    }

	    return serial;
  }

  /**
   * 从输出的命令行结果解析所获取的认证码。
   * @param ipConfigResponse String
   * @throws Exception
   * @return String
   */
  private static final String ParseLinuxConfigString(String ipConfigResponse) throws
      Exception {
    String localHost = null;
    // The local host address is the key used to pick which adapter's MAC address becomes the
    // serial.
    localHost = InetAddress.getLocalHost().getHostAddress();
    StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");

    String lastMacAddress = null;

    while (tokenizer.hasMoreTokens()) {
      String line = tokenizer.nextToken().trim();

      // This is a substring test, so the address only has to appear somewhere in the trimmed line.
      boolean containsLocalHost = line.indexOf(localHost) >= 0;

      // see if line contains IP address
      if (containsLocalHost && lastMacAddress != null) {
        return lastMacAddress;
      }

      // see if line contains MAC address
      int macAddressPosition = line.indexOf("HWaddr");
      // Requiring a position above 0 means "HWaddr" must not start the line; adding 6 skips the
      // six letters of "HWaddr" itself.
      if (macAddressPosition > 0) {
        String macAddressCandidate = line.substring(macAddressPosition + 6).
            trim();
        if (checkNetAdapterAddress(macAddressCandidate)) {
          lastMacAddress = macAddressCandidate;
        }
      }
    }

    // Reached when no address line follows a valid MAC; getSecuritySerial catches this and returns
    // null.
    ParseException ex = new ParseException("Can't handle security serial code.", 0);
    throw ex;

  }

  /**
   * 返回执行Linux的命令行结果字符串。
   * @throws IOException
   * @return String
   */
  private static final String getOutputStringOfLinux() throws IOException {
    Process p = null;
    try {
      p = Runtime.getRuntime().exec(TheCommand4Linux1);
    }
    catch (Exception ex) {
      // The absolute path is tried only if exec of the bare command throws, for example when it
      // cannot be found on the PATH.
      p = Runtime.getRuntime().exec(TheCommand4Linux2);
    }
    InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

    StringBuffer buffer = new StringBuffer();
    // Reads one byte at a time and casts each to char without a charset, which keeps ASCII output
    // intact; the loop ends at end of stream and the process is not waited on.
    for (; ; ) {
      int ch = stdoutStream.read();
      if (ch == -1) {
        break;
      }
      buffer.append( (char) ch);
    }
    
    String outputText = buffer.toString();

    stdoutStream.close();

    return outputText;
  }

  /**
   * 校验网络adapter
   * @param macAddressCandidate String
   * @return boolean
   */
  private static final boolean checkNetAdapterAddress(String
      macAddressCandidate) {
    // Only the length is checked: 17 characters fits six two-digit hex groups with five
    // separators, such as 00-11-22-33-44-55.
    if (macAddressCandidate.length() == 17) {
      return true;
    }

    return false;
  }

  /**
   * 分析Windows下的网络配置字符串。
   * @param Response String
   * @throws Exception
   * @return String
   */
  private static final String ParseWindowsConfigString(String Response) throws
      Exception {

    String localHost = null;
    localHost = InetAddress.getLocalHost().getHostAddress();
    StringTokenizer tokenizer = new StringTokenizer(Response, "\n");

    String lastMacAddress = null;

    while (tokenizer.hasMoreTokens()) {
      String line = tokenizer.nextToken().trim();

      // see if line contains IP address
      if (line.endsWith(localHost) && lastMacAddress != null) {
        return lastMacAddress;
      }

      // see if line contains MAC address
      int macAddressPosition = line.indexOf(":");
      if (macAddressPosition > 0) {
        String macAddressCandidate = line.substring(macAddressPosition + 1).
            trim();
        if (checkNetAdapterAddress(macAddressCandidate)) {
          lastMacAddress = macAddressCandidate;
        }
      }
    }

    ParseException ex = new ParseException("Can't handle security serial code.", 0);
    throw ex;
  }

  /**
   * 运行Windows下的命令，并返回该命令的执行结果。
   * @throws IOException
   * @return String
   */

  private static final String getOutputStringOfWindows() throws IOException {
    // The /all switch is used because it adds each adapter's physical address to the listing, and
    // that address is what ParseWindowsConfigString extracts.
    Process p = Runtime.getRuntime().exec(TheCommand4Windows);
    InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

    StringBuffer buffer = new StringBuffer();
    for (; ; ) {
      int ch = stdoutStream.read();
      if (ch == -1) {
        break;
      }
      buffer.append( (char) ch);
    }
    String outputText = buffer.toString();

    stdoutStream.close();

    return outputText;

  }

  public static void main(String[] args) {

  }
}
