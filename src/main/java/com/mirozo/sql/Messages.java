/*
 * Looks up SQL dialect strings by key in a resource bundle that is loaded once when the class
 * initializes; a missing key gives null instead of an exception.
 */
package com.mirozo.sql;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 各数据库的SQL方言表达式，取自资源包com.mirozo.sql.messages。
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.mirozo.sql.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Returns null when the key is missing.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
