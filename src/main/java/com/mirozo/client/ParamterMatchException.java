/*
 * Unchecked exception that keeps its own message text; the constants give ready messages for a
 * missing user name, password, project code, mobile number or send time, an invalid mobile number,
 * and content and project code both being empty.
 */
package com.mirozo.client;

public class ParamterMatchException extends RuntimeException{
  public static final String EXCEPTION_NEED_USERNAME = "参数列表中缺少鉴权用户名。";
  public static final String EXCEPTION_NEED_PASSWORD = "参数列表中缺少鉴权口令。";
  public static final String EXCEPTION_NEED_PROJECTNAME = "参数列表中缺少发送配置代码。";
  public static final String EXCEPTION_NEED_MOBILE = "参数列表中缺少目的手机号码。";
  public static final String EXCEPTION_NEED_SENDTIME = "参数列表中缺少应发时间。";
  public static final String EXCEPTION_INVALID_MOBILE_NUMBER ="参数列表中目的手机号码非法。";
  public static final String EXCEPTION_NEED_CONTENT_OR_PROJECT = "参数列表中短信内容和配置代码两项不能同时为空。";


  /**
   * getMessage returns this field, not Throwable's message, so the no-argument constructor gives a
   * null message.
   */
  private String message ;
  public ParamterMatchException() {
  }

  public ParamterMatchException(String msg){
    this.setMessage(msg);
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }



}
