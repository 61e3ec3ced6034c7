package com.jacob.com;

/**
 * Stand-in for jacob's Dispatch (a COM IDispatch pointer), used instead of the jacob jar, whose
 * Windows DLL and COM servers can't run here. A call, get or put by name goes to the object's
 * answer, which the stand-in COM objects of com.jacob.activeX.ActiveXComponent override.
 */
public class Dispatch {
	public static final int Method = 1;
	public static final int Get = 2;
	public static final int Put = 4;

	/** the COM pointer: not 0 while the object lives */
	public int m_pDispatch = 1;

	public static Variant call(Dispatch dispatchTarget, String name, Object... attributes) {
		return dispatchTarget.answer(name, Method, attributes);
	}

	public static Variant get(Dispatch dispatchTarget, String name) {
		return dispatchTarget.answer(name, Get, new Object[0]);
	}

	public static void put(Dispatch dispatchTarget, String name, Object val) {
		dispatchTarget.answer(name, Put, new Object[] { val });
	}

	public static Variant invoke(Dispatch dispatchTarget, String name, int wFlags, Object[] oArg, int[] uArgErr) {
		return dispatchTarget.answer(name, wFlags, oArg);
	}

	/**
	 * Answers one member of the object, named as in COM (case does not count).
	 */
	protected Variant answer(String name, int wFlags, Object[] args) {
		// An unknown member throws UnsupportedOperationException, where jacob throws
		// ComFailException.
		throw new UnsupportedOperationException("the object has no member " + name);
	}

	/**
	 * @return the argument, or the value a Variant argument holds
	 */
	protected static Object value(Object arg) {
		return arg instanceof Variant ? ((Variant) arg).toJavaObject() : arg;
	}
}
