/*
 * Parses small XML strings with XmlContent and queries elements by slash-separated paths from the
 * root. It reads values, attributes and child lists this way. A second test checks that text split
 * by an entity or a CDATA section is returned joined.
 */
package abu.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

public class XmlContentTest
{
	@Test
	public void parsesPathsValuesAndAttributes()
	{
		XmlContent xml = new XmlContent("<a><b k=\"1\">x</b><b>y</b><c><a>z</a><d>w</d></c></a>", false);

		assertEquals("a", xml.getRoot().getName());
		List<XmlElement> bs = xml.getElements("/a/b");
		assertEquals(2, bs.size());
		assertEquals("1", bs.get(0).getAttribute("k"));
		// Two elements share the path /a/b; getElement returns the later one, "y", while
		// getElements returns both in document order.
		assertEquals("y", xml.getElement("/a/b").getValue());
		// 同名元素嵌套后, 其后元素的路径不变
		assertEquals("z", xml.getElement("/a/c/a").getValue());
		assertEquals("w", xml.getElement("/a/c/d").getValue());
		// Only direct children count: b, b and c give 3, and the nested a and d are not included.
		assertEquals(3, xml.getRoot().getChildList().size());
		xml.display();
	}

	@Test
	public void textInPiecesComesBackWhole()
	{
		assertEquals("pear & fig", new XmlContent("<a>pear &amp; fig</a>", false).getRoot().getValue());
		assertEquals("<x> y", new XmlContent("<a><![CDATA[<x>]]> y</a>", false).getRoot().getValue());
	}
}
