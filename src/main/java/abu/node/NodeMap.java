package abu.node;

import abu.map.ArrayMap;

/**
 * 节点map，为节点树建立索引。
 */
public abstract class NodeMap<K>
{
    /**
     * 指定NodeMap的名称。
     * @param name
     */
    public NodeMap(String name)
    {
        this.name = name;
    }
    
    /**
     * 为节点建立索引。
     * @param n节点
     */
    public abstract void set(Node n);
    
    /**
     * 从此映射中提取具体的Node对象。
     * @param k值，如OID。
     * @return n节点
     * @see set(Node)
     * @see ArrayMap
     */
    public abstract Object get(Object... k);
    
    protected String name = "";
    /**
     * Subclasses fill this map in set and read it in get.
     */
    protected ArrayMap<K, Node> map = new ArrayMap<K, Node>();
}
