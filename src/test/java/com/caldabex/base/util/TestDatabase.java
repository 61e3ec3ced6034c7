/*
 * Rebuilds the MySQL test database named in the business DB configuration from the schema.sql
 * resource, once per JVM, and adds system settings to it. The database name is cut out of the JDBC
 * URL, and a server-level URL without it is used so the drop and create can run before the
 * database exists.
 */
package com.caldabex.base.util;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * 测试库: 按 db.properties 的库名删除重建, 再载入 schema.sql; 每个 JVM 只做一次
 */
public class TestDatabase {
	/**
	 * Read and set only inside the synchronized load, so concurrent callers rebuild the database
	 * only once.
	 */
	private static boolean loaded;

	public static synchronized void load() throws Exception {
		if (loaded) return;
		DBConfig conf = new DBConfig(Base.DB_BUS);
		int slash = conf.url.indexOf('/', "jdbc:mysql://".length());
		int query = conf.url.indexOf('?', slash);
		String name = conf.url.substring(slash + 1, query < 0 ? conf.url.length() : query);
		String server = conf.url.substring(0, slash + 1) + (query < 0 ? "" : conf.url.substring(query));
		try (Connection con = DriverManager.getConnection(server, conf.username, conf.password);
				Statement st = con.createStatement();
				InputStream in = TestDatabase.class.getClassLoader().getResourceAsStream("schema.sql")) {
			st.execute("DROP DATABASE IF EXISTS " + name);
			st.execute("CREATE DATABASE " + name + " CHARACTER SET utf8mb4");
			st.execute("USE " + name);
			// Statements split where a semicolon is followed by whitespace reaching a newline, so
			// a semicolon must end its line; chunks holding only -- comment lines are skipped,
			// while other chunks run as written.
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\\n")) {
				if (!sql.replaceAll("(?m)^--.*$", "").isBlank()) st.execute(sql);
			}
		}
		// Set only after every statement has run, so after a failure a later call tries again.
		loaded = true;
	}

	/**
	 * T_SYS_CONFIG 加一行 SYSTEM 设置; 须在 Base 载入 (ConfigLib 读库) 之前
	 */
	public static void systemSetting(String type, String name, String value) throws Exception {
		// Creates the database first if needed; each call inserts a new row, even for a repeated
		// name.
		load();
		DBConfig conf = new DBConfig(Base.DB_BUS);
		new DBConnection(conf.driver, conf.url, conf.username, conf.password).update(
				"INSERT INTO T_SYS_CONFIG (PARAM_CAT,PARAM_TYPE,PARAM_NAME,PARAM_VALUE) VALUES ('SYSTEM',?,?,?)",
				new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_STRING, type),
						new DBParameter(DBParameter.DB_TYPE_STRING, name), new DBParameter(DBParameter.DB_TYPE_STRING, value) });
	}
}
