/*
 * Leaf of the template model: a named attribute with default and current string values and a
 * remark, found by attrName in its owning ETemplateParam's map.
 */
package com.caldabex.base.template.entity;

public class ETemplateParamAttr {
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ETemplateParam getTplParam() {
		return tplParam;
	}

	/**
	 * ETemplateParam.addAttr does not set this back-reference, so callers must set it themselves.
	 */
	public void setTplParam(ETemplateParam tplParam) {
		this.tplParam = tplParam;
	}

	private long id;
	private String attrName;
	private String defaultValue;
	private String attrValue;
	private String remark;
	private ETemplateParam tplParam;
}
