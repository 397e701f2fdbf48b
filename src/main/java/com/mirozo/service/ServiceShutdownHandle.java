/*
 * Shutdown job for the monitor process. It writes KILLME to the shared database status, then
 * rebuilds the monitor driver from the class name it was given and asks it to stop the target. Any
 * exception is logged rather than rethrown.
 */
package com.mirozo.service;

import com.mirozo.log.LogUtil;
import com.mirozo.service.fcty.MonitorCreator;
import com.mirozo.service.intf.MonitorIntf;
import com.mirozo.service.shutdown.ShutdownJobIntf;
import com.mirozo.service.util.DbTools;

public class ServiceShutdownHandle implements ShutdownJobIntf {
   private Class c;
   private LogUtil logUtil;
   private String clsname;

   public ServiceShutdownHandle() {
      this.c = ServiceShutdownHandle.class;
      this.logUtil = LogUtil.getInstance();
   }

   /**
    * The parameter must be a String naming the driver class; any other type fails with
    * ClassCastException.
    */
   public void setParameter(Object obj) {
      this.clsname = (String)obj;
   }

   public void doShutdownJob() {
      this.logUtil.service(this.c, "监控服务关闭，准备处理目标应用。");

      try {
         DbTools tools = DbTools.getInstance();
         this.logUtil.service(this.c, "通知其它的监控服务应用自杀。");
         // Written before the target is stopped, so other monitor processes see it at their next
         // check and exit.
         tools.setConfigValue(DbTools.MONITOR_DB_STATUS_PARA, DbTools.MONITOR_DB_STATUS_KILLME);
         this.logUtil.service(this.c, "向目标应用发送关闭请求完成。");
         MonitorIntf intf = (MonitorIntf)MonitorCreator.generateCommonClass(this.clsname);
         // prepare is called before stop, the same order timerWorkNow follows before the driver is
         // used.
         intf.prepare();
         intf.stop();
      } catch (Exception ex) {
         this.logUtil.service(this.c, "在关闭目标应用过程中出现错误：", ex);
      }

   }
}
