/*
 * Builds request frames: a head of getHeadLen bytes, then a body from the ClientWrapper registered
 * for the fid. With no wrapper registered, there is no body. wrapHead fills the first 16 bytes
 * with vendor id, version, a two-byte sequence number, then token, fid and body length as
 * big-endian four-byte ints. The instance wrap takes fid and seqno from the first two varargs to
 * fit the TCPWrapper interface.
 */
package com.caldabex.base.comm.client;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPWrapper;

import com.caldabex.base.comm.client.message.DefaultMessageFormat;
import com.caldabex.base.comm.client.message.MessageFormat;
import com.caldabex.base.comm.client.transgroup.ClientWrapper;

public class RandooTcpWrapper implements TCPWrapper 
{
	private MessageFormat messageFormat;
	
	public RandooTcpWrapper()
	{
		this(new DefaultMessageFormat());
	}
	
	public RandooTcpWrapper(MessageFormat msgFormat)
	{
		messageFormat = msgFormat;
	}
	
	public static byte[] wrap(Message message, int FID, short seqno, Object... o) throws Exception
	{
		
		MessageFormat msgFormat = (MessageFormat) message.get("body", "messageFormat");
		int headLen = msgFormat.getHeadLen();
		
		byte[] data;
		ClientWrapper wrapper = msgFormat.getWrapper(FID); 
		if(wrapper == null)
		{
			data = new byte[headLen];	
		}
		else{
			byte[] body = wrapper.wrap(FID, o);
			data = new byte[headLen+body.length];
			// The body starts right after the head, and the head bytes stay zero until wrapHead
			// fills them.
			System.arraycopy(body, 0, data, headLen, body.length);
		}
		wrapHead(msgFormat, FID, seqno, data);
		
		message.set("head", "sequenceno", seqno);
		return data;
	}
	
	public static int wrapHead(MessageFormat mf, int FID, short seqno, byte[] data)
	{
		data[0] = mf.getVendorID();
		data[1] = mf.getVersion();
		data[2] = (byte) ((seqno&0xFF00)>>8);
		data[3] = (byte) seqno;
		
		int token = mf.getToken();
		// The right shift copies the sign bit, but the byte cast keeps only the low eight bits, so
		// this is still the top byte.
		data[4] = (byte)((token & 0xFF000000)>>24);
		data[5] = (byte)(token >>>16 & 0xFF);
		data[6] = (byte)(token >>>8  & 0xFF);
		data[7] = (byte)token;
		
		data[8] = (byte)((FID & 0xFF000000)>>24);
		data[9] = (byte)(FID >>>16 & 0xFF);
		data[10] = (byte)(FID >>>8 & 0xFF);
		data[11] = (byte)FID;

		// The body length excludes the head: a 16-byte head plus 100 body bytes gives 100, and no
		// wrapper gives 0.
		int len = data.length - mf.getHeadLen();
		data[12] = (byte)((len & 0xFF000000)>>24);
		data[13] = (byte)(len >>>16 & 0xFF);
		data[14] = (byte)(len >>>8  & 0xFF);
		data[15] = (byte)len;
	
		// The count of head bytes written is fixed at 16; any bytes from 16 up to headLen keep
		// their zero default.
		return 16;	
	}

	@Override
	public byte[] wrap(Message message, Object... o) throws Exception
	{
		// o[0] must be an Integer and o[1] a Short, and the rest become the body parameters. Fewer
		// than two items throw.
		int fid = (int)o[0];
		short seqno = (short) o[1];
		Object[] params = new Object[o.length-2];
		int index = 0;
		for (int i = 2; i < o.length; i++)
		{
			params[index++] = o[i];
		}
		// Stored so the static wrap finds this wrapper's format in the message.
		message.set("body", "messageFormat", messageFormat);
		return wrap(message, fid, seqno, params);
	}
	
	
}
