/*
 * Builds the response bytes from the message. On success, the fid's TransWrapper produces the
 * buffer and the head is written over its first getHeadLen() bytes. Otherwise the reply is the
 * head plus an optional error text. writeHead lays out each response head element big-endian,
 * taking values from the message head or from the element defaults, and derives bodylen from the
 * buffer size.
 */
package com.caldabex.base.comm.server;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPWrapper;
import abu.systemutil.SystemUtil;

import com.caldabex.base.comm.message.MessageElement;
import com.caldabex.base.comm.server.message.MessageFormat;
import com.caldabex.base.comm.server.transgroup.TransWrapper;

/**
 * 响应消息的封包处理器
 */
final class ResponseWrapper implements TCPWrapper {
	private MessageFormat msgFormat;
	
	public ResponseWrapper(MessageFormat mf) {
		msgFormat = mf;
	}
	
	/**
	 * @see abu.pool.net.tcp.TCPWrapper#wrap(abu.pool.net.message.Message, Object...)
	 */
	public final byte[] wrap(Message message, Object...objects) {
		byte[] res = null;
		String code = (String)message.get("head","resultcode");
		// A null resultcode does not equal CODE_SUCCESS, so it takes the error branch.
		if(MessageFormat.CODE_SUCCESS.equals(code)) {
			//处理正常返回的数据
			int fid = ((Integer)message.get("head","fid")).intValue();
			TransWrapper wrapper;
			// writeHead fills the first getHeadLen() bytes of the returned array and sets bodylen
			// to the array's length minus getHeadLen(), so body data belongs after that prefix.
			if((wrapper = msgFormat.getBodyWrapper(fid)) != null) {
				//wrap body
				res = wrapper.wrap(message);
				//wrap head
				writeHead(message, res);
			}
			else
				//没有对应的body输出，输出只包含头部的byte[]
				res = buildHead(message);
		}
		else {
			String bodyErrInfo;
			if((bodyErrInfo = (String)message.get("body","error")) != null) {
				byte[] bufErrInfo = SystemUtil.string2Byte(bodyErrInfo);
				// Example: a 10-byte error text with the 16-byte default head gives a 26-byte
				// reply whose bodylen is 10.
				byte[] resBuf = new byte[msgFormat.getHeadLen() + bufErrInfo.length];
				//只输出响应头和错误信息
				writeHead(message, resBuf);
				//将错误消息体写入resBuf
				System.arraycopy(bufErrInfo, 0, resBuf, msgFormat.getHeadLen(), bufErrInfo.length);
				res = resBuf;
			}
			else
				res = buildHead(message);
		}

		return res;
	}

	/**
	 * 创建消息头数据
	 * 
	 * @param message Message对象
	 * 
	 * @return 消息头数据
	 */
	private byte[] buildHead(Message message) {
		byte[] data = new byte[msgFormat.getHeadLen()];
		
		writeHead(message, data);

		return data;
	}

	/**
	 * 将message中的消息头数据写入data中
	 * 
	 * @param message Message对象
	 * @param data byte[]
	 * 
	 * @return 写入data的长度
	 */
	private int writeHead(Message message, byte[] data) {
		// A buffer shorter than the head is left unwritten and 0 is returned.
		if(data == null || data.length < msgFormat.getHeadLen()) {
			System.out.println("RandooTcpWrapper : wrapHead : message length too short");
			return 0;
		}
		
		int offset = 0;
		MessageElement ele = null;
		// Fields are written in getResHeadElement order. Each uses the message head value or, if
		// that is absent, the element's defaultValue, and offset advances by the field's size.
		for(int pos = 0; (ele = msgFormat.getResHeadElement(pos)) != null; pos ++)
			switch(ele.type) {
				case MessageElement.BYTE:
					Byte bvl = (Byte)message.get("head", ele.name);
					if(bvl == null)
						bvl = (Byte)ele.defaultValue;
					data[offset++] = bvl.byteValue();
					break;
				case MessageElement.SHORT:
					Short svl = (Short)message.get("head", ele.name);
					if(svl == null)
						svl = (Short)ele.defaultValue;
					data[offset++] = (byte)((svl.shortValue() >>> 0x08) & 0xff);
					data[offset++] = (byte)svl.shortValue();
					break;
				case MessageElement.INT:
					if(MessageFormat.FIELDNAME_BODYLEN.equals(ele.name)) {	//消息体长度根据输出的消息体后面部分确定，而不是按照message的记录
						// bodylen ignores any value in the message. Example: a 316-byte buffer
						// with a 16-byte head gives 300, written as 00 00 01 2C.
						Integer ilen = data.length - msgFormat.getHeadLen();
						// Casting to byte keeps only the low 8 bits, so the sign-extending shift
						// still yields the top byte.
						data[offset++] = (byte)((ilen & 0xff000000) >> 0x18);
						data[offset++] = (byte)((ilen >>> 0x10) & 0xff);
						data[offset++] = (byte)((ilen >>> 0x08) & 0xff);
						data[offset++] = (byte)ilen.intValue();
					}
					else {
						Integer ivl = (Integer)message.get("head", ele.name);
						if(ivl == null)
							ivl = (Integer)ele.defaultValue;
						data[offset++] = (byte)((ivl & 0xff000000) >> 0x18);
						data[offset++] = (byte)((ivl >>> 0x10) & 0xff);
						data[offset++] = (byte)((ivl >>> 0x08) & 0xff);
						data[offset++] = (byte)ivl.intValue();
					}
					break;
				case MessageElement.LONG:
					Long lvl = (Long)message.get("head", ele.name);
					if(lvl == null)
						lvl = (Long)ele.defaultValue;
					data[offset++] = (byte)((lvl & 0xFF00000000000000l) >>> 56);
					data[offset++] = (byte)((lvl & 0x00FF000000000000l) >>> 48);
					data[offset++] = (byte)((lvl & 0x0000FF0000000000l) >>> 40);
					data[offset++] = (byte)((lvl & 0x000000FF00000000l) >>> 32);
					data[offset++] = (byte)((lvl & 0x00000000FF000000l) >>> 24);
					data[offset++] = (byte)((lvl & 0x0000000000FF0000l) >>> 16);
					data[offset++] = (byte)((lvl & 0x000000000000FF00l) >>> 8);
					data[offset++] = (byte)(lvl & 0x00000000000000FFl);
					break;
				case MessageElement.STRING:
					String strValue = (String)message.get("head", ele.name);
					if(strValue == null)
						strValue = (String)ele.defaultValue;
					byte[] strBytes;
					try {
						strBytes = strValue.getBytes("UTF-8");
					}
					catch(Exception ioe) {
						strBytes = strValue.getBytes();
					}
					// Strings are encoded as UTF-8, then cut or zero-padded to exactly ele.length
					// bytes; for example, "E999" in the 4-byte resultcode fills it exactly.
					for(Integer i = 0; i < ele.length; i ++)
						data[offset ++] = i < strBytes.length ? strBytes[i] : 0;
					break;
				default:
					break;
			}
		
		// With the default layout this is 16.
		return offset;
	}
}
