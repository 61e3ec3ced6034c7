/*
 * Creates connections to two configured databases, bus and resource, and initializes ConfigLib
 * from the bus settings when the class loads.
 */
package com.caldabex.base.util;

import abu.configlib.ConfigLib;
import abu.pool.db.DBConnection;

public class Base {
	public static final int DB_BUS = 1;
	public static final int DB_RES = 2;
	/**
	 * Static initializers run in textual order, so both configs are built before the static block
	 * reads busDbConf.
	 */
	public static DBConfig busDbConf = new DBConfig(DB_BUS);
	public static DBConfig resDbConf = new DBConfig(DB_RES);

	static {
		try {
			ConfigLib.getInstance().initialize(busDbConf.driver, busDbConf.url,
					busDbConf.username, busDbConf.password);
		} catch (Exception e) {
			// The failure is only printed, so class loading still succeeds.
			System.out.println("Initializing config lib ... failed");
		}
	}

	public static DBConnection newDB(int dbType) {
		switch (dbType) {
		case DB_RES:
			return newResDB();
		case DB_BUS:
		// Any type other than DB_RES falls back to the bus database.
		default:
			return newBusDB();
		}
	}

	/**
	 * Each call creates a new DBConnection from the shared config.
	 */
	public static DBConnection newBusDB() {
		return new DBConnection(busDbConf.driver, busDbConf.url,
				busDbConf.username, busDbConf.password);
	}

	public static DBConnection newResDB() {
		return new DBConnection(resDbConf.driver, resDbConf.url,
				resDbConf.username, resDbConf.password);
	}

    public static void main(String[] args) throws Exception {
        System.out.println("OK");
    }
}
