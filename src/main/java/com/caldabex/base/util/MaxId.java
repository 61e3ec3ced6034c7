/*
 * Hands out increasing ids for a table, seeded once from the table's current MAX(id).
 */
package com.caldabex.base.util;

import abu.pool.db.DBConnection;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.util.Calendar;

public class MaxId
{

	public MaxId(String tableName)
	{
		this(Base.DB_BUS, tableName);
	}

	public MaxId(int dbType, String tableName) {
		DBConnection db = Base.newDB(dbType);
		try {
			db
					.query(new StringBuilder().append("SELECT MAX(id) AS MAXID FROM ")
							.append(tableName).toString(), new DBProcess() {

						@Override
						public final void process(ResultSet rs)
								throws Exception {
							// An empty table yields SQL NULL, which getLong reads as 0, so the
							// first id is 1.
							if (rs.next()) {
								currentId = rs.getLong("MAXID");
							}
						}

					});
		} catch (Exception e) {
			// If the query throws, ids continue from the current time in milliseconds.
			currentId = Calendar.getInstance().getTimeInMillis();
		}
	}

	/**
	 * Increments under the lock before returning: seeded at 41, calls return 42, 43, and so on.
	 */
	public synchronized long getNextId() {
		return currentId += 1L;
	}

	public long getCurrentId() {
		return currentId;
	}

	private long currentId;
}
