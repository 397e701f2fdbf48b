/*
 * Mode codes are strings, compared with equals against the mode argument of
 * SecuritySerial.getSecuritySerial to choose how the serial is derived; SMS_MODE_MULTI_METONE21,
 * SMS_MODE_BJMOBILE and both TOADSTONE codes have no entry in the legend below.
 */
package com.mirozo.security;

public class Const {
	//1:com口猫池 0:网络猫池 2:METONE猫池 3:运程 5:Smpp 6:多Com口猫池
	public static final String SMS_MODE_MULTI_METONE21 = "4";
	public static final String SMS_MODE_METONE30 = "2";
	public static final String SMS_MODE_COM_MODEM = "1";
	public static final String SMS_MODE_LAN_MODEM = "0";
	public static final String SMS_MODE_SMPP = "5";
	public static final String SMS_MODE_DYCNC = "3";
	public static final String SMS_MODE_BJMOBILE = "8";
	public static final String SMS_MODE_MULTI_COM_MODEM = "6";
	public static final String SMS_MODE_TOADSTONE_MILTI = "10";
	public static final String SMS_MODE_TOADSTONE_SINGLE = "9";

}
