package com.mirozo.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读取属性文件中的配置值。
 */
public class JConfigProperties {
    private Properties props;

    /**
     * Returns the value of key in the properties file, or defaultValue when the key or the file is
     * missing.
     */
    public String getValueFromPropertiesFiles(String key, String filename, String defaultValue) {
        props = new Properties();
        try {
            FileInputStream in = new FileInputStream(filename);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            return defaultValue;
        }
        return props.getProperty(key, defaultValue);
    }

    public void shut() {
        props = null;
    }
}
