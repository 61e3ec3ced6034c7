/*
 * Queue event for server state changes; its notice does nothing when delivered.
 */
package com.caldabex.base.dataexchange.server.qevent;

import abu.pool.service.Event;

/**
 * server状态变化的事件
 */
public class DXServerChgEvent implements Event {

	public void notice(Object... o) {
	}
}
