/*
 * Shared entry point for converters; argument zero is the source path.
 */
package com.caldabex.base.comm.server.piconvert;

interface Converter {
	void convert(Object... args);
}
