/*
 * Loads a named template's parameters and attributes from three tables into a map and renders a
 * file template with that map. The constructor resolves the directory, builds the engine and loads
 * from the database, so the map holds the defaults before any setter runs. The setters update both
 * the loaded entities and the map, and instantiate hands the map to the engine.
 */
package com.caldabex.base.template;

import abu.configlib.ConfigLib;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;
import abu.template.Template;

import com.caldabex.base.template.entity.ETemplate;
import com.caldabex.base.template.entity.ETemplateParam;
import com.caldabex.base.template.entity.ETemplateParamAttr;
import com.caldabex.base.util.Base;
import com.caldabex.base.util.DBConfig;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class RandooTemplate extends Base {
	public RandooTemplate(String templateName) throws Exception {
		// A name holding the platform separator is split at the last one, e.g. "/tmp/tpl/test"
		// gives dir "/tmp/tpl" and name "test". Otherwise dir comes from config BASE/TEMPLATE_DIR,
		// or "." when that is unset.
		int index = templateName.lastIndexOf(File.separatorChar);
		if(index < 0) {
			String dirStr = ConfigLib.getInstance().getSystemItemValue("BASE", "TEMPLATE_DIR");
			if(dirStr == null) {
				dirStr = ".";
			}
			this.dir = dirStr;
			this.templateName = templateName;
		} else {
			this.dir = templateName.substring(0, index);
			this.templateName = templateName.substring(index + 1);
		}
		engine = new Template(this.dir, this.templateName);
		try {
			// Database errors are printed and rethrown, so no half-loaded template is returned.
			loadFromDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public String instantiate() throws Exception {
		return engine.instantiate(params);
	}
	
	public void setParamValue(String paramName, Object paramValue) {
		// Requires that a template row was found. The value is stored under the name and under "_"
		// plus the name, and the plain key replaces any attribute map stored there.
		ETemplateParam tplParam = template.getParam(paramName);
		if(tplParam != null) {
			tplParam.setParamValue(paramValue.toString());
		}
		params.put(paramName, paramValue);
		params.put("_"+paramName, paramValue);
	}
	
	public void setAttrValue(String paramName, String attrName, Object attrValue) {
		ETemplateParamAttr attr = template.getParamAttr(paramName, attrName);
		if(attr != null) {
			attr.setAttrValue(attrValue.toString());
		}
		// The map changes only while the entry is still an attribute map; after setParamValue has
		// replaced it, only the entity attribute changes.
		Object o = params.get(paramName);
		if(o != null) {
			if(o instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<String, Object> attrMap = (Map<String, Object>) o;
				attrMap.put(attrName, attrValue);
			}
		}
	}
	
	public Map<String, Object> getParamMap() {
		return params;
	}

	private void loadFromDatabase() throws Exception {
		DBConfig dbc = new DBConfig();
		DBConnection conn = new DBConnection(dbc.driver, dbc.url, dbc.username, dbc.password);
		conn.open();
		try {
			// Only the first row matching the name is used.
			conn.query("SELECT * FROM T_TEMPLATE WHERE NAME=?",
					new DBParameter[]{
						new DBParameter(DBParameter.DB_TYPE_STRING, templateName)
					},
					new DBProcess() {
						@Override
						public final void process(ResultSet rs) throws Exception {
							if(rs.next()) {
								template = new ETemplate();
								template.setId(rs.getLong("id"));
								template.setName(rs.getString("NAME"));
								template.setRemark(rs.getString("REMARK"));
							}
						}
					});
			// If no row matches the name, template stays null and the map stays empty.
			if(template == null) {
				return;
			}
			conn.query(
					"SELECT * FROM T_TEMPLATE_PARAM WHERE TEMPLATE_id=?",
					new DBParameter[]{
						new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(template.getId()))
					},
					new DBProcess() {
						@Override
						public final void process(ResultSet rs)	throws Exception {
							while(rs.next()) {
								ETemplateParam tplParam = new ETemplateParam();
								template.addParam(tplParam);
								tplParam.setId(rs.getLong("id"));
								tplParam.setTemplate(template);
								tplParam.setParamName(rs.getString("PARAM_NAME"));
								tplParam.setParamType(rs.getInt("PARAM_TYPE"));
								tplParam.setDefaultValue(rs.getString("DEFAULT_VALUE"));
								tplParam.setParamValue(tplParam.getDefaultValue());
								tplParam.setRemark(rs.getString("REMARK"));
								// Both keys start at the default; the attribute step below may
								// replace the plain key.
								params.put(tplParam.getParamName(), tplParam.getDefaultValue());
								params.put("_"+tplParam.getParamName(), tplParam.getDefaultValue());
							}
						}
			});
			for(final ETemplateParam tplParam : template.getParamList()) {
				conn.query(
						"SELECT * FROM T_TEMPLATE_PARAM_ATTR WHERE TPLPARAM_id=?",
						new DBParameter[]{
							new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(tplParam.getId()))
						},
						new DBProcess() {
							@Override
							public final void process(ResultSet rs)	throws Exception {
								Map<String, Object> attrMap = new HashMap<String, Object>();
								// A parameter with at least one attribute row has its plain key
								// replaced by a map of attribute names to defaults, while "_" plus
								// the name keeps the default string. E.g. "color" with attributes
								// "r" and "g" becomes {r, g} and "_color" stays the default.
								if(rs.next()) {
									params.put(tplParam.getParamName(), attrMap);
								} else {
									return;
								}
								do {
									ETemplateParamAttr attr = new ETemplateParamAttr();
									tplParam.addAttr(attr);
									attr.setId(rs.getLong("id"));
									attr.setTplParam(tplParam);
									attr.setAttrName(rs.getString("ATTR_NAME"));
									attr.setDefaultValue(rs.getString("DEFAULT_VALUE"));
									attr.setAttrValue(attr.getDefaultValue());
									attr.setRemark(rs.getString("REMARK"));
									attrMap.put(attr.getAttrName(), attr.getDefaultValue());
								} while(rs.next());
							}
						});
			}
		} finally {
			// The connection is closed even when a query throws.
			conn.close();
		}
	}

	/**
	 * The map is handed to the engine and returned as is by getParamMap, so callers' edits reach
	 * the output.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private ETemplate template;
	private Template engine;
	private String dir;
	private String templateName;

	public static void main(String[] args) throws Exception {
		// Where the separator is a backslash, this splits into dir C:\tmp and name test.
		RandooTemplate tpl = new RandooTemplate("C:\\tmp\\test");
		String out =  tpl.instantiate();
		System.out.println(out);
	}
}
