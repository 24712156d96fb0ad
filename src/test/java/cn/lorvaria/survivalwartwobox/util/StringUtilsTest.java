/*
 * Checks that StringUtils.friendly_time turns a "yyyy-MM-dd HH:mm:ss" timestamp into relative
 * labels (刚刚, minutes ago, hours ago, 昨天, 前天, up to ten days ago), falls back to the bare date for
 * older times and returns text that is not a timestamp unchanged. It also checks that
 * friendly_time2 drops the year only for dates in the current year. The helper ago builds each
 * input from the current clock. setUp first shifts the default time zone so that local time is
 * near noon, and tearDown puts the zone back.
 */
package cn.lorvaria.survivalwartwobox.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	private TimeZone defaultZone;

	/** A zone where it is now about noon, so that minutes and hours back stay on today's date. */
	@Before
	public void setUp() {
		defaultZone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Gives the whole-hour offset that puts local time close to 12:00, in the range -12 to
		// +11. For example, utcHour 3 gives (12-3+36)%24-12 = 21-12 = 9, so GMT+09:00 and local
		// noon. utcHour 20 gives 28%24-12 = -8, so GMT-08:00.
		int offset = (12 - utcHour + 36) % 24 - 12;
		// "%+03d" always writes a sign and at least two digits, such as "GMT+09:00" or
		// "GMT-08:00".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(defaultZone);
	}

	private static String ago(int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.add(field, -amount);
		// The timestamp is formatted in the zone that setUp installed, so "5 minutes ago" or "3
		// hours ago" never crosses midnight into another date.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
	}

	@Test
	public void friendlyTimeBuckets() {
		assertEquals("刚刚", StringUtils.friendly_time(ago(Calendar.SECOND, 0)));
		assertEquals("5分钟前", StringUtils.friendly_time(ago(Calendar.MINUTE, 5)));
		assertEquals("3小时前", StringUtils.friendly_time(ago(Calendar.HOUR_OF_DAY, 3)));
		assertEquals("昨天", StringUtils.friendly_time(ago(Calendar.DAY_OF_MONTH, 1)));
		assertEquals("前天", StringUtils.friendly_time(ago(Calendar.DAY_OF_MONTH, 2)));
		assertEquals("5天前", StringUtils.friendly_time(ago(Calendar.DAY_OF_MONTH, 5)));
		assertEquals("10天前", StringUtils.friendly_time(ago(Calendar.DAY_OF_MONTH, 10)));
		String older = ago(Calendar.DAY_OF_MONTH, 11);
		// Eleven days back is past the day-count labels, so the expected result is the first ten
		// characters, "yyyy-MM-dd".
		assertEquals(older.substring(0, 10), StringUtils.friendly_time(older));
		assertEquals("不是时间", StringUtils.friendly_time("不是时间"));
	}

	@Test
	public void friendlyTime2ShowsTheYearOnlyForOtherYears() {
		String today = ago(Calendar.SECOND, 0);
		// Within the current year, the expected result is characters 5 to 9 of the timestamp, that
		// is "MM-dd".
		assertEquals(today.substring(5, 10), StringUtils.friendly_time2(today));
		String lastYear = ago(Calendar.YEAR, 1);
		assertEquals(lastYear.substring(0, 10), StringUtils.friendly_time2(lastYear));
	}
}
