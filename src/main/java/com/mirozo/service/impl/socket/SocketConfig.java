/*
 * Holds the host and port of the monitored service, read from an XML config file, and talks to
 * that service with one-line text requests over a fresh TCP connection per call. One lazily built
 * instance is shared. Command strings and the project code come from the CommandConfig singleton.
 * isServiceRunning builds on sendCommand: it sends the test command and compares the reply with
 * the project code.
 */
package com.mirozo.service.impl.socket;

import com.mirozo.log.LogUtil;
import com.mirozo.service.CommandConfig;
import com.mirozo.service.ServiceMonitor;
import com.mirozo.xml.XmlParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

public class SocketConfig {
    private static SocketConfig instance;
    private String server;
    private String port;
    private static String cfg;
    private boolean valid;
    public boolean isValid() {
        return valid;
    }
    public void setValid(boolean valid) {
        this.valid = valid;
    }
    /**
     * init reads the file named by CommandConfig.cfg, which is copied into cfg here and replaces
     * any name given to getInstance(String) before construction.
     */
    private SocketConfig() {
        this.c = SocketConfig.class;
        logUtil=LogUtil.getInstance();
        valid = false;
        cfg = CommandConfig.cfg;
        init();
    }
    public String getHandleClassName(String command) {
        CommandConfig adapter = CommandConfig.getInstance();
        String clsname = (String) adapter.getCommandMap().get(command);
        return clsname;
    }
    /**
     * On any exception the stack trace is printed and valid is false; server and port keep
     * whatever was read before the failure.
     */
    private void init() {
        try {
            XmlParser xp = new XmlParser();
            xp.init(this.cfg);
            this.server=xp.getNodeValue("monitor/socket/item/server");
            this.port=xp.getNodeValue("monitor/socket/item/port");
            this.setValid(true);
            xp.release();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.setValid(false);
        }
    }
    /**
     * A non-null file name is stored even when the instance already exists, but it is not read
     * again after construction.
     */
    public synchronized static SocketConfig getInstance(String file) {
        if (file != null) {
            cfg = file;
        }
        if (instance == null) {
            instance = new SocketConfig();
        }
        return instance;
    }

    /**
     * 获取单一实例
     *
     * @return SocketConfig
     */
    public synchronized static SocketConfig getInstance() {
        return getInstance(null);
    }
    public String getCommand() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getCommand();
    }
    public String getCOMMAND_BESTOPED() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getCOMMAND_BESTOPED();
    }
    public String getCOMMAND_TEST() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getCOMMAND_TEST();
    }
    public String getCOMMAND_REBOOT() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getCOMMAND_REBOOT();
    }
    public String getPROJECT_CODE() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getPROJECT_CODE();
    }
    public String getCOMMAND_RUNING() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getCOMMAND_RUNING();
    }
    public String getCOMMAND_STOPED() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getCOMMAND_STOPED();
    }
    public String getPort() {
        return port;
    }
    public String getServer() {
        return server;
    }

    //****************************
    //***通讯部分
    //***************************

    /**
     * 检察当前目标服务是不是本应用的目标
     *
     * @return boolean
     */
    public boolean isServiceRunning() {
        boolean result = false;
        SocketConfig cfg = SocketConfig.getInstance();
        try {
            String response = this.sendCommand(cfg.getCOMMAND_TEST());
            // A null reply means the connection was refused or closed without a line; the service
            // then counts as not running.
            if (response == null) {
                result = false;
            } else if (response.equalsIgnoreCase(cfg.getPROJECT_CODE())) {
                result = true;
            } else {
                // A reply that is not the project code means some other program answers on the
                // port, and the whole process exits with status 0.
                logUtil.ShowLabInfo("目标端口被其它应用占用，请修改配置。",false);
                logUtil.service(c,"目标端口被其它应用占用，请修改配置。");
                System.exit(0);
            }
        } catch (Exception ex) {
        	 // Other failures, such as a read timeout or a non-numeric port, reach here through
        	 // sendCommand's rethrow; they are logged and count as not running.
        	 logUtil.service(c,"在检查目标应用是否有效时出现错误：",ex);
            result = false;
        }
        return result;
    }
    /**
     * 发送字符到KINGBASE服务器端口
     *
     * @param command String
     * @throws Exception
     * @return String
     */
    public String sendCommand(String command) throws Exception
    {
        String reply=null;
        Socket socket = null;
        BufferedReader in=null;
        PrintWriter out=null;
        try {
            // The port string is parsed on every call, so a non-numeric port raises
            // NumberFormatException, which the generic catch rethrows.
            socket = new Socket(getServer(), Integer.parseInt(getPort()));
            // A target that accepts but never answers throws SocketTimeoutException after one
            // check interval.
            socket.setSoTimeout((int) ServiceMonitor.SERVICE_CHECKINTEVAL);
            in =new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out=new PrintWriter(socket.getOutputStream(),true);
            // The PrintWriter flushes automatically, so println sends the command and a line
            // separator at once.
            out.println(command);
            // Waits until the server sends a line or closes the connection; an early close gives
            // null.
            reply = in.readLine();
            in.close();
            out.close();
            socket.close();
        } catch (ConnectException ce) {
            // A refused connection returns null instead of throwing, so callers see it the same as
            // a close without a reply.
            reply=null;
        }catch (Exception ex) {
            // Any other exception is rethrown, after the socket and its streams are closed below.
            throw ex;
        } finally {
            // Closes the socket on every path, including the success path where it was already
            // closed; closing an already closed socket has no effect.
            if (socket != null) {
                socket.close();
            }
        }
        return reply;
    }
    private Class c;
    private LogUtil logUtil;
}
