/*
 * Decodes a request head according to MessageFormat's request element list, checks the vendor ID
 * and version, and hands the body to the TransParser registered for the head's fid. The methods
 * share one Message: head fields that getDataLen writes there are what beforeParseBody and
 * parseBody read.
 */
package com.caldabex.base.comm.server;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPParser;

import com.caldabex.base.comm.message.MessageElement;
import com.caldabex.base.comm.server.message.MessageFormat;
import com.caldabex.base.comm.server.transgroup.TransParser;

/**
 * 请求消息的解析器
 */
final class RequestParser extends TCPParser {
	private MessageFormat msgFormat;
	
	public RequestParser(MessageFormat mf) {
		msgFormat = mf;
	}
	
	public final int getPreParseLen(Message message) {
		/**
		 * 重载此方法，使TCP能够按照消息定义标准做消息头的处理
		 */
		return msgFormat.getHeadLen();
	}

	/**
	 * 按请求消息头域的定义解析各个域并写入message，返回消息体长度
	 */
	public final int getDataLen(byte[] data, int len, Message message) {
		if(data == null)
			return 0;
		
		// Stored so that TransactionAction can find the format from the message alone.
		message.set("body","messageFormat", msgFormat);
		int offset = 0;
		MessageElement ele = null;
		int messageLen = 0;
		// Fields are read big-endian in element order, and offset advances by each field's size.
		// The walk ends when getReqHeadElement returns null.
		for(int pos = 0; (ele = msgFormat.getReqHeadElement(pos)) != null; pos ++) {
			switch(ele.type) {
				case MessageElement.BYTE:
					byte bvalue = data[offset ++];
					message.set("head", ele.name, bvalue);
					break;
				case MessageElement.SHORT:
					// Example: bytes 0x01, 0x02 give (1 << 8) + 2 = 258.
					short svalue = (short)(((data[offset]&0xff)<<8)+(data[offset+1]&0xff));
					offset += 2;
					message.set("head", ele.name, svalue);
					break;
				case MessageElement.INT:
					int ivalue = ((data[offset]&0xff)<<24)+((data[offset+1]&0xff)<<16)+((data[offset+2]&0xff)<<8)+(data[offset+3]&0xff);
					offset += 4;
					message.set("head", ele.name, ivalue);
					// The returned body length is the INT field named bodylen; without such a
					// field the result stays 0. Example: bytes 00 00 01 00 give 256.
					if(MessageFormat.FIELDNAME_BODYLEN.equals(ele.name))
						messageLen = ivalue;
					break;
				case MessageElement.LONG:
					long lvalue = ((data[offset]&0xffL)<<56)+((data[offset+1]&0xffL)<<48)+((data[offset+2]&0xffL)<<40)+((data[offset+3]&0xffL)<<32)
								+((data[offset+4]&0xffL)<<24)+((data[offset+5]&0xffL)<<16)+((data[offset+6]&0xffL)<<8)+(data[offset+7]&0xffL);
					offset += 8;
					message.set("head", ele.name, lvalue);
					break;
				case MessageElement.STRING:
					// A STRING field consumes exactly ele.length bytes, so an element with length
					// 0 yields an empty string.
					byte sBuf[] = new byte[ele.length];
					for(int i = 0; i < ele.length; i ++)
						sBuf[i] = data[offset++];
					String svl;
					try {
						svl = new String(sBuf, "UTF-8");
					}
					catch(Exception ioe) {
						svl = "";
					}
					message.set("head", ele.name, svl);
					break;
				default:
					break;
			}
		}
		return messageLen;
	}
	
	/**
	 * 首先校验VendorID和Version是否正确
	 */
	public final int beforeParseBody(byte[] data, int len, Message message) {
		// The casts require vendorid and version to be BYTE elements of the request head. -1 marks
		// a vendor mismatch and -2 a version mismatch.
		byte vendorId = ((Byte)message.get("head","vendorid")).byteValue();
		if(vendorId != msgFormat.getVendorID()) {
			System.out.println("Invalid vendor!");
			return -1;
		}
		
		byte version = ((Byte)message.get("head","version")).byteValue();
		if(version != msgFormat.getVersion()) {
			System.out.println("Wrong version!");
			return -2;
		}		

		return 0;
	}

	/**
	 * 解析消息体，交给功能ID对应的TransParser处理
	 */
	public final int parseBody(byte[] data, int len, Message message) {
		int res = 0;
		// fid must be an INT head element. With no parser registered for it, the body is skipped
		// and 0 is returned.
		int fid = ((Integer)message.get("head","fid")).intValue();
		TransParser parser;
		if((parser = msgFormat.getBodyParser(fid)) != null)
			res = parser.parse(data, len, message);
		return res;
	}
}
