/*
 * Immutable key and value pair, both stored exactly as given.
 */
package abu.xml;

public class XmlAttribute
{
	public XmlAttribute(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public String getValue()
	{
		return value;
	}

	private String key;
	private String value;
}
