/*
 * Defines the contract a server uses to read and write message headers and to find the per-fid
 * handlers for a body. It also holds the four-character result codes and the header field name
 * shared with implementations.
 */
package com.caldabex.base.comm.server.message;

import com.caldabex.base.comm.message.MessageElement;
import com.caldabex.base.comm.server.transgroup.TransParser;
import com.caldabex.base.comm.server.transgroup.TransProcess;
import com.caldabex.base.comm.server.transgroup.TransWrapper;

public interface MessageFormat {

	//	0000	正常
	//	E001	未注册交易
	//	E002	未签退
	//	E003	合法性检查失败
	//	E999	未知错误
	public static final String CODE_SUCCESS = "0000";
	public static final String CODE_UNREG = "E001";
	public static final String CODE_UNSIGNED = "E002";
	public static final String CODE_CHECK_FAILED = "E003";
	public static final String CODE_UNKNOWN_ERROR = "E999";

	/**
	 * Must equal the name of the body-length element in the header arrays, "bodylen" in
	 * DefaultMessageFormat.
	 */
	public static final String FIELDNAME_BODYLEN = "bodylen";

	public int getHeadLen();

	public byte getVendorID();

	public byte getVersion();

	/**
	 * DefaultMessageFormat returns null for an index past the last field.
	 */
	public MessageElement getReqHeadElement(int index);
	public MessageElement getResHeadElement(int index);

	public String getFidInfo(int fid);

	public boolean transCheck(Object... args);

	public TransParser getBodyParser(int fid);

	public TransProcess getTransProcess(int fid);
	
	public TransWrapper getBodyWrapper(int fid);
}
