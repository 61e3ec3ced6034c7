/*
 * Callback interface receiving a parameter position and its value.
 */
package abu.pool.db;

public interface DBCallProcess
{
	public void process(int idx, Object param);
}
