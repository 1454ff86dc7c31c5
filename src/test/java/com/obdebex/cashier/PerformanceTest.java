/*
 * Checks the date ranges that PerformanceActivity sends with QUERY_PERFORMANCE. The first load
 * covers today only. Choosing the third option in the date dialog sends the whole current month,
 * and the 前一月 button then sends the month before. The requests are read back by index, so each
 * step waits for the request count to rise before the next click.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.PerformanceActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ServiceStandIn;

/** 绩效：当天业绩，切换为按月，再看前一月 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void performanceByMonthAndPreviousMonth() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_PERFORMANCE, "[{type:0,value:1234.5,unit:'元',value2:'3',unit2:'单'}]");
		final PerformanceActivity a = Robolectric.buildActivity(PerformanceActivity.class).setup().get();
		final TextView sales = (TextView) a.findViewById(R.id.id_performance_xsyj);
		// The expected text is value and unit, three spaces, then value2 and unit2, all taken from
		// the single type 0 entry in the reply.
		assertTrue(TestSupport.await(() -> sales.getText().toString().equals("1234.5元   3单")));
		// The expected dates come from LocalDate.now(), whose toString gives the yyyy-MM-dd form
		// compared with the request fields.
		LocalDate today = LocalDate.now();
		Map<String, Object> first = ServiceStandIn.requests(BeauticianCommand.QUERY_PERFORMANCE).get(0);
		assertEquals(today.toString(), first.get("startDate"));
		assertEquals(today.toString(), first.get("endDate"));
		a.findViewById(R.id.id_performance_date).performClick();
		// clickOnItem(2) chooses the third option in the latest dialog; the asserted label and the
		// month range below show its effect.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("前一月", ((TextView) a.findViewById(R.id.id_performance_before)).getText().toString());
		// the month's request is in before the step back is asked for, so the two arrive in order
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_PERFORMANCE).size() == 2));
		a.findViewById(R.id.id_performance_before).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_PERFORMANCE).size() == 3));
		List<Map<String, Object>> sent = ServiceStandIn.requests(BeauticianCommand.QUERY_PERFORMANCE);
		// month is the first day of this month. The month ends the day before the next month's
		// first, so the check holds for months of 28 to 31 days.
		LocalDate month = today.withDayOfMonth(1);
		assertEquals(month.toString(), sent.get(1).get("startDate"));
		assertEquals(month.plusMonths(1).minusDays(1).toString(), sent.get(1).get("endDate"));
		// The previous month runs from the first day of the prior month to the day before this
		// month's first.
		assertEquals(month.minusMonths(1).toString(), sent.get(2).get("startDate"));
		assertEquals(month.minusDays(1).toString(), sent.get(2).get("endDate"));
	}
}
