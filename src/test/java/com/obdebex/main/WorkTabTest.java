/*
 * Tests the work tab of BeauticianMainActivity for several roles, made by replacing the type code
 * S1205 in TestSupport.USER with S1207 or S1204. setUp registers a QUERY_TODAY_INFO answer, whose
 * counts feed the badges and whose isinit flag adds an entry, plus an empty QUERY_TODAY_COUNT
 * answer. Each test opens the main screen with Tabs.open and polls with TestSupport.await for the
 * asynchronous answers, reading grids with grid() and badges with badge(). Started screens are
 * checked by class name through Tabs.next, or replayed with Robolectric to walk the points,
 * ranking and replacement flows. Sent requests are read back from ServiceStandIn.requests.
 */
package com.obdebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.activity.job.cashier.AddReplacementGoodsActivity;
import com.obdebex.activity.job.cashier.ReplacementGoodsActivity;
import com.obdebex.activity.job.kpi.KpiActivity;
import com.obdebex.activity.job.kpi.MyKpiActivity;
import com.obdebex.activity.job.kpi.PointsRankingActivity;
import com.obdebex.activity.today.Lists;
import com.obdebex.activity.today.news.TodayNewsActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.activity.AppointActivity;
import com.obdebex.view.dialog.KpiDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ServiceStandIn;

/** The work tab (JobFragment): the grid by role and VIP state, its badges and where its entries lead. */
@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {

	/**
	 * appointment 3 and birthdate 2 become the badges on 预约 and 客户生日, article 5 becomes the badge
	 * on the first stat-bar entry, and isinit 1 adds 初始化 to the assist grid.
	 */
	private static final String INFO = "{appointment:3,consume:0,birthdate:2,visit:0,cares:0,approve:1,apply:0,article:5,isinit:1,toker:0,loseday:'60'}";

	@Before
	public void setUp() {
		TestSupport.startStandIn();
		ServiceStandIn.answer(BeauticianCommand.QUERY_TODAY_INFO, INFO);
		ServiceStandIn.answer(BeauticianCommand.QUERY_TODAY_COUNT, "{}");
	}

	/** The labels of a grid's entries, joined by "|" (badges left out). */
	private static String grid(View main, int id) {
		// Every child must hold an id_job_grid_text view; the cast reads only that label, so badge
		// texts do not appear in the result.
		ViewGroup grid = (ViewGroup) main.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++)
			sb.append(((TextView) grid.getChildAt(i).findViewById(R.id.id_job_grid_text)).getText()).append('|');
		return sb.toString();
	}

	/** The shown badge under v, or null. */
	private static BadgeView badge(View v) {
		// A BadgeView that is not VISIBLE counts as absent, so null means no badge is being shown
		// rather than none existing.
		if (v instanceof BadgeView)
			return v.getVisibility() == View.VISIBLE ? (BadgeView) v : null;
		// Depth-first over the children, returning the first shown badge; the matching child is
		// searched a second time to return it.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (badge(((ViewGroup) v).getChildAt(i)) != null)
				return badge(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@Test
	public void managerSeesAllGrids_badgesFromTodayInfo_andEntriesOpenTheirScreens() throws Exception {
		final BeauticianMainActivity main = Tabs.open(TestSupport.USER);
		final View root = main.getWindow().getDecorView();
		final ViewGroup customGrid = (ViewGroup) main.findViewById(R.id.id_custom_gridView);
		// The badges appear only once QUERY_TODAY_INFO has been answered. Waiting for the 预约 badge
		// lets the following checks read the grids directly.
		assertTrue(TestSupport.await(() -> badge(Tabs.item(customGrid, "预约")) != null));

		assertEquals("工作", ((TextView) main.findViewById(R.id.id_beautician_main_item_job)
				.findViewById(R.id.id_main_item_textView)).getText().toString());
		// For the manager type S1205, the admin grid lists all five entries in this order.
		assertEquals("签到|工作总结|呈报审批|目标|快乐积分|", grid(root, R.id.id_adm_gridView));
		assertEquals("3", badge(Tabs.item(customGrid, "预约")).getText().toString());
		assertEquals("2", badge(Tabs.item(customGrid, "客户生日")).getText().toString());
		assertTrue(grid(root, R.id.id_custom_gridView).contains("欠款查询|"));
		assertEquals("产品库存|采购单|领用单|预售补领|盘点单|", grid(root, R.id.id_stock_gridView));
		// Only this role gets the stat bar; the beautician test expects it to be GONE.
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_stat_bar).getVisibility());
		// isinit 1: the init entry joins the assist grid
		assertTrue(TestSupport.await(() -> grid(root, R.id.id_assistjob_gridView).equals("员工|价目表|初始化|")));
		assertEquals("5", badge(main.findViewById(R.id.id_today_stat0_layout)).getText().toString());

		// Tapping a badged entry starts AppointActivity and reports the tap with the entry's type
		// and its badge count, 3.
		Tabs.item(customGrid, "预约").performClick();
		assertEquals(AppointActivity.class.getName(), Tabs.next(main));
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_TODAY_COUNT).size() == 1));
		Map<String, Object> count = ServiceStandIn.requests(BeauticianCommand.QUERY_TODAY_COUNT).get(0);
		assertEquals("appointment", count.get("type"));
		// The count is read through Number so the check does not depend on which boxed type the
		// request map holds.
		assertEquals(3, ((Number) count.get("count")).intValue());

		main.findViewById(R.id.id_today_stat0_layout).performClick();
		assertEquals(TodayNewsActivity.class.getName(), Tabs.next(main));

		// not VIP03: the "2" icons only tell that the entry is for VIP members
		Tabs.item((ViewGroup) main.findViewById(R.id.id_dailyjob_gridView3), "消费单").performClick();
		// No activity is started for a VIP-only entry; the tap shows an AlertDialog instead.
		assertNull(Tabs.next(main));
		AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("该功能仅VIP会员可使用，升级请联系：13000000000",
				org.robolectric.Shadows.shadowOf(vip).getMessage().toString());
	}

	@Test
	public void beauticianGetsHerOwnGrid_withoutStatBarAndStock() throws Exception {
		// S1207 stands for the beautician role in this test, which gets a smaller set of grids.
		final BeauticianMainActivity main = Tabs.open(TestSupport.USER.replace("S1205", "S1207"));
		final View root = main.getWindow().getDecorView();
		// Without 员工, the assist grid holds only the price list and the init entry that isinit 1
		// adds.
		assertTrue(TestSupport.await(() -> grid(root, R.id.id_assistjob_gridView).equals("价目表|初始化|")));

		assertEquals(View.GONE, main.findViewById(R.id.id_stat_bar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.id_stock_toolbar).getVisibility());
		assertEquals("消费单|开户|耗卡|绩效|", grid(root, R.id.id_dailyjob_gridView3));
		assertNotNull(Tabs.item((ViewGroup) main.findViewById(R.id.id_custom_gridView), "购买记录"));
		assertEquals("学习", ((TextView) main.findViewById(R.id.id_beautician_main_item_study)
				.findViewById(R.id.id_main_item_textView)).getText().toString());
		// For this role, 快乐积分 goes straight to MyKpiActivity, while the manager reaches
		// KpiActivity and the S1204 user reaches PointsRankingActivity.
		Tabs.item((ViewGroup) main.findViewById(R.id.id_adm_gridView), "快乐积分").performClick();
		assertEquals(MyKpiActivity.class.getName(), Tabs.next(main));
	}

	/** The main screen stays up on a version answer and offers the update for a higher one (the app is 1.0.0). */
	@Test
	public void higherServerVersionOffersTheUpdate() throws Exception {
		// Registered before the screen opens, so the version check made at startup gets this
		// answer.
		ServiceStandIn.answer(BeauticianCommand.GET_VERSION_INFO, "{version:'2.0.0'}");
		BeauticianMainActivity main = Tabs.open(TestSupport.USER);
		// The update prompt is found by searching the decor view of every shown dialog for its
		// text, so no dialog class is assumed.
		assertTrue(TestSupport.await(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> Tabs.text(d.getWindow().getDecorView(), "有新版本更新") != null)));
		assertTrue(!main.isFinishing());
	}

	/** 快乐积分 for a manager: the staff's points, the ranking, an employee, and points added through the dialog. */
	@Test
	public void managerAddsPointsToAnEmployee() throws Exception {
		// The ranking's single employee, B007, is the one whose id must reach ADD_POINT_KPI.
		ServiceStandIn.answer(BeauticianCommand.QUERY_EMPLOYEEPOINTS_BYDATE_LIST, "[{beautid:'B007',name:'李娜',points:'12'}]");
		ServiceStandIn.answer(BeauticianCommand.ADD_POINT_KPI, "{}");
		BeauticianMainActivity main = Tabs.open(TestSupport.USER);
		Tabs.item((ViewGroup) main.findViewById(R.id.id_adm_gridView), "快乐积分").performClick();
		Intent points = shadowOf(main).getNextStartedActivity();
		assertEquals(KpiActivity.class.getName(), points.getComponent().getClassName());
		Activity staff = Robolectric.buildActivity(KpiActivity.class, points).setup().get();
		staff.findViewById(R.id.head_more).performClick();
		// Each step replays the intent that the previous screen started. getNextStartedActivity
		// removes that intent from the queue, so the calls must follow the screens in order.
		Activity ranking = Robolectric.buildActivity(PointsRankingActivity.class, shadowOf(staff).getNextStartedActivity()).setup().get();
		ListView list = (ListView) ranking.findViewById(R.id.id_pointsranking_listView);
		assertTrue(TestSupport.await(() -> Lists.row(list, "李娜") != null));
		Lists.row(list, "李娜").performClick();
		Activity employee = Robolectric.buildActivity(MyKpiActivity.class, shadowOf(ranking).getNextStartedActivity()).setup().get();
		employee.findViewById(R.id.add_point).performClick();
		KpiDialog dialog = (KpiDialog) ShadowDialog.getLatestDialog();
		// The confirm button must already be visible with a label before it is clicked.
		assertTrue(dialog.confirmText.isShown() && dialog.confirmText.getText().length() > 0);
		dialog.confirmText.performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.ADD_POINT_KPI).size() == 1));
		assertEquals("B007", ServiceStandIn.requests(BeauticianCommand.ADD_POINT_KPI).get(0).get("beautid"));
		// The test types no amount, so the "10" sent is what the dialog confirms without input.
		assertEquals("10", ServiceStandIn.requests(BeauticianCommand.ADD_POINT_KPI).get(0).get("points"));
	}

	/** 快乐积分 for the owner: the ranking, asked for this month. */
	@Test
	public void ownerSeesTheRankingForAChosenPeriod() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_EMPLOYEEPOINTS_BYDATE_LIST, "[{beautid:'B007',name:'李娜',points:'12'}]");
		// S1204 is the owner type in this test; its 快乐积分 entry opens the ranking directly.
		BeauticianMainActivity main = Tabs.open(TestSupport.USER.replace("S1205", "S1204"));
		Tabs.item((ViewGroup) main.findViewById(R.id.id_adm_gridView), "快乐积分").performClick();
		Intent points = shadowOf(main).getNextStartedActivity();
		assertEquals(PointsRankingActivity.class.getName(), points.getComponent().getClassName());
		Activity ranking = Robolectric.buildActivity(PointsRankingActivity.class, points).setup().get();
		ranking.findViewById(R.id.id_points_date).performClick();
		// Choosing item 3 of the period dialog sends a second ranking request, the first having
		// been sent when the screen loaded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_EMPLOYEEPOINTS_BYDATE_LIST).size() == 2));
		Map<String, Object> month = ServiceStandIn.requests(BeauticianCommand.QUERY_EMPLOYEEPOINTS_BYDATE_LIST).get(1);
		assertEquals(3, ((Number) month.get("type")).intValue());
		// Requested with type 3 and a startDate on the first day of a month; the list must then
		// show the employee again.
		assertTrue(month.get("startDate").toString().endsWith("-01"));
		assertTrue(TestSupport.await(() -> Lists.row((ListView) ranking.findViewById(R.id.id_pointsranking_listView), "李娜") != null));
	}

	/** 预售补领 for a manager: the replacement rows, and one replacement recorded. */
	@Test
	public void replacementGoodsListedAndOneRecorded() throws Exception {
		// One pending row, listid L1, for which 2 were ordered and 1 already received.
		ServiceStandIn.answer(BeauticianCommand.QUERY_REPLACEMENT,
				"[{listid:'L1',goodsname:'洁面乳',goodsnum:'2',realnum:'1',unitname:'瓶',name:'赵敏',transtime:'2026-12-01',status:'待补领'}]");
		ServiceStandIn.answer(BeauticianCommand.REPLACEMENT_GOODS, "{}");
		BeauticianMainActivity main = Tabs.open(TestSupport.USER);
		Tabs.item((ViewGroup) main.findViewById(R.id.id_stock_gridView), "预售补领").performClick();
		Activity replace = Robolectric.buildActivity(ReplacementGoodsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) replace.findViewById(R.id.id_leave_listview);
		assertTrue(TestSupport.await(() -> Lists.row(list, "洁面乳") != null));
		Lists.row(list, "洁面乳").performClick();
		Intent add = shadowOf(replace).getNextStartedActivity();
		Activity record = Robolectric.buildActivity(AddReplacementGoodsActivity.class, add).setup().get();
		((EditText) record.findViewById(R.id.id_stock_num)).setText("1");
		record.findViewById(R.id.id_confirmbtn).performClick();
		// The screen finishes only after its request is sent and answered, so once this holds, the
		// recorded request can be read without waiting.
		assertTrue(TestSupport.await(() -> record.isFinishing()));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.REPLACEMENT_GOODS).get(0);
		assertEquals("L1", sent.get("listid"));
		assertEquals("1", sent.get("replacementnum"));
		// confirmor is never entered on the screen; B001 comes from the user that
		// TestSupport.login set up.
		assertEquals("B001", sent.get("confirmor"));
	}
}
