/*
 * Loads the monitor's command settings once from monitor.xml in the working directory's config
 * folder and exposes them through a lazily created singleton. The private constructor runs init,
 * which reads each single value by node path. init also builds commandMap from the command
 * elements under command_ex, mapping each key attribute to its handle_class attribute.
 */
package com.mirozo.service;

import com.mirozo.xml.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommandConfig {
   private String COMMAND_TEST;
   private String COMMAND_RUNING;
   private String COMMAND_STOPED;
   private String COMMAND_BESTOPED;
   private String COMMAND_REBOOT;
   private String PROJECT_CODE;
   private String COMMAND_INITING;
   private HashMap commandMap;
   /**
    * Built in the static block as user.dir/config/monitor.xml, for example
    * /opt/app/config/monitor.xml when started from /opt/app. It is public and non-final, so a
    * change takes effect only if made before the first getInstance call.
    */
   public static String cfg;
   private String command;
   private static CommandConfig instance;

   static {
      cfg = new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append(File.separator).append("config").append(File.separator).append("monitor.xml").toString();
   }

   public String getCOMMAND_INITING() {
      return this.COMMAND_INITING;
   }

   /**
    * Synchronized so concurrent first callers share one instance; the file is read once, and later
    * edits to it are not picked up.
    */
   public static synchronized CommandConfig getInstance() {
      if (instance == null) {
         instance = new CommandConfig();
      }

      return instance;
   }

   private CommandConfig() {
      this.init();
   }

   public String getCOMMAND_BESTOPED() {
      return this.COMMAND_BESTOPED;
   }

   public String getCOMMAND_REBOOT() {
      return this.COMMAND_REBOOT;
   }

   public String getCOMMAND_RUNING() {
      return this.COMMAND_RUNING;
   }

   public String getCOMMAND_STOPED() {
      return this.COMMAND_STOPED;
   }

   public String getCOMMAND_TEST() {
      return this.COMMAND_TEST;
   }

   /**
    * Returns the internal map itself, so changes made by a caller are seen by every other user of
    * the singleton.
    */
   public HashMap getCommandMap() {
      return this.commandMap;
   }

   public String getPROJECT_CODE() {
      return this.PROJECT_CODE;
   }

   private void init() {
      this.commandMap = new HashMap();
      XmlParser xp = new XmlParser();
      xp.init(cfg);
      this.COMMAND_STOPED = xp.getNodeValue("monitor/command/command_stopped");
      this.COMMAND_BESTOPED = xp.getNodeValue("monitor/command/command_should_be_stopped");
      this.COMMAND_RUNING = xp.getNodeValue("monitor/command/command_running");
      this.COMMAND_REBOOT = xp.getNodeValue("monitor/command/command_reboot");
      this.COMMAND_TEST = xp.getNodeValue("monitor/command/command_test");
      this.COMMAND_INITING = xp.getNodeValue("monitor/command/command_initing");
      this.command = xp.getNodeValue("monitor/main_command");
      this.PROJECT_CODE = xp.getNodeValue("monitor/project_code");
      ArrayList attrList = new ArrayList();
      attrList.add("key");
      attrList.add("handle_class");
      // Each element is cast to a HashMap keyed by attribute name, so an element looks like
      // {key=X, handle_class=Y}.
      ArrayList al = xp.getAttributesValueList("monitor/command/command_ex", "command", attrList);

      for(int i = 0; i < al.size(); ++i) {
         HashMap map = (HashMap)al.get(i);
         // With a repeated key, the later element overwrites the earlier one in the map.
         this.commandMap.put(map.get("key"), map.get("handle_class"));
      }

   }

   public String getCommand() {
      return this.command;
   }
}
