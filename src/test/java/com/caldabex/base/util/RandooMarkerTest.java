package com.caldabex.base.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandooMarkerTest {
	@Test
	void fillsTemplateIntoNewFile(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("i8.ftl"), "姓名:${name} 项目:${project}");
		Path out = dir.resolve("out/sub/i8.txt");

		RandooMarker marker = new RandooMarker(dir.toString());
		marker.putMarker("name", "张三");
		marker.putMarker("project", "旧项目");
		marker.putMarker("project", "新项目");
		marker.process("i8.ftl", out.toString());

		assertEquals("姓名:张三 项目:新项目", Files.readString(out));
	}
}
