/*
 * Reads every T_STATE row into a State bean in the constructor, kept in a LinkedHashMap so getAll
 * follows the query's id order; a failed query is printed and leaves the map empty or partial.
 */
package com.caldabex.base.workflow;

import abu.pool.db.DBProcess;

import com.caldabex.base.util.Base;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The states of all objects (T_STATE), loaded once in id order.
 */
public class StateRegistry extends Base {
	private LinkedHashMap<Long, State> states = new LinkedHashMap<Long, State>();

	StateRegistry() {
		try {
			newBusDB().query("SELECT id,OBJECT_id,NAME,DES,OP_ROLE,OP_RULE,IS_SUB_SM,SUB_SM_id FROM T_STATE ORDER BY id",
					new DBProcess() {
						public final void process(ResultSet rs) throws Exception {
							while (rs.next()) {
								State state = new State();
								state.setId(rs.getLong("id"));
								state.setObjectId(rs.getLong("OBJECT_id"));
								state.setName(rs.getString("NAME"));
								state.setDes(rs.getString("DES"));
								state.setOpRole(rs.getString("OP_ROLE"));
								state.setOpRule(rs.getString("OP_RULE"));
								// getInt and getLong return 0 for SQL NULL, so a state with no sub
								// state machine reads as 0 in both.
								state.setIsSubSm(rs.getInt("IS_SUB_SM"));
								state.setSubSmId(rs.getLong("SUB_SM_id"));
								states.put(state.getId(), state);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public State findById(long id) {
		return states.get(id);
	}

	/**
	 * A live view of the map's values, not a copy.
	 */
	public Collection<State> getAll() {
		return states.values();
	}
}
