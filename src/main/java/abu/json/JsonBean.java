/*
 * Converts beans, arrays and collections to and from JSON text through json-lib, with every parse
 * and serialize call using the shared JsonConf.config, and turns JSON text into a simple XML form.
 * The public toXml parses the input once, then hands the tree to two private toXml overloads that
 * call each other for nested arrays and objects and append to one StringBuilder. The instance
 * methods toJson, toString and the non-static toBean overloads use the object's own runtime class.
 * Subclasses such as Sample inherit these methods for their own bean properties.
 */
package abu.json;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 可序列化成json数据的bean基类<br>
 * 提供bean、数组、集合与json字符串之间的互相转换，以及json转xml<br>
 */
public class JsonBean
{
  public static String toJsonArray(Object value)
  {
    // The value is read as an array or collection, so each element becomes one entry of the JSON
    // array.
    return JSONArray.fromObject(value, JsonConf.config).toString();
  }
  
  public static Object toBeanArray(String json)
  {
    JSONArray jsonArr = JSONArray.fromObject(json, JsonConf.config);
    // Without a target class, json-lib picks the element types itself.
    return JSONArray.toArray(jsonArr);
  }
  
  public static Object toBeanArray(String json, Class<?> clazz)
  {
    JSONArray jsonArr = JSONArray.fromObject(json, JsonConf.config);
    return JSONArray.toArray(jsonArr, clazz);
  }
  
  public static Object toBeanArray(String json, Class<?> clazz, Map<?, ?> classMap)
  {
    JSONArray jsonArr = JSONArray.fromObject(json, JsonConf.config);
    // The classMap is passed to json-lib to choose the types of nested properties.
    return JSONArray.toArray(jsonArr, clazz, classMap);
  }
  
  public static Collection<?> toBeanCollection(String json)
  {
    JSONArray jsonArr = JSONArray.fromObject(json, JsonConf.config);
    return JSONArray.toCollection(jsonArr);
  }
  
  public static Collection<?> toBeanCollection(String json, Class<?> clazz)
  {
    JSONArray jsonArr = JSONArray.fromObject(json, JsonConf.config);
    return JSONArray.toCollection(jsonArr, clazz);
  }
  
  /** 替换成bean */
  public static List<?> toBeanList(String json, Object bean)
  {
    JSONArray jsonArr = JSONArray.fromObject(json, JsonConf.config);
    // The bean acts as a template for the element type, so each array entry becomes an instance of
    // the bean's class.
    return JSONArray.toList(jsonArr, bean, JsonConf.config);
  }
  
  /**
   * json转xml，支持嵌套<br>
   * 每个json对象输出为&lt;E&gt;...&lt;/E&gt;，其中每个键输出为同名元素<br>
   * 数组中的元素依次输出，基本值后面跟一个空格<br>
   * @param json json字符串
   * @return xml字符串，json为null或空时返回""
   */
  public static String toXml(String json)
  {
    // Null, empty and whitespace-only input all give "" before any parsing.
    if (json == null || json.trim().isEmpty())
    {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    // Only the first non-blank character picks the parser: '[' means an array; anything else goes
    // to JSONObject, which must then parse it.
    if (json.trim().charAt(0) == '[')
    {
      JSONArray ja = JSONArray.fromObject(json, JsonConf.config);
      toXml(ja, sb);
    }
    else
    {
      JSONObject jo = JSONObject.fromObject(json, JsonConf.config);
      toXml(jo, sb);
    }
    return sb.toString();
  }
  
  private static void toXml(JSONArray ja, StringBuilder sb)
  {
    Object o = null;
    JSONObject jo = null;
    JSONArray ja2 = null;
    for (int i = 0; i < ja.size(); i++)
    {
      o = ja.get(i);
      if (o instanceof JSONArray)
      {
        ja2 = (JSONArray) o;
        toXml(ja2, sb);
      }
      else if (o instanceof JSONObject)
      {
        jo = (JSONObject) o;
        toXml(jo, sb);
      }
      else
      {
        // Scalar items get a trailing space so neighbours stay apart; for example [1,2] gives "1 2
        // ".
        sb.append(escape(o)).append(" ");
      }
    }
  }
  
  private static void toXml(JSONObject jo, StringBuilder sb)
  {
    JSONArray ja = null;
    JSONObject jo2 = null;
    // Each object is wrapped in its own E element, so {"a":[1,2]} gives <E><a>1 2 </a></E>.
    sb.append("<E>");
    for (Object o : jo.keySet())
    {
      Object v = jo.get(o);
      // Keys become tag names and values text, both with markup characters escaped.
      sb.append("<").append(escape(o)).append(">");
      if (v instanceof JSONArray)
      {
        ja = (JSONArray) v;
        toXml(ja, sb);
      }
      else if (v instanceof JSONObject)
      {
        jo2 = (JSONObject) v;
        toXml(jo2, sb);
      }
      else
      {
        sb.append(escape(v));
      }
      sb.append("</").append(escape(o)).append(">");
    }
    sb.append("</E>");
  }
  
  // escape the markup characters of a key or a value
  private static String escape(Object o)
  {
    // The ampersand is replaced first; otherwise the "&" inside "&lt;" would become "&amp;lt;".
    // For example, a<b gives a&lt;b.
    return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
  
  @Override
  public String toString()
  {
    // toString returns the same JSON text as toJson.
    return toJson();
  }
  
  public String toJson()
  {
    return JSONObject.fromObject(this, JsonConf.config).toString();
  }
  
  public static String toJson(Object value)
  {
    return JSONObject.fromObject(value, JsonConf.config).toString();
  }
  
  public Object toBean(String json)
  {
    JSONObject jsonObj = JSONObject.fromObject(json, JsonConf.config);
    // getClass() gives the runtime subclass, so calling it on a Sample yields a new Sample; the
    // receiver itself is not filled.
    return JSONObject.toBean(jsonObj, getClass());
  }
  
  public Object toBean(String json, Map<?, ?> classMap)
  {
    JSONObject jsonObj = JSONObject.fromObject(json, JsonConf.config);
    return JSONObject.toBean(jsonObj, getClass(), classMap);
  }
  
  public static Object toBean(String json, Class<?> clazz)
  {
    JSONObject jsonObj = JSONObject.fromObject(json, JsonConf.config);
    return JSONObject.toBean(jsonObj, clazz);
  }
  
  public static Object toBean(String json, Class<?> clazz, Map<?, ?> classMap)
  {
    JSONObject jsonObj = JSONObject.fromObject(json, JsonConf.config);
    return JSONObject.toBean(jsonObj, clazz, classMap);
  }
  
}
