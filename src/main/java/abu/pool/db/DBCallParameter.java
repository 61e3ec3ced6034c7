/*
 * Extends a typed parameter value with a direction, IN by default; the type-only constructor
 * leaves the value null and marks it OUT.
 */
package abu.pool.db;

public class DBCallParameter extends DBParameter
{
	public DBCallParameter(int type){
		super(type, null);
		DIRECTION = OUT;
	}

	public DBCallParameter(int type, Object param){
		super(type, param);
	}

	public DBCallParameter(int type, Object param, int direction){
		super(type, param);
		DIRECTION = direction;
	}

	public int DIRECTION = IN;

	//参数的方向,为定的变量
	public static final int IN = 0;
	public static final int OUT = 1;
}
