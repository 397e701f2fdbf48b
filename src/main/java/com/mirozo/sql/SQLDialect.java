/*
 * Holds SQL fragments for each database type in static fields and builds statements from them, and
 * also runs scripts to create a database. init() reads the supported type names from Messages and
 * fills three maps keyed by type: driver class name, connection URL and creation script name.
 * init(db_type) loads that type's templates, such as the sequence, row-limit, instr and isnull
 * expressions, into the static fields. The get* builders fill %1 and %2 placeholders in those
 * templates, so they depend on init(db_type); createDatabase and getDatabaseTypeByJDBCDriverName
 * depend on init(). All of this state is static and shared by every caller.
 */
package com.mirozo.sql;

import com.mirozo.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SQLDialect {
	public static String SQL_SEQUENCE_EXPRESSION;
        public static String SQL_ONEROW_CONTROL_EXPRESSION;
	public static String SQL_SELECT_SEQUENCE_EXPRESSION;
        public static String SQL_FUNCTION_INSTR_EXPRESSION;
        public static String SQL_ISNULL_EXPRESSION;
	public static int SQL_ONEROW_CONTROL_POS;
    public static String SQL_CURRENR_DB_TYPE;

	/**
	 * True only when the current type has a non-blank sequence expression; set by init(db_type).
	 */
	public static boolean SQL_IS_NEED_SEQUENCE;

	/**
	 * Type names split from the semicolon-separated SMS_DATABASE_LIST message.
	 */
	public static String[] SQL_SUPPORT_DATABASE_LIST;
	/**
	 * Maps a type name to its JDBC driver class name; null until init() runs.
	 */
	public static HashMap JDBC_DRIVER_DESC;
	public static HashMap JDBC_DRIVER_CONNECTION_STRING;
	public static String SQL_STRING_INDEXOF_EXPRESSION;
	public static String SQL_CURRSEQUENCE_EXPRESSION;
	public static String SQL_STRING_EQUALSNOCONTENT_EXPRESSION; // 数据库不相等比较函数
	public static String SQL_STRING_NOTEQUALSNOCONTENT_EXPRESSION; // 数据库相等比较函数
	public static String SQL_SELECT_CURR_SEQUENCE_EXPRESSION;
	public static HashMap SMS_CREATE_FILE; // 数据库创建脚本
    public static String SQL_SYSDATE2CHAR_EXPRESSION;
	private static LogUtil logUtil = LogUtil.getInstance();
	private static Class logClass = SQLDialect.class;
	
	/**
	 * Returns the raw semicolon-separated list that init() splits.
	 */
	public static String getDatabaseList() {
		return Messages.getString("SMS_DATABASE_LIST");
	}

	/**
	 * Returns the first type whose driver name matches driverName, ignoring case, or null if none
	 * matches. HashMap order is unspecified, so if two types share a driver either may be
	 * returned. init() must have run, or the map is null.
	 */
	public static String getDatabaseTypeByJDBCDriverName(String driverName) {
		String db_type = null;
		for (Iterator iter = JDBC_DRIVER_DESC.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			if (driverName.equalsIgnoreCase((String) JDBC_DRIVER_DESC.get(key))) {
				db_type = key;
				break;
			}
		}
		return db_type;
	}

	/**
	 * Builds the three per-type maps anew, so a second call drops earlier entries. For each type T
	 * it reads the keys T.driver, T.url and T.createfilename.
	 */
	public static void init() {
		SQL_SUPPORT_DATABASE_LIST = Messages.getString("SMS_DATABASE_LIST").split(";");
		JDBC_DRIVER_DESC = new HashMap();
		JDBC_DRIVER_CONNECTION_STRING = new HashMap();
		SMS_CREATE_FILE = new HashMap();
		for (int i = 0; i < SQL_SUPPORT_DATABASE_LIST.length; i++) {
			String tmp = Messages.getString(new StringBuffer(SQL_SUPPORT_DATABASE_LIST[i]).append(".")
                    .append("driver").toString());
			JDBC_DRIVER_DESC.put(SQL_SUPPORT_DATABASE_LIST[i], tmp);
			tmp = Messages.getString(new StringBuffer(SQL_SUPPORT_DATABASE_LIST[i]).append(".")
                    .append("url").toString());
			JDBC_DRIVER_CONNECTION_STRING.put(SQL_SUPPORT_DATABASE_LIST[i], tmp);
			tmp = Messages.getString(new StringBuffer(SQL_SUPPORT_DATABASE_LIST[i]).append(".")
                    .append("createfilename").toString());
			SMS_CREATE_FILE.put(SQL_SUPPORT_DATABASE_LIST[i], tmp);
			tmp = Messages.getString(new StringBuffer(SQL_SUPPORT_DATABASE_LIST[i]).append(".")
                    .append("insertfilename").toString());
		}
	}

	/**
	 * Keys are db_type, a dot, then the field name. String.valueOf turns a null type into the
	 * prefix "null". The type itself is stored in SQL_CURRENR_DB_TYPE.
	 */
	public static void init(String db_type) {
		SQL_CURRENR_DB_TYPE = db_type;
		SQL_SEQUENCE_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type))
                .append(".SQL_SEQUENCE_EXPRESSION").toString());
		// A missing or blank sequence expression becomes the empty string, and
		// SQL_IS_NEED_SEQUENCE is set to false.
		if ((SQL_SEQUENCE_EXPRESSION == null) || (SQL_SEQUENCE_EXPRESSION.trim().equals(""))) {
			SQL_SEQUENCE_EXPRESSION = "";
			SQL_IS_NEED_SEQUENCE = false;
		} else {
			SQL_IS_NEED_SEQUENCE = true;
		}
		SQL_ONEROW_CONTROL_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type))
                .append(".SQL_ONEROW_CONTROL_EXPRESSION").toString());
                SQL_SELECT_SEQUENCE_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type))
                        .append(".SQL_SELECT_SEQUENCE_EXPRESSION").toString());
        SQL_CURRSEQUENCE_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type))
                .append(".SQL_CURRSEQUENCE_EXPRESSION").toString());
        // Only the sequence and select-sequence templates get an empty default; the other
        // templates keep whatever Messages returns.
        if (SQL_SELECT_SEQUENCE_EXPRESSION == null) {
            SQL_SELECT_SEQUENCE_EXPRESSION = "";
        }
        SQL_FUNCTION_INSTR_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type))
                .append(".SQL_FUNCTION_INSTR_EXPRESSION").toString());
		// Integer.parseInt throws NumberFormatException when this entry is not a number. That
		// stops init(db_type), and the fields assigned after this point keep their earlier values.
		SQL_ONEROW_CONTROL_POS = Integer.parseInt(Messages.getString(new StringBuffer(String.valueOf(db_type))
                .append(".SQL_ONEROW_CONTROL_POS").toString()));
		SQL_ISNULL_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type)).append(".SQL_ISNULL_EXPRESSION")
                .toString());
		SQL_STRING_INDEXOF_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type))
                .append(".SQL_STRING_INDEXOF_EXPRESSION").toString());
		SQL_STRING_EQUALSNOCONTENT_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type))
                .append(".SQL_STRING_EQUALSNOCONTENT_EXPRESSION").toString());
		SQL_STRING_NOTEQUALSNOCONTENT_EXPRESSION = Messages
                .getString(new StringBuffer(String.valueOf(db_type))
                        .append(".SQL_STRING_NOTEQUALSNOCONTENT_EXPRESSION").toString());
		SQL_SELECT_CURR_SEQUENCE_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type))
                .append(".SQL_SELECT_CURR_SEQUENCE_EXPRESSION").toString());
		
        SQL_SYSDATE2CHAR_EXPRESSION = Messages.getString(new StringBuffer(String.valueOf(db_type))
                .append(".SQL_SYSDATE2CHAR_EXPRESSION").toString());

	}

	/**
	 * Manual check: loads the kingbase templates and prints the two comparison expressions.
	 */
	public static void main(String[] arg) {
		SQLDialect.init("kingbase");
		System.out.println(new StringBuffer("SQL_STRING_EQUALSNOCONTENT_EXPRESSION:")
                .append(SQL_STRING_EQUALSNOCONTENT_EXPRESSION).toString());
        System.out.println(new StringBuffer("SQL_STRING_NOTEQUALSNOCONTENT_EXPRESSION:")
                .append(SQL_STRING_NOTEQUALSNOCONTENT_EXPRESSION).toString());
	}

	/**
	 * Puts the expression into %1 as given and the value into %2 in single quotes. For example, a
	 * template f(%1,%2) with col and 0 gives f(col,'0').
	 */
	public static String getIsnullFuctionEXPRESSION(String oldExpression, String newValue) {
		String backString = SQLDialect.SQL_ISNULL_EXPRESSION;
		backString = backString.replaceAll("%1", oldExpression);
		backString = backString.replaceAll("%2", new StringBuffer("'").append(newValue).append("'").toString());
		return backString;
	}

	/**
	 * Like the isnull builder, but neither argument is quoted, so newValue must already be valid
	 * SQL text.
	 */
	public static String getStringIndexOfEXPRESSION(String oldExpression, String newValue) {
		String backString = SQLDialect.SQL_STRING_INDEXOF_EXPRESSION;
		backString = backString.replaceAll("%1", oldExpression);
		backString = backString.replaceAll("%2", newValue);
		return backString;
	}

	/**
	 * Puts the sequence name into every %1. When the type has no sequence expression the template
	 * is empty, so the result is empty.
	 */
	public static String getSequenceSubSentence(String sequceceName) {
		return SQL_SEQUENCE_EXPRESSION.replaceAll("%1", sequceceName);
	}

	public static String getNotEqualsNotContentString() {
		return SQL_STRING_EQUALSNOCONTENT_EXPRESSION;
	}

	public static String getEqualsNotContentString() {
		return SQL_STRING_NOTEQUALSNOCONTENT_EXPRESSION;
	}

	/**
	 * Each sequence builder below fills %1 of its own template with the sequence name.
	 */
	public static String getCurrSequesceSentence(String sequceceName) {
		return SQL_CURRSEQUENCE_EXPRESSION.replaceAll("%1", sequceceName);
	}

    public static String getSelectCurrSequenceSubSentence(String sequceceName) {
        return SQL_SELECT_CURR_SEQUENCE_EXPRESSION.replaceAll("%1", sequceceName);
    }

	/**
	 * 返回查询序列值的子句，表达式由SQLDialect.init(String db_type)函数生成
	 * @param sequceceName 序列名称
	 * @return String
	 */
	public static String getSelectSequenceSubSentence(String sequceceName) {
        // init(db_type) set a missing select-sequence template to the empty string, so in that
        // case the result is empty.
        return SQL_SELECT_SEQUENCE_EXPRESSION.replaceAll("%1", sequceceName);
    }
	/**
	 * 返回限制行数的子句，表达式由SQLDialect.init(String db_type)函数生成
	 * @param line 行数
	 * @return String
	 */
	public static String getLimitRowSubSentence(int line) {
		String strLine = String.valueOf(line);
		return SQL_ONEROW_CONTROL_EXPRESSION.replaceAll("1", strLine);
	}

	/**
	 * 输出Instr函数,使用默认变量值false
	 * @param father String　父字符串
	 * @param son String 需要确定是否含有的子字符串
	 * @return 输出函数字符串
	 */
	public static String getInstrSubSentence(String father, String son) {
		// Calls the full form with both flags false, so father and son are both quoted as
		// literals.
		return getInstrSubSentence(father, false, son, false);
	}

	/**
	 * 输出Instr函数
	 * @param father String 父字符串
	 * @param fatherVariable boolean 父字符串是否为变量
	 * @param son String 查询的子字符串
	 * @param sonVariable boolean 子字符串是否为变量
	 * @return 输出函数字符串
	 */
	public static String getInstrSubSentence(String father, boolean fatherVariable, String son, boolean sonVariable) {
		// father goes into %2 and son into %1. A true flag inserts the text as it is, and false
		// wraps it in single quotes. For example, father NAME as a variable and son ab as a
		// literal give %2 -> NAME and %1 -> 'ab'.
		String backString = SQLDialect.SQL_FUNCTION_INSTR_EXPRESSION;
		if (fatherVariable) {
			backString = backString.replaceAll("%2", father);
		} else {
			backString = backString.replaceAll("%2", new StringBuffer("'").append(father).append("'").toString());
		}
		if (sonVariable) {
			backString = backString.replaceAll("%1", son);
		} else {
			backString = backString.replaceAll("%1", new StringBuffer("'").append(son).append("'").toString());
		}
		return backString;
	}

	public static boolean createDatabase(String db_type, String url, String username, String pwd, String scriptPath,
            String db_insert_file) throws InstantiationException, IllegalAccessException, ClassNotFoundException,
            IOException {

        // The creation script name comes from the map filled by init(). Both paths are scriptPath,
        // the file separator, then the file name.
        String db_create_file = (String) SQLDialect.SMS_CREATE_FILE.get(db_type);

        ArrayList al_create = loadSql(new StringBuffer(String.valueOf(scriptPath)).append(File.separator).append(db_create_file)
                .toString());
        // The insert script runs even when the create run returned false. Each list is cleared
        // after use.
        boolean bCreate = excuteSQL(al_create, db_type, url, username, pwd);
        al_create.clear();
        ArrayList al_insert = loadSql(new StringBuffer(String.valueOf(scriptPath)).append(File.separator).append(db_insert_file)
                .toString());
        boolean bInsert = excuteSQL(al_insert, db_type, url, username, pwd);
        al_insert.clear();
        // True only when both script runs report success.
        if (bCreate && bInsert) {
            return true;
        }
        return false;
    }

	/**
	 * Loads the driver class named for db_type, registers it with DriverManager, and runs each
	 * statement on its own new connection, closing it afterwards. A failing statement is logged
	 * with its SQL and skipped, so true means the connections opened, not that every statement
	 * succeeded. A failure to load the driver or to connect reaches the outer catch and returns
	 * false.
	 */
	private static boolean excuteSQL(ArrayList al, String db_type, String url, String username, String pwd) {
		try {
			Driver driver = (Driver) Class.forName((String) SQLDialect.JDBC_DRIVER_DESC.get(db_type)).newInstance();
			DriverManager.registerDriver(driver);
			for (int i = 0; i < al.size(); i++) {
				Connection conn = DriverManager.getConnection(url, username, pwd);
				Statement stat = conn.createStatement();

				try {
					stat.execute((String) al.get(i));
				} catch (Exception ex) {
					logUtil.error(logClass, (String) al.get(i));
					logUtil.error(logClass, "在执行SQL语句的过程中出现错误：", ex);
				}
				stat.close();
				conn.close();
			}
			// Removes from DriverManager the driver instance registered above.
			DriverManager.deregisterDriver(driver);
			return true;
		} catch (Exception ex) {
			logUtil.error(logClass, new StringBuffer("在注册数据源驱动程序")
                    .append(SQLDialect.JDBC_DRIVER_DESC.get(db_type))
                    .append("过程中出现错误：").toString(), ex);
		}
		return false;
	}

	private static ArrayList loadSql(String filename) throws IOException {
		InputStreamReader read = new InputStreamReader(new FileInputStream(new File(filename)));
		BufferedReader reader = new BufferedReader(read);
		String line;
		ArrayList al = new ArrayList();
		String sql = "";
		while ((line = reader.readLine()) != null) {
			String tmp = line.trim();
			if ((tmp.length() == 0) || (tmp.startsWith("/*"))) {
                continue;
            }
			// A line ending in ';' ends the statement gathered so far, which may span several
			// lines. For example "a" then "b;" yields "a", a line break and "b".
			if (tmp.endsWith(";")) {
                sql = new StringBuffer(sql).append(tmp.substring(0, tmp.length() - 1)).toString();
                al.add(sql);
                sql = "";
                continue;
            }
			// A line starting with '/' ends a gathered multi-line block, such as a procedure body.
			// Its lines are joined with line breaks.
			if (tmp.startsWith("/")) {
				// A '/' line with nothing gathered adds an empty string to the list.
				al.add(sql);
				sql = "";
				continue;
			}
			// Lines gathered here keep their indentation and a line break, unlike the closing ';'
			// line, which is trimmed and loses its semicolon.
			sql = new StringBuffer(sql).append(line).append("\n").toString();
		}
		// Text after the last ';' or '/' line is not added to the list.
		reader.close();
		return al;
	}
}
