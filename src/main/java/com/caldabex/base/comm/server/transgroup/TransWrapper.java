package com.caldabex.base.comm.server.transgroup;

import abu.pool.net.message.Message;

/**
 * 响应消息体的封包处理类。每一个功能ID，都可以有一个TransWrapper，它负责响应消息体的封包工作
 */
public interface TransWrapper {
	/**
	 * 根据message创建响应数据，数组前面留出消息头的长度，消息体放在消息头之后
	 * 
	 * @param message message数据结构
	 * @return 消息头空位加消息体的数据
	 */
	byte[] wrap(Message message);
}
