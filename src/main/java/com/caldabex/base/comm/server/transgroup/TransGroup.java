/*
 * Immutable holder of the parser, process and wrapper for one function ID; each may be null, so
 * each getter can return null.
 */
package com.caldabex.base.comm.server.transgroup;

/**
 * 一个功能ID的解析、处理和封包，任何一个都可以为null
 */
public class TransGroup {
	public TransGroup(TransParser parser, TransProcess process, TransWrapper wrapper) {
		this.parser = parser;
		this.process = process;
		this.wrapper = wrapper;
	}

	public TransParser getParser() {
		return parser;
	}

	public TransProcess getProcess() {
		return process;
	}

	public TransWrapper getWrapper() {
		return wrapper;
	}

	private TransParser parser;
	private TransProcess process;
	private TransWrapper wrapper;
}
