/*
 * Loads every T_EVENT row into an id-keyed map in the constructor and only reads it afterwards; a
 * failed query is printed, leaving the map empty or partial so lookups return null.
 */
package com.caldabex.base.workflow;

import abu.pool.db.DBProcess;

import com.caldabex.base.util.Base;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * The events of all objects (T_EVENT), loaded once.
 */
public class EventRegistry extends Base {
	private HashMap<Long, Operator> events = new HashMap<Long, Operator>();

	EventRegistry() {
		try {
			newBusDB().query("SELECT id,OBJECT_id,NAME,DELAY_SECONDS FROM T_EVENT", new DBProcess() {
				public final void process(ResultSet rs) throws Exception {
					while (rs.next()) {
						events.put(rs.getLong("id"), new Operator(rs.getLong("id"), rs.getLong("OBJECT_id"),
								rs.getString("NAME"), rs.getString("DELAY_SECONDS")));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Operator findById(long id) {
		return events.get(id);
	}

	/**
	 * Matches object id and name together, so the same event name can exist under different
	 * objects; the scan visits every event.
	 */
	public Operator findByName(long objectId, String name) {
		for (Operator evt : events.values()) {
			if (evt.objectId == objectId && evt.getName().equals(name)) {
				return evt;
			}
		}
		return null;
	}
}
