/*
 * Subtype of Action that adds no members, so implementers only provide execute.
 */
package abu.pool.service;

public interface MagicAction extends Action
{

}
