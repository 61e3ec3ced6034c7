/*
 * Pairs the body wrapper and parser that handle one function ID; the one-argument constructor
 * falls back to DefaultTransParser for parsing.
 */
package com.caldabex.base.comm.client.transgroup;

public class TransGroup {
	public TransGroup(ClientWrapper wrapper) {
		this.wrapper = wrapper;
		parser = new DefaultTransParser();
	}

	public TransGroup(ClientWrapper wrapper, ClientParser parser) {
		this.wrapper = wrapper;
		this.parser = parser;
	}
	
	public ClientWrapper getWrapper() {
		return wrapper;
	}

	public ClientParser getParser() {
		return parser;
	}

	private ClientWrapper wrapper;
	private ClientParser parser;
}
