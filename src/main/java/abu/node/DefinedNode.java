/*
 * Builds a node tree from an XML description whose root element is "node". parseNode walks each
 * element's children and fills in the node. A "name" child sets the name and the slash-joined
 * path. A "value" child sets the value and a CDATA flag. An "attr" child adds an attribute with
 * its nested fields, a "field" child adds a field, and each nested "node" child becomes a child at
 * the next level down, parsed recursively. All parsed nodes share the same root reference.
 */
package abu.node;

import abu.xml.XmlContent;
import abu.xml.XmlElement;

/**
 * 由XML定义节点信息
 */
public class DefinedNode extends Node {
	
	/**
	 * 构造函数
	 * @param xmlFile XML文件名
	 */
	public DefinedNode(String xmlFile) {
		this(xmlFile, true);
	}
	
	/**
	 * 构造函数
	 * @param xmlContent XML文件名或XML内容
	 * @param isFile 是否是文件
	 */
	public DefinedNode(String xmlContent, boolean isFile) {
		xml = new XmlContent(xmlContent, isFile);
		
		//读取根节点信息
		XmlElement elem;
		// If there is no "/node" element, the object is left unparsed.
		if ( (elem=xml.getElement("/node")) != null )
			parseNode(elem, this, "", this);
	}
	
	/**
	 * 受保护的构造函数
	 */
	protected DefinedNode() {
	}
	
	/**
	 * 私有构造函数
	 * @param level 层次级别
	 */
	private DefinedNode(int level) {
		super(level);
	}
	
	
	/**
	 * 从XML文件某个子树根节点下的信息构造树
	 * @param path 定位子树根节点的定位表达式
	 */
	private void loadAt(String path) {
		XmlElement elem;
		// Parses the subtree at path into this node and returns quietly if the path matches
		// nothing.
		if ( (elem=xml.getElement(path)) == null )
			return;
		
		parseNode(elem, this, "", this);
	}
	
	/**
	 * 解析节点信息
	 * @param elem 待解析的XML元素
	 * @param node 保存解析结果的对象
	 * @param pPath 父节点路径
	 * @param theRoot 根节点
	 */
	private void parseNode(
			XmlElement elem, 
			DefinedNode node, 
			String pPath, 
			Node theRoot) {
		
		node.root = theRoot;
		
		node.label = elem.getAttribute("label");
		node.hint = elem.getAttribute("hint");
		
		for(XmlElement e : elem.getChildList()) {
			if ("name".equals(e.getName())) {
				node.name = e.getValue();
				// A child's path is built from node.path at the moment its "node" element is
				// reached. The "name" element must therefore come before any child nodes. With
				// root "a" and child "b", the paths are "/a" and "/a/b".
				node.path = pPath + "/" + e.getValue();
			}
			else if ("value".equals(e.getName())) {
				if ("true".equals(e.getAttribute("cdata")))
					node.valueCData = true;

				node.value = e.getValue();
			}
			else if ("attr".equals(e.getName())) {
				NodeAttr attr;
				String name = e.getAttribute("name");
				String value = e.getAttribute("value");
				attr = new NodeAttr(node, name, value);
				attr.setLabel(e.getAttribute("label"));
				attr.setHint(e.getAttribute("hint"));
				
				String fieldName, fieldValue;
				for(XmlElement f : e.getChildList()) {
					if ("field".equals(f.getName())) {
						fieldName = f.getAttribute("name");
						fieldValue = f.getValue();
						// A field is stored only when both its name and its value are non-empty.
						if (!fieldName.isEmpty() && !fieldValue.isEmpty()) {
							attr.fieldMap.put(fieldName, fieldValue);
						}
					}
				}
				node.attrs.add(attr);
			}
			else if ("field".equals(e.getName())) {
				String fieldName = e.getAttribute("name");
				String fieldValue = e.getValue();
				if (!fieldName.isEmpty() && !fieldValue.isEmpty())
					node.fieldMap.put(fieldName, fieldValue);
			}
			else if ("node".equals(e.getName())) {
				// Children are one level below their parent and get their parent link before being
				// parsed recursively.
				DefinedNode n = new DefinedNode(node.level+1);
				n.parent = node;
				node.childs.add(n);
				parseNode(e, n, node.path, theRoot);
			}
		}
	}

	public static void main(String[] args) {
		Node n = new DefinedNode("D:\\nodedef_test.xml");
		System.out.println(n);
		
		System.out.println("============================");
		System.out.println(n.toDefinedString());
	}
}
