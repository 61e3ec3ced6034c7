/*
 * String helpers: toPlaneString fills ${name} placeholders from a comma-separated name=value list,
 * and makeDBRSParam turns the current ResultSet row into such a list keyed table.column.
 */
package com.caldabex.base.util;

import abu.bdl.BDLScript;
import abu.pool.db.DBConnection;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class RandooString {

	/**
	 * 字符串参数替换
	 * 
	 * @param src
	 *            源字符串，包含 ${name1}, ${name2}, .... 等这类变量
	 * @param params
	 *            参数表，使用逗号分隔，参数 A、B、C、D为参数样例， A=Aaa,B=${A}Bbb,C=Ccc,D=${C}Ddd
	 * @return 一个平面化的字符串
	 */
	public static String toPlaneString(String src, String params) {
		if (src == null)
			return "";
		if (params == null)
			return src;

		String[] plist = params.split(",");
		Map<String, String> paramMap = new HashMap<String, String>();
		for (String tp : plist) {
			// Only the first two pieces count, so "A=x=y" sets A to x; a bare "=" splits to
			// nothing and is skipped, and "A" alone maps A to "".
			String[] tps = tp.split("=");
			if (tps.length <= 0)
				continue;
			if (tps.length == 1) {
				paramMap.put(tps[0].trim(), "");
			} else {
				String tk = tps[0].trim();
				String tv = tps[1].trim();

				// A value can reference only keys defined earlier: for A=Aaa,B=${A}Bbb, B becomes
				// AaaBbb, while a later or unknown key stays as written and scanning resumes after
				// its brace.
				int findStart = 0;
				while (true) {
					final int start = tv.indexOf("${", findStart);
					if (start < 0)
						break;
					final int end = tv.indexOf("}", start);
					if (end < 0)
						break;
					String fk = tv.substring(start + 2, end);
					String fv = paramMap.get(fk);
					if (fv != null) {
						StringBuilder sb = new StringBuilder();
						sb.append(tv.substring(0, start));
						sb.append(fv);
						sb.append(tv.substring(end + 1));
						tv = sb.toString();
						// Resuming after the inserted text keeps a substituted value from being
						// expanded again.
						findStart = start + fv.length();
					} else {
						findStart = end + 1;
					}
				}

				paramMap.put(tk, tv);
			}
		}

		StringBuilder plStr = new StringBuilder();
		for (Map.Entry<String, String> p : paramMap.entrySet()) {
			String k = p.getKey();
			String v = p.getValue();
			plStr.append(k);
			plStr.append("=");
			plStr.append(v);
			plStr.append("&&");
		}
		// The joined k=v&& string goes to BDLScript, whose key-value map replaces paramMap; if
		// parsing throws, the trace is printed and the locally resolved map is used.
		try {
			BDLScript blp = new BDLScript(plStr.toString());
			paramMap = blp.getAllKVMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		plStr = new StringBuilder();
		int findStart = 0;
		while (true) {
			int start = src.indexOf("${", findStart);
			if (start < 0) {
				plStr.append(src.substring(findStart));
				break;
			} else {
				plStr.append(src.substring(findStart, start));
				findStart = start + 2;

				int end = src.indexOf("}", findStart);
				// An unterminated "${" is copied literally and scanning continues right after it.
				if (end < 0) {
					plStr.append("${");
					continue;
				}

				String key = src.substring(start + 2, end);
				String val = paramMap.get(key);
				if (val != null) {
					plStr.append(val);
				} else {
					plStr.append("${");
					plStr.append(key);
					plStr.append("}");
				}
				findStart = end + 1;
			}
		}

		return plStr.toString();
	}

	/**
	 * 从 ResultSet 中生成参数
	 */
	public static String makeDBRSParam(ResultSet rs) {
		// Reads only the row under the cursor, so the caller must already have called next(); each
		// column adds table.label=value and a comma, the last one included.
		if (rs == null)
			return "";
		StringBuilder params = new StringBuilder();
		try {
			ResultSetMetaData meta = rs.getMetaData();
			int colCount = meta.getColumnCount();
			for (int i = 1; i <= colCount; i++) {
				String table = meta.getTableName(i);
				String colName = meta.getColumnLabel(i);
				int colType = meta.getColumnType(i);
				Object colVal = rs.getObject(i);

				switch (colType) {
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
				{
					// Text and date/time values are quoted and encoded with
					// BDLScript.encodeString; null is written unquoted as null.
					if (colVal != null)
						params.append(table).append(".").append(colName)
								.append("='")
								.append(BDLScript.encodeString(colVal.toString()))
								.append("',");
					else
						params.append(table).append(".").append(colName)
								.append("=").append(colVal).append(",");
				}
					break;
				default: {
					params.append(table).append(".").append(colName)
							.append("=").append(colVal).append(",");
				}
				}
			}
		} catch (Exception e) {
			// On error the trace is printed and the columns built so far are returned.
			e.printStackTrace();
		}
		return params.toString();
	}

	public static void main(String[] args) throws Exception {
		String url = "jdbc:mysql://127.0.0.1:3306/upm_plat?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&failOverReadOnly=false";
		String driver="com.mysql.jdbc.Driver";
		String usr="root";
		String pwd="root";
		DBConnection db=new DBConnection(driver,url,usr,pwd);
		db.query("SELECT T_USER.id,USER_ID,USER_NAME FROM T_USER", new DBProcess() {
			@Override
			public final void process(ResultSet rs) throws Exception {
				while (rs.next()){
					String r=RandooString.makeDBRSParam(rs);
					System.out.println(r);
				}
			}
		});
	}
}
