package abu.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可以存放相同key的map
 */
public class ArrayMap<K,V> extends HashMap<K,V>{

	private static final long serialVersionUID = 1L;

	@Override
	public V put(K key,V value){
		//取出key对应的list
		ArrayList<V> valueList = null;
		// Every value put under a key is kept in that key's list, while the inherited map keeps
		// only the latest one; putAll puts through here and remove drops the key's list.
		if((valueList = valueLists.get(key)) == null){
			valueList = new ArrayList<V>();
			valueLists.put(key, valueList);
		}
		
		//将value添加到list中
		valueList.add(value);
		
		//添加到map中
		return super.put(key, value);
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> map){
		for(Map.Entry<? extends K, ? extends V> entry : map.entrySet()){
			put(entry.getKey(), entry.getValue());
		}
	}
	
	@Override
	public V remove(Object key){
		valueLists.remove(key);
		return super.remove(key);
	}
	
	/**
	 * Returns null for a key that was never put.
	 */
	public List<V> getList(Object key){
		return valueLists.get(key);
	}
	
	private HashMap<K,ArrayList<V>> valueLists = new HashMap<K,ArrayList<V>>();
}
