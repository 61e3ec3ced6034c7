/*
 * Handles file-transfer events whose third parameter is "convert". A "get" deletes the file named
 * in parameter 0. A "put" turns the file in parameter 1 into pictures, choosing the converter by
 * file extension and then deleting the source.
 */
package com.caldabex.base.comm.server.piconvert;

import abu.pool.net.tcp.FTPControl;
import abu.pool.service.Event;

import java.io.File;
import java.util.HashMap;

public class ConvertToPic implements Event {
	/**
	 * Filled once at class load; keys are lower case to match the lowercased suffix from
	 * convertFile.
	 */
	private static HashMap<String,Converter> converters=new HashMap<String,Converter>();
	static{
		converters.put("jpg",new JpegConverter());
		converters.put("bmp",new JpegConverter());
		converters.put("png",new JpegConverter());
		converters.put("pdf",new PdfToPic());
		converters.put("doc",new DocxToPdfConverter());
		converters.put("docx",new DocxToPdfConverter());
		converters.put("ppt",new DocxToPdfConverter());
		converters.put("pptx",new DocxToPdfConverter());
		converters.put("xls",new FromExcel());
		converters.put("xlsx",new FromExcel());
	}

	@Override
	public void notice(Object... args) {
		FTPControl request=(FTPControl)args[2];
		String serviceID=request.getParam(2);
		if(!"convert".equals(serviceID)) return;
		String command=request.getCommand();
		if("get".equals(command)){
			String target=request.getParam(0);
			File file=new File(target);
			file.delete();
		}else if("put".equals(command)){
			String localFileName=request.getParam(1);
			// A non-numeric width, height or timestamp throws NumberFormatException here, before
			// any conversion.
			int width=Integer.parseInt(request.getParam(4)),
				height=Integer.parseInt(request.getParam(5));
			long timestamp=Long.parseLong(request.getParam(6));
			convertFile(localFileName, width, height, timestamp);
		}else{
			System.out.println(new StringBuilder("Invalid command [")
										.append(command).append("]"));
		}
	}

	private static void convertFile(String localFileName, int width, int height, long timestamp){
		String suffix,name;
		int index;
		// No dot, or a trailing dot, falls back to "jpg" with the whole path as the name. For
		// example, "a/report.PDF" gives suffix "pdf" and name "a/report". A dot that sits only in
		// a directory gives a suffix with no converter.
		if((index=localFileName.lastIndexOf("."))<0||(index+1)==localFileName.length()){
			suffix="jpg";
			name=localFileName;
		}else{
			suffix=localFileName.substring(index+1).toLowerCase();
			name=localFileName.substring(0,index);
		}
		Converter converter=converters.get(suffix);
		// Runs synchronously, so the delete below happens only after the converter returns; an
		// unknown suffix skips conversion but still deletes the file.
		if(converter!=null)
			converter.convert(localFileName,name,width,height,timestamp);
		File file=new File(localFileName);
		file.delete();
	}
}
