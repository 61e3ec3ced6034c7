/*
 * Converts an Excel workbook to JPEG pages by driving Excel over COM to write PDFs beside the
 * source, then passing each PDF to PdfToPic.convertToPics and deleting it. Files ending in ".xls"
 * are saved one PDF per sheet, and other files are exported as one PDF for the whole workbook.
 * Each path opens Excel hidden. Its finally block closes the workbook, quits Excel and releases
 * the COM thread before the picture step, so Excel is shut down before the PDFs are read.
 */
package com.caldabex.base.comm.server.piconvert;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.util.ArrayList;

public class FromExcel implements Converter {
	public void convert(Object... args) {
		// The test is case-sensitive on the full path, so a name ending in ".XLS" takes the
		// whole-workbook export.
		if(((String)args[0]).endsWith(".xls")){
			splitSheetsToPdf(args);
		}else{
			exportWorkbookToPdf(args);
		}
	}

    /**
     * Each PDF is named position_sheetname-millis.pdf in the source directory; for example, a
     * second sheet called Sales gives "2_Sales-<millis>.pdf".
     */
    private static void splitSheetsToPdf(Object... args){
    	//pdf文件名列表
    	ArrayList<String> pdfFileList = new ArrayList<String>();
    	//待转excel文件名
    	String localFileName = (String)args[0];
    	//取得文件路径
    	File file = new File(localFileName);
    	String localPathName = file.getParent();
    	
    	ComThread.InitSTA(true);
    	//启动Excel
    	ActiveXComponent ax = new ActiveXComponent("Excel.Application");
    	Dispatch workbook = null;
    	
    	try {
    		ax.setProperty("Visible", new Variant(false));
    		
    		ax.setProperty("AutomationSecurity", new Variant(3));

    		//打开文件
    		Dispatch workbooks = ax.getProperty("Workbooks").toDispatch();

    		workbook = Dispatch.invoke(workbooks, "Open", Dispatch.Method, new Object[] {
    			localFileName, new Variant(false), new Variant(false) }, new int[9]).toDispatch();
    		
    		//导出所有的sheet
    		Dispatch sheets = Dispatch.get(workbook, "Sheets").toDispatch();
            int iCount = Dispatch.get(sheets, "Count").getInt();
            
        	// Excel sheet collections are indexed from 1, so the loop runs 1..Count; it also stops
        	// if the sheets dispatch pointer is zero.
        	for (int i = 1; i <= iCount && sheets.m_pDispatch != 0; i++) {
    	    	//循环所有sheet
    	    	Dispatch sheet = Dispatch.invoke(sheets,"Item",Dispatch.Get,new Object[] { new Integer( i)}, new int[1]).toDispatch();
    	    	
    	    	String strFileName = Dispatch.get(sheet, "name").toString();
    	    	Dispatch.call(sheet, "Activate");
    	    	Dispatch.call(sheet, "Select");
    	    	String localPdfName = localPathName + File.separator + i + "_" + strFileName + "-" + System.currentTimeMillis() + ".pdf";
    	    	
    	    	//导出PDF格式
    	    	Dispatch.invoke(workbook, "SaveAs", Dispatch.Method, new Object[]{
    	    			localPdfName, new Variant(57), new Variant(false),

    					new Variant(57), new Variant(57), new Variant(false),
    					new Variant(true), new Variant(57), new Variant(false),
    					new Variant(true), new Variant(false) }, new int[1]);
    	    	
    	    	//保存pdf文件名
    	    	pdfFileList.add(localPdfName);
    	    	}
		} catch (Exception e) {
			// PDFs saved before a failure stay in pdfFileList and are still converted below.
			e.printStackTrace();
    	} finally {
    		try{
    			// The workbook is still null if Open failed; each cleanup step has its own empty
    			// catch so Quit and Release run regardless.
    			Dispatch.call(workbook, "Close", new Variant(true));
			}catch(Exception e){}
			try{
				ax.invoke("Quit", new Variant[0]);
			}catch(Exception e){}
				
			try{
				ComThread.Release();
			}catch(Exception e){}
		}
		
    	//pdf转换图片
		String localPdfName;
    	File pdfFile;
    	for(int i=0; i<pdfFileList.size(); ++i){
    		localPdfName = pdfFileList.get(i);
    		// The list position is passed as start, so the first sheet's pages become "0-0.jpg",
    		// "0-1.jpg" and so on; convertToPics catches its own exceptions, so later PDFs still
    		// run.
    		PdfToPic.convertToPics(localPdfName, i);
    		
    		//删除pdf
    		pdfFile = new File(localPdfName);
    		if(pdfFile.exists()){
    			pdfFile.delete();
    		}
    	}    	
    }
    
    //导出excel finename第一个参数为excel文件名
    private static void exportWorkbookToPdf(Object... args) {
    	//待转excel文件名
    	String localFileName = (String)args[0];
    	//取得文件路径
    	File file = new File(localFileName);
    	String localPathName = file.getParent();
    	// With start 1 below, the pages of this single PDF come out as "1-0.jpg", "1-1.jpg" and so
    	// on.
    	String localPdfName = localPathName + File.separator + "1_" + System.currentTimeMillis() + ".pdf";
    	
    	ComThread.InitSTA(true);
    	//启动Excel
    	ActiveXComponent ax = new ActiveXComponent("Excel.Application");
    	Dispatch workbook = null;
    	
    	try {    		    	
    		ax.setProperty("Visible", new Variant(false));
    		
    		ax.setProperty("AutomationSecurity", new Variant(3));

    		//打开文件
    		Dispatch workbooks = ax.getProperty("Workbooks").toDispatch();

    		workbook = Dispatch.invoke(workbooks, "Open", Dispatch.Method, new Object[] {
    			localFileName, new Variant(false), new Variant(false) }, new int[9]).toDispatch();

    		Dispatch.invoke(workbook, "ExportAsFixedFormat", Dispatch.Method, new Object[]{
    			new Variant(0), localPdfName, new Variant(0) }, new int[1]);
		} catch (Exception e) {
			e.printStackTrace();
    	} finally {
    		try{
    			Dispatch.call(workbook, "Close", new Variant(true));
			}catch(Exception e){}
			try{
				ax.invoke("Quit", new Variant[0]);
			}catch(Exception e){}
				
			try{
				ComThread.Release();
			}catch(Exception e){}
		}
		
    	//pdf转换图片
    	PdfToPic.convertToPics(localPdfName, 1);
    	
    	File pdfFile = new File(localPdfName);
    	if(pdfFile.exists()){
    		pdfFile.delete();
    		}
	}
    
    public static void main(String[] args) {
    	new FromExcel().convert("E:\\pic\\test.xlsx","E:\\pic\\bb",800,600,123456L);
    }
}
