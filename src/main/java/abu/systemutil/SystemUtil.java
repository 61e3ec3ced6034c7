/*
 * Stateless static helpers in three groups: Calendar-based date and time formatting and parsing,
 * big-endian byte-array decoding plus charset and hex conversion, and file-system work such as
 * creating, deleting, listing and recursively copying. Most public methods are thin overloads that
 * fill in a default ("/" or ":" separators, "UTF-8", offset 0) and delegate to the fullest
 * variant. copyDir drives the file group: it calls listFile to enumerate entries, recurses into
 * subdirectories and calls copyFile for each plain file, summing the returned byte counts. Some
 * methods are synchronized on the class even though they touch only local variables.
 */
package abu.systemutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemUtil
{
	/**
	 * Appends a random value of 0 to 999 to the current millisecond count with no zero padding, so
	 * the length varies; e.g. time 1234 and random 56 give "123456".
	 */
	public synchronized static String getRandomNumStr()
	{
		long time = Calendar.getInstance().getTimeInMillis();
		
		return String.valueOf(time) + getRandomNum();
	}

	/**
	 * Math.random is in [0,1), so truncation yields 0 to base-1 for a positive base; base 0 always
	 * yields 0.
	 */
	public synchronized static long getRandomNum(int base)
	{
		return (long) (Math.random() * base);
	}

	/**
	 * Same as getRandomNum(1000): a value from 0 to 999.
	 */
	public synchronized static long getRandomNum()
	{
		return (long) (Math.random() * 1000);
	}
	
	/**
	 * 获取指定日期的毫秒数
	 * 
	 * @param dateString
	 *            日期字符串(形如：20170106)
	 * @return 如果返回值为-1，表示输入的dateString不合法
	 */
	public static long getSpecifiedTimeInMillis(String dateString)
	{
		return getSpecifiedTimeInMillis(dateString, "yyyyMMdd");
	}

	/**
	 * 根据固定格式获取指定日期的毫秒数
	 *
	 * @param dateString 日期字符串
	 * @param format 日期对应的格式
	 * @return 如果返回值为-1，表示输入的dateString不合法
	 */
	public static long getSpecifiedTimeInMillis(String dateString, String format)
	{
		// The -1 sentinel survives only when getSpecifiedDate throws, because the catch below
		// leaves millis untouched; a null string or bad pattern ends up here too.
		long millis = -1;

		Calendar calendar = Calendar.getInstance();
		try
		{
			// The parse uses the default time zone, so a yyyyMMdd input resolves to local midnight
			// of that day.
			Date date = getSpecifiedDate(dateString, format);
			calendar.setTime(date);

			millis = calendar.getTimeInMillis();
		}
		catch (Exception e)
		{//日期输入非法，忽略
		}

		return millis;
	}
	
	public static Date getSpecifiedDate(String dateString, String format) throws Exception
	{
		// A new SimpleDateFormat is built per call and is lenient by default: a month field of 13
		// rolls into the next year instead of failing. parse(String) also ignores trailing text
		// after a match.
		return new SimpleDateFormat(format).parse(dateString);
	}
	/**
	 * 获取指定日期所在星期的第一天
	 */
	public static synchronized Date getFirstWeekDay(Date date)
	{
		// A fresh default-locale Calendar is used, so getFirstDayOfWeek depends on the default
		// locale (Sunday in some, Monday in others).
		Calendar theDay = Calendar.getInstance();
		theDay.setTime(date);

		// Calendar.DAY_OF_WEEK(国外一周的第一天是从星期日开始计算的)
		int dayOfWeek = theDay.getFirstDayOfWeek();

		// 一个星期的第一天是星期几
		theDay.set(Calendar.DAY_OF_WEEK, dayOfWeek);

		// Only the day moves; the input's time of day is kept, so the result is not midnight.
		return theDay.getTime();
	}

	/**
	 * 获取指定日期所在星期的最后一天
	 */
	public static synchronized Date getLastWeekDay(Date date)
	{
		// Builds on the same first-day computation as getFirstWeekDay; adding 6 with DAY_OF_MONTH
		// carries across month and year ends.
		Calendar theDay = Calendar.getInstance();
		theDay.setTime(date);

		// Calendar.DAY_OF_WEEK(国外一周的第一天是从星期日开始计算的)
		int dayOfWeek = theDay.getFirstDayOfWeek();

		// 一个星期的第一天是星期几
		theDay.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		// 然后把日期加上6就一个星期的最后一天了

		theDay.add(Calendar.DAY_OF_MONTH, 6);

		return theDay.getTime();
	}

	/**
	 * 获取当前日期的指定字段值，如year,month等等
	 * 
	 * @param field Calendar字段编号
	 * @return 当前时间中指定字段值
	 */
	public static synchronized int getTimeField(int field)
	{
		Calendar now = Calendar.getInstance();
		// MONTH is zero-based here, so January reads 0, unlike getTheDate, which adds 1.
		return now.get(field);
	}
	
	/**
	 * 获取当前时间的日期格式(yyyy/mm/dd)
	 */
	public static String getCurrentDate()
	{
		return getCurrentDate("/");
	}

	public static String getCurrentDate(String seperator)
	{
		Calendar now = Calendar.getInstance();
		return getTheDate(now, seperator);
	}
	
	public static String getTheDate(Calendar calendar)
	{
		return getTheDate(calendar, "/");
	}
	
	public synchronized static String getTheDate(Calendar calendar, String seperator)
	{
		int year = calendar.get(Calendar.YEAR);
		// Calendar months run 0 to 11, so 1 is added to give 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Year is zero-padded to four digits and month and day to two; e.g. year 987 prints as
		// "0987" and month 3 as "03". A null separator prints as "null".
		return String.format("%1$04d%2$s%3$02d%4$s%5$02d", year, seperator, month, seperator, day);
	}
	
	/**
	 * 获取当前时间的格式为：hh:mm:ss
	 */
	public static String getCurrentTime()
	{
		return getCurrentTime(":");
	}

	public static String getCurrentTime(String seperator)
	{
		Calendar now = Calendar.getInstance();
		return getTheTime(now, seperator);
	}
	
	public static String getTheTime(Calendar calendar)
	{
		return getTheTime(calendar, ":");
	}
	
	public synchronized static String getTheTime(Calendar calendar, String seperator)
	{
		// HOUR_OF_DAY gives a 24-hour clock, 0 to 23, so 2 pm reads 14.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// Each field is padded to two digits: hour 9, minute 5, second 3 with ":" give "09:05:03".
		return String.format("%1$02d%2$s%3$02d%4$s%5$02d", hour, seperator, minute, seperator, second);
	}
	
	/**
	 * 获取当前时间的格式为：yyyy/mm/dd hh:mm:ss
	 */
	public static String getCurrentDateTime()
	{
		return getCurrentDateTime("/", ":");
	}

	public static String getCurrentDateTime(String dateSeperator, String timeSeperator)
	{
		Calendar now = Calendar.getInstance();
		
		return getTheDateTime(now, dateSeperator, timeSeperator);
	}
	
	public static String getTheDateTime(Calendar calendar)
	{
		return getTheDateTime(calendar, "/", ":");
	}

	public synchronized static String getTheDateTime(Calendar calendar, String dateSeperator, String timeSeperator)
	{
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// A single space always joins the date and time parts, whatever separators are passed.
		return String.format("%1$04d%2$s%3$02d%4$s%5$02d %6$02d%7$s%8$02d%9$s%10$02d", 
				year, dateSeperator, month, dateSeperator, day, 
				hour, timeSeperator, minute, timeSeperator, second);
	}
	
	/**
	 * 获取指定年、月有效最大天数
	 * @param year	年
	 * @param month	月（1到12）
	 * @param day	日（1到31）
	 * @return 该月最大天数；月份非法时返回0
	 */
	public static int getValidMaxDayOfMonth(int year, int month, int day)
	{
		//闰年2月29天；非闰年28天
		if (month == 2)
		{
			// February is resolved first, using the same leap rule as isValidDate.
			if (isLeapYear(year))
			{
				return 29;
			}
			
			return 28;
		}
		
		//31天及30天月份
		switch(month)
		{
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				return 31;
				
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
		}
		
		// Reached for any month outside 1 to 12, e.g. 0 or 13.
		return 0;
	}
	
	/**
	 * 判断输入年、月、日是否能组成一个正确的日期
	 * @param year	年
	 * @param month	月（1到12）
	 * @param day	日（1到31）
	 * @return	如果输入的是一个正确的日期返回true；否则返回false
	 */
	public static boolean isValidDate(int year, int month, int day)
	{
		// Non-positive years are rejected, matching isLeapYear, which returns false for them.
		if (year <= 0)
		{
			return false;
		}
		
		if (month <= 0 || day <= 0)
		{
			return false;
		}
		
		// These range checks run before the switch, so 31-day months need no case: day is already
		// known to be 1 to 31.
		if (month > 12 || day > 31)
		{
			return false;
		}
		//闰年2月29天；非闰年28天
		switch (month)
		{
			case 2:
				if (isLeapYear(year))
				{
					if (day > 29)
					{
						return false;
					}
				}
				else if (day > 28)
				{
					return false;
				}
				break;
			//30天月份
			case 4:
			case 6:
			case 9:
			case 11:
				// Checking only 31 is enough, because days above 31 were rejected earlier.
				if (day == 31)
				{
					return false;
				}
				break;
		}
		
		return true;
	}
	
	/**
	 * 判断给定年份是否为闰年
	 * @param year 年份
	 * @return true：闰年
	 */
	public static boolean isLeapYear(int year)
	{
		if (year <= 0)
		{
			return false;
		}

		// Gregorian rule: 1600 is a leap year (divisible by 400), 1700 is not (divisible by 100
		// but not 400), and 1704 is.
		if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0))
		{
			return true;
		}

		return false;
	}
	
	/**
	 * byte数组中取short数值\n 本方法适用于(低位在后，高位在前)的顺序
	 * 
	 * @param data
	 *            需要转换成数值的byte数组
	 * @return short数值\n
	 */
	public static short byte2Short(byte[] data)
	{
		return byte2Short(data, 0);
	}
	
	/**
	 * 从byte数组中的某个位置取一个short数值\n 本方法适用于(低位在后，高位在前)的顺序
	 * 
	 * @param data
	 *            需要转换成数值的byte数组
	 * @param offset
	 *            byte数组的偏移量
	 * @return short数值\n
	 *         就是将指定byte数组从offset开始的两个字节取出转换成一个short数值\n *
	 */
	public static short byte2Short(byte[] data, int offset)
	{
		// The first byte is the high byte. Masking with 0xff stops sign extension: {0x12,0x34}
		// gives 4660, and {0xFF,0xFE} gives 0xFFFE, which the short cast turns into -2. offset+1
		// must be inside the array.
		return (short) (((data[offset] & (short) 0xff) << 8) + (data[offset + 1] & (short) 0xff));
	}

	/**
	 * byte数组中取int数值,本方法适用于(低位在后，高位在前)的顺序
	 * 
	 * @param data
	 *            需要转换成数值的byte数组
	 * @return int数值
	 */
	public static int byte2Integer(byte[] data)
	{
		return byte2Integer(data, 0);
	}

	/**
	 * 从byte数组中的某个位置取一个Integer数值 本方法适用于(低位在后，高位在前)的顺序
	 * 
	 * @param data
	 *            需要转换成数值的byte数组
	 * @param offset
	 *            byte数组的偏移量
	 * @return int数值，\n *
	 */
	public static int byte2Integer(byte[] data, int offset)
	{
		// Masked bytes never overlap, so + acts like |. A first byte of 0x80 or more sets the sign
		// bit through int wraparound; e.g. {0,0,1,0} gives 256. Four bytes from offset are
		// required.
		return ((data[offset] & 0xFF) << 24) + ((data[offset + 1] & 0xFF) << 16) + ((data[offset + 2] & 0xFF) << 8)
						+ (data[offset + 3] & 0xFF);
	}

	/**
	 * byte数组中取long数值，本方法适用于(低位在后，高位在前)的顺序
	 * 
	 * @param data
	 *            需要转换成数值的byte数组\n
	 * @return long数值\n *
	 */
	public static long byte2Long(byte[] data)
	{
		return byte2Long(data, 0);
	}

	/**
	 * 从byte数组中的某个位置取一个Long数值 本方法适用于(低位在后，高位在前)的顺序
	 * 
	 * @param data
	 *            需要转换成数值的byte数组\n
	 * @param offset
	 *            byte数组的偏移量\n
	 * @return long数值\n *
	 */
	public static long byte2Long(byte[] data, int offset)
	{
        // The long literal 0xFFl keeps the shifts 64-bit; with an int mask, a shift by 56 would
        // act as a shift by 24. Eight bytes from offset are required.
        return ((data[offset] & 0xFFl) << 56) + ((data[offset + 1] & 0xFFl) << 48) + ((data[offset + 2] & 0xFFl) << 40)
                        + ((data[offset + 3] & 0xFFl) << 32) + ((data[offset + 4] & 0xFFl) << 24)
                        + ((data[offset + 5] & 0xFFl) << 16) + ((data[offset + 6] & 0xFFl) << 8) + (data[offset + 7] & 0xFFl);
	}

	/**
	 * 将指定byte数组以UTF-8编码格式转换成字符串
	 * 
	 * @param data
	 *            需要转换成字符串的byte数组
	 * @return 指定byte数组代表的字符串
	 */
	public static String byte2String(byte[] data)
	{
		return byte2String(data, "UTF-8");
	}
	
	/**
	 * 将指定byte数组以指定编码格式转换成字符串
	 * 
	 * @param data
	 *            需要转换成字符串的byte数组
	 * @param charset 编码类型
	 * @return 指定byte数组代表的字符串
	 */
	public static String byte2String(byte[] data, String charset)
	{
		String result = null;

		try
		{
			// An unknown charset name throws UnsupportedEncodingException, and the catch falls
			// back to the platform default charset.
			result = new String(data, charset);
		}
		catch (Exception e)
		{
			result = new String(data);
		}

		return result;
	}
	

	/**
	 * 将指定byte数组以UTF-8编码格式转换成字符串
	 * 
	 * @param data
	 *            需要转换成字符串的byte数组
	 * @param offset 偏移量
	 * @param len 长度
	 * @return 指定byte数组代表的字符串
	 */
	public static String byte2String(byte[] data, int offset, int len)
	{
		return byte2String(data, offset, len, "UTF-8");
	}
	
	/**
	 * 将指定byte数组以指定编码格式转换成字符串
	 * 
	 * @param data
	 *            需要转换成字符串的byte数组
	 * @param offset 偏移量
	 * @param len 长度
	 * @param charset 编码类型
	 * @return 指定byte数组代表的字符串
	 */
	public static String byte2String(byte[] data, int offset, int len, String charset)
	{
		String result = null;

		try
		{
			// The fallback catches only charset failures in practice: a bad offset or len throws
			// again in the catch and propagates.
			result = new String(data, offset, len, charset);
		}
		catch (Exception e)
		{
			result = new String(data, offset, len);
		}

		return result;
	}
	

	/**
	 * 将String数组从UTF-8编码转换为byte数组
	 * 
	 * @param str
	 *            待转换的字符串
	 * @return 转换后的byte数组
	 */
	public static byte[] string2Byte(String str)
	{
		return string2Byte(str, "UTF-8");
	}
	
	/**
	 * 将String数组从charset编码转换为byte数组
	 * 
	 * @param str
	 *            待转换的字符串
	 * @param charset
	 * 			         编码类型
	 * @return 转换后的byte数组
	 */
	public static byte[] string2Byte(String str, String charset)
	{
		byte[] data = null;
		
		try
		{
			// As in byte2String, an unsupported charset falls back to the platform default.
			data = str.getBytes(charset);
		}
		catch(Exception e)
		{
			data = str.getBytes();
		}
		
		return data;
	}

	/**
	 * 将String数组从UTF-8编码转换为byte数组
	 * 
	 * @param str
	 *            待转换的字符串
	 * @param offset
	 *            截取偏移量
	 * @param len
	 *            截取长度
	 * @return 转换后的byte数组
	 */
	public static byte[] string2Byte(String str, int offset, int len)
	{
		return string2Byte(str, offset, len, "UTF-8");
	}
	
	/**
	 * 将String数组从charset编码转换为byte数组
	 * 
	 * @param str
	 *            待转换的字符串
	 * @param offset
	 *            截取偏移量
	 * @param len
	 *            截取长度
	 * @param charset
	 * 				 转换编码
	 * @return 转换后的byte数组
	 */
	public static byte[] string2Byte(String str, int offset, int len, String charset)
	{
		byte[] data = null;
		
		try
		{
			// offset and len count chars, not bytes; e.g. "héllo" with offset 1 and len 1 gives
			// "é", which is two bytes in UTF-8. Out-of-range bounds throw again in the fallback.
			data = str.substring(offset, offset + len).getBytes(charset);
		}
		catch(Exception e)
		{
			data = str.substring(offset, offset + len).getBytes();
		}
		
		return data;
	}
	
	public static String byte2Hex(byte[] data)
	{
		return byte2Hex(data,0,data.length," ");
	}
	public static String byte2Hex(byte[] data,int offset, int len, String separator)
	{
		StringBuilder sb = new StringBuilder();
		// Clamps the range to the array: with length 6, offset 4 and len 10, end is min(2,10)+4 =
		// 6. An offset past the end makes the loop run zero times and returns "".
		int end = data.length - offset;
		end = end < len?end:len;
		end += offset;
		for(int i = offset;i < end;++i)
		{
			// toHexString does not pad, so 0x05 prints "5". The separator follows every byte,
			// including the last.
			sb.append(Integer.toHexString(data[i] & 0xFF));
			sb.append(separator);
		}
		return sb.toString();
	}
	
	/**
	 * 根据指定的文件名创建上级目录
	 * 
	 * @param fileName 文件名
	 * @throws Exception 上级目录已作为文件存在
	 */
	public static void createFileDir(String fileName) throws Exception
	{
		// 检查上级目录
		String dir = "";
		// Only File.separatorChar splits the name; a name without it gives index -1 and creates
		// nothing.
		int index = fileName.lastIndexOf(File.separatorChar);
		if (index >= 0)
		{
			dir = fileName.substring(0, index);
			createDir(dir);
		}
	}

	/**
	 * 创建目录
	 * 
	 * @param path 目录名
	 * @throws Exception 该路径已作为文件存在
	 */
	public static void createDir(String path) throws Exception
	{
		createDir(new File(path));
	}
	
	/**
	 * 创建目录
	 * 
	 * @param dir 目录对象
	 * @throws Exception 该路径已作为文件存在
	 */
	public static void createDir(File dir) throws Exception
	{
        // An existing directory is a no-op, while an existing plain file at that path throws;
        // otherwise mkdirs creates any missing parents.
        if (dir.exists())
        {
            // 已经存在，就如果是目录则不作任何处理，否则抛出异常
            if (dir.isDirectory())
            {
                return;
            }
            else
            {
                throw new Exception(dir + " has exist as file");
            }
        }
        // 创建不存在的目录，包括所有必需但不存在的父目录
        dir.mkdirs();
    }

	public static boolean deleteFile(String filePath)
	{
		// Returns false for a null or empty path, a missing path or a directory; otherwise returns
		// File.delete's result.
		if (filePath == null || filePath.isEmpty())
		{
			return false;
		}
		
		File f = new File(filePath);
		if (f == null || !f.exists())
		{
			return false;
		}
		
		if (f.isDirectory())
		{
			return false;
		}
		
		return f.delete();
	}
	
	public static void deleteDir(String path)
	{
		deleteDir(new File(path));
	}
	
	public static void deleteDir(File dir)
	{
		if (dir != null && dir.exists())
		{
			if (dir.isDirectory())
			{
				// Children go first because File.delete removes only empty directories;
				// subdirectories are emptied by recursion before the parent's delete.
				for (File f : dir.listFiles())
				{
					if (!f.isDirectory())
					{
						f.delete();
					}
					else
					{
						deleteDir(f);
					}
				}
				
				dir.delete();
			}
			else
			{
				dir.delete();
			}
		}
	}
	
	/**
	 * 列出指定目录下的文件列表
	 * 
	 * @param path 目录名
	 * @return 文件列表
	 */
	public static String[] listFile(String path)
	{
		File dir = new File(path);
		return listFile(dir);
	}

	/**
	 * 列出指定目录下的文件列表
	 * 
	 * @param dir 目录对象
	 * @return 文件列表
	 */
	public static String[] listFile(File dir)
	{
		// File.list returns null when the path is not a directory or cannot be read; an empty
		// array is returned instead so callers can loop without a check. Entries are bare names in
		// no set order.
		String[] list = dir.list();
		if (list == null)
		{
			return new String[]{};
		}
		
		return list;
	}
	
	/**
	 * 复制一个目录及其文件至另外一个目录\n
	 * 
	 * @param oldDir
	 *            源目录\n
	 * @param newDir
	 *            目标目录\n
	 * @return 文件复制的总字节数
	 * @throws Exception 复制某个文件时读写出错
	 */
	public static int copyDir(String oldDir, String newDir) throws Exception
	{
		int byteSize = 0;
		
		File fOld = new File(oldDir);
		File fNew = new File(newDir);
		
		// The target is created as a directory up front, even when the source is a single file,
		// because the file branch copies into it.
		if (!fNew.exists())
		{
			fNew.mkdirs();
		}
		
		if (fOld.isDirectory())
		{
			File fTmp = null;
			String oldFileName = null;
			String newFileName = null;
	
			for (String name: listFile(fOld))
			{
				oldFileName = oldDir + File.separator + name;
				newFileName = newDir + File.separator + name;
				
				fTmp = new File(oldFileName);
				if (fTmp.isDirectory())
				{
					// Names are joined with File.separator and subdirectories recurse, so the
					// returned count covers the whole tree.
					byteSize += copyDir(oldFileName, newFileName);
				}
				else
				{
					byteSize += copyFile(oldFileName, newFileName);
				}
			}
		}
		else
		{
			// A source that is not a directory (including one that does not exist) is copied into
			// newDir under its base name; e.g. "a/b.txt" into "c" gives "c/b.txt". A missing
			// source adds 0.
			int index = oldDir.lastIndexOf(File.separatorChar);
			
			String fileName = null;
			if (index < 0)
			{
				fileName = oldDir;
			}
			else
			{
				fileName = oldDir.substring(index + 1);
			}
			
			String newFileName = newDir + File.separator + fileName;
			byteSize += copyFile(oldDir, newFileName);
		}
		
		return byteSize;
	}

	/**
	 * 复制一个文件
	 * 
	 * @param oldFile
	 *            源文件路径名
	 * @param newFile
	 *            目标文件路径名
	 * @return 已复制的字节数
	 * @throws Exception 读写出错或目标文件无法创建
	 */
	public static int copyFile(String oldFile, String newFile) throws Exception
	{
		InputStream inStream = null;
		FileOutputStream fs = null;

		// opened is set only after the input stream opens, so finally closes nothing when the
		// source is absent. If the output stream then fails to open, fs.close throws on null and
		// the ignore catch absorbs it.
		boolean opened = false;
		int bytesum = 0; // 复制的字节数
		int byteread = 0; // 读入的字节数

		try
		{
			// 源文件
			File oldfile = new File(oldFile);
			// 源文件存在
			if (oldfile.exists())
			{
				// 读入原文件
				inStream = new FileInputStream(oldFile);
				opened = true;
				// 目标文件
				fs = new FileOutputStream(newFile);
				// 读取块的大小
				byte[] buffer = new byte[1024 * 2048];
				// The buffer is 2,097,152 bytes. read returns -1 at end of stream, and each chunk
				// is written with its actual count, so a short final read is not padded.
				// FileOutputStream truncates any existing target.
				while ((byteread = inStream.read(buffer)) != -1)
				{
					bytesum += byteread;
					// 将a文件内容写入目标文件
					fs.write(buffer, 0, byteread);
				}
			}
		}
		catch (Exception e)
		{
			// A read or write error goes to the caller; a missing source returns 0.
			throw e;
		}
		finally
		{
			if (opened)
			{
				try
				{
					inStream.close();
				}
				catch (Exception e)
				{
					// :ignore
				}
				try
				{
					fs.close();
				}
				catch (Exception e)
				{
					// :ignore
				}
			}
		}

		// The count is the bytes read, which equals the bytes written, since every read chunk is
		// written in full.
		return bytesum;
	}

	public static void main(String[] args) throws Exception
	{
		byte[] data = new byte[]{0x12, 0x34, 0x56, 0x78, (byte)0x90, (byte)0xAB};
		// Prints "12 34 56 78 90 ab " with a trailing space, as byte2Hex appends the separator
		// after each byte.
		System.out.println(byte2Hex(data));
	}
}
