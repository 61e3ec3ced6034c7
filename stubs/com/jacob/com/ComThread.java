package com.jacob.com;

/**
 * Stand-in for jacob's ComThread, used instead of the jacob jar, whose Windows DLL and COM servers
 * can't run here. The stand-in COM objects are plain Java objects: a thread has no COM apartment to
 * enter or leave.
 */
public class ComThread {
	public static void InitSTA(boolean createMainSTA) {
	}

	public static void Release() {
	}
}
