package com.mirozo;

import static org.junit.Assert.assertTrue;

import com.mirozo.sql.SQLDialect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Shared by the tests: builds the tables of sql/ in database sms through SQLDialect.createDatabase,
 * and reads or writes rows as the SMS device would.
 */
public class TestDatabase {
    public static final String URL = "jdbc:postgresql://127.0.0.1:5432/sms";
    private static boolean created;

    /**
     * Builds the tables once per JVM. synchronized keeps concurrent callers from building them
     * twice.
     */
    public static synchronized void createTables() throws Exception {
        if (!created) {
            SQLDialect.init();
            assertTrue(SQLDialect.createDatabase("postgresql", URL, "sms", "sms", "sql", "sms_insert.sql"));
            created = true;
        }
    }

    public static Connection connect() throws Exception {
        return DriverManager.getConnection(URL, "sms", "sms");
    }

    /** The first row of the query, its columns as text; null when there is none. */
    public static String[] row(String sql, Object... params) throws Exception {
        // All three resources close even when the query throws.
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params);
             ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            // Every column is read as text, so numbers and timestamps are compared as strings in
            // the asserts.
            String[] row = new String[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getString(i + 1);
            }
            return row;
        }
    }

    public static int update(String sql, Object... params) throws Exception {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // setObject lets the driver choose the SQL type from each value's Java type.
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
