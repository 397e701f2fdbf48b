/*
 * Implements the monitor operations by writing status strings from RegConfig into one preference
 * key and reading that key back, except start, which runs the configured command. prepare passes
 * COMMAND_FILENAME so the RegConfig singleton reads that file; the other methods call
 * getInstance() with no file and use the instance already built.
 */
package com.mirozo.service.impl.reg;

import com.mirozo.service.intf.MonitorIntf;
import com.mirozo.service.util.Command;

/**
 * <p>Title: Kingbase-Monitor</p>
 */
public class RegServiceMonitor implements MonitorIntf {
    public int prepare(){
        int lr=0;
        //将注册表状态置为初始化
        RegConfig cfg=RegConfig.getInstance(COMMAND_FILENAME);
        // Marks the service as initialising; prepare always returns 0.
        cfg.setValueToRegTable(cfg.getRegPath(),cfg.getRegRunKey(),cfg.getCOMMAND_INITING());
        return lr;
    }
    public static void main(String[] args) {
        RegServiceMonitor rsm=new RegServiceMonitor();
        rsm.prepare();
    }

    /**
     * 重启动指定注册表项目
     * @return int
     */
    public int restart() {
        RegConfig cfg=RegConfig.getInstance();
        cfg.setValueToRegTable(cfg.getRegPath(),cfg.getRegRunKey(),cfg.getCOMMAND_REBOOT());
        return 0;
    }

    /**
     * 按指定命令启动
     * @return int
     */
    public int start() {
        RegConfig cfg=RegConfig.getInstance();
        int lr=1;
        // Returns 0 only when Command.execute reports 0; any other result becomes 1.
        int result=Command.execute(cfg.getCommand());
        if(result==0) lr=0;
        return lr;
    }

    /**
     * 设置指定注册表停止项
     * @return int
     */
    public int stop() {
        RegConfig cfg=RegConfig.getInstance();
        cfg.setValueToRegTable(cfg.getRegPath(),cfg.getRegRunKey(),cfg.getCOMMAND_BESTOPED());
        return 0;
    }

    /**
     * 检察注册状态是否是工作状态
     * @return int
     */
    public int checkIfWorkingNow(){
        RegConfig cfg=RegConfig.getInstance();
        String key=cfg.getValueFromRegTable(cfg.getRegPath(),cfg.getRegRunKey());
       // Gives 0 when the stored value equals the running status string and 1 for any other value.
       return key.equals(cfg.getCOMMAND_RUNING())?0:1;
    }
    /**
     * 检察注册状态是否是停止状态
     * @return int
     */
    public int checkIfStopedNow(){
        RegConfig cfg=RegConfig.getInstance();
        String key=cfg.getValueFromRegTable(cfg.getRegPath(),cfg.getRegRunKey());
       return key.equals(cfg.getCOMMAND_STOPED())?0:1;
    }

}
