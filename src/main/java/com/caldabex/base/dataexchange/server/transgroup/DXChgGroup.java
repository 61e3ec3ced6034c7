/*
 * Transaction group that answers a data-exchange request by queuing work instead of doing it
 * inline. Its process step gets the DXEngine singleton, pushes a DXChgEvent and then a
 * DXNoticeEvent for the engine's shared DXServer, and returns.
 */
package com.caldabex.base.dataexchange.server.transgroup;

import abu.queue.MessageQueue;

import com.caldabex.base.comm.server.transgroup.TransGroup;
import com.caldabex.base.comm.server.transgroup.TransProcess;
import com.caldabex.base.dataexchange.entity.DXServer;
import com.caldabex.base.dataexchange.server.DXEngine;
import com.caldabex.base.dataexchange.server.qevent.DXChgEvent;
import com.caldabex.base.dataexchange.server.qevent.DXNoticeEvent;

public class DXChgGroup extends TransGroup {

	public DXChgGroup() {
		super(null, new TransProcess() {
			public final int process(Object... objects) {
				DXEngine engine = DXEngine.getDX();
				MessageQueue queue = engine.getMessageQueue();
				DXServer server = engine.getDXServer();
				
				//先执行数据交换，再通知下一跳
				queue.pushEvent(new DXChgEvent(server), new DXNoticeEvent(server));
				// 0 is returned before either event has run, so the caller learns nothing of how
				// the exchange went.
				return 0;
			}
		}, null);
	}
}
