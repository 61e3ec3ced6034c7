package com.caldabex.base.comm.server.transgroup;

import abu.pool.net.message.Message;

/**
 * 请求消息体的解析处理类。每一个功能ID，都可以有一个TransParser，它负责请求消息体的解析工作
 */
public interface TransParser {
	/**
	 * 将请求消息体数据解析到message中
	 * 
	 * @param data 消息体数据
	 * @param len 消息体长度
	 * @param message message数据结构
	 * @return 0为成功，负数表示拒绝此请求
	 */
	int parse(byte[] data, int len, Message message);
}
