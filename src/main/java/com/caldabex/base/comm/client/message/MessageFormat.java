package com.caldabex.base.comm.client.message;

import com.caldabex.base.comm.client.transgroup.ClientParser;
import com.caldabex.base.comm.client.transgroup.ClientWrapper;
import com.caldabex.base.comm.message.MessageElement;

/**
 * 定义消息是什么格式以及消息体怎样处理，不同的消息格式重新实现此接口，各个服务器容器通过此接口获得这些功能。
 * <br><b>MessageFormat</b>实现了不同消息格式的同一性
 */
public interface MessageFormat {
	/**
	 * 响应消息正常返回时，返回码resultcode的值
	 */
	public static final String CODE_SUCCESS 		= "0000";
	
	/**
	 * 未注册
	 */
	public static final String CODE_UNREG 			= "E001";
	
	/**
	 * 未签约
	 */
	public static final String CODE_UNSIGNED 		= "E002";
	
	/**
	 * 校验失败
	 */
	public static final String CODE_CHECK_FAILED 	= "E003";
	
	/**
	 * 未知错误
	 */
	public static final String CODE_UNKNOWN_ERROR 	= "E999";

	/**
	 * 消息体长度域名
	 */
	public static final String FIELDNAME_BODYLEN 	= "bodylen";
	
	/**
	 * 获得消息头部分的长度
	 * 
	 * @return 消息头长度
	 */
	int getHeadLen();

	/**
	 * 获得VendorID。
	 * 
	 * @return VendorID
	 */
	byte getVendorID();

	/**
	 * 获得消息格式版本。
	 * 
	 * @return 版本
	 */
	byte getVersion();
	
	/**
	 * 获得token
	 * 
	 * @return token
	 */
	int getToken();
	
	/**
	 * 根据功能ID获得处理此ID的Wrapper对象
	 * 
	 * @param fid 功能ID
	 * @return 处理此功能ID的ClientWrapper对象
	 */
	ClientWrapper getWrapper(int fid);
	
	/**
	 * 根据功能ID获得处理此ID消息的Parser对象
	 * 
	 * @param fid 功能ID
	 * @return 处理此功能ID的ClientParser对象
	 */
	ClientParser getParser(int fid);
	
	/**
	 * 根据位置获得响应消息头中域的描述
	 * 
	 * @param idx 域在消息头中的位置
	 * @return 返回处于此位置的域的描述
	 */
	MessageElement getResHeadElement(int idx);
}
