/*
 * Round-trips spreadsheets through ApachePoiProxy in both xlsx and xls formats. writeThenRead
 * creates a two-sheet workbook, adds rows through a cell callback and through a plain update, then
 * reads the file back with and without header mapping. The other tests build files directly with
 * POI, to check header gaps, rows wider than the header, and Word text extraction.
 */
package abu.msoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import abu.callback.CallBack;

public class ApachePoiProxyTest {

	@TempDir
	Path dir;

	private void writeThenRead(String name) throws Exception {
		String file = dir.resolve(name).toString();
		// The second sheet gets null titles and null contents, so it starts empty and is filled
		// only by the plain update below.
		List<List<String>> titles = Arrays.asList(Arrays.asList("序号", "姓名"), null);
		List<List<List<String>>> contents = Arrays.asList(Arrays.asList(Arrays.asList("1", "张三")), null);
		ApachePoiProxy.createExcel(file, Arrays.asList("页签1", "页签2"), titles, contents, null);
		// 回调把第一列写成数字
		ApachePoiProxy.updateExcel(file, 0, 2, Arrays.asList(Arrays.asList("2", "李四")), new CallBack() {
			public Object call(Object... args) {
				if ((int) args[5] != 0)
					return args[6];
				((Cell) args[4]).setCellValue(Integer.parseInt((String) args[6]));
				return null;
			}
		});
		ApachePoiProxy.updateExcel(file, 1, Arrays.asList(Arrays.asList("x")));

		List<List<Map<String, String>>> sheets = ApachePoiProxy.readExcelWithTitle(file);
		assertEquals(2, sheets.size());
		assertEquals("张三", sheets.get(0).get(0).get("姓名"));
		// The numeric cell reads back in its double form, so "2" becomes "2.0".
		assertEquals("2.0", sheets.get(0).get(1).get("序号"));
		assertEquals("李四", sheets.get(0).get(1).get("姓名"));
		List<List<List<String>>> raw = ApachePoiProxy.readExcelWithoutTitle(file);
		// Without title mapping, the header row comes back as the first row of the sheet.
		assertEquals(Arrays.asList("序号", "姓名"), raw.get(0).get(0));
		assertEquals(Arrays.asList("x"), raw.get(1).get(0));
	}

	@Test
	public void writesAndReadsXlsx() throws Exception {
		writeThenRead("book.xlsx");
	}

	@Test
	public void writesAndReadsXls() throws Exception {
		writeThenRead("book.xls");
		// A .csv file name is rejected with an exception.
		assertThrows(Exception.class, () -> ApachePoiProxy.createEmptyExcel(dir.resolve("book.csv").toString()));
	}

	@Test
	public void readsHeaderWithGapAndWiderRows() throws Exception {
		String file = dir.resolve("gap.xlsx").toString();
		// 表头第二格没有, 数据行比表头多一格
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			Sheet sheet = wb.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("id");
			sheet.getRow(0).createCell(2).setCellValue("name");
			Row row = sheet.createRow(1);
			for (int k = 0; k < 4; k++)
				row.createCell(k).setCellValue(new String[] {"1", "x", "tom", "extra"}[k]);
			wb.write(out);
		}
		Map<String, String> row = ApachePoiProxy.readExcelWithTitle(file).get(0).get(0);
		assertEquals("tom", row.get("name"));
		// Column 2 still maps to name despite the empty header cell before it. The extra fourth
		// cell has no header, so it is keyed by the empty string.
		assertEquals("extra", row.get(""));
	}

	@Test
	public void readsDocx() throws Exception {
		String file = dir.resolve("letter.docx").toString();
		try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
			doc.createParagraph().createRun().setText("春游报名");
			doc.createParagraph().createRun().setText("second line");
			doc.write(out);
		}
		String text = ApachePoiProxy.readWord(file);
		assertTrue(text.contains("春游报名"), text);
		assertTrue(text.contains("second line"), text);
	}
}
