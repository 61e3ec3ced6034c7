/*
 * Parses a selector script into an ordered list of Expression objects and answers lookups over
 * them. parse unescapes the text, splits it on commas and hands each non-empty piece to
 * Expression.parse. The lookup methods walk the expressions in order and either stop at the first
 * match or gather every match. isCompatible checks each key of another script or expression
 * against the first pair this script holds for that key. The static maps swap six special
 * characters for placeholder characters and back, and unescape uses the encode map so that escaped
 * separators survive the comma split.
 */
package abu.bdl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 对象选择器脚本的语句解析器。
 * <p>
 * 该类是对象选择器的脚本语言处理类。该对象是对集合类对象数据选取语法执行过程的模拟，能够将按照对象选择器脚本语法编写的描述性语句映射为集合类对象数据筛选的执行选取过程。
 * <p>
 * 该类具有描述对象数据筛选表达式的简单语法处理机制，其语言结构遵循以下规范。
 * <ul>
 * <B>Syntax Parsed To</B>
 * <li>List(Expression)</li>
 * <li>Expression({key[operator]value}...) = key[operator]value&...</li>
 * <li>KeyValuePair = key[operator]value</li>
 * </ul>
 * <p>
 * Operators
 * <ul>
 * <li>EQ = '='</li>
 * <li>NE = '!'</li>
 * <li>GT = '>'</li>
 * <li>GE = '>='</li>
 * <li>LT = '<'</li>
 * <li>LE = '<='</li>
 * </ul>
 * <p>
 * eg. <Beans>userid>3&sex=1,userid<7&age>20,province!北京&city=广州
 * <p>
 * 使用该类时需要注意以下几点。
 * <ul>
 * <li>语句的结构组成语法。</li>
 * <li>对象排序记录比较的操作符语义。</li>
 * <li>选取条件部份内部元素的数据类型。</li>
 * <li>选取条件子运算表达式的前后关系。</li>
 * <li>列表为重复数据记录。</li>
 * <li>列表或其他同用类结构的数据能否被缓存。</li>
 * </ul>
 *
 */
public class BDLScript
{
	/** 特殊字符等编码映射表。 */
	private static HashMap<Character, Character> encodeMap;

	/** 特殊字符等解码映射表。 */
	private static HashMap<Character, Character> decodeMap;

	public final static int FS_MAX = 10;

	public final static String FS_NAME_PREFIX = "FS";

	public final static char ESCAPE = '\\';

	/**
	 * 解析反斜杠转义：被转义的特殊字符替换为其编码字符，其余字符原样保留。
	 * 末尾单独的反斜杠原样保留。
	 *
	 * @param s String
	 * @return String
	 */
	private static String unescape(String s)
	{
		// Copies the text between backslashes and replaces each escaped character. For example,
		// "a\,b" finds offset 1, appends "a", maps ',' to its placeholder, moves i to 3 and then
		// appends "b". An escaped character that is not in the map, such as "\x", becomes a plain
		// "x".
		StringBuilder sb = new StringBuilder();
		int offset = 0;
		int i = 0;
		Character ch;
		Character ch2;
		int len = s.length();
		while ((offset = s.indexOf(ESCAPE, i)) >= 0)
		{
			// A backslash as the last character escapes nothing and is kept with the text before it.
			if (offset < (len - 1))
			{
				sb.append(s.substring(i, offset));
				ch = s.charAt(++offset);
				if ((ch2 = encodeMap.get(ch)) == null)
				{
					sb.append(ch);
				}
				else
				{
					sb.append(ch2);
				}
				i = offset + 1;
			}
			else
			{
				break;
			}
		}

		// i stays 0 only when no escape was consumed, either because there was no backslash or
		// because the only one came last, so the input is returned unchanged.
		if (i == 0)
		{
			return s;
		}

		sb.append(s.substring(i));

		return sb.toString();
	}

	public static boolean isFS(String fs)
	{
		String s;
		// Accepts exactly "FS1" through "FS10". Inputs such as "FS0", "FS11", "fs1" and null all
		// give false.
		for (int i = 1; i <= FS_MAX; i++)
		{
			s = FS_NAME_PREFIX + i;
			if (s.equals(fs))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * encode String
	 *
	 * @param s String
	 * @return String
	 */
	public static String encodeString(String s)
	{
		if (s != null)
		{
			// Replaces every occurrence of each key. The keys and the placeholder characters are
			// disjoint, so the HashMap's iteration order cannot change the result. A null input is
			// returned as null.
			for (Map.Entry<Character, Character> kv : encodeMap.entrySet())
			{
				s = s.replace(kv.getKey().charValue(), kv.getValue().charValue());
			}
		}

		return s;
	}

	/**
	 * decode String
	 *
	 * @param s String
	 * @return String
	 */
	public static String decodeString(String s)
	{
		if (s != null)
		{
			// Reverses encodeString, turning each placeholder back into its special character. A
			// null input is returned as null.
			for (Map.Entry<Character, Character> kv : decodeMap.entrySet())
			{
				s = s.replace(kv.getKey().charValue(), kv.getValue().charValue());
			}
		}

		return s;
	}

	/** 条件表达式列表 */
	private ArrayList<Expression> expressions;

	private String source;

	/** BDLScript 构造器。 */
	public BDLScript()
	{
		super();

		expressions = new ArrayList<Expression>();
	}

	/**
	 * BDLScript 构造器。
	 * <p>
	 *
	 * @param ss 对象数据选取条件表达式
	 * @throws Exception
	 */
	public BDLScript(String ss) throws Exception
	{
		this();

		this.parse(ss);
	}

	/**
	 * 解析表达式。
	 * <p>
	 *
	 * @param ss 对象数据选取条件表达式(Syntax)
	 * @throws Exception
	 */
	public void parse(String ss) throws Exception
	{
		// A null input leaves the script as it is. Repeated calls append more expressions to the
		// list, and source keeps only the latest raw text, taken before unescaping.
		if (ss == null)
			return;

		source = ss;
		ss = unescape(ss);

		// The split happens after unescaping, so an escaped comma is already a placeholder and
		// does not split. Empty pieces, as in "a=1,,b=2", are skipped.
		String[] expList = ss.split(",");
		Expression exp;
		for (int i = 0; i < expList.length; i++)
		{
			if (!expList[i].isEmpty())
			{
				exp = new Expression(this);
				exp.parse(expList[i]);
				expressions.add(exp);
			}
		}
	}

	/**
	 * 获取指定名称关键字对应的<I>首个</I>值项内容。
	 * <p>
	 * 对于重复的键值，该方法仅返回其中的第一个而不对余下的匹配项进行操作。
	 * <p>
	 *
	 * @param fss 表达式名称
	 * @return 该名称项的值，若不存在则返回null
	 */
	public String get(String fss)
	{
		String value = null;
		KeyValuePair kvp = null;

		// Gives null when no expression holds a pair with this name.
		if ((kvp = getFirstKeyValuePair(fss)) != null)
		{
			value = kvp.getValue();
		}

		return value;
	}

	/**
	 * 获取指定名称关键字对应的<I>首个</I>值项内容。
	 * <p>
	 * 该方法获取对应项的值，并将其转为可能的基本数据类型再返回。 对于重复的键值，该方法仅返回其中的第一个而不对余下的匹配项进行操作。
	 * <p>
	 *
	 * @param fss 表达式名称
	 * @return 该名称项的值
	 */
	public Object getObj(String fss)
	{
		Object obj = null;
		KeyValuePair kvp = null;

		if ((kvp = getFirstKeyValuePair(fss)) != null)
		{
			obj = kvp.getObjValue();
		}

		return obj;
	}

	/**
	 * 获取指定名称关键字对应的<I>首个</I>键值对。
	 * <p>
	 * 对于重复的键值，该方法仅返回其中的第一个而不对余下的匹配项进行操作。
	 * <p>
	 *
	 * @param fss 表达式名称
	 * @return 该名称项的键值对
	 */
	public KeyValuePair getFirstKeyValuePair(String fss)
	{
		Expression exp;
		KeyValuePair kv;

		// Expressions are searched in parse order, and within each expression its own first match
		// is taken.
		for (int i = 0; i < expressions.size(); i++)
		{
			exp = expressions.get(i);
			if ((kv = exp.getFirstKeyValuePair(fss)) != null)
			{
				return kv;
			}
		}

		return null;
	}

	/**
	 * 获取指定名称关键字对应的键值对列表。
	 * <p>
	 * 该方法获取所有对应的键值对，其可能包含多个亦可能仅有1个。
	 * <p>
	 *
	 * @param fss 表达式名称
	 * @return 该名称项的值
	 */
	public ArrayList<KeyValuePair> getKeyValuePairList(String fss)
	{
		ArrayList<KeyValuePair> kvList = null;
		Expression exp;

		for (int i = 0; i < expressions.size(); i++)
		{
			exp = expressions.get(i);
			// Returns the list of only the first expression that has a pair for the key, with no
			// merging, and null when none does. getAllKeyValuePairByKey gathers from all
			// expressions and returns an empty list instead of null.
			if ((kvList = exp.getKeyValuePair(fss)) != null && kvList.size() > 0)
			{
				return kvList;
			}
		}

		return null;
	}

	/**
	 * 获取多个值的命名关键字对应值列表。
	 * <p>
	 * 该方法获取对应项的所有值。
	 * <p>
	 *
	 * @param fss 多值的命名关键字
	 * @return 该名称项的值
	 */
	public ArrayList<String> getAllValuesByKey(String fss)
	{
		Expression exp;
		ArrayList<KeyValuePair> kvList = null;
		ArrayList<String> valueList = new ArrayList<String>();

		for (int i = 0; i < expressions.size(); i++)
		{
			exp = expressions.get(i);
			if ((kvList = exp.getKeyValuePair(fss)) != null && kvList.size() > 0)
			{
				for (KeyValuePair kv : kvList)
				{
					// Reads the value field directly instead of calling getValue.
					valueList.add(kv.value);
				}
			}
		}

		return valueList;
	}

	/**
	 * 获取指定名称关键字对应的键值对列表。
	 * <p>
	 * 该方法获取对应项的所有键值对对象，前提是对应的名称关键字能够在对应的位置匹配对应的键值对。
	 * <p>
	 *
	 * @param fss 多值的命名关键字
	 * @return 该名称项的值
	 */
	public ArrayList<KeyValuePair> getAllKeyValuePairByKey(String fss)
	{
		Expression exp;
		ArrayList<KeyValuePair> kvList = null;
		ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>();

		for (int i = 0; i < expressions.size(); i++)
		{
			exp = expressions.get(i);
			if ((kvList = exp.getKeyValuePair(fss)) != null && kvList.size() > 0)
			{
				selectedKVList.addAll(kvList);
			}
		}

		return selectedKVList;
	}

	public ArrayList<KeyValuePair> getAllKeyValuePair()
	{
		Expression exp;
		ArrayList<KeyValuePair> kvList = null;
		ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>();

		for (int i = 0; i < expressions.size(); i++)
		{
			exp = expressions.get(i);
			if ((kvList = exp.getAllKeyValuePair()) != null && kvList.size() > 0)
			{
				selectedKVList.addAll(kvList);
			}
		}

		return selectedKVList;
	}

	/**
	 * 获取KV数据的Map映射。
	 *
	 * @return KeyValue 的Map映射
	 */
	public Map<String, String> getAllKVMap()
	{
		Map<String, String> KVMap = new HashMap<String, String>();
		for (KeyValuePair kv : getAllKeyValuePair())
		{
			// Pairs with a null name are skipped. A later pair with the same name overwrites an
			// earlier one, so each name keeps its last value.
			if (kv.name != null)
			{
				KVMap.put(kv.name, kv.value);
			}
		}

		return KVMap;
	}

	/** {@inheritDoc} */
	@Override
	public String toString()
	{
		Expression exp;

		String s = "Expression LIST[" + expressions.size() + "]\n";

		for (int i = 0; i < expressions.size(); i++)
		{
			s += "\n";
			exp = expressions.get(i);
			s += exp;
		}

		return s;
	}

	/**
	 * 检查两个逻辑表达式/语句是否兼容(完全)。
	 * <p>
	 * 表达式/语句兼容的含义是：reference表达式的所有或部分计算结果具有集合包含关系。
	 * <p>
	 *
	 * @param reference 参数逻辑表达式/语句
	 * @return 参数逻辑表达式/语句与自身是否完全兼容
	 */
	public boolean isCompatible(BDLScript reference)
	{
		if (reference == null)
		{
			return false;
		}

		// Every expression of the reference must be compatible. A reference with no expressions
		// gives true, and once one expression fails, the && stops checking the rest.
		boolean compatible = true;

		for (Expression exp : reference.getExpressionList())
		{
			compatible = compatible && this.isCompatible(exp);
		}

		return compatible;
	}

	/**
	 * 检查两个逻辑表达式/子表达式是否兼容(完全)。
	 * <p>
	 * 表达式/子表达式兼容的含义是：reference表达式的所有或部分计算结果具有集合包含关系。
	 * 任意的有别对查询条件中KeyValue值的计算结果相比较，若是其组成部分可导致结果集的全部或部分包含已有数据，否则不被支持。<snap/>
	 * <p>
	 *
	 * @param reference 参数逻辑表达式/子表达式
	 * @return 参数逻辑表达式/子表达式与自身是否完全兼容
	 */
	public boolean isCompatible(Expression reference)
	{
		if (reference == null)
		{
			return false;
		}

		boolean compatible;
		// A group of the reference is compatible when every key in it meets this script's first
		// pair of the same name under an allowed operator pairing. The first compatible group
		// returns true. For example, the reference group "age>20" against this script's "age>30"
		// is GT against GT, both numeric, and 30 >= 20 holds.
		for (int i = 0; i < reference.getKVListSize(); i++)
		{
			compatible = true;

			/* 比较过程的命名冲突处理 */
			keys: for (KeyValuePair kv : reference.getAllKey(i))
			{
				KeyValuePair mykv = null;
				if ((mykv = this.getFirstKeyValuePair(kv.name)) != null)
				{
					switch (kv.operator)
					{ // reference 语句的判定子项目
					case GT:
						switch (mykv.operator)
						{ // this 语句的比较子项目
						case GT:
							// A number has at least one digit, so an empty value or a lone dot
							// compares as text.
							if (mykv.value.matches("\\d+\\.?\\d*|\\.\\d+") && kv.value.matches("\\d+\\.?\\d*|\\.\\d+"))
							{
								compatible = compatible
										&& (mykv.value.equals(kv.value) || Double.parseDouble(mykv.value) >= Double
												.parseDouble(kv.value));
							}
							else
							{
								compatible = compatible && (mykv.value.compareTo(kv.value) >= 0);
							}
							break;
						case GE:
						case EQ:
							// When this script's operator is GE or EQ, the bound must be strictly
							// greater. For example, this "age>=20" against the reference "age>20"
							// fails because 20 > 20 is false. Values that are not numeric compare
							// as text, so "9" counts as greater than "10".
							if (mykv.value.matches("\\d+\\.?\\d*|\\.\\d+") && kv.value.matches("\\d+\\.?\\d*|\\.\\d+"))
							{
								compatible = compatible
										&& Double.parseDouble(mykv.value) > Double.parseDouble(kv.value);
							}
							else
							{
								compatible = compatible && (mykv.value.compareTo(kv.value) > 0);
							}
							break;
						default:
							// 不支持的比较组合：该组不兼容
							compatible = false;
							break keys;
						}
						break;
					case GE:
						switch (mykv.operator)
						{ // this 语句的比较子项目
						case GT:
						case GE:
						case EQ:
							if (mykv.value.matches("\\d+\\.?\\d*|\\.\\d+") && kv.value.matches("\\d+\\.?\\d*|\\.\\d+"))
							{
								compatible = compatible
										&& (mykv.value.equals(kv.value) || Double.parseDouble(mykv.value) >= Double
												.parseDouble(kv.value));
							}
							else
							{
								compatible = compatible && (mykv.value.compareTo(kv.value) >= 0);
							}
							break;
						default:
							compatible = false;
							break keys;
						}
						break;
					case LT:
						switch (mykv.operator)
						{ // this 语句的比较子项目
						case LT:
							if (mykv.value.matches("\\d+\\.?\\d*|\\.\\d+") && kv.value.matches("\\d+\\.?\\d*|\\.\\d+"))
							{
								compatible = compatible
										&& (mykv.value.equals(kv.value) || Double.parseDouble(mykv.value) <= Double
												.parseDouble(kv.value));
							}
							else
							{
								compatible = compatible && (mykv.value.compareTo(kv.value) <= 0);
							}
							break;
						case LE:
						case EQ:
							if (mykv.value.matches("\\d+\\.?\\d*|\\.\\d+") && kv.value.matches("\\d+\\.?\\d*|\\.\\d+"))
							{
								// When this script's operator is LE or EQ against a reference LT,
								// the bound must be strictly less. For example, this "x<=5"
								// against the reference "x<5" fails because 5 < 5 is false.
								compatible = compatible
										&& Double.parseDouble(mykv.value) < Double.parseDouble(kv.value);
							}
							else
							{
								compatible = compatible && (mykv.value.compareTo(kv.value) < 0);
							}
							break;
						default:
							compatible = false;
							break keys;
						}
						break;
					case LE:
						switch (mykv.operator)
						{ // this 语句的比较子项目
						case LT:
						case LE:
						case EQ:
							if (mykv.value.matches("\\d+\\.?\\d*|\\.\\d+") && kv.value.matches("\\d+\\.?\\d*|\\.\\d+"))
							{
								compatible = compatible
										&& (mykv.value.equals(kv.value) || Double.parseDouble(mykv.value) <= Double
												.parseDouble(kv.value));
							}
							else
							{
								compatible = compatible && (mykv.value.compareTo(kv.value) <= 0);
							}
							break;
						default:
							compatible = false;
							break keys;
						}
						break;
					case EQ:
						switch (mykv.operator)
						{ // this 语句的比较子项目
						case EQ:
							// Numeric values that are equal as doubles, such as "1.0" and "1",
							// match. Values that are not numeric must be identical text.
							if (mykv.value.matches("\\d+\\.?\\d*|\\.\\d+") && kv.value.matches("\\d+\\.?\\d*|\\.\\d+"))
							{
								compatible = compatible
										&& (mykv.value.equals(kv.value) || Double.parseDouble(mykv.value) == Double
												.parseDouble(kv.value));
							}
							else
							{
								compatible = compatible && mykv.value.equals(kv.value);
							}
							break;
						default:
							compatible = false;
							break keys;
						}
						break;
					default:
						compatible = false;
						break keys;
					}
				}
				else
				{
					// 自身缺少对应键：该组不兼容
					compatible = false;
					// This break leaves the key loop, so a group stops at the first key this
					// script lacks.
					break;
				}
			}

			if (compatible)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * 获取表达式列表。
	 *
	 * @return 表达式列表
	 */
	public ArrayList<Expression> getExpressionList()
	{
		// Returns the live list, so changes the caller makes to it change this script.
		return expressions;
	}

	public String getSource()
	{
		// Gives the raw text passed to the last parse call that had a non-null argument, taken
		// before unescaping, or null if there was none.
		return source;
	}

	/**
	 * Prints the unescaped form of a sample string. Each escaped '=' becomes its placeholder,
	 * while the unescaped '&', ':' and '=' characters stay as they are.
	 */
	public static void main(String[] args) throws Exception
	{
		String str = "dbdriver=com.mysql.jdbc.Driver&&dburl=jdbc:mysql://203.0.113.10:3306/sample_db?useUnicode\\=true&characterEncoding\\=utf-8&autoReconnect\\=true&failOverReadOnly\\=false&&dbuser=root&&dbpass=PASSWORD";
		System.out.println(BDLScript.unescape(str));
	}

	static
	{
		// Class initialization builds both maps before any static method can read them. Each
		// placeholder in decodeMap must point back to the key that maps to it in encodeMap.
		encodeMap = new HashMap<Character, Character>();
		encodeMap.put(',', (char) 1);
		encodeMap.put('=', (char) 2);
		encodeMap.put('+', (char) 3);
		encodeMap.put('-', (char) 4);
		encodeMap.put('*', (char) 5);
		encodeMap.put('/', (char) 6);

		decodeMap = new HashMap<Character, Character>();
		decodeMap.put((char) 1, ',');
		decodeMap.put((char) 2, '=');
		decodeMap.put((char) 3, '+');
		decodeMap.put((char) 4, '-');
		decodeMap.put((char) 5, '*');
		decodeMap.put((char) 6, '/');
	}

}
