/*
 * Appends each non-null CODE value from a query result to a list owned by the caller;
 * TimerHandler.loadCodes uses it to gather the codes of instances that are due.
 */
package com.caldabex.base.workflow;

import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

final class CodeCollector implements DBProcess {
	private final ArrayList codeList;

	CodeCollector(InstanceLib.TimerHandler h,ArrayList list) {
		codeList = list;
	}

	public final void process(ResultSet rs) throws SQLException {
		while (rs.next()) {
			String code = rs.getString("CODE");
			if (code != null) {
				codeList.add(code);
			}
		}
	}
}
