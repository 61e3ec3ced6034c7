/*
 * Loads a named properties resource through the current thread's context class loader and answers
 * key lookups from it. If the resource cannot be found, the properties stay empty, so lookups give
 * null or the supplied default.
 */
package abu.systemutil;

import java.io.InputStream;
import java.util.Properties;

/**
 * 加载与搜寻属性文件
 */
public class ConfigFile{
	protected String fileName;
	
	/**
	 * 搜寻并返回属性
	 * @param fileName 属性文件名
	 * @param key 属性;
	 * @return 对应属性的值
	 */
	public static String findProperty(String fileName, String key){
		ConfigFile config = new ConfigFile(fileName);
		return config.getProperty(key);
	}
	
	/**
	 * 初始化属性读取器;
	 * @param propertyFile 属性文件
	 */
	public ConfigFile(String propertyFile){
		this.fileName = propertyFile;
		reload();
	}
	
	public void reload(){
		// Clearing first means keys dropped from the resource do not survive a reload.
		if(!prop.isEmpty()) prop.clear();
		try{
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			InputStream in = classLoader.getResourceAsStream(fileName);
			if (in == null){
				return;
			}
			prop.load(in);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void clean(){
		prop.clear();
	}
	
    public String getProperty(String key) {
        String value = prop.getProperty(key);
        return value;
    }

	public  String getProperty(String key, String defaultValue) {
		String value = prop.getProperty(key, defaultValue);
		return value;
	}
    
    protected Properties prop = new Properties();
}
