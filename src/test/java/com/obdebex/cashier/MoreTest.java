/*
 * Covers two flows that start from MoreActivity. Its buttons only start another activity; the test
 * reads that intent back and builds the next screen from it. The walk-in test waits for the staff
 * query, picks a 200 product paid in cash through pick, picks a staff member, and checks
 * VISITOR_CONSUME. The staff purchase test goes through StaffActivity, clicks its one staff row,
 * builds EmployeeBuyActivity from the intent that starts, and checks EMPLOYEE_BUY.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.cashier.EmployeeBuyActivity;
import com.obdebex.activity.job.cashier.MoreActivity;
import com.obdebex.activity.job.cashier.VisitorConsumeActivity;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** 更多操作：散客消费；员工内购（先在员工列表选员工） */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	/**
	 * Returns the intent that the click started, or null if none. getNextStartedActivity also
	 * takes it off the queue, so a later call sees only activities started after it.
	 */
	private static Intent opened(Activity a, int button) {
		a.findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** 选一件 200 元的产品，现金付清 */
	private static void pick(Activity a, int resultCode) {
		// The cash typed next equals the 200 passed here, so the single cash mode carries the
		// whole total that the callers check.
		Steps.choose(a, R.id.id_sales_choose_layout, resultCode, Steps.goods("P1", "洁面乳", "S2004", 200));
		((EditText) a.findViewById(R.id.id_sales_cash)).setText("200");
	}

	@Test
	public void walkInConsumption() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_INFO, "[{positionType:'0',list:[]}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_STAFF, "[{beautid:3,beautname:'李四'}]");
		ServiceStandIn.answer(BeauticianCommand.VISITOR_CONSUME, "{}");
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Intent intent = opened(m, R.id.id_more_visitor);
		VisitorConsumeActivity v = Robolectric.buildActivity(VisitorConsumeActivity.class, intent).setup().get();
		// Waits for the staff query so that Steps.pickFirstStaff has the one staff reply loaded to
		// choose from.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_COMMISSION_STAFF).size() == 1));
		pick(v, 6601);
		// The total shows as "200" with no decimal part.
		assertEquals("200", ((TextView) v.findViewById(R.id.id_sales_totalAmount)).getText().toString());
		Steps.pickFirstStaff(v);
		v.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.VISITOR_CONSUME).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.VISITOR_CONSUME).get(0);
		assertEquals("P1", ((Map<?, ?>) ((List<?>) sent.get("consumeList")).get(0)).get("gid"));
		assertEquals(200.0, ((Map<?, ?>) ((List<?>) sent.get("modeList")).get(0)).get("amount"));
		// The 3 comes from the staff reply and is compared as a Double.
		assertEquals(3.0, ((Map<?, ?>) ((List<?>) sent.get("commissionList")).get(0)).get("beautid"));
	}

	@Test
	public void staffPurchaseForPickedStaff() throws Exception {
		// The reply has one pinyin group, L, holding a single staff member, 李四.
		ServiceStandIn.answer(BeauticianCommand.QUERY_STAFF_LIST, "[{pinyin:'L',list:[{beautid:3,beautname:'李四',position:'S1207'}]}]");
		ServiceStandIn.answer(BeauticianCommand.EMPLOYEE_BUY, "{}");
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Intent intent = opened(m, R.id.id_more_employee);
		// The same intent is then used to build StaffActivity, so its "activity" extra reaches
		// that screen.
		assertEquals("EmployeeBuyActivity", intent.getStringExtra("activity"));
		StaffActivity s = Robolectric.buildActivity(StaffActivity.class, intent).setup().get();
		final ListView groups = (ListView) s.findViewById(R.id.id_staff_listView);
		// Two rows are expected for the single group in the reply.
		assertTrue(TestSupport.await(() -> Steps.rows(groups) == 2));
		shadowOf(groups).populateItems();
		ListView staff = null;
		// Scans every group row for a nested staff list with exactly one entry. If none matches,
		// staff stays null and populateItems below throws.
		for (int i = 0; i < groups.getChildCount(); i++) {
			ListView l = (ListView) groups.getChildAt(i).findViewById(R.id.staff_group_listView);
			if (l != null && l.getAdapter() != null && l.getAdapter().getCount() == 1)
				staff = l;
		}
		shadowOf(staff).populateItems();
		staff.getChildAt(0).performClick();
		Intent buy = shadowOf(s).getNextStartedActivity();
		// Here beautid travels as an int extra, 3, but in the EMPLOYEE_BUY request it comes back
		// as the Double 3.0.
		assertEquals(3, buy.getIntExtra("beautid", 0));
		EmployeeBuyActivity e = Robolectric.buildActivity(EmployeeBuyActivity.class, buy).setup().get();
		pick(e, 6701);
		e.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.EMPLOYEE_BUY).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.EMPLOYEE_BUY).get(0);
		assertEquals(3.0, sent.get("beautid"));
		assertEquals("P1", ((Map<?, ?>) ((List<?>) sent.get("consumeList")).get(0)).get("gid"));
		assertEquals(200.0, ((Map<?, ?>) ((List<?>) sent.get("modeList")).get(0)).get("amount"));
	}
}
