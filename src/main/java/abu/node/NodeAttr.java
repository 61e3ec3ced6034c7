/*
 * Attribute of a Node: name and value are fixed at construction, label and hint can be set later,
 * and extra fields sit in an insertion-ordered map; copy carries all of these to another owner.
 */
package abu.node;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 节点属性: 名称、值、标签、提示及字段表
 */
public class NodeAttr
{
    public NodeAttr(Node owner, String name, String value)
    {
        this.owner = owner;
        this.name = name;
        this.value = value;
    }

    public NodeAttr copy(Node newOwner)
    {
        NodeAttr attr = new NodeAttr(newOwner, name, value);
        attr.label = label;
        attr.hint = hint;
        // The copy gets its own map with the same entries, so later changes to either map stay
        // separate.
        attr.fieldMap.putAll(fieldMap);
        return attr;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getHint()
    {
        return hint;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    public Set<Entry<String, String>> getFieldList()
    {
        // A live view of fieldMap, iterated in insertion order.
        return fieldMap.entrySet();
    }

    protected Node owner;
    protected String name;
    protected String value;
    protected String label;
    protected String hint;
    protected Map<String, String> fieldMap = new LinkedHashMap<String, String>();
}
