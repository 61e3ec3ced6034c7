/*
 * Pluggable source of code text; InstanceLib.createCode(type) appends a sequence number to it.
 */
package com.caldabex.base.workflow;

public interface CodeRule {
	public String createCode();
}
