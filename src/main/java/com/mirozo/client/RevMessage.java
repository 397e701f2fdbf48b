package com.mirozo.client;

import java.io.Serializable;


/**
 * Serializable holder of one received message's number, content, receive time and SIM number.
 */
public class RevMessage implements Serializable {
    public int index;
    public String MobileNumber;
    public String SmsContent;
    public String RevTime;
    public String RevSimNumber;

}
