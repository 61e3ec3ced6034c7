/*
 * Sends one data-exchange request with no arguments to the next-hop server through RandooClient,
 * and turns any result code other than MessageFormat.CODE_SUCCESS into an exception.
 */
package com.caldabex.base.dataexchange.client;

import abu.pool.net.message.Message;

import com.caldabex.base.comm.client.RandooClient;
import com.caldabex.base.comm.client.message.MessageFormat;
import com.caldabex.base.dataexchange.DXMessageDef;
import com.caldabex.base.dataexchange.entity.DXServer;

/**
 * 通知下一跳的DX服务器执行数据交换
 */
public class DXNotice {

	private DXServer nextHop;

	public DXNotice(DXServer nextHop) {
		this.nextHop = nextHop;
	}

	/**
	 * 向下一跳发送数据交换请求，返回码不是成功时抛出异常
	 */
	public void dxChgNotice() throws Exception {
		RandooClient client = new RandooClient(nextHop.getHost(), nextHop.getPort());
		Message message = client.dialogue(DXMessageDef.FID_DATA_EXCHANGE, (short)0, new Object[0]);
		String code = (String)message.get("head", "resultcode");
		// Comparing from the constant side means a missing result code also throws, reported as
		// null.
		if(!MessageFormat.CODE_SUCCESS.equals(code)) {
			throw new Exception("DX notice to " + nextHop.getHost() + ":" + nextHop.getPort() + " failed, resultcode=" + code);
		}
	}
}
