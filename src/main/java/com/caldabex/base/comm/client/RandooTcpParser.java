/*
 * Decodes responses. parseHead walks the response head fields listed by the MessageFormat in
 * order, reading big-endian integers and fixed-length UTF-8 strings into the message's "head"
 * section. parseBody records error text for a non-success result code, then hands the body to the
 * ClientParser registered for the fid. The instance overrides adapt these statics to TCPParser:
 * the first stores the format and asks for HEAD_LEN bytes, the next decodes the head, then bodylen
 * gives the body size, and a decoding failure is reported as -1.
 */
package com.caldabex.base.comm.client;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPParser;

import com.caldabex.base.comm.client.message.DefaultMessageFormat;
import com.caldabex.base.comm.client.message.MessageFormat;
import com.caldabex.base.comm.client.transgroup.ClientParser;
import com.caldabex.base.comm.message.MessageElement;

public class RandooTcpParser extends TCPParser
{

	private MessageFormat messageFormat;
	
	public RandooTcpParser()
	{
		messageFormat = new DefaultMessageFormat();
	}
	
	public RandooTcpParser(MessageFormat msgFormat)
	{
		messageFormat = msgFormat;
    }

	@Override
	public int getPreParseLen(Message message)
	{
		message.set("body", "messageFormat", messageFormat);
		return DefaultMessageFormat.HEAD_LEN;
	}

	@Override
	public int preParse(byte[] data, int dataLen, Message message)
	{
		parseHead(data, message);
		return 0;
	}
	

	@Override
	public int getDataLen(byte[] data, int dataLen, Message message)
	{
		int len = (Integer) message.get("head", "bodylen");
		return len;
	}

	@Override
	public int parseBody(byte[] body, int bodylen, Message message)
	{
		try
		{
			parseBody(body, message);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	
	public static void parseHead(byte [] head, Message message)
	{
		// A null or short head is skipped silently and leaves every head field unset.
		if(head==null||head.length<DefaultMessageFormat.HEAD_LEN)
			return;
		
		
		MessageFormat msgFormat = (MessageFormat) message.get("body", "messageFormat");
		int offset = 0;
		
		MessageElement msgElement;
		// The loop stops when the format returns null. Offset grows by each field's width, so the
		// format's field order must match the byte layout.
		for(int i=0; null!=(msgElement=msgFormat.getResHeadElement(i)); i++)
		{
			int len;
			String value;
			byte bvalue;
			short svalue;
			int ivalue;
			long lvalue;
			switch (msgElement.type)
			{
			case MessageElement.BYTE: // 8-bit integer
				bvalue = head[offset++];
				message.set("head", msgElement.name, bvalue);
				break;
			case MessageElement.SHORT: // 16-bit integer
				// Bytes are masked with 0xFF so sign bits do not leak; 0x01 0x02 gives 258.
				svalue = (short)(((head[offset]&0xFF)<<8)+(head[offset+1]&0xFF));
				offset += 2;
				message.set("head", msgElement.name, svalue);
				break;
			case MessageElement.INT: // 32-bit integer
				// Assembles four bytes most significant first, so 00 00 01 00 gives 256.
				ivalue = ((head[offset]&0xFF)<<24)+(( head[offset+1]&0xFF)<<16)+
					(( head[offset+2]&0xFF)<<8)+( head[offset+3]&0xFF);
				offset += 4;
				message.set("head", msgElement.name, ivalue);
				break;
			case MessageElement.LONG: // 64-bit integer
				// The 0xFFL mask widens to long so shifts of 32 and more keep their bits.
				lvalue = ((head[offset]&0xFFL)<<56)+(( head[offset+1]&0xFFL)<<48)+
					(( head[offset+2]&0xFFL)<<40)+(( head[offset+3]&0xFFL)<<32)+
					(( head[offset+4]&0xFFL)<<24)+(( head[offset+5]&0xFFL)<<16)+
					(( head[offset+6]&0xFFL)<<8)+( head[offset+7]&0xFFL);
				offset += 8;
				message.set("head", msgElement.name, lvalue);
				break;
			case MessageElement.STRING: // fixed-length UTF-8 string
				len = msgElement.length;
				byte b[] = new byte[len];
				for(int j=0; j<len; j++)
					b[j] = head[offset++];
				try
				{
					value = new String(b,"UTF-8");
				}
				catch(Exception e)
				{
					value = "";
				}
				message.set("head", msgElement.name, value);
				break;
			}
		}
	}
	
	public static void parseBody(byte [] body, Message message) throws Exception
	{
		MessageFormat msgFormat = (MessageFormat) message.get("body", "messageFormat");
		
		String resultcode = (String) message.get("head", "resultcode");
		// A null resultcode also counts as failure, and the body is still passed to the parser
		// afterwards.
		if(!MessageFormat.CODE_SUCCESS.equals(resultcode))
		{
			if(body.length>0)
			{
				String msg;
				try
				{
					msg = new String(body,"UTF-8");	
				}
				catch(Exception e)
				{
					msg = new String(body);
				}
				message.set("body", "error", msg);
			}
			
		}
		// The fid field must be stored as an Integer, meaning the format declares it as INT.
		int FID = (Integer) message.get("head", "fid");
		ClientParser parser = msgFormat.getParser(FID);
		// With no parser registered for the fid, the body is left undecoded.
		if(parser!=null)
			parser.parse(body, message);
		
	}
}
