/*
 * Runs the SQL fragments SQLDialect builds for PostgreSQL against a live database. It also checks
 * that createDatabase builds tables from script files for the postgresql and kingbase types, and
 * that DbAccess connection tests pass or fail as expected. column returns the first column of
 * every row as strings, so each assertion compares a list's toString form.
 */
package com.mirozo.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirozo.TestDatabase;
import com.mirozo.db.DbAccess;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SQLDialectTest {

    /**
     * Reads only the first column, in row order, so callers add order by where order matters.
     */
    private static List<String> column(Statement st, String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    @Test
    public void postgresqlFragmentsRunAndGiveTheRightRows() throws Exception {
        // init with a type selects the fragments the static getters return; every fragment below
        // assumes postgresql.
        SQLDialect.init("postgresql");
        try (Connection conn = TestDatabase.connect(); Statement st = conn.createStatement()) {
            // Inline three-row table whose row 2 holds an empty string, used to tell empty from
            // non-empty.
            String words = "(values (1, 'a'), (2, ''), (3, 'b')) t(n, x)";
            assertEquals("[a, b]", column(st, "select x from " + words + " where x "
                    + SQLDialect.getNotEqualsNotContentString() + " order by n").toString());
            assertEquals("[2]", column(st, "select n from " + words + " where x "
                    + SQLDialect.getEqualsNotContentString()).toString());
            assertEquals("[1, 2]", column(st, "select n from " + words + " order by n "
                    + SQLDialect.getLimitRowSubSentence(2)).toString());
            // Positions are 1-based: ll starts at 3 in hello, b is found at 1 in row 3, and lo
            // sits at 4 below.
            assertEquals("[3]", column(st, "select " + SQLDialect.getInstrSubSentence("hello", "ll")).toString());
            assertEquals("[1]", column(st, "select " + SQLDialect.getInstrSubSentence("x", true, "b", false)
                    + " from " + words + " where n = 3").toString());
            // A null varchar falls back to the given default.
            assertEquals("[none]", column(st, "select "
                    + SQLDialect.getIsnullFuctionEXPRESSION("null::varchar", "none")).toString());
            assertEquals("[4]", column(st, "select "
                    + SQLDialect.getStringIndexOfEXPRESSION("'hello'", "'lo'")).toString());

            // The serial column creates seq_probe_id_seq. Current equals the value just taken, and
            // the insert takes one more, so if next is 1, current becomes 2.
            st.execute("create temp table seq_probe (id serial, v int)");
            String next = column(st, SQLDialect.getSelectSequenceSubSentence("seq_probe_id_seq")).get(0);
            assertEquals(next, column(st, SQLDialect.getSelectCurrSequenceSubSentence("seq_probe_id_seq")).get(0));
            st.execute("insert into seq_probe (id) values (" + SQLDialect.getSequenceSubSentence("seq_probe_id_seq") + ")");
            assertEquals("[" + (Integer.parseInt(next) + 1) + "]", column(st, "select "
                    + SQLDialect.getCurrSequesceSentence("seq_probe_id_seq")).toString());
        }
    }

    @Test
    public void createDatabaseBuildsEveryTableAndTheAdminRow() throws Exception {
        String schema = "sms_create_probe";
        // A fresh schema, dropped again in finally, keeps these tables apart from the main test
        // tables.
        TestDatabase.update("drop schema if exists " + schema + " cascade");
        TestDatabase.update("create schema " + schema);
        try {
            SQLDialect.init();
            String url = TestDatabase.URL + "?currentSchema=" + schema;
            // sms_insert.sql from the sql directory runs after the create script; four tables and
            // an admin user whose password is admin are expected.
            assertTrue(SQLDialect.createDatabase("postgresql", url, "sms", "sms", "sql", "sms_insert.sql"));
            assertEquals("sms_revbox,sms_sendingbox,sms_sysconfig,sms_user", TestDatabase.row(
                    "select string_agg(table_name, ',' order by table_name) from information_schema.tables"
                    + " where table_schema = ?", schema)[0]);
            assertEquals("admin", TestDatabase.row("select password from " + schema
                    + ".sms_user where username = 'admin'")[0]);
            // the Kingbase type goes through the Kingbase driver, here to the stand-in server
            TestDatabase.update("drop table " + schema + ".sms_user, " + schema + ".sms_revbox");
            // Two of the four tables are dropped first. The kingbase run must bring the count back
            // to four and leave the admin row.
            assertTrue(SQLDialect.createDatabase("kingbase", "jdbc:kingbase8://127.0.0.1:5432/sms?currentSchema="
                    + schema, "sms", "sms", "sql", "sms_insert.sql"));
            assertEquals("4 admin", TestDatabase.row("select (select count(*) from information_schema.tables"
                    + " where table_schema = ?) || ' ' || username from " + schema + ".sms_user", schema)[0]);
            // a statement over several lines, then a block that ends with a line '/'
            File dir = Files.createTempDirectory("sql").toFile();
            Files.write(new File(dir, "sms_create.sql").toPath(), Arrays.asList("create table probe_a (",
                    "id int);", "create table probe_b", "(id int)", "/"));
            Files.write(new File(dir, "rows.sql").toPath(), Arrays.asList("insert into probe_a", "values (1);"));
            assertTrue(SQLDialect.createDatabase("postgresql", url, "sms", "sms", dir.getPath(), "rows.sql"));
            assertEquals("1 0", TestDatabase.row("select (select count(*) from " + schema + ".probe_a) || ' ' || count(*)"
                    + " from " + schema + ".probe_b")[0]);
        } finally {
            TestDatabase.update("drop schema " + schema + " cascade");
        }
    }

    @Test
    public void connectionTestDetectsTheDatabaseTypeAndFailsOnAWrongPassword() throws Exception {
        // The default kingbase entry connects, and the connection test sets DB_TYPE to postgresql.
        assertTrue(new DbAccess().TestDBConnection("kingbase"));
        assertEquals("postgresql", DbAccess.DB_TYPE);

        // Points db.properties.filename at a file whose kingbase password is wrong, and restores
        // the old value in finally so other tests keep the default file.
        File wrong = File.createTempFile("dbpools", ".properties");
        String old = System.getProperty("db.properties.filename");
        try (FileWriter w = new FileWriter(wrong)) {
            w.write("kingbase.driver=org.postgresql.Driver\nkingbase.url=" + TestDatabase.URL
                    + "\nkingbase.user=sms\nkingbase.password=wrong\n");
        }
        try {
            System.setProperty("db.properties.filename", wrong.getPath());
            assertFalse(new DbAccess().TestDBConnection("kingbase"));
        } finally {
            if (old == null) {
                System.clearProperty("db.properties.filename");
            } else {
                System.setProperty("db.properties.filename", old);
            }
            wrong.delete();
        }
    }
}
