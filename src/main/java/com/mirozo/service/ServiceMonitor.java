/*
 * Supervises a target application through a MonitorIntf driver whose class name comes from the
 * command file. main sets up logging and picks START or STOP mode. The constructor marks the
 * shared database status as working and reads the driver name. timerWorkNow either exits at once
 * in STOP mode after writing KILLME, or schedules run every five seconds. run is a state machine
 * over the static CURRENT_STATUS that starts, restarts or stops the target. It then ends the
 * process when the database status reads KILLME.
 */
package com.mirozo.service;

import com.mirozo.log.LogUtil;
import com.mirozo.service.fcty.MonitorCreator;
import com.mirozo.service.intf.MonitorIntf;
import com.mirozo.service.shutdown.ShutdownHandle;
import com.mirozo.service.util.DbTools;
import com.mirozo.tools.Tools;
import com.mirozo.xml.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceMonitor extends TimerTask {
   private Class c;
   /**
    * Delay before the first check and period between checks, in milliseconds; run also waits this
    * long after restarting the target.
    */
   public static final long SERVICE_CHECKINTEVAL = 5000L;
   private static final String version = "1.0";
   private static final int RUNNING = 0;
   private static final int NEED_RUNNING = 1;
   private static final int STOPPED = 2;
   private static final int NEED_STOPPED = 3;
   /**
    * Shared by every instance and accessed only through the synchronized static accessors; main
    * moves it to NEED_RUNNING before scheduling.
    */
   private static int CURRENT_STATUS = STOPPED;
   private LogUtil logUtil;
   private MonitorIntf intf;
   private String monitorDriver;
   private static final String COMMAND_STOP = "STOP";
   private static final String COMMAND_START = "START";
   /**
    * Filled by the static block at the end of the class with the two accepted mode words.
    */
   private static ArrayList commandList = new ArrayList();
   Timer timer;
   private String currentCommand;

   /**
    * Compares ignoring case and returns the canonical entry, so "stop" gives "STOP"; anything
    * unmatched, such as "restart", falls back to START.
    */
   private static String matchParameter(String para) {
      String command = COMMAND_START;

      for(int i = 0; i < commandList.size(); ++i) {
         String key = (String)commandList.get(i);
         if (para.equalsIgnoreCase(key)) {
            command = key;
            break;
         }
      }

      return command;
   }

   public static void main(String[] args) {
      // Logging is configured from config/log4j_service.properties under the working directory
      // before the constructor logs anything.
      LogUtil.getInstance(new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append(File.separator).append("config").append(File.separator).append("log4j_service.properties").toString());
      String mode = COMMAND_START;
      if (args.length > 0) {
         mode = matchParameter(args[0]);
      }

      ServiceMonitor monitor = new ServiceMonitor(mode);
      setCurrentStatus(NEED_RUNNING);
      monitor.timerWorkNow();
   }

   /**
    * In START mode, schedules run as a fixed-delay task, first after 5000 ms and then every 5000
    * ms, and builds the driver. In STOP mode, writes KILLME so running monitors exit at their next
    * check, then ends this process.
    */
   public void timerWorkNow() {
      try {
         if (this.currentCommand.equals(COMMAND_START)) {
            this.timer.schedule(this, SERVICE_CHECKINTEVAL, SERVICE_CHECKINTEVAL);
         } else {
            DbTools tools = DbTools.getInstance();
            this.logUtil.service(this.c, "通知其它的监控服务应用自杀，目标应用服务由其它对象关闭。");
            tools.setConfigValue(DbTools.MONITOR_DB_STATUS_PARA, DbTools.MONITOR_DB_STATUS_KILLME);
            System.exit(0);
         }

         // Reached only in START mode, since the other branch ends the JVM.
         this.intf = (MonitorIntf)MonitorCreator.generateCommonClass(this.monitorDriver);
         this.intf.prepare();
         String clsname = "com.mirozo.service.ServiceShutdownHandle";
         // The handler class name and the driver name are handed to ShutdownHandle, so the hook
         // can rebuild the driver and stop the target on exit.
         ShutdownHandle handle = new ShutdownHandle(clsname, this.monitorDriver);
         handle.addShutdownHook();
      } catch (Exception e) {
         e.printStackTrace();
         // Any failure creating or preparing the driver, or registering the hook, cancels the
         // timer, so no checks run.
         this.timer.cancel();
      }

   }

   private ServiceMonitor(String command) {
      this.c = ServiceMonitor.class;
      this.logUtil = LogUtil.getInstance();
      this.timer = new Timer();
      this.currentCommand = command;
      this.logUtil.service(this.c, "监控服务程序，当前版本:" + version);
      DbTools tools = DbTools.getInstance();
      tools.setConfigValue(DbTools.MONITOR_DB_STATUS_PARA, DbTools.MONITOR_DB_STATUS_WORKING);
      XmlParser xp = new XmlParser();
      int lr = xp.init(MonitorIntf.COMMAND_FILENAME);
      // A return of 1 from init means the file was not found, as the logged message states; the
      // process then exits at once.
      if (lr == 1) {
         this.logUtil.ShowLabInfo(new StringBuffer("没有找到配置文件[").append(MonitorIntf.COMMAND_FILENAME).append("]").toString(), false);
         this.logUtil.service(this.c, new StringBuffer("没有找到配置文件[").append(MonitorIntf.COMMAND_FILENAME).append("]").toString());
         System.exit(0);
      } else {
         this.monitorDriver = xp.getNodeValue("monitor/driver");
         this.logUtil.service(this.c, new StringBuffer("当前使用的监控驱动类是:").append(this.monitorDriver).toString());
         xp.release();
      }

   }

   /**
    * lr is sampled once per tick and compared against MonitorIntf.TRUE. Example: status RUNNING
    * with lr not TRUE restarts the target, then blocks the timer thread for 5000 ms, and the
    * status stays RUNNING.
    */
   public synchronized void run() {
      int status = getCurrentStatus();
      int lr = this.intf.checkIfWorkingNow();
      // NEED_RUNNING becomes RUNNING in one tick whether or not start had to be called, and this
      // branch skips the KILLME check.
      if (status == NEED_RUNNING) {
         if (lr == MonitorIntf.TRUE) {
            setCurrentStatus(RUNNING);
         } else {
            this.intf.start();
            setCurrentStatus(RUNNING);
         }
      } else {
         CommandConfig adapter = CommandConfig.getInstance();
         if (status == RUNNING) {
            if (lr != MonitorIntf.TRUE) {
               this.logUtil.ShowLabInfo(new StringBuffer("监控服务检测到目标应用[").append(adapter.getCommand()).append("]中止，准备重新启动应用……").toString(), false);
               this.intf.start();
               Tools.WaitInterval(SERVICE_CHECKINTEVAL);
               this.logUtil.service(this.c, "目标应用启动过程成功完成。");
               this.logUtil.ShowLabInfo("目标应用启动过程成功完成。", false);
            }
         } else if (status == NEED_STOPPED) {
            if (lr == MonitorIntf.TRUE) {
               this.logUtil.service(this.c, new StringBuffer("监控服务要求目标应用[").append(adapter.getCommand()).append("]中止，准备停止应用……").toString());
               this.intf.stop();
            } else if (this.intf.checkIfStopedNow() == MonitorIntf.TRUE) {
               this.logUtil.service(this.c, "目标应用已经中止。");
               setCurrentStatus(STOPPED);
            }
         } else if (status == STOPPED && this.intf.checkIfWorkingNow() == MonitorIntf.TRUE) {
            this.logUtil.service(this.c, "监控服务要求目标应用中止，准备停止应用……");
            this.intf.stop();
         }

         DbTools tools = DbTools.getInstance();
         // A KILLME value written by another monitor or by the shutdown job ends this process at
         // the next tick not in NEED_RUNNING.
         String pWorkingStatus = tools.getConfigValue(DbTools.MONITOR_DB_STATUS_PARA);
         if (pWorkingStatus.equals(DbTools.MONITOR_DB_STATUS_KILLME)) {
            this.logUtil.service(this.c, "外部要求监控服务停止，准备自杀……");
            this.timer.cancel();
            System.exit(0);
         }

      }
   }

   public static synchronized int getCurrentStatus() {
      return CURRENT_STATUS;
   }

   public static synchronized void setCurrentStatus(int current_status) {
      CURRENT_STATUS = current_status;
   }

   static {
      commandList.add(COMMAND_STOP);
      commandList.add(COMMAND_START);
   }
}
