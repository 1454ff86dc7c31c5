/*
 * Exercises MoneyUtils formatting, MathUtils number coercion and DateUtils day arithmetic.
 */
package cn.obdebex.framework.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Test;

public class MoneyMathUtilsTest {

	@Test
	public void money() {
		// The currency sign depends on the default locale, so CHINA is set here and the old locale
		// is restored in finally, leaving later tests unaffected.
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			assertEquals("1,234.50", MoneyUtils.format("1234.5"));
			assertEquals("-1,234.50", MoneyUtils.format(-1234.5));
			assertEquals("¥8.00", MoneyUtils.format(8, true));
			assertEquals("-¥8.20", MoneyUtils.format(-8.2, true));
			// Blank input formats as zero instead of failing.
			assertEquals("0.00", MoneyUtils.format(" "));
		} finally {
			Locale.setDefault(old);
		}
	}

	@Test
	public void numbers() {
		// getInt truncates 2.9 to 2 and maps null to 0.
		assertEquals(2, MathUtils.getInt(2.9));
		assertEquals(12, MathUtils.getInt("12"));
		assertEquals(0, MathUtils.getInt(null));
		assertEquals(5L, MathUtils.getLong("5"));
		assertTrue(MathUtils.isInt(3.0));
		assertFalse(MathUtils.isInt(3.5));
		assertEquals(new BigDecimal("0.1"), MathUtils.getBigDecimal("0.1"));
	}

	@Test
	public void dates() {
		java.util.Date start = DateUtils.getDate("2024-01-01");
		// The end lies 30 days and 18.5 hours after the start; daysBetween gives 30, so the
		// partial day is dropped.
		assertEquals(30, DateUtils.daysBetween(start, DateUtils.getDate("2024-01-31 18:30:00")));
		assertEquals("01-11", DateUtils.getDate(DateUtils.goDay(start, 10), "MM-dd"));
	}
}
