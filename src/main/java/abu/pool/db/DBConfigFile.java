/*
 * Reads one set of database connection settings from db.properties, where every key carries a
 * numeric suffix so several databases can be configured side by side.
 */
package abu.pool.db;

import abu.systemutil.ConfigFile;

/**
 * 数据库连接配置文件
 */
public class DBConfigFile extends ConfigFile {
	
	// 配置文件名称
	private final static String CONFIG_FILE_NAME= "db.properties";
	
	//数据库驱动 键名称 			
	private final static String DRIVER_KEY 	 	="dbdriver"; 	
	
	//数据库URL 键名称				
	private final static String URL_KEY			="dburl";		
	
	//数据库用户名 键名称			
	private final static String USER_KEY		="dbuser"; 	
		
	//数据库访问密码 键名称				
	private final static String PASSWORD_KEY	="dbpass"; 	
			
	//配置文件中具体的键值对	
	//系统数据库参数
	public String driver;
	public String url;
	public String username;	
	public String password;
	
	public DBConfigFile(){
		this(1);
	}
	
	public DBConfigFile(int index){
		super(CONFIG_FILE_NAME);		
		// For index 2 the keys read are dbdriver_2, dburl_2, dbuser_2 and dbpass_2; the
		// no-argument constructor uses suffix 1.
		driver			=getProperty(DRIVER_KEY		+ "_" + index);
		url				=getProperty(URL_KEY		+ "_" + index);
		username		=getProperty(USER_KEY		+ "_" + index);
		password		=getProperty(PASSWORD_KEY	+ "_" + index);
	}
}
