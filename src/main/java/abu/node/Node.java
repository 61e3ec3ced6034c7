/*
 * Parses an XML document through XmlContent into a tree of Node objects and writes the tree back
 * out, either as plain XML or as a generic layout of node, name, value, attr and field elements.
 * Each node holds a name, value, attributes, a free-form field map, a level (1 at the top) and a
 * slash-separated path. The editing methods relink parent and child lists and then recompute level
 * and path through the static helpers liftNode, placeUnder and repath. Lookup maps given to
 * setNodeMap are filled by walking the tree, and addChild later registers new subtrees through the
 * root's maps.
 */
package abu.node;

import abu.xml.XmlAttribute;
import abu.xml.XmlContent;
import abu.xml.XmlElement;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Node
{
    /**
     * The string is read as a file path.
     */
    public Node(String xmlFile)
    {
        this(xmlFile, true);
    }

    /**
     * With isFile false, the string is the XML text itself, as main uses it. Every node built here
     * gets this instance as its root.
     */
    public Node(String xmlContent, boolean isFile)
    {
        xml = new XmlContent(xmlContent, isFile);
        // If the parsed root is null, buildTree returns at once and this node keeps its default
        // empty name and value.
        XmlElement root = xml.getRoot();
        buildTree(root, this, this);
    }

    /**
     * The node starts detached: it is its own root, with an empty path and no parsed content.
     */
    public Node(String name, String value, int level)
    {
        this.name = name;
        this.value = value;
        this.level = level;
    }

    public Node(int level)
    {
        this.level = level;
    }

    public Node() {}

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        appendXml(this, sb);

        return sb.toString();
    }

    /**
     * The file is overwritten with the UTF-8 bytes of toString.
     */
    public void toXmlFile(String file) throws Exception
    {
        FileOutputStream os = new FileOutputStream(file);

        String xml = this.toString();
        os.write(xml.getBytes("UTF-8"));
        os.close();
    }

    /**
     * Same as toXmlFile, but writes the name/value/attr/field layout from toDefinedString.
     */
    public void toDefinedXmlFile(String file) throws Exception
    {
        FileOutputStream os = new FileOutputStream(file);

        String xml = this.toDefinedString();
        os.write(xml.getBytes("UTF-8"));
        os.close();
    }

    public String toDefinedString()
    {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        appendDefinedXml(this, sb);

        return sb.toString();
    }

    // The first map is the default one used by getNode(Object...).
    public synchronized void setNodeMap(NodeMap<?>[] nodeMaps)
    {
        // A null array keeps the current maps. Maps are also indexed by name, so a repeated name
        // leaves only the later map reachable through getNode(String, ...). Names from an earlier
        // call stay in that index. registerNode then walks this node's subtree into every map in
        // the array.
        if (nodeMaps == null)
            return;

        maps = nodeMaps;
        for (NodeMap<?> nodeMap : maps)
        {
            this.nodeMaps.put(nodeMap.name, nodeMap);
        }

        registerNode(this);
    }

    public Object getNode(String nodeMapName, Object... params)
    {
        NodeMap<?> nodeMap;
        // An unknown map name gives null rather than an exception.
        if ((nodeMap = nodeMaps.get(nodeMapName)) == null)
            return null;

        return nodeMap.get(params);
    }

    public Object getNode(Object... params)
    {
        // With no maps set, the default lookup returns null.
        if (maps == null || maps.length == 0)
        {
            return null;
        }
        NodeMap<?> nodeMap = maps[0];
        return nodeMap.get(params);
    }

    public Node getChildNodeByName(String name)
    {
        if (name == null)
            return null;

        Node theNode = null;
        // Only direct children are searched, and the first match in list order wins.
        for (Node n : childs)
        {
            if (name.equals(n.getName()))
            {
                theNode = n;
                break;
            }
        }

        return theNode;
    }

    public String getChildNodeValueByName(String name)
    {
        Node child;
        // Returns null both when no child matches and when the matching child's value is null.
        if ((child = getChildNodeByName(name)) != null)
        {
            return child.getValue();
        }

        return null;
    }

    // build an attractive xml string
    private void appendDefinedXml(Node n, StringBuilder sb)
    {
        // The tag is indented by level-1 spaces and its contents by level spaces. For example, a
        // level-3 node gets two spaces before <node> and three before <name>. The top node has no
        // indent.
        for (int i = 1; i < n.level; ++i)
            sb.append(" ");
        sb.append("<node");

        // Empty or null label and hint are left out instead of being written as empty attributes.
        if (n.label != null && !n.label.isEmpty())
        {
            sb.append(" label=\"").append(escape(n.label)).append("\"");
        }
        if (n.hint != null && !n.hint.isEmpty())
        {
            sb.append(" hint=\"").append(escape(n.hint)).append("\"");
        }
        sb.append(">\n");

        for (int i = 1; i < n.level + 1; ++i)
            sb.append(" ");
        sb.append("<name>").append(escape(n.getName())).append("</name>\n");

        // A value element is written only for a non-empty value.
        if (n.getValue() != null && !n.getValue().isEmpty())
        {
            for (int i = 1; i < n.level + 1; ++i)
                sb.append(" ");
            sb.append("<value");

            // CDATA text is written unescaped, so the section also holds the newline and indent
            // written around the value.
            if (n.isValueCData())
            {
                sb.append(" cdata=\"true\">");
                sb.append("\n");

                for (int i = 1; i < n.level + 1; ++i)
                    sb.append(" ");
                sb.append("<![CDATA[\n");

                for (int i = 1; i < n.level + 1; ++i)
                    sb.append(" ");
                sb.append(n.getValue()).append("\n");

                for (int i = 1; i < n.level + 1; ++i)
                    sb.append(" ");
                sb.append("]]>\n");

                for (int i = 1; i < n.level + 1; ++i)
                    sb.append(" ");
                sb.append("</value>\n");
            }
            else
            {
                sb.append(">");
                sb.append(escape(n.getValue())).append("</value>\n");
            }
        }

        // build attributes
        for (NodeAttr attr : n.getAttrs())
        {
            // Attributes go one indent deeper than the node tag. An attribute with no fields is
            // self-closing; otherwise its fields nest one level further.
            for (int i = 1; i < n.level + 1; ++i)
                sb.append(" ");

            sb.append("<attr name=\"").append(escape(attr.getName())).append("\"");
            if (attr.getValue() != null && !attr.getValue().isEmpty())
            {
                sb.append(" value=\"").append(escape(attr.getValue())).append("\"");
            }
            if (attr.getLabel() != null && !attr.getLabel().isEmpty())
            {
                sb.append(" label=\"").append(escape(attr.getLabel())).append("\"");
            }
            if (attr.getHint() != null && !attr.getHint().isEmpty())
            {
                sb.append(" hint=\"").append(escape(attr.getHint())).append("\"");
            }
            final Set<Entry<String, String>> fieldList = attr.getFieldList();
            if (fieldList.size() <= 0)
            {
                sb.append("/>\n");
            }
            else
            {
                sb.append(">\n");

                for (Entry<String, String> entry : fieldList)
                {
                    for (int i = 1; i < n.level + 2; ++i)
                        sb.append(" ");
                    sb.append("<field name=\"").append(escape(entry.getKey())).append("\">\n");

                    for (int i = 1; i < n.level + 3; ++i)
                        sb.append(" ");
                    sb.append(escape(entry.getValue())).append("\n");

                    for (int i = 1; i < n.level + 2; ++i)
                        sb.append(" ");
                    sb.append("</field>\n");
                }

                for (int i = 1; i < n.level + 1; ++i)
                    sb.append(" ");
                sb.append("</attr>\n");
            }
        }

        // The node's own fields come after its attributes. fieldMap is a HashMap, so their order
        // is not fixed.
        final Set<Entry<String, String>> fieldList = n.getFieldList();
        for (Entry<String, String> entry : fieldList)
        {
            for (int i = 1; i < n.level + 1; ++i)
                sb.append(" ");
            sb.append("<field name=\"").append(escape(entry.getKey())).append("\">\n");

            for (int i = 1; i < n.level + 2; ++i)
                sb.append(" ");
            sb.append(escape(entry.getValue())).append("\n");

            for (int i = 1; i < n.level + 1; ++i)
                sb.append(" ");
            sb.append("</field>\n");
        }

        // Children are written recursively inside this node's element, before its closing tag.
        for (Node child : n.getChilds())
        {
            appendDefinedXml(child, sb);
        }

        for (int i = 1; i < n.level; ++i)
            sb.append(" ");
        sb.append("</node>\n");
    }

    /**
     * Writes the tree as plain XML with element names and attributes from the nodes. Text and
     * attribute values are escaped; a null value would throw at the length check.
     */
    private void appendXml(Node n, StringBuilder sb)
    {
        // The indent is level-1 spaces, as in the defined layout. Element and attribute names are
        // appended without escaping.
        for (int i = 1; i < n.level; ++i)
            sb.append(" ");

        sb.append("<").append(n.getName());

        for (NodeAttr attr : n.getAttrs())
        {
            sb.append(" ").append(attr.getName()).append("=\"").append(escape(attr.getValue())).append("\"");
        }

        sb.append(">");

        // An empty value puts the children on their own lines and indents the closing tag.
        // Otherwise the text stays inline, so a leaf with value x prints as <a>x</a> on one line.
        if (n.getValue().length() == 0)
        {
            sb.append("\n");
        }
        else if (n.isValueCData())
        {
            // CDATA text is written raw between the markers, with the same indent as the tag.
            sb.append("\n");

            for (int i = 1; i < n.level; ++i)
                sb.append(" ");
            sb.append("<![CDATA[\n");

            for (int i = 1; i < n.level; ++i)
                sb.append(" ");
            sb.append(n.getValue()).append("\n");

            for (int i = 1; i < n.level; ++i)
                sb.append(" ");
            sb.append("]]>\n");
        }
        else
        {
            sb.append(escape(n.getValue()));
        }

        for (Node child : n.getChilds())
        {
            appendXml(child, sb);
        }

        // The closing tag is indented only in the empty-value case, matching the newline written
        // after the open tag.
        if (n.getValue().length() == 0)
        {
            for (int i = 1; i < n.level; ++i)
                sb.append(" ");
        }
        sb.append("</").append(n.getName()).append(">");
        sb.append("\n");
    }

    // escape the characters that would end a text or a double-quoted attribute value.
    private static String escape(String s)
    {
        // The ampersand is replaced first, so the entities made by the later replacements are not
        // escaped again. A null input is passed through unchanged.
        if (s == null)
            return s;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void rebuild()
    {
        // This needs xml, which only the XML-reading constructors set.
        XmlElement root = xml.getRoot();
        buildTree(root, this, this);
    }

    private void registerNode(Node n)
    {
        // Pre-order walk: each map receives the node before its descendants.
        for (NodeMap<?> nodeMap : maps)
        {
            nodeMap.set(n);
        }

        for (Node child : n.childs)
        {
            registerNode(child);
        }
    }

    // e: xml element. n: a node. we will copy values from e to n.
    private void buildTree(XmlElement e, Node n, Node theRoot)
    {
        // A null element leaves the node untouched.
        if (e == null)
            return;

        // Every node in the parsed tree shares the same root. The level is not set here: the top
        // keeps 1 and each child is created at parent level + 1.
        n.root = theRoot;
        n.name = e.getName();
        n.value = e.getValue();
        n.path = e.getPath();

        for (XmlAttribute xa : e.getAttrList())
        {
            String attrName = xa.getKey();
            String attrValue = xa.getValue();
            // Attributes are owned by n and kept in the order that getAttrList returns.
            NodeAttr attr = new NodeAttr(n, attrName, attrValue);
            n.attrs.add(attr);
        }

        for (XmlElement xe : e.getChildList())
        {
            // The child is linked to n before recursing, so it already has its parent while its
            // own subtree is built.
            Node child = new Node(n.getLevel() + 1);
            child.parent = n;
            n.childs.add(child);
            buildTree(xe, child, theRoot);
        }
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public void setValueCData(boolean isCData)
    {
        this.valueCData = isCData;
    }

    public boolean isValueCData()
    {
        return valueCData;
    }

    public void setAttrs(List<NodeAttr> attrs)
    {
        // A null list is ignored; any other list is stored as given, not copied.
        if (attrs != null)
            this.attrs = attrs;
    }

    public List<NodeAttr> getAttrs()
    {
        return attrs;
    }

    public void addAttr(NodeAttr attr)
    {
        attrs.add(attr);
    }

    public String getAttrValueByName(String name)
    {
        NodeAttr attr;
        if ((attr = getAttrByName(name)) != null)
        {
            return attr.getValue();
        }

        return null;
    }

    public NodeAttr getAttrByName(String name)
    {
        if (name == null)
            return null;

        for (NodeAttr attr : attrs)
        {
            if (name.equals(attr.getName()))
            {
                return attr;
            }
        }

        return null;
    }

    public void setChilds(List<Node> childs)
    {
        // Unlike setAttrs, a null list is stored here.
        this.childs = childs;
    }

    public List<Node> getChilds()
    {
        return childs;
    }

    public List<Node> getChildsByName(String name)
    {
        // A fresh list is returned every time, and it is empty when the name is null or nothing
        // matches.
        List<Node> nodeList = new ArrayList<Node>();
        if (name == null)
            return nodeList;

        for (Node node : childs)
        {
            if (name.equals(node.getName()))
            {
                nodeList.add(node);
            }
        }
        return nodeList;
    }

    public void remove()
    {
        if (parent != null)
        {
            // Matching is by identity. The detached node keeps its level, path, root and children.
            for (int i = 0; i < parent.childs.size(); ++i)
            {
                Node node = parent.childs.get(i);
                if (node == this)
                {
                    parent.childs.remove(i);
                    parent = null;
                    break;
                }
            }
        }
    }

    public void promote()
    {
        if (parent != null)
        {
            // liftNode must run while parent still points to the old parent, because it derives
            // the new path from that parent's path. For example, C at /A/B/C (level 3) becomes
            // /A/C at level 2, goes to the end of A's child list, leaves B's list and takes A as
            // its parent. Under a top-level parent, the node is lifted and ends with a null
            // parent.
            liftNode(this);

            if (parent.parent != null)
            {
                parent.parent.childs.add(this);
            }
            parent.childs.remove(this);

            this.parent = parent.parent;
        }
    }

    // insert newParent between this node and its parent.
    public void insert(Node newParent)
    {
        if (newParent == null)
            return;

        // At the top, newParent becomes level 1 with path /name, and its own parent is not
        // changed. Otherwise newParent takes this node's level and parent, and it goes to the end
        // of the parent's child list rather than into this node's old position.
        if (parent == null)
        {
            newParent.level = 1;
            newParent.path = "/" + newParent.name;
        }
        else
        {
            parent.childs.remove(this);
            parent.childs.add(newParent);

            newParent.parent = parent;
            newParent.level = level;
            newParent.path = parent.path + "/" + newParent.name;
        }
        parent = newParent;
        newParent.childs.add(this);

        // The subtree moves down exactly one level. For example, B at /A/B (level 2) with
        // newParent N ends at /A/N/B (level 3) under N at /A/N (level 2). newParent's root is not
        // changed, and nothing is registered.
        repath(this, newParent.path);
    }

    public void expire()
    {
        if (parent != null)
        {
            // The children move to the end of the parent's list, each lifted one level before its
            // parent is reassigned, since liftNode reads this node's path. For example, child C of
            // /A/B becomes /A/C. This node ends detached and childless.
            parent.childs.remove(this);

            for (Node n : childs)
            {
                liftNode(n);
                parent.childs.add(n);
                n.parent = parent;
            }
            parent = null;
            childs.clear();
        }
        else
        {
            // At the top, each child's path becomes /name (lastIndexOf gives 0) and its parent
            // becomes null.
            for (Node n : childs)
            {
                liftNode(n);
                n.parent = null;
            }
            childs.clear();
        }
    }

    public void append(Node child)
    {
        if (child == null)
            return;
        // Unlike addChild, the whole subtree gets level and path recomputed, and nothing is
        // registered in the maps.
        child.parent = this;
        child.root = root;
        childs.add(child);
        placeUnder(child, this);
    }

    public Node copy()
    {
        Node crtNode = new Node(name, value, level);
        crtNode.hint = hint;
        crtNode.label = label;
        // The copy shares the same root, parent and xml content but is not added to the parent's
        // child list; children are deep-copied under the copy and attributes copied with the new
        // owner.
        crtNode.root = root;
        crtNode.parent = parent;
        crtNode.path = path;
        crtNode.valueCData = valueCData;
        crtNode.xml = xml;

        for (NodeAttr attr : attrs)
        {
            crtNode.attrs.add(attr.copy(crtNode));
        }

        // The copy gets its own map, so later setField calls on either node do not affect the
        // other.
        for (Entry<String, String> entry : fieldMap.entrySet())
        {
            crtNode.fieldMap.put(entry.getKey(), entry.getValue());
        }

        for (Node t : childs)
        {
            // Each child copy is re-parented to crtNode. Deeper copies are re-parented by the
            // recursion, but root still points at the original root.
            Node c = t.copy();
            c.parent = crtNode;
            crtNode.childs.add(c);
        }

        return crtNode;
    }

    // add a child to this node
    public void addChild(Node child)
    {
        if (child == null)
        {
            return;
        }
        // Only the added node gets a new path and level; its own children keep theirs. It takes
        // this node's root, since registration goes through root.
        child.root = root;
        // For example, under a node at /A with level 1, child X gets /A/X and level 2.
        child.path = path + "/" + child.name;
        child.level = level + 1;
        child.parent = this;
        childs.add(child);
        // registerNode recurses, so the child's whole subtree enters each of the root's maps. With
        // no maps set, this does nothing.
        root.registerNode(child);
    }

    public Node getRoot()
    {
        return root;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getLevel()
    {
        return level;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public void setParent(Node p)
    {
        parent = p;
    }

    public Node getParent()
    {
        return parent;
    }

    public void setField(String key, String value)
    {
        fieldMap.put(key, value);
    }

    public String getField(String key)
    {
        return fieldMap.get(key);
    }

    /**
     * This is a live view of the map, not a snapshot.
     */
    public Set<Entry<String, String>> getFieldList()
    {
        return fieldMap.entrySet();
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    public String getHint()
    {
        return hint;
    }

    // lift n to the level of n's parent.
    private static void liftNode(Node n)
    {
        // A node without a parent is left unchanged.
        if (n.parent != null)
        {
            // n moves up one level; its children are then placed under n's new path, so every
            // node in the subtree moves up exactly one level.
            n.level--;

            // The parent's last segment is replaced by n's name. For example, with parent /A/B,
            // pos is 2 and the result is /A/ plus the name.
            int pos = n.parent.path.lastIndexOf('/');
            n.path = n.parent.path.substring(0, pos + 1) + n.name;

            for (Node node : n.childs)
            {
                placeUnder(node, n);
            }
        }
    }

    // place n under p.
    private static void placeUnder(Node n, Node p)
    {
        // The level is set absolutely from p, so it is correct after any move; repath instead adds
        // one.
        n.level = p.level + 1;
        n.path = p.path + "/" + n.name;
        for (Node node : n.childs)
        {
            placeUnder(node, n);
        }
    }

    // change n's path in accordance of pPath
    private static void repath(Node n, String pPath)
    {
        // The level is incremented, not derived from a parent, so this is correct only when the
        // subtree moves down exactly one level, as in insert.
        n.level++;
        n.path = pPath + "/" + n.name;
        for (Node node : n.childs)
        {
            repath(node, n.path);
        }
    }

    public static void main(String args[]) throws Exception
    {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<李明 性别=\"男\" 年龄=\"38\" 婚姻=\"已婚\">"
                       + " <女儿 姓名=\"小红\" 年龄=\"6\" 年级=\"一年级\">"
                              + "  <梦想></梦想>"
                              + "  <职业>学习</职业>"
                       + " </女儿>"
                       + " <妻子 姓名=\"王芳\" 年龄=\"32\" 学历=\"本科\">"
                              + "  <工作>"
                                     + "   <职业1>家庭指导师</职业1>"
                                     + "   <职业2 名称=\"自由职业\">   </职业2>"
                              + "  </工作>"
                       + " </妻子>"
               + "</李明>";

        // false makes the constructor parse the string as XML text.
        Node root = new Node(xml, false);
        // The empty node is added at level 2 and printed after the parsed children.
        Node son = new Node();
        root.addChild(son);
        System.out.println(root);
    }

    /**
     * Name and value start as empty strings, so the length checks in appendXml work on nodes never
     * filled from XML.
     */
    protected String name = "";
    protected String value = "";
    protected boolean valueCData; // false, the value is not in CDATA.
    protected String label = "";
    protected String hint = "";

    /**
     * The path is empty for detached nodes until an edit or a parse assigns it.
     */
    protected String path = "";
    protected List<NodeAttr> attrs = new ArrayList<NodeAttr>();
    protected List<Node> childs = new ArrayList<Node>();
    /**
     * The top is level 1, and the writers indent by level-1 spaces.
     */
    protected int level = 1;

    /**
     * A node built without XML is its own root until it is added under another node.
     */
    protected Node root = this;
    /**
     * The parent is null for the top node and for detached nodes.
     */
    protected Node parent;
    /**
     * Fields are written only by the defined layout; appendXml ignores them.
     */
    protected Map<String, String> fieldMap = new HashMap<String, String>();
    /**
     * This is set only by the XML-reading constructors; copies share it.
     */
    protected XmlContent xml;

    /**
     * The empty default lets registerNode and addChild run before setNodeMap without effect.
     */
    protected NodeMap<?>[] maps = new NodeMap[0];

    /**
     * Maps are indexed by name for getNode(String, ...), and setNodeMap adds to this index without
     * clearing it.
     */
    private HashMap<String, NodeMap<?>> nodeMaps = new HashMap<String, NodeMap<?>>();
}
