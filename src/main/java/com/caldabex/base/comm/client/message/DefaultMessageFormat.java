/*
 * Describes the client-side wire format: a fixed 16-byte response head whose fields are laid out
 * by arrResElement, plus a table that maps each function ID to a TransGroup supplying the body
 * wrapper and parser. Callers read the head layout one element at a time through getResHeadElement
 * and look up body handlers by fid.
 */
package com.caldabex.base.comm.client.message;

import com.caldabex.base.comm.client.transgroup.ClientParser;
import com.caldabex.base.comm.client.transgroup.ClientWrapper;
import com.caldabex.base.comm.client.transgroup.TransGroup;
import com.caldabex.base.comm.message.MessageElement;

import java.util.HashMap;

/**
 * 默认的消息格式
 * 响应消息头固定16个字节，其中：<br>
 * 1、vendorid，1个字节<br>
 * 2、version，1个字节<br>
 * 3、sequenceno，2个字节<br>
 * 4、resultcode，返回码，4个字节<br>
 * 5、fid，function id，4个字节<br>
 * 6、bodylen, 消息体长度，4个字节<br>
 */
public class DefaultMessageFormat implements MessageFormat {
	public static final byte VENDOR_ID = 0x69;
	public static final byte VERSION = 0x01;
	/**
	 * Sum of the response field lengths: 1 + 1 + 2 + 4 + 4 + 4 = 16.
	 */
	public static final int HEAD_LEN = 16;
	
	/**
	 * Keyed by function ID; getParser and getWrapper return null when no TransGroup is registered
	 * for the fid.
	 */
	protected final HashMap <Integer, TransGroup> transMap = new HashMap<Integer, TransGroup>();

	/**
	 * @see com.caldabex.base.comm.client.message.MessageFormat#getHeadLen()
	 */
	public int getHeadLen() {
		return HEAD_LEN;
	}

	/**
	 * @see com.caldabex.base.comm.client.message.MessageFormat#getVendorID()
	 */
	public byte getVendorID() {
		return VENDOR_ID;
	}

	/**
	 * @see com.caldabex.base.comm.client.message.MessageFormat#getVersion()
	 */
	public byte getVersion() {
		return VERSION;
	}

	public void setToken(int token) {
		this.token = token;
	}
	
	/**
	 * @see com.caldabex.base.comm.client.message.MessageFormat#getToken()
	 */
	public int getToken() {
		return token;
	}

	public ClientParser getParser(int fid) {
		TransGroup tg = null;

		if((tg = transMap.get(fid)) != null)
			return tg.getParser();

		return null;
	}

	public ClientWrapper getWrapper(int fid) {
		TransGroup tg = null;
		
		if((tg = transMap.get(fid)) != null)
			return tg.getWrapper();
		
		return null;
	}

	public MessageElement getResHeadElement(int idx) {
		// An out-of-range index returns null, so callers can walk the head with an increasing
		// index until null ends the loop.
		if(idx >= arrResElement.length || idx < 0)
			return null;
		
		return arrResElement[idx];
	}

	/**
	 * Element order is wire order. resultcode is a 4-byte string whose default is
	 * CODE_UNKNOWN_ERROR; the other fields take their lengths from their types.
	 */
	protected MessageElement[] arrResElement = {
		new MessageElement(0,"vendorid",MessageElement.BYTE),
		new MessageElement(1, "version", MessageElement.BYTE),
		new MessageElement(2, "sequenceno", MessageElement.SHORT),
		new MessageElement(3, "resultcode", MessageElement.STRING,4,CODE_UNKNOWN_ERROR),
		new MessageElement(4, "fid", MessageElement.INT),
		new MessageElement(5, FIELDNAME_BODYLEN, MessageElement.INT)};
	private int token;
}
