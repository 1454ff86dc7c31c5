/*
 * Exercises the points editor for a customer holding 50 points, and the points-flow list opened
 * from it. The editor refuses an empty value and a deduction of 80, which is more than 50, each
 * with a toast and no request. A gift of 20 sends one UPLOAD_POINTS with pointsOperate 0, finishes
 * the screen and returns the new total 70. The flow test opens the list from head_more and checks
 * the signed amount shown on a deduction row.
 */
package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.custom.ModifyPointsActivity;
import com.obdebex.activity.custom.PointsFlowListActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 账户：积分修改（赠送、扣减不足）及积分明细入口 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void pointsGiftReachesServerAndReturnsNewTotal() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.UPLOAD_POINTS, "{}");
		// AccountFragment 积分
		Intent start = new Intent().putExtra("custid", "7").putExtra("points", 50);
		final ModifyPointsActivity points = Robolectric.buildActivity(ModifyPointsActivity.class, start).setup().get();
		EditText num = (EditText) points.findViewById(R.id.id_points_num);

		points.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入积分值", ShadowToast.getTextOfLatestToast());

		// The deduct or gift button sets the mode before typing. Checked against the starting 50,
		// a deduction of 80 fails, while a gift of 20 gives 50 + 20 = 70.
		points.findViewById(R.id.deduct).performClick();
		num.setText("80");
		points.findViewById(R.id.confirm_btn).performClick();
		assertEquals("积分不足，无法扣除!", ShadowToast.getTextOfLatestToast());

		points.findViewById(R.id.gift).performClick();
		num.setText("20");
		points.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> points.isFinishing()));
		// A single request shows that neither the empty attempt nor the over-deduction attempt
		// sent anything.
		assertEquals(1, ServiceStandIn.requests(BeauticianCommand.UPLOAD_POINTS).size());
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.UPLOAD_POINTS).get(0);
		assertEquals("7", sent.get("custid"));
		assertEquals("0", sent.get("pointsOperate"));
		assertEquals(184, shadowOf(points).getResultCode());
		assertEquals("70", shadowOf(points).getResultIntent().getStringExtra("points"));
	}

	@Test
	public void pointsFlowListsTheAnsweredRows() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOMPOINTSFLOW_LIST,
				"[{operate:0,points:'20',remark:'赠送',flowtimeStr:'2026-12-01'},{operate:1,points:'5',remark:'兑换',flowtimeStr:'2026-12-02'}]");
		ModifyPointsActivity points = Robolectric.buildActivity(ModifyPointsActivity.class,
				new Intent().putExtra("custid", "7").putExtra("points", 50)).setup().get();
		points.findViewById(R.id.head_more).performClick();
		final PointsFlowListActivity flow = Robolectric.buildActivity(PointsFlowListActivity.class,
				shadowOf(points).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) flow.findViewById(R.id.id_cost_list_xListView);
		assertTrue(TestSupport.await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
		// Position headers+1 skips any header views and selects that second row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("-5", ((TextView) row.findViewById(R.id.item_cost_list_examstatus)).getText().toString());
		assertEquals("7", ServiceStandIn.requests(BeauticianCommand.QUERY_CUSTOMPOINTSFLOW_LIST).get(0).get("custid"));
	}
}
