package com.mirozo.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读取属性文件中的配置值。
 */
public class JConfigProperties {
    private Properties props;
    private String loadedFile;

    /**
     * Returns the value of key in the properties file, or defaultValue when the key or the file is
     * missing. The file is read once and kept until another file is asked for or shut() is called.
     */
    public String getValueFromPropertiesFiles(String key, String filename, String defaultValue) {
        // The file is reread only when a different name is asked for. filename must not be null.
        if (!filename.equals(loadedFile)) {
            props = new Properties();
            // Cleared first, so a failed read caches nothing and the next call tries the file
            // again.
            loadedFile = null;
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
            loadedFile = filename;
        }
        return props.getProperty(key, defaultValue);
    }

    public void shut() {
        props = null;
        loadedFile = null;
    }
}
