/*
 * Tests DbTools' startup status row and its reading, inserting and updating of sms_sysconfig
 * values.
 */
package com.mirozo.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirozo.TestDatabase;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class DbToolsTest {

    @BeforeClass
    public static void createTables() throws Exception {
        TestDatabase.createTables();
    }

    /** DbTools as a newly started monitor gets it. */
    private static DbTools started() throws Exception {
        // Clears the private static instance by reflection so getInstance builds a new DbTools and
        // runs its startup steps again.
        Field instance = DbTools.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DbTools.getInstance();
    }

    @Test
    public void statusRowIsInsertedWhenMissingAndKeptWhenPresent() throws Exception {
        TestDatabase.update("delete from sms_sysconfig where pname = ?", DbTools.MONITOR_DB_STATUS_PARA);
        DbTools tools = started();
        // With the row deleted, startup inserts it as WORKING. Once it is set to KILLME, a fresh
        // instance keeps that value.
        assertEquals(DbTools.MONITOR_DB_STATUS_WORKING, tools.getConfigValue(DbTools.MONITOR_DB_STATUS_PARA));
        tools.setConfigValue(DbTools.MONITOR_DB_STATUS_PARA, DbTools.MONITOR_DB_STATUS_KILLME);
        assertEquals(DbTools.MONITOR_DB_STATUS_KILLME, started().getConfigValue(DbTools.MONITOR_DB_STATUS_PARA));
    }

    @Test
    public void configValuesAreInsertedAndUpdatedQuotesAndAll() throws Exception {
        DbTools tools = DbTools.getInstance();
        // Quotes in the name and values must be stored and read back unchanged, and nanoTime keeps
        // the name unique.
        String para = "test.o'param." + System.nanoTime();
        try {
            // An absent parameter reads as null.
            assertNull(tools.getConfigValue(para));
            tools.insertConfigValue(para, "it's");
            assertEquals("it's", tools.getConfigValue(para));
            tools.setConfigValue(para, "o'clock");
            assertEquals("o'clock", tools.getConfigValue(para));
        } finally {
            TestDatabase.update("delete from sms_sysconfig where pname = ?", para);
        }
    }
}
