package com.caldabex.base.comm.client.transgroup;

/**
 * 消息体的封包处理类。每一个功能ID，都有一个ClientWrapper，它负责消息体的封包工作
 */
public interface ClientWrapper {
	/**
	 * 执行交易的封包操作。根据具体交易需要，创建消息体封包数据
	 * @param fid 功能ID
	 * @param args 具体交易所需参数
	 * 
	 * @return 封包的消息体数据
	 * @throws Exception if wrap failed
	 */
	byte[] wrap(int fid, Object... args) throws Exception;
}
