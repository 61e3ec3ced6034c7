/*
 * Reads and writes Excel workbooks and extracts text from Word documents through Apache POI. The
 * Excel format is chosen from the text after the last dot: xls uses HSSFWorkbook, xlsx uses
 * XSSFWorkbook, and anything else throws. Creating and updating both pass rows through writeSheet,
 * and both reading methods walk every row and cell. In all four paths an optional CallBack sees
 * each cell with the same seven arguments: sheet, sheet index, row, row number, cell, column index
 * and text. Word text goes through a TextExtractor looked up by a year-like key, 2003 for doc and
 * 2010 for docx.
 */
package abu.msoffice;

import abu.callback.CallBack;
import abu.systemutil.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;

/**
 * 可读取的文件类型：<p/>
 * xlsx,xls,doc,docx
 */
public class ApachePoiProxy {	
	
	/*************************************************** test ***************************************************/
	
	/***************************************************
	 * test
	 * @param args
	 * @throws Exception
	 **************************************************/
	public static void main(String[] args) throws Exception {	
		// Sample run: an xls with default sheets, then an xlsx with four sheets where only the
		// first gets a header, then one row written to a sheet index past the end, which
		// updateExcel handles by appending a new sheet.
		createEmptyExcel("C:\\tmp\\2.xls");
		final List<String> sheetNames = new ArrayList<String>();
		sheetNames.add("页签1");
		sheetNames.add("页签2");
		sheetNames.add("页签3");
		sheetNames.add("sheet4");
		
		final List<List<String>> titleList = new ArrayList<List<String>>();
		final List<String> t1 = new ArrayList<String>();
		titleList.add(t1);
		// null entries leave those sheets without a header row.
		titleList.add(null);
		titleList.add(null);
		titleList.add(null);
		t1.add("序号");
		t1.add("姓名");
		t1.add("备注");
		
		createEmptyExcel("C:\\tmp\\3.xlsx",sheetNames,titleList);
		
		final List<List<String>> addList = new ArrayList<List<String>>();
		final List<String> a1 = new ArrayList<String>();
		a1.add("4");
		a1.add("夏天");
		a1.add("我就是我");
		a1.add("士大夫第三方控件的");
		addList.add(a1);		
		
		// Sheet 5 does not exist in the four-sheet file, so the row goes to a newly appended sheet
		// at index 4, starting at row 17.
		updateExcel("C:\\tmp\\3.xlsx",5,17,addList,new CallBack(){
			@Override
			public final Object call(Object... obj) {
				return fillCell(obj);
			}
			
			//第一列写入数字,其他列按字符串写入
			private static String fillCell(Object... obj){
				// Arguments arrive in writeSheet's order, so obj[5] is the column index, not the
				// row number. Column 0 is written as a number and null is returned so writeSheet
				// leaves that cell alone, while other columns return their text for writeSheet to
				// set.
				final Cell cell = (Cell)obj[4]; 
				final int curLineNo = (int)obj[5];
				final String str = (String)obj[6];
				
				if(curLineNo == 0){	
					// Integer.valueOf throws NumberFormatException if the first column's text is
					// not an integer.
					cell.setCellValue(Integer.valueOf(str));
					return null;
				}else{
					return str;
				}
			}
		});
	}
	
	/*************************************************** fields ***************************************************/
	
	private static HashMap<Integer,TextExtractor> readers = new HashMap<Integer,TextExtractor>();
	
	static{
		// Keys are the codes readWord derives from the file extension.
		readers.put(2003, new DocExtractor());
		readers.put(2010, new DocxExtractor());
	}
	
	/*************************************************** method ***************************************************/
	
	/*************************************************** excel methods ***************************************************/
	
	//  空文件 ///////////////////////////////////////////////////
	
	/***************************************************
	 * 创建空excel文件,内部默认为三个sheet：Sheet1,Sheet2,Sheet3
	 * 若无sheet直接创建,则报错
	 * @param filePath 文件路径(含文件名)
	 **************************************************/
	public static void createEmptyExcel(String filePath)throws Exception{
		final List<String> sheetNames = new ArrayList<String>();
		sheetNames.add("Sheet1");
		sheetNames.add("Sheet2");
		sheetNames.add("Sheet3");
		
		// Three sheets with default names and no headers.
		createEmptyExcel(filePath,sheetNames);
	}
		
	/***************************************************
	 * 创建空excel文件,可创建多sheet
	 * 若无sheet直接创建,则报错
	 * @param filePath 文件路径(含文件名)
	 * @param sheetNames 所有sheet
	 **************************************************/
	public static void createEmptyExcel(String filePath,List<String> sheetNames) throws Exception{
		// Passing null titles means no sheet gets a header row.
		createEmptyExcel(filePath,sheetNames,null);
	}
	
	/***************************************************
	 * 创建空excel文件,可创建多sheet、表头
	 * 若无sheet直接创建,则报错 ,表头为null时，不创建该sheet的表头,只创建名字
	 * @param filePath 文件路径(含文件名)
	 * @param sheetNames 所有sheet
	 * @param titleList  该sheet的表头
	 * @throws Exception
	 **************************************************/
	public static void createEmptyExcel(String filePath,List<String> sheetNames,List<List<String>> titleList) throws Exception{
		// No content and no callback, so only sheet names and header rows are written.
		createExcel(filePath,sheetNames,titleList,null,null);
	}
	
	//  非空文件  ///////////////////////////////////////////////////
	
	/***************************************************
	 * 创建excel文件,可创建多sheet、表头,内容
	 * 若无sheet直接创建,则报错 ,表头为null时，不创建该sheet的表头,只创建名字
	 * @param filePath 文件路径(含文件名)
	 * @param sheetNames 所有sheet名 ,为null表示不创建该sheet
	 * @param titleList  该sheet的表头 ,为null时，不创建该sheet的表头,只创建名字
	 * @param sheetLists 该sheet的内容 ,为null时，不写入该sheet的内容
	 * @param callback sheet多次回调,可自己实现对每个cell的处理,返回null表示跳过该次回调,可直接对cell处理,不会影响创建新文件
	 * @throws Exception
	 * 若文件存在则删除已有文件
	 **************************************************/
	public static void createExcel(String filePath,List<String> sheetNames,List<List<String>> titleList,List<List<List<String>>> sheetLists,CallBack callback) throws Exception{
		//删除原文件
		SystemUtil.deleteFile(filePath);
		// Takes the text after the last dot and compares it case-sensitively, so XLS is rejected,
		// and a path with no dot yields the whole path.
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
        OutputStream out = null;
		  
        Workbook wb = null;
		
        try {
        	out = new FileOutputStream(filePath);
        	
            if(fileType.equals("xls")) {
            	wb = new HSSFWorkbook();//xls文件
            }else if(fileType.equals("xlsx")){
            	wb = new XSSFWorkbook();//xlsx文件
            }else {
            	throw new Exception("读取的不是excel文件");
            }	            
            
            // Reset for each sheet; after a header row it is 1, so content starts on row 1,
            // otherwise on row 0.
            int curToTalRowLineNo = 0;//记录该sheet已写入的行数,用作callback
            List<List<String>> sheetList;
            List<String> title;
            Sheet sheet;
            String sheetName;
            
            for(int i=0;i<sheetNames.size();i++){
            	// A null name skips the sheet but still uses up index i, so titleList and
            	// sheetLists stay aligned with sheetNames by position.
            	if((sheetName = sheetNames.get(i)) == null)//sheet名为null,不创建
            		continue;
            	
            	sheet = wb.createSheet(sheetName);	
            	curToTalRowLineNo = 0;
            	
            	try{
            		//添加该sheet的表头(若有表头)
            		if(titleList != null && (title = titleList.get(i)) != null){//title只有单行数据
            			final List<List<String>> tempList = new ArrayList<List<String>>();
            			tempList.add(title);
            		    writeSheet(sheet,i,curToTalRowLineNo++,tempList, callback);
            	    }        
            	}catch(IndexOutOfBoundsException e){
            		//表头集合小于sheetNames.size()，后续不用创建表头,只创建sheet
            	}
            	       		
            	//非title(若有内容)
            	if(sheetLists != null && (sheetList = sheetLists.get(i)) != null){
            		// Content follows the header, starting on row 1 if a header was written and on
            		// row 0 otherwise. sheetLists, when given, needs an entry at each index i,
            		// because the lookup above has no IndexOutOfBounds guard like the header's.
            		writeSheet(sheet,i,curToTalRowLineNo,sheetList,callback);
            	}
            }
            
            // The whole workbook is built in memory and written once; the finally block then
            // closes the workbook before the stream and ignores any close errors.
            wb.write(out);
         } catch(Exception e) {
            throw e; 
        } finally {  
        	try {
        		if (wb != null) {  
    				wb.close();  
    			}
        	}catch(Exception e){
        		
        	}
        	
        	try{
        		if (out != null) {  
     				out.close();  
     			}
        	}catch(Exception e){
        		
        	}
        }
	}
	
	/****************************************************************************************/
	
	/***************************************************
	 * 更新excel文件
	 * @param filePath 文件路径(含文件名)
	 * @param sheetno  要写入的sheet页
	 * @param sheetList 该sheet的内容
	 * @throws Exception
	 **************************************************/
	public static void updateExcel(String filePath,int sheetno,List<List<String>> sheetList) throws Exception{
		// Starts at row 0 with no callback.
		updateExcel(filePath,sheetno,0,sheetList,null);
	}
	
	/***************************************************
	 * 更新excel文件,可多次回调callback
	 * @param filePath 文件路径(含文件名)
	 * @param sheetno  要写入的sheet页
	 * @param sheetList 该sheet的内容
	 * @param callback sheet回调,可自己实现对每个cell的处理,返回null表示跳过该次回调,可直接对cell处理,不会影响创建新文件
	 * @throws Exception
	 **************************************************/
	public static void updateExcel(String filePath,int sheetno,List<List<String>> sheetList,CallBack callback) throws Exception{
		updateExcel(filePath,sheetno,0,sheetList,callback);
	}
	
	/***************************************************
	 * 更新excel文件
	 * @param filePath 文件路径(含文件名)
	 * @param sheetno  要写入的sheet页
	 * @param startLine 从该行开始写入
	 * @param sheetList 该sheet的内容
	 * @throws Exception
	 **************************************************/
	public static void updateExcel(String filePath,int sheetno,int startLine,List<List<String>> sheetList) throws Exception{
		updateExcel(filePath,sheetno,startLine,sheetList,null);
	}
	
	/***************************************************
	 * 更新excel文件,可多次回调callback
	 * @param filePath 文件路径(含文件名)
	 * @param sheetno  要写入的sheet页
	 * @param startLine 从该行开始写入
	 * @param sheetList 该sheet的内容
	 * @param callback sheet回调,可自己实现对每个cell的处理,返回null表示跳过该次回调,可直接对cell处理,不会影响创建新文件
	 * @throws Exception
	 **************************************************/
	public static void updateExcel(String filePath,int sheetno,int startLine,List<List<String>> sheetList,CallBack callback) throws Exception{
		// Same extension rule as createExcel: xls or xlsx, compared case-sensitively.
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
		InputStream is = null;
        OutputStream out = null;
		  
        Workbook wb = null;
		
        try {
            is = new FileInputStream(filePath);
            
            if(fileType.equals("xls")) {
            	// Both workbook constructors read the whole stream into memory, which is why the
            	// same path can be reopened for writing further down.
            	wb = new HSSFWorkbook(is);//xls文件
            }else if(fileType.equals("xlsx")){
            	wb = new XSSFWorkbook(is);//xlsx文件
            }else {
            	throw new Exception("读取的不是excel文件");
            }	            
            
            Sheet sheet = null;
            
    		try{
    			// getSheetAt throws IllegalArgumentException for an index outside the workbook.
    			// The catch then appends a sheet and sets sheetno to its real index: a three-sheet
    			// workbook asked for sheet 5 writes to new sheet 3, which is also the index the
    			// callback receives.
    			sheet = wb.getSheetAt(sheetno);
    		}catch(IllegalArgumentException e){
    			//找不到就创建一个新页签
    			sheetno = wb.getNumberOfSheets();
    			// The new sheet gets POI's default name, since none is given.
    			sheet = wb.createSheet();//没有填写sheet名   		
    		}
            
           //通用代码块        
           writeSheet(sheet, sheetno, startLine, sheetList, callback);       
           
           //回写文件
           out = new FileOutputStream(filePath);
           // The output stream is opened only after the input was fully read and the sheet
           // updated, so the file is truncated only once the new content is ready in memory. Cells
           // not named in sheetList keep their old values.
           wb.write(out);
          
        } catch(Exception e) {
            throw e; 
        } finally {  
        	try {
        		if (is != null) {  
     			   is.close();  
     			}
        	}catch(Exception e){
        		
        	}
        	
        	try{
        		if (out != null) {  
         		   out.flush();  
         		   out.close();  
         	    } 
        	}catch(Exception e){
        		
        	}        	
        	
        	try{
        		if (wb != null) {  
     			   wb.close();  
     			} 
        	}catch(Exception e){
        		
        	}          
        }
	}
	
	//从startLine行开始,将sheetList逐行写入sheet
	private static void writeSheet(Sheet sheet, int sheetno, int startLine, List<List<String>> sheetList,CallBack callback) {
		// Row numbers run upward from startLine, one per entry of sheetList, e.g. startLine 17
		// with two rows writes rows 17 and 18; column indexes start at 0 in each row.
		int curLineNo = startLine;
        for(int i=0;i<sheetList.size();i++){
        	Row row;
        	// An existing row or cell is reused rather than recreated, so the untouched cells in
        	// it survive.
        	if((row = sheet.getRow(curLineNo)) == null){//行
				row = sheet.createRow(curLineNo);
			}
        	final List<String> rowList = sheetList.get(i);
        	
        	for(int j=0;j<rowList.size();j++){	        		
        		Cell cell;        		
        		String newStr = rowList.get(j);
        		
        		if((cell = row.getCell(j)) == null){
        			cell = row.createCell(j);
				}
        		
        		// The callback may replace the text or return null. Null leaves the cell as it is,
        		// which lets the callback set a typed value itself. Without a callback, a null in
        		// rowList also leaves the cell unchanged.
        		if(callback != null)
        			newStr = (String)callback.call(sheet,sheetno,row,curLineNo,cell,j,newStr);
        		
        		if(newStr != null)
        			cell.setCellValue(newStr);
        	}
        	curLineNo++;       	        	
        }
	}
	
	/****************************************************************************************/
	
	/***************************************************
	 * 读取指定excel全部sheet(第一行作为表头,全部按字符串处理)
	 * @param filePath 文件路径(含文件名)
	 * @return List(每页sheet)--->List(每行更多行)--->Map(每行列，key为列名,value是内容)
	 * @throws Exception
	 **************************************************/
	public static List<List<Map<String,String>>> readExcelWithTitle(String filePath) throws Exception{
		return readExcelWithTitle(filePath,null);
	}
	
	/***************************************************
	 * 读取指定excel全部sheet(第一行作为表头,全部按字符串处理)
	 * @param filePath 文件路径(含文件名)
	 * @param callback 返回null表示跳过该次回调,可直接对cell处理,不会影响创建新文件
	 * @return List(每页sheet)--->List(每行更多行)--->Map(每行列，key为列名,value是内容)
	 * @throws Exception
	 **************************************************/
	public static List<List<Map<String,String>>> readExcelWithTitle(String filePath,CallBack callback) throws Exception{
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
		InputStream is = null;
        Workbook wb = null;
        List<List<Map<String,String>>> result = null;
        try {
        	is = new FileInputStream(filePath);
           
            if(fileType.equals("xls")) {
            	wb = new HSSFWorkbook(is);//xls文件
            }else if(fileType.equals("xlsx")){
            	wb = new XSSFWorkbook(is);//xlsx文件
            }else {
            	throw new Exception("读取的不是excel文件");
            }	
           
            result = new ArrayList<List<Map<String,String>>>();
            
            // Sheets are read in workbook order, each giving one list, which is empty if the sheet
            // has no rows beyond the header.
            int sheetSize = wb.getNumberOfSheets();
          
            //遍历所有sheet
            for(int i = 0;i < sheetSize;i++){ 
                Sheet sheet = wb.getSheetAt(i);
                List<Map<String,String>> sheetList = new ArrayList<Map<String,String>>();
                final List<String> columnList = new ArrayList<String>();//该sheet的表头
                
                // getLastRowNum is the 0-based index of the last row, so adding 1 gives the count
                // to scan. Rows never created come back null and are skipped, so list positions
                // need not match sheet row numbers.
                int rowSize = sheet.getLastRowNum() + 1;
                
                Row row;
                Cell cell;
                Map<String,String> rowMap; 
                
                //遍历所有行
                for(int j = 0;j<rowSize;j++){       	
                	// If row 0 is missing the header list stays empty, and cells beyond the header
                	// take the blank name "" as a blank header cell does.
                	if((row = sheet.getRow(j)) == null){//行
    					continue;
    				}
                	
                	// getLastCellNum is one past the last cell index, e.g. 3 for cells 0 to 2, and
                	// negative for a row with no cells, which makes the loop run zero times.
                	// Missing cells inside that range come back null.
                	final int cellSize = row.getLastCellNum();
                	
                	//遍历第一行(表头)
                	if(j == 0){
                		// The header is read only from row 0, and the callback is not called for
                		// it.
                		for(int k = 0;k < cellSize;k++){
                			cell = row.getCell(k);//列
                			
                			// A missing header cell is named "", as a blank one is.
                			columnList.add(cell == null ? "" : cell.toString());
                		}
                		
                		continue;
                	}               	
                	
                	rowMap = new HashMap<String,String>();//行
                	
                	//遍历非第一行(正常行)
                	for(int k = 0;k < cellSize;k++){
                		cell = row.getCell(k);//列
                		
                		// A cell beyond the header is named ""; duplicate header names keep only the
                		// last column's value.
                		final String key = k < columnList.size() ? columnList.get(k) : "";              		
                		// A missing cell gives a null value, and the callback receives null as
                		// both cell and text.
                		String val = null;
                		
                		if(cell != null){
                			val = cell.toString();
                		}
                		
                		if(callback != null){
                			final String newVal;
                			// Here a null return keeps the value that was read rather than
                			// skipping it, and any other return replaces it.
                			if((newVal = (String)callback.call(sheet,i,row,j,cell,k,val)) != null){
                				val = newVal;
                			}
                		}
                		// Each row gets a fresh map, so its keys are only the columns the row
                		// itself spans; a short row has no entries for later header names.
                		rowMap.put(key, val);
                	}
                	
                	// A row with no cells still adds an empty map.
                	sheetList.add(rowMap);
                }
                
                result.add(sheetList);
            } 
         } catch(Exception e) {
            throw e; 
         } finally {           
            try{
            	if(wb != null){   
                    wb.close();  
                }
            }catch(Exception e){
            	
            }
            
            try{
            	if(is != null){   
                    is.close();  
                }
            }catch(Exception e){
            	
            }
            
         }
         // Exceptions are rethrown after the finally block closes the workbook and stream, so
         // result is returned only on success.
         return result;
	}
	
	/***************************************************
	 * 读取指定excel全部sheet(不做表头处理,全部按字符串处理)
	 * @param filePath 文件路径(含文件名)
	 * @throws Exception
	 **************************************************/
	public static List<List<List<String>>> readExcelWithoutTitle(String filePath) throws Exception{
		return readExcelWithoutTitle(filePath,null);
	}
	
	/***************************************************
	 * 读取指定excel全部sheet(不做表头处理,全部按字符串处理)
	 * @param filePath 文件路径(含文件名)
	 * @param callback 处理读取的一些Cell,如准考证列或id列数据 ,可多次回调
	 * @throws Exception
	 **************************************************/
	public static List<List<List<String>>> readExcelWithoutTitle(String filePath,CallBack callback) throws Exception{
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
		InputStream is = null;
        Workbook wb = null;
        List<List<List<String>>> result = null;
        try {
        	is = new FileInputStream(filePath);
           
            if(fileType.equals("xls")) {
            	wb = new HSSFWorkbook(is);//xls文件
            }else if(fileType.equals("xlsx")){
            	wb = new XSSFWorkbook(is);//xlsx文件
            }else {
            	throw new Exception("读取的不是excel文件");
            }	
           
            // Same walk as readExcelWithTitle but without a header: every existing row, row 0
            // included, becomes a list of cell texts.
            result = new ArrayList<List<List<String>>>();
            
            int sheetSize = wb.getNumberOfSheets();
            //遍历所有sheet
            for(int i = 0;i < sheetSize;i++){  
                Sheet sheet = wb.getSheetAt(i);
                List<List<String>> sheetList = new ArrayList<List<String>>();
                
                int rowSize = sheet.getLastRowNum() + 1;
                
                Row row;
                Cell cell;
                List<String> rowList; 
                
                //遍历所有行
                for(int j = 0;j<rowSize;j++){            	
                	// Missing rows are dropped, not kept as empty lists, so a gap shifts later
                	// rows up in sheetList.
                	if((row = sheet.getRow(j)) == null){//行
    					continue;
    				}
                	
                	final int cellSize = row.getLastCellNum();
              	
                	//遍历该行所有列
                	rowList = new ArrayList<String>();
                	for(int k = 0;k < cellSize;k++){
                		cell = row.getCell(k);//列               		
                		String val = null;
                		
                		if(cell != null){
                			val = cell.toString();
                		}
                		
                		if(callback != null){
                			final String newVal;
                			if((newVal = (String)callback.call(sheet,i,row,j,cell,k,val)) != null){
                				val = newVal;
                			}
                		}
                		
                		// A missing cell within the row's range stays null unless the callback
                		// returns text, so column positions hold.
                		rowList.add(val);
                	}
                	
                	// A row with no cells still adds an empty list.
                	sheetList.add(rowList);
                }
                
                result.add(sheetList);
            }
         } catch(Exception e) {
            throw e;   
         } finally {           
            try{
            	if(wb != null){   
                    wb.close();  
                }
            }catch(Exception e){
            	
            }
            try{
            	if(is != null){   
                    is.close();  
                }
            }catch(Exception e){
            	
            }
            
         }
         return result;
	}
	
	/*************************************************** END ***************************************************/	
	
	/*************************************************** word methods ***************************************************/
	
	/***************************************************
	 * 读取指定word内容
	 * @param filePath 文件路径(含文件名)
	 * @return 读取的文件内容
	 **************************************************/
	public static String readWord(String filePath)throws Exception{
		// A null path gives empty text instead of an exception.
		if(filePath == null){
			return "";
		}
		
		// Defaults to the docx extractor. It is used when there is no dot after the first
		// character or the extension is neither doc nor docx, e.g. a .txt path is read as docx.
		int postfixNo = 2010;
		int index;
		
		//获取后缀
		if((index = filePath.lastIndexOf('.'))>0){//filePath有文件名且有后缀
			final String postfix = filePath.substring(index+1);
			
			// Extensions are compared case-insensitively here, unlike in the Excel methods.
			if("doc".equalsIgnoreCase(postfix)){
				postfixNo = 2003;
			}else if("docx".equalsIgnoreCase(postfix)){
				postfixNo = 2010;
			}else{
				//其他文件，暂不处理
			}
		}
			
		String content = "";
		final TextExtractor reader;
		// readers is filled once in the static block and only read afterwards.
		if((reader = readers.get(postfixNo)) != null){
			content = reader.extractText(filePath);
		}		
		
		return content;
	}	
	
	//读取docx文件
	static final class DocxExtractor implements TextExtractor {
		private DocxExtractor(){}
		
		@Override
		public final String extractText(String filePath) throws Exception {
			// Closing the extractor reverts the package, so the file is released unchanged.
			final OPCPackage opcPackage = POIXMLDocument.openPackage(filePath);
			final XWPFWordExtractor extractor = new XWPFWordExtractor(opcPackage);
			try {
				return extractor.getText();
			} finally {
				extractor.close();
			}
		}
	}
	
	//读取doc文件
	static final class DocExtractor implements TextExtractor {
		private DocExtractor(){}
		
		@Override
		public final String extractText(String filePath) throws Exception {
			// The stream is closed in finally whether or not extraction succeeds.
			final InputStream is = new FileInputStream(new File(filePath));
			try {
				// WordExtractor handles the binary doc format; docx files go to DocxExtractor
				// instead.
				final WordExtractor extractor = new WordExtractor(is);
				return extractor.getText();
			} finally {
				is.close();
			}
		}
	}
	
	//读取word文件文本内容
	interface TextExtractor {
		/**
		 * Implementations take a path and return the document's full text.
		 */
		String extractText(String filePath) throws Exception;
	}
		
	/*************************************************** END ***************************************************/
	
}
