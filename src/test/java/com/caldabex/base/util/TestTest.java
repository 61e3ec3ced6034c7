/*
 * Runs the palindrome program util.Test once per CSV row, feeding the line on standard input and
 * capturing standard output as UTF-8. Both streams are restored in finally, even if main throws.
 * The output only has to end with the input line followed by the verdict, so any prompt printed
 * before that does not matter.
 */
package com.caldabex.base.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * 回文程序 util.Test: 从标准输入读一行
 */
class TestTest {
	@ParameterizedTest
	@CsvSource({ "上海自来水来自海上,是回文", "abca,不是回文" })
	void answersForLine(String line, String answer) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			// The trailing newline ends the line the program reads.
			System.setIn(new ByteArrayInputStream((line + "\n").getBytes()));
			System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
			Test.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// Expects the echoed line, then the verdict, then the platform line separator.
		assertTrue(buf.toString(StandardCharsets.UTF_8).endsWith(line + answer + System.lineSeparator()));
	}
}
