/*
 * Extends Marker with a per-instance map of marker values, filled by putMarker and passed to the
 * inherited process call that renders a template file to an output file.
 */
package com.caldabex.base.util;

import abu.configlib.ConfigLib;
import abu.marker.Marker;

import java.util.HashMap;

public class RandooMarker extends Marker {
	public RandooMarker() {
		this(markerCfgRoot);
	}

	public RandooMarker(String markerCfgRoot) {
		super(markerCfgRoot);
	}

	public void putMarker(String markerId, Object markerValue) {
		this.map.put(markerId, markerValue);
	}

	public void process(String templatePath, String outFilePath) throws Exception {
		this.process(templatePath, this.map, outFilePath);
	}

	protected HashMap<String, Object> map = new HashMap<>();

	static {
		// 先载入 Base: 它的静态块初始化 ConfigLib
		new Base();
	}

	/**
	 * Must stay below the static block: it reads ConfigLib, which Base's static initializer sets
	 * up.
	 */
	private static String markerCfgRoot = ConfigLib.getInstance().getSystemItemValue(
			"BASE", "MARKER_CFG_ROOT");

	public static void main(String[] args) throws Exception {
	}
}
