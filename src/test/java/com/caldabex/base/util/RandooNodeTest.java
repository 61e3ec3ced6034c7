/*
 * Builds a tree from an XML string with RandooNode and queries it three ways through getNode: by
 * slash path, by depth level and over all nodes. The root is level 1, so level 2 holds i8case and
 * level 3 its i8file children. Membership is checked instead of sizes because the level and
 * all-node tables are shared between trees.
 */
package com.caldabex.base.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import abu.node.Node;

class RandooNodeTest {
	@Test
	@SuppressWarnings("unchecked")
	void answersByPathAndByLevel() {
		Node root = new RandooNode().createFromXmlContent(
				"<i8root><i8case><i8file>a</i8file><i8file>b</i8file></i8case></i8root>");
		Node caseNode = root.getChildNodeByName("i8case");

		// Both same-named siblings come back in document order.
		List<Node> files = (List<Node>) root.getNode("pathMap", "/i8root/i8case/i8file");
		assertEquals(2, files.size());
		assertEquals("a", files.get(0).getValue());
		assertEquals("b", files.get(1).getValue());

		// 层级表与全部节点表是各树共用的(静态), 只看本树的节点在里面
		List<Node> level2 = (List<Node>) root.getNode("levelMap", 2);
		assertTrue(level2.contains(caseNode));
		assertTrue(((List<Node>) root.getNode("levelMap", 3)).containsAll(caseNode.getChilds()));
		assertTrue(((List<Node>) root.getNode("allMap")).contains(root));
	}
}
