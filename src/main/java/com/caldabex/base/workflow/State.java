/*
 * Holds one workflow state's definition: ids, name, description, the operator role and the SQL
 * rule that InstanceLib.getCurrentOperator runs, and sub-state-machine fields.
 */
package com.caldabex.base.workflow;

public class State {
	private long id;

	private String name;

	private String des;

	private String opRole;

	private String opRule;

	private int isSubSm;

	private long subSmId;

	private long objectId;

	/**
	 * Matches on objectId and name only, ignoring id. It takes a State, so it overloads
	 * Object.equals, and it is chosen where the argument's static type is State, as in
	 * StateMachine.fire.
	 */
	public boolean equals(State s) {
		if (s == null) {
			return false;
		}
		if (objectId == s.objectId && name.equals(s.name)) {
			return true;
		}
		return false;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getOpRole() {
		return opRole;
	}

	public void setOpRole(String opRole) {
		this.opRole = opRole;
	}

	public String getOpRule() {
		return opRule;
	}

	public void setOpRule(String opRule) {
		this.opRule = opRule;
	}

	public int getIsSubSm() {
		return isSubSm;
	}

	public void setIsSubSm(int isSubSm) {
		this.isSubSm = isSubSm;
	}

	public long getSubSmId() {
		return subSmId;
	}

	public void setSubSmId(long subSmId) {
		this.subSmId = subSmId;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}
}
