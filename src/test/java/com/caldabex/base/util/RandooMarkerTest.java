/*
 * Checks that RandooMarker fills a FreeMarker template from the BASE/MARKER_CFG_ROOT directory
 * with putMarker values and writes a new file. The output sits in directories that do not yet
 * exist, so process must create them, and putting project twice shows that the later value wins.
 */
package com.caldabex.base.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandooMarkerTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void markerRoot() throws Exception {
		TestDatabase.systemSetting("BASE", "MARKER_CFG_ROOT", dir.toString());
	}

	@Test
	void fillsTemplateIntoNewFile() throws Exception {
		Files.writeString(dir.resolve("i8.ftl"), "姓名:${name} 项目:${project}");
		Path out = dir.resolve("out/sub/i8.txt");

		// 模板目录取自 BASE/MARKER_CFG_ROOT
		RandooMarker marker = new RandooMarker();
		marker.putMarker("name", "张三");
		marker.putMarker("project", "旧项目");
		marker.putMarker("project", "新项目");
		marker.process("i8.ftl", out.toString());

		assertEquals("姓名:张三 项目:新项目", Files.readString(out));
	}
}
