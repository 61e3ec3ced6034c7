package com.caldabex.base.dataexchange;

/**
 * 数据交换服务的消息定义，服务端和通知下一跳的客户端共用
 */
public interface DXMessageDef {
	/**
	 * 数据交换的功能ID
	 */
	public static final int FID_DATA_EXCHANGE = 1;
}
