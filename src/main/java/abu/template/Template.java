/*
 * Renders a template file through a Marker using a parameter map. It then replaces each "@{...}"
 * expression in the rendered text with the string form of its result from a shared ValueOperation.
 * The map feeds only the first pass.
 */
package abu.template;

import abu.bdl.valueoperation.ValueOperand;
import abu.bdl.valueoperation.ValueOperation;
import abu.marker.Marker;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class Template
{
	public Template(String path, String file)
	{
		this.path = path;
		this.file = file;
		marker = new Marker(this.path);
	}

	public String instantiate(Map<?,?> map) throws Exception
	{
		StringBuffer buf = new StringBuffer();
		StringWriter sw = new StringWriter();
		String src = null;
		int pos;
		int start,end;

		// The rendered text collected in sw becomes the source for the expression pass.
		marker.process(file, map, sw);

		src = sw.toString();
		sw.close();

		pos = 0;
		while(true)
		{
			if((start=src.indexOf("@{",pos))<0)
			{
				buf.append(src.substring(pos));
				break;
			}
			buf.append(src.substring(pos,start));
			// An unclosed "@{" is kept literally with the rest of the text, so "a@{b" comes out
			// unchanged.
			if((end=src.indexOf("}",start+2))<0)
			{
				buf.append("@{").append(src.substring(start+2));
				break;
			}
			// The expression ends at the first "}", so "x@{E}y" becomes "x", then the result of E,
			// then "y".
			String expression = src.substring(start+2,end);
			ValueOperand ov = operation.operate(expression);
			buf.append(ov.toString());
			// Scanning resumes just past the closing brace.
			pos = end+1;
		}
		return buf.toString();
	}

	public static void main(String[] args) throws Exception
	{
		Template temp = new Template("C:\\tmp","test");
		Map<String,Object> map = new HashMap<String,Object>();
		Map<String,Object> map2 = new HashMap<String,Object>();
		
		map.put("PARAM1","123");
		map.put("PARAM2","abc");
		map.put("PARAM3",map2);
		map2.put("ARGU1",400);
		map2.put("ARGU2",20.8);
		
		
		String s = temp.instantiate(map);
		System.out.println(s);
	}

	private static ValueOperation operation = new ValueOperation();
	
	private String path;
	private String file;
	private Marker marker;
}
