/*
 * Default body parser that TransGroup uses when no parser is given: it turns the whole body into a
 * string stored under body/response.
 */
package com.caldabex.base.comm.client.transgroup;

import abu.pool.net.message.Message;
import abu.systemutil.SystemUtil;

public class DefaultTransParser implements ClientParser {

	/**
	 * @see com.caldabex.base.comm.client.transgroup.ClientParser#parse(byte[], abu.pool.net.message.Message)
	 */
	public void parse(byte[] body, Message message) throws Exception {
		// An empty body leaves the message untouched, so body/response stays unset.
		if(body.length > 0){
			String str = SystemUtil.byte2String(body);
			message.set("body","response",str);
		}
	}

}
