/*
 * ValidateSerial checks licence serials by verifying a DSA signature over msg plus the decoded
 * suffix. It uses a public key read from a file by Java object deserialization, then rejects the
 * serial if param4, the end date, has passed. The list version stops at the first serial that
 * passes, copies its parameters into system properties and sets sms.signature to "true" or
 * "false". The single version only returns a boolean.
 */
package com.mirozo.security;

import com.mirozo.log.LogUtil;
import com.mirozo.tools.TimeService;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;

/**
 * <p>Description: 在客户侧进行序列号认证</p>
 */
public class ValidateSerial {
  /**
   * Algorithm name passed to Signature.getInstance; the public key file must hold a key of this
   * algorithm.
   */
  private static String instanceName = "DSA";
  static LogUtil logUtil = LogUtil.getInstance();
  /**
   * 对服务器端传过来的一序列序列号依次进行校验，遇到第一个有效的序列号即停止，并返回该校验结果。
   * @param msg String,加在序列号之前的字符串msg，在序列化设备时必须构造该字符串。
   * @param serialList ArrayList，客户侧配置的序列号列表。
   * @param publicKeyFilename 客户侧验证该数字签名所需要的公钥位置。
   * @return ValidateResult 在对所有序列号认证后所返回的校验信息。
   */
  public static ValidateResult validateBackSerial(String msg,
      ArrayList serialList,
      String publicKeyFilename) {
    ValidateResult vr = new ValidateResult();

    for (int i = 0; i < serialList.size(); i++) {
      String serial = (String)serialList.get(i);

      boolean verify = false;
      SnInfo sn = new SnInfo(serial);

      if (sn != null) {
        try {
          // Create a Signature object and initialize it with the public key
          Signature signature = Signature.getInstance(instanceName);
          ObjectInputStream is =
              new ObjectInputStream(new FileInputStream(publicKeyFilename));
          PublicKey pubKey = (PublicKey) is.readObject();
          signature.initVerify(pubKey);
          is.close();
          // Verify the signature
          signature.update( (msg + sn.getSuffix()).getBytes(), 0,
                           (msg + sn.getSuffix()).getBytes().length);
          // A null signature from a failed parse makes HexString2Bytes throw; the exception is
          // caught and verify stays false.
          verify = signature.verify(HexString2Bytes(sn.getSerial()));
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        if (verify) {
          String sDateEnd = sn.getParam4();
          String sDateBegin = TimeService.getCurrentDate();
          // A true result is treated as still within the licence period; false logs expiry and
          // moves on to the next serial.
          boolean bOut = TimeService.isMoreEarlyDate(sDateBegin, sDateEnd);

          if(!bOut){
            logUtil.ShowErrorLabInfo("当前日期为："+sDateBegin+",软件使用有效期截止至"+sDateEnd+",当前授权码现已过期！");
          }else{
            vr.setResult(true);
            // The raw serial string is stored, not the parsed signature.
            vr.setValidateInfo((String)serialList.get(i));
            // 验证成功后，把验证相关参数写入系统属性
            System.setProperty("sms.signature.param4", sn.getParam4());
            System.setProperty("sms.signature.param3", sn.getParam3());
            System.setProperty("sms.signature.param2", sn.getParam2());
            System.setProperty("sms.signature.param1", sn.getParam1());
            System.setProperty("sms.signature.message", msg);
            System.setProperty("sms.signature.serial", sn.getSerial());
            if (vr.getResult()) {
              break;
            }
          }
        }

      }

    }//end for

    // An empty list, or one where no serial passes, sets "false".
    if (vr.getResult()) {
      System.setProperty("sms.signature", "true");
    }
    else {
      System.setProperty("sms.signature", "false");
    }

    return vr;
  }
  /**
   * 单个序列号认证。
   * @param msg String
   * @param serial String
   * @param publicKeyFilename String
   * @return boolean
   */
  public static boolean validateBackSerial(String msg, String serial,
                                           String publicKeyFilename) {
    boolean verify = false;
    // Same signature and expiry checks as the list version, but no system properties or
    // ValidateResult are written.
    SnInfo sn = new SnInfo(serial);
    if(sn==null)
      return false;
    try {
      // Create a Signature object and initialize it with the public key
      Signature signature = Signature.getInstance(instanceName);
      ObjectInputStream is = new ObjectInputStream(new FileInputStream(
          publicKeyFilename));
      PublicKey pubKey = (PublicKey) is.readObject();

      signature.initVerify(pubKey);
      is.close();
      // Verify the signature
      signature.update( (msg + sn.getSuffix()).getBytes(), 0,
                       (msg + sn.getSuffix()).getBytes().length);
      verify = signature.verify(HexString2Bytes(sn.getSerial()));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    if (verify) {
      String sDateEnd = sn.getParam4();
      String sDateBegin = TimeService.getCurrentDate();
      boolean bOut = TimeService.isMoreEarlyDate(sDateBegin, sDateEnd);

      if (!bOut) {
        logUtil.ShowErrorLabInfo("当前日期为："+sDateBegin+",软件使用有效期截止至"+sDateEnd+",当前授权码现已过期！");
        // A valid signature whose end date has passed still returns false.
        verify = false;
      }
    }
    return verify;

  }
  /**
   * Two hex characters make one byte: "0aFF" gives {10, -1}. With an odd length the last character
   * is dropped, and a non-hex pair throws NumberFormatException.
   */
  public static byte[] HexString2Bytes(String hex) {
         byte[] b = new byte[hex.length() / 2];
         for (int k = 0; k < hex.length() / 2; k++) {
             String buf = hex.substring(k * 2, (k + 1) * 2);
             int i = Integer.parseInt(buf, 16);

             i &= 0xFF;
             // The cast keeps the low 8 bits, so 255 is stored as -1.
             b[k] = (byte) i;
         }

         return b;
     }
  public static void main(String[] args) {
  }
}
