package com.caldabex.base.comm.server.transgroup;

/**
 * 交易的处理类。每一个功能ID，都可以有一个TransProcess，它负责执行交易
 */
public interface TransProcess {
	/**
	 * 执行交易
	 * 
	 * @param args 服务器，客户端连接，message
	 * @return 0为成功，其他为失败
	 * @throws Exception if process failed
	 */
	int process(Object... args) throws Exception;
}
