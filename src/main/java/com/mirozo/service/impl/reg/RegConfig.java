/*
 * Holds the preference path and key under which a monitored service's status string is stored,
 * read once from an XML config file, and reads and writes that value in the user preferences tree.
 * One lazily built instance is shared. The file name passed to getInstance(String) is kept in a
 * static field and read by init when the instance is first constructed. The status strings and the
 * start command come from the CommandConfig singleton; the COMMAND getters only forward to it.
 */
package com.mirozo.service.impl.reg;

import com.mirozo.service.CommandConfig;
import com.mirozo.xml.XmlParser;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * <p>Title: Kingbase-Monitor</p>
 *
 */
public class RegConfig {
    private static RegConfig instance;
    private static String cfg;
    private String regPath;
    private String regRunKey;
    /**
     * True when init finished without an exception, false when any step in it threw.
     */
    private boolean valid = false;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Maps a command to the class name stored for it in CommandConfig's command map.
     */
    public String getHandleClassName(String command) {
        CommandConfig adapter = CommandConfig.getInstance();
        String clsname = (String) adapter.getCommandMap().get(command);
        return clsname;
    }

    private RegConfig() {
        init();
    }

    /**
     * On any exception the stack trace is printed and the instance is marked invalid but still
     * returned, with regPath and regRunKey holding whatever was read before the failure.
     */
    private void init() {
        try {
            XmlParser xp = new XmlParser();
            xp.init(this.cfg);
            this.regPath = xp.getNodeValue("monitor/reg/item/reg_path");
            this.regRunKey = xp.getNodeValue("monitor/reg/item/reg_key");
            this.setValid(true);
            xp.release();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.setValid(false);
        }
    }

    /**
     * A non-null file replaces the stored name even when the instance already exists, but only the
     * first construction reads it, so later file arguments do not change regPath or regRunKey.
     */
    public synchronized static RegConfig getInstance(String file) {
        if (file != null) {
            cfg = file;
        }
        if (instance == null) {
            instance = new RegConfig();
        }

        return instance;
    }

    /**
     * 获取单一实例
     *
     * @return RegConfig
     */
    public synchronized static RegConfig getInstance() {
        // Passing null keeps whichever file name was stored earlier.
        return getInstance(null);
    }

    public String getCommand() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getCommand();
    }

    public String getRegPath() {
        return regPath;
    }

    public void setRegPath(String regPath) {
        this.regPath = regPath;
    }

    public String getRegRunKey() {
        return regRunKey;
    }

    public void setRegRunKey(String regRunKey) {
        this.regRunKey = regRunKey;
    }

    /**
     * 向注册表写入值
     * @param path
     * @param key
     * @param value
     */
    public void setValueToRegTable(String path, String key, String value) {
        // node(path) creates the node if it is missing, so a write to a new path needs no setup.
        Preferences prefs = Preferences.userRoot().node(path);
        prefs.put(key, value);
        sync(prefs);
    }

    public String getValueFromRegTable(String path,String key) {
        Preferences prefs = Preferences.userRoot().node(path);
        sync(prefs);
        // Returns null when the key holds no value, because null is the default passed here.
        return prefs.get(key, null);
    }

    /**
     * Writes this process's values and reads the other processes' at once, as the Windows registry
     * does. Java's file-backed preferences reload what another process wrote only on a second sync
     * in a row, hence two.
     */
    private static void sync(Preferences prefs) {
        try {
            prefs.sync();
            prefs.sync();
        } catch (BackingStoreException ex) {
            ex.printStackTrace();
        }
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
    public String getCOMMAND_INITING() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getCOMMAND_INITING();
    }
    public String getCOMMAND_STOPED() {
        CommandConfig adapter = CommandConfig.getInstance();
        return adapter.getCOMMAND_STOPED();
    }

}
