/*
 * Holds a template's id, name and remark plus its params, keeping each param both in a list in
 * insertion order and in a map keyed by param name. getParamAttr walks from the template to a
 * param and then to its attribute by name, returning null if either is missing.
 */
package com.caldabex.base.template.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ETemplate {
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Null is ignored; with a duplicate name the list holds both params while the map keeps only
	 * the latest.
	 */
	public void addParam(ETemplateParam param) {
		if (param == null)
			return;
		this.paramList.add(param);
		this.paramMap.put(param.getParamName(), param);
	}

	public ETemplateParam getParam(String paramName) {
		return this.paramMap.get(paramName);
	}

	public ETemplateParamAttr getParamAttr(String paramName, String attrName) {
		ETemplateParam param = getParam(paramName);
		ETemplateParamAttr attr = null;
		if (param != null)
			attr = param.getAttr(attrName);
		return attr;
	}

	public List<ETemplateParam> getParamList() {
		return paramList;
	}

	/**
	 * Replaces only the list; getParam still resolves names added through addParam.
	 */
	public void setParamList(List<ETemplateParam> paramList) {
		this.paramList = paramList;
	}

	private long id;
	private String name;
	private String remark;
	private Map<String, ETemplateParam> paramMap = new HashMap<>();
	private List<ETemplateParam> paramList = new ArrayList<>();
}
