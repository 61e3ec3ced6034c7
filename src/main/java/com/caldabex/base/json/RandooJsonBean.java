/*
 * Base for JSON beans that keep properties in a per-instance HashMap instead of fields; subclasses
 * wrap set and get in typed accessors, and get returns null for a name never set.
 */
package com.caldabex.base.json;

import abu.json.JsonBean;

import java.util.HashMap;

public abstract class RandooJsonBean extends JsonBean {

	private HashMap<String, Object> values;

	public RandooJsonBean() {
		values = new HashMap<String, Object>();
	}

	/**
	 * 创建一个对象，用于外部存放json解析出来的对象 必须实现的函数
	 */
	public abstract RandooJsonBean createBean();

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}
}
