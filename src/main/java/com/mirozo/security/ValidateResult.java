/*
 * ValidateResult carries the outcome of checking a list of serials. It starts as failed with a
 * null validateInfo, and ValidateSerial sets the result to true and stores the raw serial that
 * passed.
 */
package com.mirozo.security;

/**
 * 在对所有序列号进行校验后，返回带校验信息的结构。
 *
 * <p>Description: 对客户侧所有的序列号进行认证计算，并返回认证结果及与该结果相关的校验信息。</p>
 */
public class ValidateResult {
  /**
   * 返回认证的校验结果。
   */
  boolean result;
  /**
   * 认证通过的序列号。
   */
  String validateInfo;
  String securityInfo;

  public boolean getResult() {
    return result;
  }

  public void setResult(boolean result) {
    this.result = result;
  }
  public String getValidateInfo() {
    return validateInfo;
  }

  public void setValidateInfo(String validateInfo) {
    this.validateInfo = validateInfo;
  }
  public ValidateResult() {
    setResult(false);
    setValidateInfo(null);
  }
  public String getSecurityInfo() {
    return securityInfo;
  }
  public void setSecurityInfo(String securityInfo) {
    this.securityInfo = securityInfo;
  }

}
