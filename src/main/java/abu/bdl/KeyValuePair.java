/*
 * Parses one condition piece into a name, an optional value and a comparison operator, and holds
 * the nested split value that Expression attaches. Non-empty split pieces fill name, then value,
 * and a third piece throws. The operator comes from the first pattern test that matches, so the
 * order of the checks decides it. When no operator matches and only a name was read, the value
 * becomes null or a copy of the name.
 */
package abu.bdl;

public class KeyValuePair {
	String name ;
	String value ;
	Operator operator ;
	@SuppressWarnings("unused")
	private String source ;
	private int objLevel ;
	private Object objValue ;
	@SuppressWarnings("unused")
	private Expression exp ;
	public KeyValuePair(Expression exp,String source) throws Exception {
		setExp(exp) ;
		// 1 means the name comes next, 2 the value, 3 both were read; after the loop 2 means a
		// bare name.
		int nameOrValue = 1;
		String [] partOfExp = source.split("") ;
		for(int i=0;i<partOfExp.length;i++) {
			if (partOfExp[i].isEmpty()) continue ;
			switch(nameOrValue) {
			case 1:
				this.name = partOfExp[i] ;
				nameOrValue++ ;
				break ;
			case 2:
				this.value = partOfExp[i] ;
				nameOrValue++ ;
				break ;
			default:
				throw new Exception("不是合法的Key-Value格式,操作数超过2个") ;
			}
		}
		if (source.matches("")) {
			this.operator = Operator.GE ;
		} else if (source.matches("")) {
			this.operator = Operator.LE ;
		} else if (source.matches("")) {
			this.operator = Operator.NE ;
		} else if (source.matches("")) {
			this.operator = Operator.GT ;
		} else if (source.matches("")) {
			this.operator = Operator.LT ;
		} else if (source.matches("")) {
			this.operator = Operator.EQ ;
		} else if (nameOrValue == 2) {
			// 如果只有一个单词对,表示该对是true,即存在该对
			if (source.matches("")) {
				// 置为空值
				this.value = null  ;
			} else {
				this.value = this.name ;
			}	
		}
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public Object getObjValue() {
		return objValue ;
	}
	public void setObjValue(Object objValue) {
		this.objValue = objValue ;
	}
	public int getObjLevel() {
		return objLevel ;
	}
	public void setObjLevel(int level) {
		objLevel = level ;
	}
	public void setExp(Expression exp) {
		this.exp = exp ;
	}
	public Expression getExp() {
		return exp ;
	}
	@Override
	public String toString() {
		String info ;
		info = "name="+name+",oper="+operator+
			",value="+value ;
		if (objValue != null) {
			info += describeValues(1,objValue) ;
		}
		return info  ;
	}

	private String describeValues(int level, Object obj) {
		String paramInfo = "\nlevel="+level+"\n" ;
		// Expression sets objLevel to the separator count and buildValues puts the String[] leaves
		// at that depth, counting from 1; a different objLevel would make a cast fail.
		if (level == objLevel) {
			for (String s:(String[])obj) {
				paramInfo += s + "\n" ;
			}
			return paramInfo ;
		} else {
			for (Object o:(Object[])obj) {
				paramInfo += describeValues(level+1,o) ;
			}
			return paramInfo ;
		}
	}
	public static void main(String[] args) {
		KeyValuePair kvp = null;
		try {
			// If the constructor throws, kvp stays null and println prints "null".
			kvp = new KeyValuePair(null,"") ;
		} catch (Exception e) {
			System.out.println(e) ;
		}
		System.out.println(kvp) ;
	}
}
