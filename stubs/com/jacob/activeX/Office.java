package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Stand-in for the COM objects of Microsoft Excel, Word and PowerPoint that FromExcel and
 * DocxToPdfConverter drive (the application, its workbooks, documents or presentations, a workbook's
 * sheets), which need Office on Windows. No served package renders an Office document: saving one as
 * PDF writes, through PDFBox, a plain PDF of blank pages, one per sheet exported (the sheets read with
 * POI) or one per document.
 */
final class Office {
	/** Excel.Application, Word.Application or PowerPoint.Application */
	static final class Application extends Dispatch {
		private final boolean excel;

		Application(boolean excel) {
			this.excel = excel;
		}

		@Override
		protected Variant answer(String name, int wFlags, Object[] args) {
			if (wFlags == Put) // Visible, AutomationSecurity: nothing shows here, no macro runs
				return null;
			switch (name.toLowerCase()) {
			case "workbooks":
			case "documents":
			case "presentations":
				return new Variant(new Documents(excel));
			case "quit":
				return null;
			default:
				return super.answer(name, wFlags, args);
			}
		}
	}

	/** the application's open workbooks, documents or presentations */
	static final class Documents extends Dispatch {
		private final boolean excel;

		Documents(boolean excel) {
			this.excel = excel;
		}

		@Override
		protected Variant answer(String name, int wFlags, Object[] args) {
			if ("open".equalsIgnoreCase(name))
				return new Variant(new Document((String) value(args[0]), excel));
			return super.answer(name, wFlags, args);
		}
	}

	/** a workbook, document or presentation */
	static final class Document extends Dispatch {
		private String[] sheets = new String[0];

		Document(String fileName, boolean excel) {
			// Word and PowerPoint files are never read, so a missing file opens here where Office
			// fails.
			if (!excel)
				return;
			try (Workbook workbook = WorkbookFactory.create(new File(fileName))) {
				sheets = new String[workbook.getNumberOfSheets()];
				for (int i = 0; i < sheets.length; i++)
					sheets[i] = workbook.getSheetName(i);
			} catch (Exception e) {
				throw new IllegalArgumentException("can't open " + fileName, e);
			}
		}

		@Override
		protected Variant answer(String name, int wFlags, Object[] args) {
			switch (name.toLowerCase()) {
			case "sheets":
				return new Variant(new Sheets(sheets));
			case "saveas": // the active sheet, or the whole document
				writePdf((String) value(args[0]), 1);
				return null;
			case "exportasfixedformat": // the whole workbook
				writePdf((String) value(args[1]), sheets.length);
				return null;
			case "close":
				return null;
			default:
				return super.answer(name, wFlags, args);
			}
		}

		private static void writePdf(String fileName, int pages) {
			try (PDDocument pdf = new PDDocument()) {
				for (int i = 0; i < pages; i++)
					pdf.addPage(new PDPage(PDRectangle.A4));
				pdf.save(fileName);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** a workbook's sheets, counted from 1 */
	static final class Sheets extends Dispatch {
		private final String[] names;

		Sheets(String[] names) {
			this.names = names;
		}

		@Override
		protected Variant answer(String name, int wFlags, Object[] args) {
			switch (name.toLowerCase()) {
			case "count":
				return new Variant(names.length);
			case "item":
				// Only a sheet number is taken; a sheet name, which Excel also accepts, fails the
				// cast here.
				return new Variant(new Sheet(names[(Integer) value(args[0]) - 1]));
			default:
				return super.answer(name, wFlags, args);
			}
		}
	}

	/** a sheet */
	static final class Sheet extends Dispatch {
		private final String name;

		Sheet(String name) {
			this.name = name;
		}

		@Override
		protected Variant answer(String name, int wFlags, Object[] args) {
			switch (name.toLowerCase()) {
			case "name":
				return new Variant(this.name);
			case "activate":
			case "select":
				return null;
			default:
				return super.answer(name, wFlags, args);
			}
		}
	}
}
