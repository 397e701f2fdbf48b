/*
 * Serializable result of one sent message, held in public fields and read by callers of
 * SmsClient.getSendResult.
 */
package com.mirozo.client;

import java.io.Serializable;


public class ReportMessage implements Serializable {
    /**
     * These code and description pairs are instance fields, not static, so callers read them
     * through an object, as in rm.SUCCESS_CODE.
     */
    public final int SUCCESS_CODE = 0;
    public final String SUCCESS_DESC = "成功";
    public final int FAIL_CODE = 1;
    public final String FAIL_DESC = "失败";
    public final int UNSEND_CODE = 2;
    public final String UNSEND_DESC = "准备发送";
    public final int UNVALID_CODE = 3;
    public final String UNVALID_DESC = "未提交";

    public int index;
    public String SN;

    public String ModuleID;
    public int ResultCode;
    public String ResultDescription;
    public String SendedTime;


}
