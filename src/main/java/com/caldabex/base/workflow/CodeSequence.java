package com.caldabex.base.workflow;

/**
 * Sequence number appended to instance codes, so two codes made in the same millisecond or from
 * the same CodeRule prefix differ; it starts again at 1 in each JVM.
 */
public class CodeSequence {
	private static long sequence;

	/**
	 * Synchronized so two threads never receive the same value.
	 */
	public static synchronized long next() {
		return ++sequence;
	}
}
