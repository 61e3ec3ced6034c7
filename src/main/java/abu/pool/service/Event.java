/*
 * Declares one callback, notice, which accepts any number of arguments and returns nothing.
 */
package abu.pool.service;

public interface Event
{
	public void notice(Object... args);
}
