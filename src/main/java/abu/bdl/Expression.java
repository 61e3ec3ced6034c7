/*
 * Parses a condition string into groups of name/value pairs, then rewrites each pair's value for
 * later lookups. parse splits the source into groups and each group on "&&", and builds one
 * KeyValuePair per piece. Per group, it may evaluate values through ValueOperation. It then either
 * splits each value into nested arrays with the group's numbered separator pairs or just decodes
 * it. The query methods only read orGroups, so parse must run first.
 */
package abu.bdl;

import abu.bdl.valueoperation.ValueOperand;
import abu.bdl.valueoperation.ValueOperation;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Expression {
	/**
	 * One list per piece of the split source, at the same index; slots for empty pieces stay null,
	 * which is why the readers below skip null entries.
	 */
	private ArrayList<KeyValuePair>[] orGroups ;
	@SuppressWarnings("unused")
	private String source ; 
	@SuppressWarnings("unused")
	private BDLScript script  ;

	/**
	 * Stores nothing, not even the script, so any query before parse fails on the null orGroups.
	 */
	public Expression(BDLScript bdl) {
	}
	@SuppressWarnings("unchecked")
	public void parse(String expression) throws Exception {
		this.source = expression ; // 保存原始表达式
		String [] expressionOrGroup = expression.split("") ; // 分割形成或表
		this.orGroups = new ArrayList[expressionOrGroup.length] ;
		ValueOperation vop  = new ValueOperation() ; // 运算实例
		for (int i=0;i<expressionOrGroup.length;i++) {
			String expessionPairs = expressionOrGroup[i] ;
			if (expessionPairs.isEmpty()) continue ;
			orGroups[i] = new ArrayList<KeyValuePair>() ;
			// Empty pieces such as the middle one in "a&&&&b" are skipped; a KeyValuePair
			// constructor exception aborts the whole parse.
			String [] keyValuePairs =expessionPairs.split("\\&\\&") ;  // 以&&分割
			for (int j=0;j<keyValuePairs.length;j++) {
				String pair = keyValuePairs[j] ;
				if (pair.isEmpty()) continue ;
				KeyValuePair kvp = new KeyValuePair(this,pair) ;
				orGroups[i].add(kvp);
			}
			String modeString ;
			KeyValuePair kvpModeString ;
			// 1 找到mode的值
			kvpModeString = getFirstKeyValuePair(i,"mode") ;
			boolean okToCalculate ;
			// A missing mode pair, or one without a value, counts as calculate; any other mode
			// value turns evaluation off for this group only.
			if (kvpModeString == null || (modeString=kvpModeString.getValue())==null) {
				okToCalculate = true ; // 缺省进行运算
			} else if ("calculate".equals(modeString)){
				okToCalculate = true ;
			} else {
				okToCalculate = false ;
			}

			// 2 如果是可以进行运算
			if (okToCalculate) {
				// 进行表达式计算
				for (int n=0;n<orGroups[i].size();n++) {
					KeyValuePair kvp = orGroups[i].get(n) ;
					// The mode pair is never evaluated, and a null result from operate leaves the
					// value as it was.
					if ("mode".equals(kvp.getName())) continue ;
					ValueOperand vod = vop.operate(kvp.getValue()) ;
					if (vod == null) continue ;
					String newValue = vod.toString() ;
					kvp.setValue(newValue);
				}
			}
			// 3 收集编号1到10的分隔符键值对
			String FSName1 = "";
			String FSName ;
			ArrayList<KeyValuePair> FSKVPairList = new ArrayList<KeyValuePair>() ;
			KeyValuePair FSPair ;
			int FSCounter = 1 ;
			// Each name is the counter appended to FSName1. The counter is incremented after the
			// FS_MAX test, so counters 1 through FS_MAX are tried, and the loop stops at the first
			// missing one. For example, pairs for 1 and 2 but not 3 give a two-entry list.
			while(true) {
				FSName = FSName1+FSCounter ;
				if (FSCounter++ > BDLScript.FS_MAX) break ;
				if ( (FSPair = getFirstKeyValuePair(i,FSName) )==null) {
					break ;
				} else {
					FSKVPairList.add(FSPair) ;
				}
			}
			Object vectObj ;
			if (FSKVPairList.size() > 0) {
				for (int m=0;m<orGroups[i].size();m++) {
					KeyValuePair kvp = orGroups[i].get(m) ;
					// contains compares by identity, since KeyValuePair does not override equals,
					// so only the separator pairs are skipped; the mode pair is split like any
					// other.
					if (FSKVPairList.contains(kvp)) continue ; 
					vectObj = buildValues(FSKVPairList,0,kvp.getValue()) ;
					// The separator count tells KeyValuePair.describeValues at which depth the
					// String[] leaves sit.
					kvp.setObjLevel(FSKVPairList.size()) ;
					kvp.setObjValue(vectObj);
				}
			} else {
				for (int m=0;m<orGroups[i].size();m++) {
						KeyValuePair kvp = orGroups[i].get(m) ;
						if (FSKVPairList.contains(kvp)) continue ; 
						kvp.setValue(BDLScript.decodeString(kvp.getValue()));
				}
			}
		}
	}

	/**
	 * Splits value by separator i, recursing with i+1 on each part, and returns an Object[] of the
	 * results. At the deepest level the recursion returns null, so that level returns its parts
	 * decoded as a String[]. With separators "," then ":", "a:b,c" gives
	 * Object[]{String[]{"a","b"}, String[]{"c"}}, one array level per separator.
	 */
	private Object buildValues(ArrayList<KeyValuePair> FSKVPairList, int i,String value) {
		KeyValuePair FSPair ;
		// Null marks the level past the last separator, telling the caller to return plain
		// strings.
		if (i >= FSKVPairList.size() || (FSPair=FSKVPairList.get(i)) == null || value == null)  return null ;
		// Pattern.quote makes the separator literal; split drops trailing empty parts, so "a,"
		// yields one part.
		String [] parts = value.split(Pattern.quote(FSPair.getValue())) ;
		Object[] vectObj = new Object[parts.length] ;
		Object gotObj ;
		boolean filled = true ;
		for (int m=0;m<parts.length;m++) {
			if ((gotObj=buildValues(FSKVPairList,i+1,parts[m])) == null) {
				filled = false ;
				break ;
			}
			vectObj[m] = gotObj ;
		}
		if (filled) { // 已经赋值完成,返回该赋值对象
			return vectObj ;
		} else {
			for (int m2=0;m2<parts.length;m2++) {
				parts[m2] = BDLScript.decodeString(parts[m2]) ;
			}
			return parts ;
		}
	}

	/**
	 * Counts the null slots left by empty pieces as well.
	 */
	public int getKVListSize() {
		return orGroups.length ;
	}
	/**
	 * Returns null for a slot left by an empty piece.
	 */
	public ArrayList<KeyValuePair> getAllKey(int i) {
		return orGroups[i] ;
	}
	public ArrayList<KeyValuePair> getKeyValuePair(String name) {
		ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>() ;
		ArrayList<KeyValuePair> kvList ;
		KeyValuePair kv ;
		for (int i=0;i<orGroups.length;i++) {
			if ((kvList=orGroups[i])==null) continue ;
			for (int j=0;j<kvList.size();j++) {
				kv = kvList.get(j) ;
				if (name.equals(kv.name)) {
					selectedKVList.add(kv);
				}
				
			}
			
		}
		return selectedKVList ;
	}
	public KeyValuePair getFirstKeyValuePair(String name) {
		ArrayList<KeyValuePair> kvList ;
		KeyValuePair kv ;
		for (int i=0;i<orGroups.length;i++) {
			if ((kvList=orGroups[i])==null) continue ;
			for (int j=0;j<kvList.size();j++) {
				kv = kvList.get(j) ;
				if (name.equals(kv.name)) {
					return kv ;
				}
			}
		}
		return null ;
	}
	/**
	 * Only an index past the end returns null; a negative index or a null slot throws.
	 */
	public KeyValuePair getFirstKeyValuePair(int iVal,String name) {
		if (iVal>=orGroups.length) return null ;
		ArrayList<KeyValuePair> kvList= orGroups[iVal] ;
		KeyValuePair kv ;
		for (int j=0;j<kvList.size();j++) {
			kv = kvList.get(j) ;
			if (name.equals(kv.name)) {
				return kv ;
			}
		}
		return null ;
	}

	public ArrayList<KeyValuePair> getKeyValuePair(int iVal,String name) {
		if (iVal>=orGroups.length) return null ;
		ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>() ;
		ArrayList<KeyValuePair> kvList = orGroups[iVal] ;
		KeyValuePair kv ;
		for (int j=0;j<kvList.size();j++) {
			kv = kvList.get(j) ;
			if (name.equals(kv.name)) {
				selectedKVList.add(kv);
			}
		}
		return selectedKVList ;
	}
	public ArrayList<KeyValuePair> getAllKeyValuePair() {
		ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>() ;
		ArrayList<KeyValuePair> kvList ;
		KeyValuePair kv ;
		for (int i=0;i<orGroups.length;i++) {
			if ((kvList=orGroups[i])==null) continue ;
			for (int j=0;j<kvList.size();j++) {
				if ((kv=kvList.get(j))!=null) {
					selectedKVList.add(kv)	;
				}
			}
		}
		return selectedKVList ;
	}
	
	@Override
	public String toString() {
		String s ="KEY-VALUE PAIRS:\n" ;
		ArrayList<KeyValuePair> kvList ;
		for (int i=0;i<orGroups.length;i++) {
			if ((kvList=orGroups[i])==null) continue ;
			for (KeyValuePair kv:kvList) {
				s+=kv+"\n" ;
			}
			if (i<orGroups.length-1) s+="" ;
		}
		return s ;
	}

	public String getSource() {
		return source ;
	}
	/**
	 * The casts below assume the user value was split by three separators, giving Object[] of
	 * Object[] of String[].
	 */
	public static void main(String[] args) throws Exception {
		String  fsControl ="" ;
		String  user ="" ;
		String  corp ="" ;
		String  role1 ="" ;
		String  role2 ="" ;
		String  userinfo  = 
			fsControl +
			user +
			corp +
			role1 +
			role2 ;
		BDLScript bdl = new BDLScript(userinfo) ;
		String okString1 ;
		String okString2 ;
		String okString3 ;
		String valueOfuser = null; 
		okString1 = bdl.get("") ;
		okString2 = bdl.get("");
		okString3 = bdl.get("");
		valueOfuser = bdl.get("user");
		System.out.println(""+okString1+""+okString2+""+okString3);
		System.out.println("user="+valueOfuser);
		Object objs ;
		objs = bdl.getObj("user") ;
		int cnt1=0 ;
		for (Object obj1:(Object[])objs) {
			int cnt2=0 ;
			System.out.println(""+(cnt1++)+"");
			for(Object obj2:(Object[])obj1) {
				int cnt3 = 0 ;
				System.out.print(""+(cnt2++)+"");
				for (String obj3:(String[])obj2) {
					System.out.print(""+(cnt3++)+"") ;
					System.out.println(""+obj3);
				}
			}
		}
	}
}
