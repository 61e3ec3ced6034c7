package com.caldabex.base.comm.client.transgroup;

import abu.pool.net.message.Message;

/**
 * 消息体的解析处理类。每一个功能ID，都有一个ClientParser，它负责消息体的解析工作
 */
public interface ClientParser {
	/**
	 * 执行交易的消息体解析工作，将消息体数据还原为message中的数据
	 * 
	 * @param body 消息体数据
	 * @param message message数据结构
	 * @throws Exception if parse failed
	 */
	void parse(byte[] body, Message message) throws Exception;
}
