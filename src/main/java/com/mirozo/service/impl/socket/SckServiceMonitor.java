/*
 * Controls a service over a socket through SocketConfig: stop sends the be-stopped command, start
 * runs a local command, and the checks ask the service whether it is running. Return codes are 0
 * for success and 1 for failure. prepare supplies COMMAND_FILENAME when it first gets the
 * SocketConfig singleton, then starts the service only if the running check fails.
 */
package com.mirozo.service.impl.socket;

import com.mirozo.log.LogUtil;
import com.mirozo.service.intf.MonitorIntf;
import com.mirozo.service.util.Command;
import com.mirozo.tools.Tools;

/**
 *重启动会等2秒再开
 */
public class SckServiceMonitor implements MonitorIntf {
    private LogUtil logUtil=LogUtil.getInstance();

    /**
     * 重启，在启动服务前先停止
     * @return int
     */
    public int restart() {
        // The result of stop is not checked, so the restart result depends only on start, which
        // runs after a two-second wait.
        stop();
        Tools.WaitInterval(2000L);
        int lr=start()==0?0:1;
        return lr;
    }

    /**
     * 启动指定程序
     * @return int
     */
    public int start() {
        SocketConfig cfg=SocketConfig.getInstance();
        int lr=1;
        int result=Command.execute(cfg.getCommand());
        if(result==0) lr=0;
        return lr;
    }

    public int prepare(){
        int lr=0;
        SocketConfig cfg=SocketConfig.getInstance(COMMAND_FILENAME);
        logUtil.ShowLabInfo("当前服务监控的目标应用是:"+cfg.getPROJECT_CODE(),false);
        logUtil.ShowLabInfo("当前服务监控的目标是:"+cfg.getCommand(),false);
        logUtil.service(c,"当前服务监控的目标应用是:"+cfg.getPROJECT_CODE()+";"+"服务监控的目标是:"+cfg.getCommand());
        // isServiceRunning can end the whole process if a different application answers on the
        // port.
        if(cfg.isServiceRunning())   {
            logUtil.ShowLabInfo("短信平台服务已经启动。",false);
            logUtil.service(c,"短信平台服务已经启动。");
        }
        else    {
            logUtil.ShowLabInfo("短信平台服务尚未启动，准备启动服务……",false);
            logUtil.service(c,"短信平台服务尚未启动，准备启动服务……");
            this.start();
            logUtil.ShowLabInfo("服务启动过程完成。",false);
            logUtil.service(c,"服务启动过程完成。");
        }
        // Returns 0 whether or not the start succeeded.
        return lr;
    }

    /**
     * 停止指定程序
     * @return int
     */
    public int stop() {
        SocketConfig cfg=SocketConfig.getInstance();
        String result=null;
        try {
            result=Tools.revertNull(cfg.sendCommand(cfg.getCOMMAND_BESTOPED()));
        } catch (Exception ex) {
            ex.printStackTrace();
            result="";
        }
        // Only a reply of OK, in any letter case, counts as stopped; an exception while sending is
        // treated as an empty reply and gives 1.
        return result.equalsIgnoreCase("OK")?0:1;
    }

    /**
     * 检察是否是工作状态
     * @return int
     */
    public int checkIfWorkingNow(){
        SocketConfig cfg=SocketConfig.getInstance();
        int lr=cfg.isServiceRunning()?0:1;
        return lr;
    }

    /**
     * 检察是否是停止状态
     * @return int
     */
    public int checkIfStopedNow(){
        SocketConfig cfg=SocketConfig.getInstance();
        // Inverse of checkIfWorkingNow: 0 when the service does not answer as running.
        int lr=cfg.isServiceRunning()?1:0;
        return lr;
    }

    private Class c;

    public SckServiceMonitor() {
	      // c is used as the log source.
	      this.c = SckServiceMonitor.class;
    }
}
