/*
 * Exercises SystemUtil's date helpers: parsing, formatting with chosen separators, week bounds,
 * month lengths and date validation. It also checks copyDir, which returns a count and must fail
 * when the destination path is blocked. Calendars are built in the default time zone, so expected
 * and actual values are compared in the same zone.
 */
package abu.systemutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SystemUtilTest
{
	@Test
	public void parsesFormatsAndChecksDates() throws Exception
	{
		Calendar day = new GregorianCalendar(2017, Calendar.JANUARY, 6, 8, 5, 9);
		// "20170106" is read as midnight of that day; text that is not a date gives -1 instead of
		// throwing.
		assertEquals(new GregorianCalendar(2017, Calendar.JANUARY, 6).getTimeInMillis(), SystemUtil.getSpecifiedTimeInMillis("20170106"));
		assertEquals(-1, SystemUtil.getSpecifiedTimeInMillis("day"));
		assertEquals(day.getTime(), SystemUtil.getSpecifiedDate("2017-01-06 08:05:09", "yyyy-MM-dd HH:mm:ss"));
		// getTheDate joins the parts with slashes, getTheTime with colons, and getTheDateTime
		// takes the date and time separators as arguments.
		assertEquals("2017/01/06", SystemUtil.getTheDate(day));
		assertEquals("08:05:09", SystemUtil.getTheTime(day));
		assertEquals("2017-01-06 08.05.09", SystemUtil.getTheDateTime(day, "-", "."));

		// The week bounds must contain the given day: first falls on the locale's first weekday,
		// and last lies exactly six days later (6 × 86,400,000 = 518,400,000 ms).
		Date first = SystemUtil.getFirstWeekDay(day.getTime());
		Date last = SystemUtil.getLastWeekDay(day.getTime());
		Calendar c = Calendar.getInstance();
		c.setTime(first);
		assertEquals(c.getFirstDayOfWeek(), c.get(Calendar.DAY_OF_WEEK));
		assertEquals(6L * 24 * 3600 * 1000, last.getTime() - first.getTime());
		assertTrue(!day.getTime().before(first) && !day.getTime().after(last));

		// Leap rule traced: 2000 is divisible by 400, so it gets 29; 1900 is divisible by 100 but
		// not 400, so it gets 28; the invalid month 13 yields 0.
		assertEquals(29, SystemUtil.getValidMaxDayOfMonth(2000, 2, 1));
		assertEquals(28, SystemUtil.getValidMaxDayOfMonth(1900, 2, 1));
		assertEquals(30, SystemUtil.getValidMaxDayOfMonth(2017, 4, 1));
		assertEquals(0, SystemUtil.getValidMaxDayOfMonth(2017, 13, 1));
		assertTrue(SystemUtil.isValidDate(2016, 2, 29));
		assertFalse(SystemUtil.isValidDate(2017, 2, 29));
		assertFalse(SystemUtil.isValidDate(2017, 4, 31));
		// Year 0 is rejected even though January 1 exists in every other year.
		assertFalse(SystemUtil.isValidDate(0, 1, 1));
	}

	@Test
	public void copyDirCopiesAndReportsAFileItCannotWrite(@TempDir Path dir) throws Exception
	{
		Files.createDirectories(dir.resolve("src"));
		Files.write(dir.resolve("src/f.txt"), "hello".getBytes());
		// The returned 5 matches the five bytes of "hello" in the single copied file.
		assertEquals(5, SystemUtil.copyDir(dir.resolve("src").toString(), dir.resolve("dst").toString()));
		assertEquals("hello", new String(Files.readAllBytes(dir.resolve("dst/f.txt"))));

		// 目标位置已是目录, 文件无法写入
		Files.createDirectories(dir.resolve("bad/f.txt"));
		assertThrows(Exception.class, () -> SystemUtil.copyDir(dir.resolve("src").toString(), dir.resolve("bad").toString()));
	}
}
