/*
 * Tests a staff member's KPI evaluation and the KPI rules list, both fed from one KPI answer. The
 * evaluation sends the option picked and returns a result code. The rules list shows each KPI's
 * pass text.
 */
package com.obdebex.activity.job.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** KPI: a staff member's evaluation (KpiActivity's row) and the points rules (PointsRanking's 积分规则). */
@RunWith(RobolectricTestRunner.class)
public class KpiTest {

	/**
	 * One KPI with a passing and a failing condition, each with its points; the row labels are
	 * built from these pairs.
	 */
	private static final String KPIS = "[{kid:'K1',name:'按时到岗',frequencyname:'每天',condition1:'达标',result1:'+2',condition2:'未达标',result2:'-1'}]";

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void examSendsTheChoiceAndReturns6201() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_EMPLOYEEKPI_LIST, KPIS);
		ServiceStandIn.answer(BeauticianCommand.CHECK_KPI, "");
		// The beautid extra is what the CHECK_KPI request is expected to carry.
		final Activity exam = Robolectric.buildActivity(KpiExamActivity.class, new Intent().putExtra("beautid", "B007")).setup().get();
		final LinearLayout items = (LinearLayout) exam.findViewById(R.id.id_kpi_item_layout);
		// The await waits for the single KPI's row to be added to the layout.
		assertTrue(TestSupport.await(() -> items.getChildCount() == 1));
		RadioButton nopass = (RadioButton) items.getChildAt(0).findViewById(R.id.id_kpi_nopass);
		// The label is condition2, a space, then result2.
		assertEquals("未达标 -1", nopass.getText().toString());
		nopass.performClick();
		// head_more in the title bar submits the choices.
		exam.findViewById(R.id.head_more).performClick();

		assertTrue(TestSupport.await(() -> exam.isFinishing()));
		assertEquals(6201, shadowOf(exam).getResultCode());
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.CHECK_KPI).get(0);
		assertEquals("B007", sent.get("beautid"));
		// Each entry of list is a map with a pass flag and a nopass flag; clicking the nopass
		// button is expected to set nopass true and pass false.
		Map<?, ?> kpi = (Map<?, ?>) ((List<?>) sent.get("list")).get(0);
		assertEquals(true, kpi.get("nopass"));
		assertEquals(false, kpi.get("pass"));
	}

	@Test
	public void rulesShowEachKpi() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_KPI_LIST, KPIS);
		Activity rules = Robolectric.buildActivity(KpiListActivity.class, new Intent()).setup().get();
		final ListView list = (ListView) rules.findViewById(R.id.id_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 1));
		TextView pass = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.id_kpi_pass);
		// The pass side follows the same pattern: condition1, a space, result1.
		assertEquals("达标 +2", pass.getText().toString());
	}
}
