/*
 * Renders FreeMarker templates loaded from one directory against a data map, writing either to a
 * Writer or to a file whose parent directories are created first. The constructor chain turns a
 * version string into a Version, then sets the template directory and the object wrapper. The file
 * form of process opens a buffered file writer and delegates to the Writer form. main is a sample
 * run that reads two Word files into text and renders them into a .doc file.
 */
package abu.marker;

import abu.msoffice.ApachePoiProxy;
import abu.systemutil.SystemUtil;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.Template;
import freemarker.template.Version;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据freemarker模板生成文件
 */
public class Marker {

	/*************************************************** fields ***************************************************/
	
	private Configuration configuration;
	
	/*************************************************** method ***************************************************/

	/***************************************************
	 * @param cfgRootPath 配置文件根目录路径,不是null
	 **************************************************/
	public Marker(String cfgRootPath){
		this(cfgRootPath,Configuration.VERSION_2_3_24);
	}
	
	public Marker(String cfgRootPath,String incompatibleImprovements){
		// The string is parsed as a FreeMarker Version, e.g. "2.3.24".
		this(cfgRootPath,new Version(incompatibleImprovements));
	}
	
	private Marker(String cfgRootPath,Version incompatibleImprovements){
		//初始化
		configuration = new Configuration(incompatibleImprovements);
		
		//设置模板加载路径
		
		//设置的路径有问题，则使用当前路径
		try {
			configuration.setDirectoryForTemplateLoading(new File(cfgRootPath));
		} catch (Exception e) {
			try {
				// If the given directory can't be set, templates load from the working directory
				// instead. A failure there is ignored too, and the first failure's stack trace is
				// printed, so the constructor does not throw.
				configuration.setDirectoryForTemplateLoading(new File("."));
			} catch (Exception e1) { }
			e.printStackTrace();
		}
		
		//设置对象包装器
		final DefaultObjectWrapperBuilder wrapBuilder = new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_24);
		// The wrapper is built for 2.3.24 whatever version the Configuration was given.
		configuration.setObjectWrapper(wrapBuilder.build());
	}

	/***************************************************
	 * @param cfgName 配置文件名(含路径)，相对于模板加载路径
	 * @param map     要输出的对象
	 * @param outFileName 输出文件的文件路径
	 * @throws Exception
	 **************************************************/
	public void process(String cfgName,Map<?, ?> map,String outFileName)throws Exception{
		SystemUtil.createFileDir(outFileName);	
		// FileWriter replaces any existing file and uses the platform default encoding.
		final Writer out = new BufferedWriter(new FileWriter(outFileName));
		process(cfgName, map, out);
		out.close();
	}
	
	/***************************************************
	 * @param cfgName 配置文件名(含路径)，相对于模板加载路径
	 * @param map     要输出的对象
	 * @param out     输出流
	 * @throws Exception
	 **************************************************/
	public void process(String cfgName,Map<?, ?> map,Writer out)throws Exception{
		// The template name is resolved relative to the loading directory set in the constructor.
		final Template template = configuration.getTemplate(cfgName);
		template.process(map, out);
	}
	
	/***************************************************
	 * test
	 * @param args
	 * @throws Exception
	 **************************************************/
	public static void main(String[] args) throws Exception {
		final HashMap<String,TestData> map = new HashMap<String,TestData>();
		final TestData data = new TestData();
		final List<InnerProAct> actList = new ArrayList<InnerProAct>();
		
		final String str1 = ApachePoiProxy.readWord("C:\\Users\\user\\Desktop\\tmp\\关于组织2016年教职工春游活动_张三报名.doc");
		final String str2 = ApachePoiProxy.readWord("C:\\Users\\user\\Desktop\\tmp\\test.doc");;
		
		actList.add(new InnerProAct("任务一",str1));
		actList.add(new InnerProAct("任务二",str2));
		
		data.proName = "2016测试项目";
		data.stuName = "李小龙";
		data.setActList(actList);
		
		// Templates reach the object under the name data.
		map.put("data", data);
		final Marker marker = new Marker("D:\\out");
		marker.process("in.ftl", map,"D:\\out\\out.doc");
	}
}
