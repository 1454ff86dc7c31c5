package com.obdebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.activity.today.news.TodayNewsActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.activity.AppointActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ServiceStandIn;

/** The work tab (JobFragment): the grid by role and VIP state, its badges and where its entries lead. */
@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {

	private static final String INFO = "{appointment:3,consume:0,birthdate:2,visit:0,cares:0,approve:1,apply:0,article:5,isinit:1,toker:0,loseday:'60'}";

	@Before
	public void setUp() {
		TestSupport.startStandIn();
		ServiceStandIn.answer(BeauticianCommand.QUERY_TODAY_INFO, INFO);
		ServiceStandIn.answer(BeauticianCommand.QUERY_TODAY_COUNT, "{}");
	}

	/** The labels of a grid's entries, joined by "|" (badges left out). */
	private static String grid(View main, int id) {
		ViewGroup grid = (ViewGroup) main.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++)
			sb.append(((TextView) grid.getChildAt(i).findViewById(R.id.id_job_grid_text)).getText()).append('|');
		return sb.toString();
	}

	/** The shown badge under v, or null. */
	private static BadgeView badge(View v) {
		if (v instanceof BadgeView)
			return v.getVisibility() == View.VISIBLE ? (BadgeView) v : null;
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
		assertTrue(TestSupport.await(() -> badge(Tabs.item(customGrid, "预约")) != null));

		assertEquals("工作", ((TextView) main.findViewById(R.id.id_beautician_main_item_job)
				.findViewById(R.id.id_main_item_textView)).getText().toString());
		assertEquals("签到|工作总结|呈报审批|目标|", grid(root, R.id.id_adm_gridView));
		assertEquals("3", badge(Tabs.item(customGrid, "预约")).getText().toString());
		assertEquals("2", badge(Tabs.item(customGrid, "客户生日")).getText().toString());
		assertTrue(grid(root, R.id.id_custom_gridView).contains("欠款查询|"));
		assertEquals("产品库存|采购单|领用单|盘点单|", grid(root, R.id.id_stock_gridView));
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_stat_bar).getVisibility());
		// isinit 1: the init entry joins the assist grid
		assertTrue(TestSupport.await(() -> grid(root, R.id.id_assistjob_gridView).equals("员工|价目表|初始化|")));
		assertEquals("5", badge(main.findViewById(R.id.id_today_stat0_layout)).getText().toString());

		Tabs.item(customGrid, "预约").performClick();
		assertEquals(AppointActivity.class.getName(), Tabs.next(main));
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_TODAY_COUNT).size() == 1));
		Map<String, Object> count = ServiceStandIn.requests(BeauticianCommand.QUERY_TODAY_COUNT).get(0);
		assertEquals("appointment", count.get("type"));
		assertEquals(3, ((Number) count.get("count")).intValue());

		main.findViewById(R.id.id_today_stat0_layout).performClick();
		assertEquals(TodayNewsActivity.class.getName(), Tabs.next(main));

		// not VIP03: the "2" icons only tell that the entry is for VIP members
		Tabs.item((ViewGroup) main.findViewById(R.id.id_dailyjob_gridView3), "消费单").performClick();
		assertNull(Tabs.next(main));
		AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("该功能仅VIP会员可使用，升级请联系：13000000000",
				org.robolectric.Shadows.shadowOf(vip).getMessage().toString());
	}

	@Test
	public void beauticianGetsHerOwnGrid_withoutStatBarAndStock() throws Exception {
		final BeauticianMainActivity main = Tabs.open(TestSupport.USER.replace("S1205", "S1207"));
		final View root = main.getWindow().getDecorView();
		assertTrue(TestSupport.await(() -> grid(root, R.id.id_assistjob_gridView).equals("价目表|初始化|")));

		assertEquals(View.GONE, main.findViewById(R.id.id_stat_bar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.id_stock_toolbar).getVisibility());
		assertEquals("消费单|开户|耗卡|绩效|", grid(root, R.id.id_dailyjob_gridView3));
		assertNotNull(Tabs.item((ViewGroup) main.findViewById(R.id.id_custom_gridView), "购买记录"));
		assertEquals("学习", ((TextView) main.findViewById(R.id.id_beautician_main_item_study)
				.findViewById(R.id.id_main_item_textView)).getText().toString());
	}
}
