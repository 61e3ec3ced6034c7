/*
 * Builds Node trees from XML files or strings, plainly or through DefinedNode, and attaches three
 * indexes to each: all nodes, nodes by path and nodes by level. The index objects are static, so
 * every RandooNode instance and every tree it builds shares the same maps. Each create method
 * replaces the instance's current node and returns it.
 */
package com.caldabex.base.util;

import abu.node.DefinedNode;
import abu.node.Node;
import abu.node.NodeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RandooNode {
	public Node createFromDefinedXmlFile(String defineXmlFile) {
		this.node = (new DefinedNode(defineXmlFile));
		this.node.setNodeMap(this.nodeMaps.<NodeMap<?>> toArray(new NodeMap<?>[0]));
		return this.node;
	}

	public Node createFromDefinedXmlContent(String defineXmlContent) {
		this.node = new DefinedNode(defineXmlContent, false);
		this.node.setNodeMap(this.nodeMaps
				.<NodeMap<?>> toArray(new NodeMap<?>[0]));
		return this.node;
	}

	public Node createFromXmlFile(String xmlFile) {
		this.node = new Node(xmlFile);
		this.node.setNodeMap(this.nodeMaps.<NodeMap<?>> toArray(new NodeMap<?>[0]));
		return this.node;
	}

	public Node createFromXmlContent(String xmlContent) {
		this.node = new Node(xmlContent, false);
		this.node.setNodeMap(this.nodeMaps.<NodeMap<?>> toArray(new NodeMap<?>[0]));
		return this.node;
	}

	/**
	 * Static maps are set before any instance exists, so this list holds no nulls; it is copied
	 * into a fresh array for each new node.
	 */
	protected List<NodeMap<?>> nodeMaps = new ArrayList<>(Arrays.<NodeMap<?>> asList(allMap, pathMap, levelMap));

	// 全部节点容器
	public static final NodeMap<String> allMap = new NodeMap<String>(
			"allMap") {
		@Override
		public final void set(Node node) {
			// Every node goes under the single key "all", so get ignores its params and returns
			// them all.
			map.put("all", node);
		}

		private List<Node> listAll() {
			return this.map.getList("all");
		}

		@Override
		public final Object get(Object... params) {
			return this.listAll();
		}
	};

	// 路径对应的节点容器
	public static final NodeMap<String> pathMap = new NodeMap<String>(
			"pathMap") {
		@Override
		public final void set(Node node) {
			String path = node.getPath();
			// Nodes with no path are left out of this index.
			if (path != null)
				map.put(path, node);
		}

		private List<Node> listByPath(Object... params) {
			// params[0] must be a String path; an empty array or another type throws.
			String k = (String) params[0];
			return map.getList(k);
		}

		@Override
		public final Object get(Object... params) {
			return this.listByPath(params);
		}
	};

	// 层级对应的节点容器
	public static final NodeMap<Integer> levelMap = new NodeMap<Integer>(
			"levelMap") {
		@Override
		public final void set(Node node) {
			int level = node.getLevel();
			map.put(level, node);
		}

		private List<Node> listByLevel(Object... params) {
			// params[0] must be an Integer, since it is cast and then unboxed.
			int k = (Integer) params[0];
			return map.getList(k);
		}

		@Override
		public final Object get(Object... params) {
			return this.listByLevel(params);
		}
	};

	private Node node;

	public static void main(String[] args) {
		RandooNode p1 = new RandooNode();
		Node node = p1.createFromXmlFile("D:\\resource.xml");
		Node fileNode=(Node) node.getNode("pathNodeIdMap",new Object[]{"/resource/case/module/mission/stuff/file","demo"});
		System.out.println(fileNode);
	}

}
