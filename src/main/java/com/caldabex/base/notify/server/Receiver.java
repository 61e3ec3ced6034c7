/*
 * Holds one receiver's type and id, given in that constructor order.
 */
package com.caldabex.base.notify.server;

public class Receiver
{
	public String type = new String();
	public String id = new String();
	public Receiver(String type, String id)
	{
		this.type = type;
		this.id = id;
	}
}
