/*
 * Describes one fixed 16-byte header layout for requests and responses and maps each fid to a
 * description and to a TransGroup that supplies its body parser, processing step and body wrapper.
 * The header arrays and both maps are protected, so subclasses set the content. Nothing in this
 * class adds map entries, so an unregistered fid gives null from getFidInfo and from all three
 * body lookups.
 */
package com.caldabex.base.comm.server.message;

import com.caldabex.base.comm.message.MessageElement;
import com.caldabex.base.comm.server.transgroup.TransGroup;
import com.caldabex.base.comm.server.transgroup.TransParser;
import com.caldabex.base.comm.server.transgroup.TransProcess;
import com.caldabex.base.comm.server.transgroup.TransWrapper;

import java.util.HashMap;

public class DefaultMessageFormat implements MessageFormat {

	public final static byte VENDOR_ID = 'i';
	public final static byte VERSION = 0x01;
	/**
	 * With one, two and four bytes for BYTE, SHORT and INT, the request fields add up to this:
	 * 1+1+2+4+4+4 = 16.
	 */
	public final static int HEAD_LEN = 16;

	@Override
	public int getHeadLen() {
		return HEAD_LEN;
	}

	@Override
	public byte getVendorID() {
		return VENDOR_ID;
	}

	@Override
	public byte getVersion() {
		return VERSION;
	}

	protected final HashMap<Integer, String> fidMap = new HashMap<Integer, String>();

	@Override
	public String getFidInfo(int fid) {
		return fidMap.get(fid);
	}

	/**
	 * Each element's first argument matches its array position, which is the index
	 * getReqHeadElement takes.
	 */
	protected MessageElement[] arrReqElement = {
			new MessageElement(0, "vendorid", MessageElement.BYTE),
			new MessageElement(1, "version", MessageElement.BYTE),
			new MessageElement(2, "sequenceno", MessageElement.SHORT),
			new MessageElement(3, "token", MessageElement.INT),
			new MessageElement(4, "fid", MessageElement.INT),
			new MessageElement(5, "bodylen", MessageElement.INT) };

	@Override
	public MessageElement getReqHeadElement(int index) {
		// An index outside 0..5 returns null rather than throwing, so callers can walk the header
		// until they get null.
		if (index >= arrReqElement.length || index < 0) {
			return null;
		}
		return arrReqElement[index];
	}

	/**
	 * The layout matches the request except slot 3, where a four-character result code defaulting
	 * to CODE_UNKNOWN_ERROR takes the place of the int token.
	 */
	protected MessageElement[] arrResElement = {
			new MessageElement(0, "vendorid", MessageElement.BYTE),
			new MessageElement(1, "version", MessageElement.BYTE),
			new MessageElement(2, "sequenceno", MessageElement.SHORT),
			new MessageElement(3, "resultcode", MessageElement.STRING, 4, CODE_UNKNOWN_ERROR),
			new MessageElement(4, "fid", MessageElement.INT),
			new MessageElement(5, "bodylen", MessageElement.INT) };

	@Override
	public MessageElement getResHeadElement(int index) {
		if (index >= arrResElement.length || index < 0) {
			return null;
		}
		return arrResElement[index];
	}

	@Override
	public boolean transCheck(Object... args) {
		return true;
	}

	/**
	 * The parser, process and wrapper for a fid all come from the same TransGroup entry, so they
	 * stay paired.
	 */
	protected final HashMap<Integer, TransGroup> transMap = new HashMap<Integer, TransGroup>();

	@Override
	public TransParser getBodyParser(int fid) {
		TransGroup group = null;
		if ((group = transMap.get(fid)) != null) {
			return group.getParser();
		}
		return null;
	}

	@Override
	public TransProcess getTransProcess(int fid) {
		TransGroup group = null;
		if ((group = transMap.get(fid)) != null) {
			return group.getProcess();
		}
		return null;
	}

	@Override
	public TransWrapper getBodyWrapper(int fid) {
		TransGroup group = null;
		if ((group = transMap.get(fid)) != null) {
			return group.getWrapper();
		}
		return null;
	}
}
