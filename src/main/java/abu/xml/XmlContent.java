/*
 * Parses XML from a file path or an in-memory string with a StAX event reader. It builds a tree of
 * XmlElement nodes and an index from slash-separated paths such as "/a/b" to elements. A list of
 * open element names gives each element its path. The parent variable tracks the innermost open
 * element, so each new element is attached under it. Trimmed text becomes the value of the current
 * element. getElement and getElements read the index filled during parsing, and parse errors are
 * printed, leaving whatever was built so far.
 */
package abu.xml;

import abu.map.ArrayMap;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class XmlContent
{
	public XmlContent(String xmlFile)
	{
		parse(xmlFile,true);
	}
	
	public XmlContent(String xml, boolean isFile)
	{
		parse(xml,isFile);
	}

	public void parse(String xml, boolean isFile)
	{
		// A null input returns at once, keeping the earlier root, index and original text.
		if(xml==null)
			return;
		originalXml = xml;
		XMLEvent event = null;
		XMLEventReader reader = null;
		InputStream is = null;
		Reader rd = null;
		Iterator<?> attrs = null;
		Attribute attr = null;
		StartElement start = null;
		EndElement end = null;
		Characters chars = null;
		String name = "";
		ArrayList<String> nodeList = new ArrayList<String>();
		String attributeName = null;
		String attributeValue = null;
		XmlElement parent = null;
		XmlElement e = null;
		root = null;
	    XMLInputFactory factory = XMLInputFactory.newInstance();
	    // Coalescing merges adjacent text and CDATA into one Characters event, so setValue
	    // receives a whole run instead of pieces that would overwrite each other.
	    factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
	    try
	    {
	    	if(isFile)
	    		reader = factory.createXMLEventReader(is = new FileInputStream(xml));
	    	else
	    		reader = factory.createXMLEventReader(rd = new StringReader(xml));
	    	while(reader.hasNext())
	    	{
	    		event = reader.nextEvent();
	    		if(event.isStartElement())
	    		{
	    			start = event.asStartElement();
	    			name = start.getName().getLocalPart();
	    			// The first start element becomes the root; every later one is attached to
	    			// parent, the most recently opened element still open.
	    			if(root==null)
	    			{
	    				e = new XmlElement(name);
	    				root = e;
	    			}
	    			else
	    			{
	    				e = new XmlElement(name,parent);
	    				parent.addChild(e);
	    			}
	    			nodeList.add(name);
	    			// The name is pushed before the path is built, so in <a><b> the element b gets
	    			// "/a/b".
	    			String path = buildPath(nodeList);
	    			e.setPath(path);
	    			// Siblings with the same name share one path key; getElements returns the list
	    			// stored under it.
	    			elementMap.put(path, e);
	    			attrs = start.getAttributes();
	    			while(attrs.hasNext())
	    			{
	    				attr = (Attribute)attrs.next();
	    				attributeName = attr.getName().getLocalPart();
	    				attributeValue = attr.getValue();
	    				e.addAttribute(attributeName, attributeValue);
	    			}
	    			parent = e;
	    		}
	    		else if(event.isEndElement())
	    		{
	    			end = event.asEndElement();
	    			name = end.getName().getLocalPart();
	    			// Popping the closed name keeps paths right for the elements that follow.
	    			nodeList.remove(nodeList.size() - 1);
	    			// Both references move up one level. For <a><b/></a>, closing b makes e and
	    			// parent a, and closing a makes both null.
	    			if(e!=null)
	    				e = parent = e.getParent();
	    		}
       			else if(event.isCharacters())
	    		{
	    			chars = event.asCharacters();
	    			String data = chars.getData();
	    			// Text after the root closes is dropped because e is null. Text after a child
	    			// closes goes to the enclosing element, so in <a><b>x</b>y</a> a gets "y".
	    			if(e!=null)
	    			{
			    		if(data!=null&&!(data = data.trim()).isEmpty())
			    		{
			    			if(name.equals("content"))
			    			{
			    				System.out.println("name=["+name+"]");
			    				System.out.println("value=["+data+"]");
			    			}
			    			e.setValue(data);
			    		}
					}
			    }
	    	}
	    }
	    catch(Exception ex)
	    {
	    	System.out.println("xml=["+xml+"]");
	    	ex.printStackTrace();
	    }
	    finally
	    {
	    	// Closes whichever source was opened; if opening failed, the resulting exception is
	    	// swallowed.
	    	try
	    	{ 
	    		if(isFile)
	    			is.close();
	    		else
	    			rd.close();
	    	}catch(Exception ign){};
	    	try
	    	{ 
	    		reader.close();
	    	}catch(Exception ign){};
	    	
	    }
	}

	public XmlElement getRoot()
	{
		return root;
	}
	
	public List<XmlElement> getElements(String path)
	{
		return elementMap.getList(path);
	}
	
	public XmlElement getElement(String path)
	{
		return elementMap.get(path);
		
	}

	/**
	 * Joins the names with a leading slash, so ["a","b"] gives "/a/b" and an empty list gives "".
	 */
	private static String buildPath(ArrayList<String> nodeList)
	{
		String strXMLPath = "";
		int iLength = nodeList.size();
		for (int i = 0; i < iLength; i++)
		{
			strXMLPath = strXMLPath + "/" + nodeList.get(i);
		}
		return strXMLPath;
	}

	public String getOriginalXmlStr()
	{
		return originalXml;
	}
	
	private ArrayMap<String,XmlElement> elementMap = new ArrayMap<String,XmlElement>();
	private XmlElement root;
	private String originalXml;
	
	public void display()
	{
		for(String path:elementMap.keySet())
		{
			System.out.println("path:"+path);
			List<XmlElement> elements = elementMap.getList(path);
			for(XmlElement e:elements)
				e.display();
		}
	}
	
    /**
     * Prints each child's name and value, recursing depth-first between a header and footer line
     * for each element.
     */
    public static void printChild(XmlElement elem){
        
        System.out.println("--------"+elem.getName()+"的子节点-----------");
        
        for(XmlElement e : elem.getChildList()){
            System.out.println(e.getName()+":"+e.getValue());
            printChild(e);
        }
        
        System.out.println("---------"+elem.getName()+"结束--------------");
    }
	
	public static void main(String[] args)
	{
		new XmlContent("D:\\resource.xml");
	}
}
