/*
 * Models one named template param with a type code, default and current string values and its
 * attributes, kept in a list in insertion order and in a map keyed by attribute name. ETemplate
 * reaches attributes through getAttr, and the template field links a param back to its owner.
 */
package com.caldabex.base.template.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ETemplateParam {
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public int getParamType() {
		return paramType;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Null is ignored; with a repeated attribute name the map keeps the newest while the list
	 * keeps both.
	 */
	public void addAttr(ETemplateParamAttr attr) {
		if (attr == null)
			return;
		this.attrList.add(attr);
		this.attrMap.put(attr.getAttrName(), attr);
	}

	public ETemplateParamAttr getAttr(String attrName) {
		return this.attrMap.get(attrName);
	}

	public List<ETemplateParamAttr> getAttrList() {
		return attrList;
	}

	/**
	 * Only the list changes, so getAttr still resolves names added via addAttr.
	 */
	public void setAttrList(List<ETemplateParamAttr> attrList) {
		this.attrList = attrList;
	}

	public ETemplate getTemplate() {
		return template;
	}

	/**
	 * This back-reference is set separately; ETemplate.addParam does not set it.
	 */
	public void setTemplate(ETemplate template) {
		this.template = template;
	}

	private long id;
	private String paramName;
	private int paramType;
	private String defaultValue;
	private String paramValue;
	private String remark;
	private Map<String, ETemplateParamAttr> attrMap = new HashMap<>();
	private List<ETemplateParamAttr> attrList = new ArrayList<>();
	private ETemplate template;
}
