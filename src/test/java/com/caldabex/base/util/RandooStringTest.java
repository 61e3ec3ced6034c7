package com.caldabex.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RandooStringTest {

	/**
	 * The second argument lists the known names as comma-separated NAME=value pairs.
	 */
	@Test
	void braceBeforeAPlaceholderInAValueIsKept() {
		// B 的值在 ${A} 之前有 "}": 替换不出错, 未知的 ${ID} 原样留下
		assertEquals("id=${ID}", RandooString.toPlaneString("id=${ID}", "A=1,B={x}${A}"));
	}
}
