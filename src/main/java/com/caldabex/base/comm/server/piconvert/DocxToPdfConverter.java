/*
 * Converts a Word or PowerPoint file into images by driving the Office application over COM
 * through JACOB. The document is saved as a timestamped PDF in the source's folder, that PDF goes
 * to PdfToPic.convertToPics, and then it is deleted. Open and save failures are printed rather
 * than thrown, and the close, quit and COM release steps in finally each ignore their own failure.
 */
package com.caldabex.base.comm.server.piconvert;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;

final class DocxToPdfConverter implements Converter {
	public final void convert(Object... args) {
		//待转文件名
		String localFileName = (String)args[0];
		//doc、docx用Word，ppt、pptx用PowerPoint
		boolean word = localFileName.substring(((String)args[1]).length() + 1).toLowerCase().startsWith("doc");
		//取得文件路径
		File file = new File(localFileName);
		String localPathName = file.getParent();
		String localPdfName = localPathName + File.separator + "1_" + System.currentTimeMillis() + ".pdf";

		ComThread.InitSTA(true);
		//启动Word或PowerPoint
		ActiveXComponent ax = new ActiveXComponent(word ? "Word.Application" : "PowerPoint.Application");
		Dispatch document = null;

		try {
			//打开文件
			if (word) {
				ax.setProperty("Visible", new Variant(false));
				Dispatch documents = ax.getProperty("Documents").toDispatch();
				document = Dispatch.call(documents, "Open", localFileName, new Variant(false), new Variant(true)).toDispatch();
			} else {
				Dispatch presentations = ax.getProperty("Presentations").toDispatch();
				document = Dispatch.call(presentations, "Open", localFileName, new Variant(true), new Variant(false), new Variant(false)).toDispatch();
			}

			//另存为PDF格式（Word 17，PowerPoint 32）
			Dispatch.call(document, "SaveAs", localPdfName, new Variant(word ? 17 : 32));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				Dispatch.call(document, "Close");
			} catch (Exception e) {
			}
			try {
				ax.invoke("Quit", new Variant[0]);
			} catch (Exception e) {
			}

			try {
				ComThread.Release();
			} catch (Exception e) {
			}
		}

		//pdf转换图片
		PdfToPic.convertToPics(localPdfName, 1);

		File pdfFile = new File(localPdfName);
		if (pdfFile.exists()) {
			pdfFile.delete();
		}
	}
}
