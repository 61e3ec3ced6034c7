/*
 * Loads every T_OBJECT row as an ObjectDef into an id-keyed map in the constructor and only reads
 * it afterwards; a failed query is printed and leaves the map empty or partial.
 */
package com.caldabex.base.workflow;

import abu.pool.db.DBProcess;

import com.caldabex.base.util.Base;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * The workflow objects of T_OBJECT, loaded once.
 */
public class ObjectRegistry extends Base {
	public static class ObjectDef {
		/**
		 * Package-visible so workflow classes such as WorkflowInstance read the id directly.
		 */
		long id;

		private String name;

		ObjectDef(long id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private HashMap<Long, ObjectDef> objects = new HashMap<Long, ObjectDef>();

	ObjectRegistry() {
		try {
			newBusDB().query("SELECT id,NAME FROM T_OBJECT", new DBProcess() {
				public final void process(ResultSet rs) throws Exception {
					while (rs.next()) {
						objects.put(rs.getLong("id"), new ObjectDef(rs.getLong("id"), rs.getString("NAME")));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ObjectDef findById(long id) {
		return objects.get(id);
	}

	/**
	 * Linear scan; if two objects share a name, HashMap iteration order decides which is returned.
	 */
	public ObjectDef findByName(String name) {
		for (ObjectDef obj : objects.values()) {
			if (obj.getName().equals(name)) {
				return obj;
			}
		}
		return null;
	}
}
