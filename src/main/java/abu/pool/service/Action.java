/*
 * Declares four int status constants and an execute method taking a previous Action plus
 * arguments.
 */
package abu.pool.service;

public interface Action
{
	final static int INITIAL = 0;
	final static int COMPLETE = 1;
	final static int CONTINUE = 2;
	final static int EXIT = 3;
	
	public int execute(Action preAction, Object... args) throws Exception;
}
