package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * Stand-in for jacob's ActiveXComponent, used instead of the jacob jar, whose Windows DLL and the
 * Windows programs it starts can't run here: makes the stand-in COM object of a program id (Acrobat's
 * in Acrobat.java, Excel's, Word's and PowerPoint's in Office.java) and passes the calls on to it.
 */
public class ActiveXComponent {
	private final Dispatch object;

	public ActiveXComponent(String programId) {
		switch (programId) {
		case "AcroExch.PDDoc":
			object = new Acrobat.PDDoc();
			break;
		case "AcroExch.Rect":
			object = new Acrobat.Fields();
			break;
		case "Excel.Application":
			object = new Office.Application(true);
			break;
		case "Word.Application":
		case "PowerPoint.Application":
			object = new Office.Application(false);
			break;
		default:
			// An unknown program id throws IllegalArgumentException here, where jacob throws
			// ComFailException.
			throw new IllegalArgumentException("Can't get object clsid from progid " + programId);
		}
	}

	public Dispatch getObject() {
		return object;
	}

	public Variant getProperty(String propertyName) {
		return Dispatch.get(object, propertyName);
	}

	public void setProperty(String propertyName, Variant arg) {
		Dispatch.put(object, propertyName, arg);
	}

	public Variant invoke(String callAction, Variant... parameters) {
		return Dispatch.call(object, callAction, (Object[]) parameters);
	}
}
