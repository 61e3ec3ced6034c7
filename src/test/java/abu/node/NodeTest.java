/*
 * Tests Node, an XML tree built from a string or a file, covering lookup by child name, paths,
 * attributes, copying, structural edits and writing back to a file. It also tests DefinedNode,
 * which reads and writes a format that describes nodes with name, value, attr and field elements.
 * Each test builds its own tree from the shared XML string.
 */
package abu.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NodeTest
{
    private static final String XML = "<a x=\"1\"><b><c><d>v</d></c></b><e>w</e></a>";

    @Test
    public void editsTreeAndWritesItOut(@TempDir Path dir) throws Exception
    {
        // This constructor is given XML text together with false, while the one-argument form
        // further down is given a file path.
        Node root = new Node(XML, false);
        Node b = root.getChildNodeByName("b");
        // Paths list element names from the root, so d, three levels below a, gets /a/b/c/d.
        assertEquals("/a/b/c/d", b.getChildNodeByName("c").getChildNodeByName("d").getPath());
        assertEquals("1", root.getAttrValueByName("x"));

        // 副本可再添加子节点
        Node copy = b.copy();
        // The copy keeps the original root, so a child added to it gets a path under /a/b, yet the
        // original b does not gain that child.
        copy.addChild(new Node("f", "u", 0));
        assertSame(root, copy.getRoot());
        assertEquals("/a/b/f", copy.getChildNodeByName("f").getPath());
        assertNull(b.getChildNodeByName("f"));

        root.addChild(new Node("g", "t", 0));
        File file = dir.resolve("node.xml").toFile();
        root.toXmlFile(file.getPath());
        // Reading the written file back checks that the added node and the original nested values
        // survive the round trip.
        Node read = new Node(file.getPath());
        assertEquals("t", read.getChildNodeValueByName("g"));
        assertEquals("w", read.getChildNodeValueByName("e"));
        assertEquals("v", read.getChildNodeByName("b").getChildNodeByName("c").getChildNodeValueByName("d"));
    }

    @Test
    public void markupInTextAndAttributesReadsBack()
    {
        // The inner Node decodes the entities and toString encodes them again, so the outer parse
        // must recover the same text and attribute value.
        Node read = new Node(new Node("<a k=\"x &amp; &quot;y&quot;\">1 &lt; 2</a>", false).toString(), false);
        assertEquals("1 < 2", read.getValue());
        assertEquals("x & \"y\"", read.getAttrValueByName("k"));
    }

    @Test
    public void builtNodesAndCopiedChildrenTakeEdits()
    {
        // Nodes built without parsing still wire parent and root, so a grandchild added after kid
        // was attached reports top as its root.
        Node top = new Node("top", "", 1);
        Node kid = new Node("kid", "", 0);
        top.addChild(kid);
        kid.addChild(new Node("leaf", "v", 0));
        assertSame(top, kid.getChildNodeByName("leaf").getRoot());

        // 副本的子节点挂在副本下
        Node b = new Node(XML, false).getChildNodeByName("b");
        Node copy = b.copy();
        // Removing c from the copy leaves b's own child list intact, so the copy's children belong
        // to the copy alone.
        copy.getChildNodeByName("c").remove();
        assertEquals(0, copy.getChilds().size());
        assertEquals(1, b.getChilds().size());
    }

    @Test
    public void promoteAndExpireRepathTheWholeSubtree()
    {
        Node root = new Node(XML, false);
        Node c = root.getChildNodeByName("b").getChildNodeByName("c");
        // promote moves c up under its grandparent, and the paths and levels of its descendants
        // are recomputed. d's level of 3 means levels count from 1 at the root.
        c.promote();
        assertSame(root, c.getParent());
        assertEquals("/a/c", c.getPath());
        assertEquals("/a/c/d", c.getChildNodeByName("d").getPath());
        assertEquals(3, c.getChildNodeByName("d").getLevel());

        root = new Node(XML, false);
        Node b = root.getChildNodeByName("b");
        // expire removes b but keeps its children, which move up under the root in its place with
        // the whole subtree repathed.
        b.expire();
        c = root.getChildNodeByName("c");
        assertNull(root.getChildNodeByName("b"));
        assertEquals("/a/c", c.getPath());
        assertEquals("/a/c/d", c.getChildNodeByName("d").getPath());
        assertEquals(3, c.getChildNodeByName("d").getLevel());
    }

    @Test
    public void definedNodeReadsAndWritesItsOwnFormat(@TempDir Path dir) throws Exception
    {
        // The definition describes a top node with value 1, a color attribute that carries its own
        // field, a field f, and a child kid. kid's value is CDATA, so a<b stays literal.
        String def = "<node label=\"根\"><name>top</name><value>1</value>"
                + "<attr name=\"color\" value=\"red\" hint=\"h\"><field name=\"k\">v</field></attr>"
                + "<field name=\"f\">g</field>"
                + "<node><name>kid</name><value cdata=\"true\"><![CDATA[a<b]]></value></node></node>";
        DefinedNode n = new DefinedNode(def, false);
        Node kid = n.getChildNodeByName("kid");
        assertEquals("/top/kid", kid.getPath());
        assertEquals("a<b", kid.getValue());
        assertEquals("red", n.getAttrValueByName("color"));
        assertEquals("g", n.getField("f"));

        File file = dir.resolve("def.xml").toFile();
        n.toDefinedXmlFile(file.getPath());
        DefinedNode read = new DefinedNode(file.getPath());
        // Writing the defined form and reading it back must give the same defined string,
        // including the label and the attribute's field.
        assertEquals(n.toDefinedString(), read.toDefinedString());
        assertEquals("v", read.getAttrByName("color").getFieldList().iterator().next().getValue());
        assertEquals("根", read.getLabel());
    }
}
