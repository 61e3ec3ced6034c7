/*
 * Joins an input workbook to a rule workbook and writes the matching rows to a summary workbook
 * and to one workbook per school, specialty and year. Rule rows are indexed by a four-part key.
 * Each input row is looked up by its own key, filtered by program length, year and the column 8
 * value, and then turned into an output row. Each output row is added both to the summary list and
 * to a nested school → specialty → year grouping. A count of each reason for dropping a row is
 * printed before the files are written.
 */
package abu.msoffice;

import abu.callback.CallBack;
import abu.systemutil.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test {

	public static void main(String[] args) throws Exception {
		// The callback reads the row from args[1], the column from args[5] and the cell text from
		// args[6]. In row 0, columns 1 and 6 are cut before the first dot, so "2012.0" becomes
		// "2012". Any other cell, or one with no dot, gives null.
		List<List<List<String>>> ruleExcel = ApachePoiProxy.readExcelWithoutTitle(
				"C:\\样例机构\\数据统计规则说明\\规则表.xlsx", new CallBack() {
					@Override
					public final Object call(Object... args) {
						int row = (Integer)args[1];
						int col = (Integer)args[5];
						String value = (String)args[6];
						int pos;
						if (row == 0
								&& ((col == 1) || (col == 6))
								&& ((pos = value.indexOf('.')) >= 0)) {
							return value.substring(0, pos);
						}
						return null;
					}
				});

		// Holds the five output fields of a rule row. They come from rule columns 4 to 8, in that
		// order: school, program name, program code, specialty, system.
		final class RuleInfo {
			String school;
			String programName;
			String programCode;
			String specialty;
			String system;

			public RuleInfo(
					String school, 
					String programName, 
					String programCode, 
					String specialty, 
					String system) {
				this.school = school;
				this.programName = programName;
				this.programCode = programCode;
				this.specialty = specialty;
				this.system = system;
			}

		}

		Map<String, RuleInfo> ruleMap = new HashMap<String, RuleInfo>();
		// The key joins rule columns 0 to 3 with "-". A later rule row with the same key replaces
		// the earlier one in the map.
		for (List<String> line : ruleExcel.get(0)) {
			ruleMap.put(
					line.get(0) + "-" + line.get(1) 
					+ "-" + line.get(2) 
					+ "-" + line.get(3), 
					new RuleInfo(line.get(4), line.get(5), line.get(6), line.get(7), line.get(8))
					);
		}

		// Same dot trimming as the rule callback, but applied to input columns 3, 5 and 8 of row
		// 0.
		List<List<List<String>>> input = ApachePoiProxy
				.readExcelWithoutTitle(
						"C:\\样例机构\\数据统计规则说明\\输入表.xlsx",
						new CallBack() {
							@Override
							@SuppressWarnings("unchecked")
							public final <T> T call(Object... args) {
								int row = (Integer)args[1];
								int col = (Integer)args[5];
								String value = (String)args[6];
								int pos;
								if (row == 0 
										&& ((col == 3) || (col == 5) || (col == 8))
										&& ((pos = value.indexOf('.')) >= 0)) {
									return (T)value.substring(0, pos);
								}
								return null;
							}
						});

		List<List<String>> outData = new ArrayList<List<String>>();
		RuleInfo ruleOut;
		int seqno = 1;
		// Groups the output rows by school, then specialty, then the input year in column 3. The
		// grouping holds the same row objects that go into outData.
		Map<String, Map<String, Map<String, List<List<String>>>>> schoolMap = new HashMap<String, Map<String,Map<String,List<List<String>>>>>();
		Map<String, Map<String, List<List<String>>>> specMap;
		Map<String, List<List<String>>> dirMap;
		List<List<String>> direct;
		int totals = 0, hits = 0, miss = 0;
		int a = 0, b = 0, c = 0, d = 0, e = 0, f = 0;
		// totals is incremented in the loop header, so rows skipped by continue are counted too.
		// That keeps totals equal to hits plus miss.
		for (int i = 0; i < input.get(0).size(); i++, totals++) {
			// 按学制、年级和第9列的值筛选输入行
			List<String> line = input.get(0).get(i);
			// The input key takes columns 2, 3, 4 and 6, in the same order as the four rule
			// columns.
			String key = line.get(2) + "-" + line.get(3) + "-" + line.get(4) + "-" + line.get(6);
			if ((ruleOut = ruleMap.get(key)) == null) {
				a++;
				continue;
			}

			List<String> outLine;
			// Five-year rows keep only these column 8 values: "9"/"10" for 2012 and "7"/"8" for
			// 2013. Three-year rows keep "1"/"2" for 2016, "3"/"4" for 2015 and "5"/"6" for 2014.
			// Rows from any other year or system pass without this check.
			if ("五年制".equals(line.get(6))) {
				if ("2012".equals(line.get(3))) {
					if (!("9".equals(line.get(8)) || "10".equals(line.get(8)))) {
						b++;
						continue;
					}
				} else if ("2013".equals(line.get(3))) {
					if (!("7".equals(line.get(8)) || "8".equals(line.get(8)))) {
						c++;
						continue;
					}
				}
			} else if ("三年制".equals(line.get(6))) {
				if ("2016".equals(line.get(3))) {
					if (!("1".equals(line.get(8)) || "2".equals(line.get(8)))) {
						d++;
						continue;
					}
				} else if ("2015".equals(line.get(3))) {
					if (!("3".equals(line.get(8)) || "4".equals(line.get(8)))) {
						e++;
						continue;
					}
				} else if ("2014".equals(line.get(3))) {
					if (!("5".equals(line.get(8)) || "6".equals(line.get(8)))) {
						f++;
						continue;
					}
				}
			}

			outLine = new ArrayList<String>();
			outData.add(outLine);

			// The first cell is left null. The second is a running number starting at 1. Then come
			// the five rule fields and input columns 5 and 7.
			outLine.add(null);
			outLine.add("" + (seqno++));
			outLine.add(ruleOut.school);
			outLine.add(ruleOut.programCode);
			outLine.add(ruleOut.programName);
			outLine.add(ruleOut.system);
			outLine.add(ruleOut.specialty);
			outLine.add(line.get(5));
			outLine.add(line.get(7));

			hits++;

			if ((specMap=schoolMap.get(ruleOut.school)) == null) {
				specMap = new HashMap<String, Map<String,List<List<String>>>>();
				schoolMap.put(ruleOut.school, specMap);
			}

			if ((dirMap=specMap.get(ruleOut.specialty)) == null) {
				dirMap = new HashMap<String, List<List<String>>>();
				specMap.put(ruleOut.specialty, dirMap);
			}

			if ((direct=dirMap.get(line.get(3))) == null) {
				direct = new ArrayList<List<String>>();
				dirMap.put(line.get(3), direct);
			}

			direct.add(outLine);
		}

		miss = a+b+c+d+e+f;
		System.out.println("total=" + totals);
		System.out.println("hit=" + hits);
		System.out.println("miss=" + miss);
		System.out.println("miss detailed info:");
		System.out.println("a=" + a);
		System.out.println("b=" + b);
		System.out.println("c=" + c);
		System.out.println("d=" + d);
		System.out.println("e=" + e);
		System.out.println("f=" + f);

		ApachePoiProxy.updateExcel(
				"C:\\样例机构\\数据统计规则说明\\输出总表.xls", 
				0,
				11,
				outData);

		// For each school/specialty/year group, the directories are created, the template is
		// copied, and the copy is filled with that group's rows.
		for (Map.Entry<String, Map<String, Map<String, List<List<String>>>>> entry: schoolMap.entrySet()) {
			String SCHOOL_NAME = entry.getKey();
			String dir = "C:\\样例机构\\数据统计规则说明\\" + SCHOOL_NAME;
			SystemUtil.createDir(dir);
			for (Map.Entry<String, Map<String, List<List<String>>>> specEntry: (specMap=entry.getValue()).entrySet()) {
				String SPEC_NAME = specEntry.getKey();
				SystemUtil.createDir(dir + "\\" + SPEC_NAME);
				for (Map.Entry<String, List<List<String>>> dirEntry: (dirMap=specEntry.getValue()).entrySet()) {
					String YEAR = dirEntry.getKey();
					SystemUtil.createDir(dir + "\\" + SPEC_NAME + "\\" + YEAR);
					SystemUtil.copyFile(
							"C:\\样例机构\\数据统计规则说明\\输出表模板.xls", 
							dir + "\\" + SPEC_NAME + "\\" + YEAR + "\\输出表.xls");
					ApachePoiProxy.updateExcel(
							dir + "\\" + SPEC_NAME + "\\" + YEAR + "\\输出表.xls", 
							0, 
							11, 
							dirEntry.getValue());
				}
			}
		}
	}
}
