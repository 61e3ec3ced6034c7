/*
 * Pairs a value with one of the DB_TYPE codes; the paging queries pass arrays of these to
 * DBConnection.query, one per ? placeholder, in order.
 */
package abu.pool.db;

public class DBParameter
{
	/////////////////////////////////////////////////////////////////////////////
	//数据库数据类型
	public static final int DB_TYPE_INT = 1;
	public static final int DB_TYPE_LONG = 2;
	public static final int DB_TYPE_STRING = 3;
	public static final int DB_TYPE_DATETIME = 4;
	public static final int DB_TYPE_DATE = 5;
	public static final int DB_TYPE_FLOAT = 6;
	public static final int DB_TYPE_DOUBLE = 7;

	/////////////////////////////////////////////////////////////////////////////
	//参数的方式
	public DBParameter(int type, Object param){
		TYPE = type;
		PARAM = param;
	}

	/**
	 * Public and mutable; for example, a page offset is stored here as a boxed int tagged
	 * DB_TYPE_INT.
	 */
	public Object PARAM;
	public int TYPE;
}
