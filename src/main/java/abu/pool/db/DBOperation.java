/*
 * Holds an integer status, zero (UNCHANGE) by default, meant for the constants CREATE through
 * DELETE; setStatus accepts any integer.
 */
package abu.pool.db;

public class DBOperation
{
	//相关数据的操作
	public static final int UNCHANGE = 0;
	public static final int CREATE = 1;
	public static final int RETRIEVE = 2;
	public static final int UPDATE = 3;
	public static final int DELETE = 4;
	public void setStatus(int dbStatus){
		status = dbStatus;
	}

	public int getStatus(){
		return status;
	}

	//相关数据的操作
	protected int status = 0;
}
