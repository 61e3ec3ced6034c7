/*
 * Runs one data-exchange pass for a DXServer: first the server's own exchange, then route loading,
 * then the exchange of each route in list order.
 */
package com.caldabex.base.dataexchange.server;

import com.caldabex.base.dataexchange.entity.DXRoute;
import com.caldabex.base.dataexchange.entity.DXServer;

public class DataExchange {
	
	private DXServer server;
	
	public DataExchange(DXServer server) {
		this.server = server;
	}
	
	/**
	 * 执行数据交换
	 */
	public void exchange() {
		server.exchange();						//fetch 本机数据
		server.loadDXRoute();					//装载路由
		for(DXRoute route : server.getRouteList()) { //执行每一条路由的数据交换
			route.exchange();
		}
	}
}
