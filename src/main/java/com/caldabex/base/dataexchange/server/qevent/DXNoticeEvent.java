/*
 * Queue event that tells the next hop of a DXServer that data changed, by building a DXNotice for
 * that hop and calling dxChgNotice. It stops early with a message when the server or its next hop
 * is null.
 */
package com.caldabex.base.dataexchange.server.qevent;

import abu.pool.service.Event;

import com.caldabex.base.dataexchange.client.DXNotice;
import com.caldabex.base.dataexchange.entity.DXServer;

import java.util.Calendar;

public class DXNoticeEvent implements Event {

	private DXServer dxServer;
	
	public DXNoticeEvent(DXServer dxServer){
		this.dxServer = dxServer;
	}
	
	public void notice(Object... args) {
		System.out.println("DX notice start..."+Calendar.getInstance().getTime());
		if(dxServer==null){
			System.out.println("dxServer is invalid");
			return;
		}
		DXServer nextHop = dxServer.getNextHop();
		if(nextHop==null){
			System.out.println("There's no next hop, so let notice aborted");
			return;
		}
		DXNotice notice = new DXNotice(nextHop);
		// Notice failures are printed and swallowed, so the end line still prints and the
		// exception does not leave notice.
		try{
			notice.dxChgNotice();
		}catch(Exception e){
			e.printStackTrace();
		}
		System.out.println("DX notice end....."+Calendar.getInstance().getTime());
	}
}
