package com.jacob.com;

/**
 * Stand-in for jacob's Variant (a COM VARIANT), used instead of the jacob jar, whose Windows DLL and
 * COM servers can't run here: holds one value passed to or returned by a stand-in COM object.
 */
public class Variant {
	private final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public Dispatch toDispatch() {
		return (Dispatch) value;
	}

	public int getInt() {
		return ((Number) value).intValue();
	}

	public Object toJavaObject() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
