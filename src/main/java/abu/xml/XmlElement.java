/*
 * Holds one node of the parsed XML tree: its name, trimmed text, attributes in document order,
 * path, parent link and children. The text and path fields start as "", so they read as "" rather
 * than null until set. The parent stays null for the root or when never set.
 */
package abu.xml;

import java.util.ArrayList;

public class XmlElement
{
	public XmlElement(String name)
	{
		this.name = name;
	}
	
	public XmlElement(String name, XmlElement parent)
	{
		this.name = name;
		this.parent = parent;
    }

	public void addAttribute(String key, String value)
	{
		attributes.add(new XmlAttribute(key,value));
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getValue()
	{
		return value;
	}
	
	/**
	 * A linear search where the first matching key wins, so a missing attribute and an empty one
	 * both yield "".
	 */
	public String getAttribute(String name)
	{
		for(XmlAttribute attr:attributes)
		{
			if(name.equals(attr.getKey()))
				return attr.getValue();
		}
		return "";
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public ArrayList<XmlAttribute> getAttrList()
	{
		// Returns the live list, so changes made by callers alter this element.
		return attributes;
	}
	
	public void display()
	{
		System.out.println("name="+name+",value="+value+",path="+path);
		System.out.println("--------attributeslist--------");
		for(XmlAttribute attr:attributes)
		{
			System.out.println(attr.getKey()+":"+attr.getValue());
		}
		if(parent!=null)
			System.out.println("the parent:"+parent.getName());
		for(XmlElement child:children)
		{
			System.out.println("the child:"+child.getName());
		}
		System.out.println("--------end--------");
	}
	
	/**
	 * The child's parent link is not set here; the two-argument constructor or setParent must do
	 * that, as XmlContent does.
	 */
	public void addChild(XmlElement child)
	{
		children.add(child);
	}
	
	public ArrayList<XmlElement> getChildList()
	{
		// Returns the live child list, not a copy.
		return children;
	}
	
	public void setParent(XmlElement parent)
	{
		this.parent = parent;
	}
	
	public XmlElement getParent()
	{
		return parent;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getPath()
	{
		return path;
	}

	private String name = "";
	private String value = "";
	private ArrayList<XmlAttribute> attributes = new ArrayList<XmlAttribute>();
	private String path = "";
	private ArrayList<XmlElement> children = new ArrayList<XmlElement>();
	private XmlElement parent;
}
