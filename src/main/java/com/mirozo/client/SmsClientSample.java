/*
 * Sample RMI caller that looks up an SmsClient at the URL in the sms.service.url system property,
 * falling back to a built-in default. It sends one message through the nine-argument overload and
 * one through the map overload. It then reads the first received message when any are waiting, and
 * queries the result of the first send. Each failure is caught and printed.
 */
package com.mirozo.client;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

public class SmsClientSample {


  public SmsClientSample() {
  }

  public static void main(String args[]) {
    try {


// Passed as the FileList argument of the nine-argument SendMessage.
ArrayList al=new ArrayList();

     al.add("10050");
     al.add("2");
     al.add("3");



      // A missing binding or a malformed URL lands in the NotBoundException or
      // MalformedURLException handler below.
      SmsClient remObject = (SmsClient)Naming.lookup(System.getProperty("sms.service.url", "rmi://192.168.0.136:8888/smsservice"));
    String id = remObject.
        SendMessage("admin", "admin", "OA_mod1", "1", "13800000000", "短信内容1111",
                    "2004-09-15 12:40:07", null, al);







      if (id != null) {
        System.out.println("success!id = " + id);
      }
      else {
        System.out.println("fail");
      }

      // Each key is mapped to a value equal to its own name before the map goes to the
      // single-object overload.
      HashMap smsmap = new HashMap();
      smsmap.put("username", "username");
      smsmap.put("password", "password");
      smsmap.put("moduleid", "moduleid");
      smsmap.put("mobile", "mobile");
      smsmap.put("content", "content");
      smsmap.put("sendtime", "sendtime");
      smsmap.put("simNumber", "simNumber");
      smsmap.put("ProjectCode", "ProjectCode");

      String id2 =remObject.SendMessage(smsmap);
      if (id2 != null) {
              System.out.println("success!id2 = " + id2);
            }
            else {
              System.out.println("fail");
            }

      // A null SIM number is passed; the list is fetched only when the count is positive, and only
      // its first element is read.
      int msgcount = remObject.getNewRevMessageCount(null);
      if (msgcount > 0) {
        ArrayList msg = remObject.getRevMessage(1,null);
        RevMessage revmsg = (RevMessage)msg.get(0);
        System.out.println(revmsg.MobileNumber);
        System.out.println(revmsg.RevTime);
        System.out.println(revmsg.SmsContent);
      }
      // Queries the result of the first send, even when that send returned a null id.
      ReportMessage rm = remObject.getSendResult(id);
      if (rm != null) {
        // ResultCode is checked against SUCCESS_CODE, FAIL_CODE and UNSEND_CODE; UNVALID_CODE (3)
        // and any other value print the unknown branch.
        if (rm.ResultCode == rm.SUCCESS_CODE) {
          System.out.println("成功");
          System.out.println(rm.SendedTime);
        }
        else if (rm.ResultCode == rm.FAIL_CODE) {
          System.out.println("失败");
        }
        else if (rm.ResultCode == rm.UNSEND_CODE) {
          System.out.println("尚未提交到设备");
        }
        else {
          System.out.println("未知");
        }
      }


    }
    catch (RemoteException re) {
      System.out.println("RemoteException: " + re);
      re.printStackTrace();
    }
    catch (NotBoundException nbe) {
      System.out.println("NotBoundException: " + nbe);
    }
    catch (MalformedURLException mfe) {
      System.out.println("MalformedURLException:" + mfe);
    }
    catch (Exception ex) {
      System.out.println("MalformedURLException:" + ex);
      ex.printStackTrace();
    }

  }


}
