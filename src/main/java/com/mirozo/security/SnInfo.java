/*
 * SnInfo splits a serial of the form "<length><space><signature of that many chars><encoded
 * suffix>" into the signature and the decoded suffix. It then cuts the suffix into four
 * dash-separated parameters. The raw input is always kept as validateInfo, and the other fields
 * are filled only if every step of the parse succeeds.
 */
package com.mirozo.security;

import com.mirozo.encrypt.Encrypt;

/**
 * 本类用于把序列号分解为数字序列号和随后一串校验信息。
 */


public class SnInfo {
  /**
   * The space that ends the leading length prefix.
   */
  private static String sSep = " ";
  private String suffix;

  private String message;

  private String serial;

  private String validateInfo;

  private String param1;

  private String param2;

  private String param3;

  private String param4;

  /**
   * 以带有校验信息的序列号进行初始化。
   * @param serial String
   */
  public SnInfo(String serial) {
    // Stored before parsing, so validateInfo is set even when the parse fails.
    setValidateInfo(serial);
    parseSn(serial);
  }

  /**
   * 将带校验信息的序列号分解成数字序列号和校验信息两部分，放入属性。
   * @param serial String
   */
  private void parseSn(String serial) {
    int length = 0;
    int pos = serial.indexOf(sSep);
    // With no space the serial, suffix and all params stay null.
    if (pos == -1) {
      return;
    }
    String sep = "-";
    String signCode = "";
    String suffix = "";

    String param1 = "";
    String param2 = "";
    String param3 = "";
    String param4 = "";

    try {
      // Example: "4 abcdXYZ" gives pos 1 and length 4, so signCode is substring(2, 6) = "abcd" and
      // "XYZ" is decoded as the suffix.
      length = Integer.parseInt(serial.substring(0, pos));
      signCode = serial.substring(pos + 1, pos + length + 1);
      suffix = Encrypt.GetDecodeString(serial.substring(pos + length + 1,serial.length()));
      // The text before the first dash is skipped. For "a-b-c-d-e" the params are "b", "c", "d"
      // and "e"; fewer than three dashes makes substring throw.
      int iPos = suffix.indexOf(sep);
      int cPos = suffix.indexOf(sep, iPos + 1);
      param1 = suffix.substring(iPos + 1, cPos);
      iPos = cPos;
      cPos = suffix.indexOf(sep, iPos + 1);
      param2 = suffix.substring(iPos + 1, cPos);
      iPos = cPos;
      cPos = suffix.indexOf(sep, iPos + 1);
      param3 = suffix.substring(iPos + 1, cPos);
      iPos = cPos;
      param4 = suffix.substring(iPos + 1, suffix.length());

      // The setters run only after every piece has been parsed, so a failure never leaves some
      // params set and others not.
      this.setParam1(param1);
      this.setParam2(param2);
      this.setParam3(param3);
      this.setParam4(param4);
      this.setSuffix(suffix);
      this.setSerial(signCode);
    }
    catch (Exception ex) {
      // Exceptions are printed, not rethrown; callers then see null from getSerial and getSuffix.
      ex.printStackTrace();
    }
  }

  public String getSuffix() {
    return suffix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getParam1() {
    return param1;
  }

  public void setParam1(String param1) {
    this.param1 = param1;
  }

  public String getParam2() {
    return param2;
  }

  public void setParam2(String param2) {
    this.param2 = param2;
  }

  public String getParam3() {
    return param3;
  }

  public void setParam3(String param3) {
    this.param3 = param3;
  }

  public String getParam4() {
    return param4;
  }

  public void setParam4(String param4) {
    this.param4 = param4;
  }

  public String getSerial() {
    return serial;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public String getValidateInfo() {
    return validateInfo;
  }

  public void setValidateInfo(String validateInfo) {
    this.validateInfo = validateInfo;
  }
}
