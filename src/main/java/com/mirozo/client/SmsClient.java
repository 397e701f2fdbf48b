/*
 * RMI remote interface for sending SMS messages, querying a send result by its SN, and counting
 * and reading received messages.
 */
package com.mirozo.client;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

public interface SmsClient extends Remote {

    public String SendMessage(String userName, String password, String ModuleID,
                              String MobileNumber, String SmsContent,
                              String SendTime) throws RemoteException;

    /**
     * Takes the parameters as a single object and declares Exception, not RemoteException, so
     * callers must catch more broadly; the sample passes a HashMap.
     */
    public String SendMessage(Object parameterlist) throws Exception;

    public String SendMessage(String userName, String password,
                              String ModuleID, String priority,
                              String MobileNumber, String SmsContent,
                              String SendTime, String projectCode,
                              ArrayList FileList) throws RemoteException;

    public ReportMessage getSendResult(String SN) throws RemoteException;

    public int getNewRevMessageCount(String SimNumber) throws RemoteException;

    /**
     * The returned list holds RevMessage objects, which the sample casts on retrieval.
     */
    public ArrayList getRevMessage(int RevCount, String SimNumber) throws
            RemoteException;

    /**
     * Overloads the list version by taking only a number, with no SIM number.
     */
    public RevMessage getRevMessage(int num) throws RemoteException;
}
