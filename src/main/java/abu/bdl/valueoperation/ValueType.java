/*
 * Defines three constants, INT, DOUBLE and STRING, with no other state.
 */
package abu.bdl.valueoperation;

public enum ValueType {
	INT,
	DOUBLE,
	STRING;
	/**
	 * Enum constructors are always private, so this adds no restriction.
	 */
	private ValueType() {}
}
