package abu.pool.net.message;

import java.util.HashMap;

/**
 * 消息数据结构。<br>
 * 包括多个段Segment，在一个段内根据name得到相关的value。<br>
 * <table>
 * <tr><td><center>Segment</center></td><td><center>...</center></td><td><center>Segment</center></td></tr>
 * <tr><td><b>Name</b>:Value</td><td><center>...</center></td><td><b>Name</b>:Value</td></tr>
 * <tr><td><center>...</center></td><td><center>...</center></td><td><center>...</center></td></tr>
 * <tr><td><b>Name</b>:Value</td><td><center>...</center></td><td><b>Name</b>:Value</td></tr>
 * </table>
 *
 */
public class Message{

	/**
	 * 在一个段里添加一个新的属性
	 * @param segName 段名称
	 * @param subName 属性名
	 * @param value 属性值
	 * @see Message#get(String, String)
	 */
	public void set(String segName,String subName,Object value){
		HashMap<String,Object> segment;
		// A segment is created on its first set.
		if((segment=segments.get(segName))==null){
			segment=new HashMap<String,Object>();
			segments.put(segName, segment);
		}
		segment.put(subName, value);
	}
	
	/**
	 * 根据segName段name属性，得到对应的属性值
	 * @param segName 段名称
	 * @param subName 段属性
	 * @return 对应的属性值
	 * @see Message#set(String, String, Object)
	 */
	public Object get(String segName,String subName){
		HashMap<String,Object> segment;
		// A missing segment, a missing name and a stored null value all return null.
		if((segment=segments.get(segName))==null) return null;
		return segment.get(subName);
	}
	
	@Override
	public String toString(){
		String msg="";
		for(String segName:segments.keySet()){
			HashMap<String,Object> segment;
			for(String name:(segment=segments.get(segName)).keySet()){
				Object value=segment.get(name);
				// Name and value are joined with no separator, e.g. "segname=a,key=bv"; HashMap
				// order makes the line order unspecified.
				msg+="segname="+segName+",key="+name+value+"\n";
			}
		}
		return msg;
	}
	
	private HashMap<String,HashMap<String,Object>> segments=new HashMap<String,HashMap<String,Object>>();
}
