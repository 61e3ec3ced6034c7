/*
 * Tests RandooTemplate against one template named letter stored in the database, with parameters
 * TITLE and BOX, where BOX carries attributes W and H, each with a default. Setup points
 * BASE/TEMPLATE_DIR at a temporary directory and inserts the rows, and the render test writes the
 * template file there. One test checks defaults, set values and the @{...} arithmetic; the other
 * hides the attribute table to show that a failed query is thrown from the constructor.
 */
package com.caldabex.base.template;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import com.caldabex.base.util.DBConfig;
import com.caldabex.base.util.TestDatabase;

/**
 * 模板的参数与属性来自 T_TEMPLATE / T_TEMPLATE_PARAM / T_TEMPLATE_PARAM_ATTR, 文件由 FreeMarker 填充后再算 @{...}
 */
class RandooTemplateTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void rows() throws Exception {
		// Must run before Base reads its configuration, as systemSetting requires.
		TestDatabase.systemSetting("BASE", "TEMPLATE_DIR", dir.toString());
		DBConfig dbc = new DBConfig();
		DBConnection conn = new DBConnection(dbc.driver, dbc.url, dbc.username, dbc.password);
		conn.open();
		try {
			conn.update("INSERT INTO T_TEMPLATE(id,NAME,REMARK) VALUES (?,?,?)", new DBParameter[] {
					new DBParameter(2, 8801L), new DBParameter(3, "letter"), new DBParameter(3, "letter") });
			conn.update("INSERT INTO T_TEMPLATE_PARAM(id,TEMPLATE_id,PARAM_NAME,PARAM_TYPE,DEFAULT_VALUE) VALUES (?,?,?,?,?)", new DBParameter[] {
					new DBParameter(2, 8811L), new DBParameter(2, 8801L), new DBParameter(3, "TITLE"), new DBParameter(1, 1), new DBParameter(3, "默认标题") });
			conn.update("INSERT INTO T_TEMPLATE_PARAM(id,TEMPLATE_id,PARAM_NAME,PARAM_TYPE,DEFAULT_VALUE) VALUES (?,?,?,?,?)", new DBParameter[] {
					new DBParameter(2, 8812L), new DBParameter(2, 8801L), new DBParameter(3, "BOX"), new DBParameter(1, 1), new DBParameter(3, "box") });
			conn.update("INSERT INTO T_TEMPLATE_PARAM_ATTR(id,TPLPARAM_id,ATTR_NAME,DEFAULT_VALUE) VALUES (?,?,?,?)", new DBParameter[] {
					new DBParameter(2, 8821L), new DBParameter(2, 8812L), new DBParameter(3, "W"), new DBParameter(3, "3") });
			conn.update("INSERT INTO T_TEMPLATE_PARAM_ATTR(id,TPLPARAM_id,ATTR_NAME,DEFAULT_VALUE) VALUES (?,?,?,?)", new DBParameter[] {
					new DBParameter(2, 8822L), new DBParameter(2, 8812L), new DBParameter(3, "H"), new DBParameter(3, "4") });
		} finally {
			conn.close();
		}
	}

	@Test
	void rendersDatabaseDefaultsAndSetValues() throws Exception {
		// FreeMarker fills in TITLE, _BOX and the BOX attributes first, then @{...} is computed;
		// with defaults W=3 and H=4 this gives 3x4=12.
		Files.writeString(dir.resolve("letter"), "${TITLE}|${_BOX}|${BOX.W}x${BOX.H}=@{${BOX.W}*${BOX.H}}");
		// 不带路径的名字在 BASE/TEMPLATE_DIR 里找
		String name = "letter";

		assertEquals("默认标题|box|3x4=12", new RandooTemplate(name).instantiate());

		RandooTemplate tpl = new RandooTemplate(name);
		tpl.setParamValue("TITLE", "新标题");
		tpl.setAttrValue("BOX", "W", "5");
		// W set to 5 changes both the printed width and the product, 5*4=20; the new TITLE
		// replaces its default while BOX keeps box.
		assertEquals("新标题|box|5x4=20", tpl.instantiate());
	}

	@Test
	void failedAttrQueryIsThrown() throws Exception {
		DBConfig dbc = new DBConfig();
		DBConnection conn = new DBConnection(dbc.driver, dbc.url, dbc.username, dbc.password);
		// Renaming the attribute table makes its query fail; finally renames it back so the other
		// test still finds it.
		conn.update("RENAME TABLE T_TEMPLATE_PARAM_ATTR TO T_TPA_AWAY");
		try {
			// The constructor itself must throw, so attributes are read when the template is
			// built.
			assertThrows(Exception.class, () -> new RandooTemplate("letter"));
		} finally {
			conn.update("RENAME TABLE T_TPA_AWAY TO T_TEMPLATE_PARAM_ATTR");
		}
	}
}
