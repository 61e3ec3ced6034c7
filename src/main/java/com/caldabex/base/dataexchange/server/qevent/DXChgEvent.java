/*
 * Queue event that runs one exchange pass over the DXServer it was given, printing start and end
 * times around DataExchange.exchange.
 */
package com.caldabex.base.dataexchange.server.qevent;

import abu.pool.service.Event;

import com.caldabex.base.dataexchange.entity.DXServer;
import com.caldabex.base.dataexchange.server.DataExchange;

import java.util.Calendar;

/**
 * 执行数据交换的事件，事件只处理本次数据交换，通知是由其他的事件完成。
 */
public class DXChgEvent implements Event {

	private DXServer dxServer;

	public DXChgEvent(DXServer dxServer) {
		this.dxServer = dxServer;
	}

	public void notice(Object... args) {
		System.out.println("Data exchange start..."+Calendar.getInstance().getTime());
		// A new DataExchange is made per event, and it holds only the server reference. If
		// exchange throws, the end line is skipped and the exception leaves notice.
		DataExchange de = new DataExchange(dxServer);
		de.exchange();
		System.out.println("Data exchange end....."+Calendar.getInstance().getTime());
	}
}
