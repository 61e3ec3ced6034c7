/*
 * Checks Base's connection factories and MaxId against the test database. Each factory's
 * connection is asked for its current database name, which must match the name in the business
 * URL, so every factory reaches the same database here.
 */
package com.caldabex.base.util;

import static org.junit.jupiter.api.Assertions.*;

import abu.pool.db.DBConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BaseTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.load();
	}

	/**
	 * Runs SELECT DATABASE() and copies the single value out through a one-element array, because
	 * the lambda cannot assign a local variable.
	 */
	private static String database(DBConnection db) throws Exception {
		String[] name = new String[1];
		db.query("SELECT DATABASE()", rs -> { rs.next(); name[0] = rs.getString(1); });
		return name[0];
	}

	@Test
	void newDbConnectsWithDecryptedPasswords() throws Exception {
		String expected = database(Base.newBusDB());
		// The name must sit between a slash and the query string of the business URL.
		assertTrue(Base.busDbConf.url.contains("/" + expected + "?"));
		assertEquals(expected, database(Base.newResDB()));
		assertEquals(expected, database(Base.newDB(Base.DB_RES)));
		assertEquals(expected, database(Base.newDB(Base.DB_BUS)));
	}

	@Test
	void maxIdCountsOnFromTheTableMaximum() throws Exception {
		DBConnection db = Base.newBusDB();
		db.update("DROP TABLE IF EXISTS T_I3_MAXID");
		db.update("CREATE TABLE T_I3_MAXID (id BIGINT PRIMARY KEY)");
		// An empty table gives 1.
		assertEquals(1L, new MaxId("T_I3_MAXID").getNextId());
		db.update("INSERT INTO T_I3_MAXID VALUES (41),(7)");
		MaxId maxId = new MaxId(Base.DB_RES, "T_I3_MAXID");
		// The table maximum is 41, so the first id is 42; the second is 43 with no new row, so
		// MaxId keeps counting after its first read.
		assertEquals(42L, maxId.getNextId());
		assertEquals(43L, maxId.getNextId());
	}
}
