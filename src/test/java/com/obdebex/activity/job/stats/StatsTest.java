package com.obdebex.activity.job.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.vo.stats.StatsInfoVO;

import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import standin.ServiceStandIn;

/** 经营分析: grid → detail by period → ranked list; per staff; the chart. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	/**
	 * A type 3 title whose col lists two columns as label:field pairs separated by ';', here name
	 * and then value.
	 */
	private static StatsInfoVO stats(String id, String title) {
		StatsInfoVO vo = new StatsInfoVO();
		vo.id = id;
		vo.title = title;
		vo.type = 3;
		vo.col = "名称:name;数值:value";
		return vo;
	}

	/** The cell texts of a row of the head layout (排名 first). */
	private static String row(ListView list, int position) {
		// Each call builds a fresh row view from the adapter, so the texts are the ones the
		// adapter gives at that moment.
		LinearLayout cells = (LinearLayout) list.getAdapter().getView(position, null, list).findViewById(R.id.id_stats_head);
		StringBuilder s = new StringBuilder();
		// Cells are joined with '|' only between them: rank 1, a name and 12 give "1|name|12",
		// with no trailing bar.
		for (int i = 0; i < cells.getChildCount(); i++)
			s.append(((TextView) cells.getChildAt(i)).getText()).append(i + 1 < cells.getChildCount() ? "|" : "");
		return s.toString();
	}

	@Test
	public void gridOpensTheScreenOfEachTitle() throws Exception {
		// One group with two children, so the group list has one row and its grid has two cells.
		ServiceStandIn.answer(BeauticianCommand.GET_STATS_LIST, "{id:'1',child:[{id:'2',title:'经营',child:["
				+ "{id:'21',title:'客流',type:3},{id:'22',title:'业绩',type:3}]}]}");
		Activity grid = Robolectric.buildActivity(StatsGridActivity.class).setup().get();
		final ListView groups = (ListView) grid.findViewById(R.id.id_stats_listView);
		assertTrue(TestSupport.await(() -> groups.getAdapter().getCount() == 1));
		View group = groups.getAdapter().getView(0, null, groups);
		GridView children = (GridView) group.findViewById(R.id.id_stats_group_gridView);
		assertEquals("经营", ((TextView) group.findViewById(R.id.id_stats_group_name)).getText().toString());

		// The first child opens StatsDetailActivity with its StatsInfoVO as the stats extra; the
		// second opens StaffStatsDetailActivity.
		children.getAdapter().getView(0, null, children).performClick();
		Intent detail = shadowOf(grid).getNextStartedActivity();
		assertEquals(StatsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("21", ((StatsInfoVO) detail.getSerializableExtra("stats")).id);
		children.getAdapter().getView(1, null, children).performClick();
		assertEquals(StaffStatsDetailActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailShowsTheFiguresOfThePeriodChosenAndOpensARow() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_STATS_DETAIL, "[{id:'S001',detailId:'d1',name:'人民路店',value:'12'}]");
		Intent intent = new Intent().putExtra("stats", stats("21", "客流"));
		Activity detail = Robolectric.buildActivity(StatsDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.id_stats_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 1));
		assertEquals("1|人民路店|12", row(list, 0));
		Map<String, Object> first = ServiceStandIn.requests(BeauticianCommand.QUERY_STATS_DETAIL).get(0);
		assertEquals("21", first.get("configId"));
		// storeid is expected to be the logged-in user's store, S001 in USER.
		assertEquals("S001", first.get("storeid"));

		detail.findViewById(R.id.id_performance_date).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 当月
		// The new period makes a second detail request, whose startDate is checked next.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_STATS_DETAIL).size() == 2));
		// Digits are not pattern letters in DateFormat, so 01 stays literal and this gives the
		// first day of the current month.
		String firstOfMonth = DateFormat.format("yyyy-MM-01", new Date()).toString();
		assertEquals(firstOfMonth, ServiceStandIn.requests(BeauticianCommand.QUERY_STATS_DETAIL).get(1).get("startDate"));
		assertEquals(DateFormat.format("yyyy年MM月", new Date()).toString(),
				((TextView) detail.findViewById(R.id.id_performance_date)).getText().toString());

		((ViewGroup) list.getAdapter().getView(0, null, list)).findViewById(R.id.id_stats_head).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(StatsDetailListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("d1", next.getStringExtra("detailId"));
		assertEquals(firstOfMonth, next.getStringExtra("startStr"));
	}

	@Test
	public void rankedListAsksForTheRowsOfTheDetailChosen() throws Exception {
		// GET_STATS_LIST answers with the title and columns of the detail id; these give the
		// screen title and the row cells.
		ServiceStandIn.answer(BeauticianCommand.GET_STATS_LIST, "{id:'d1',title:'客流明细',type:1,col:'顾客:name;次数:value'}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STATS_DETAIL, "[{id:'C1',name:'张敏',value:'3'},{id:'C2',name:'李娜',value:'2'}]");
		// as a StatsDetailActivity row sends it
		Intent intent = new Intent().putExtra("id", "S001").putExtra("detailId", "d1").putExtra("startStr", "2026-03-01")
				.putExtra("endStr", "2026-03-31").putExtra("store", "S001");
		Activity ranked = Robolectric.buildActivity(StatsDetailListActivity.class, intent).setup().get();
		final ListView list = (ListView) ranked.findViewById(R.id.id_stats_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 2));
		assertEquals("客流明细", ((TextView) ranked.findViewById(R.id.head_title)).getText().toString());
		// Row 1 is ranked 2, one more than its position.
		assertEquals("2|李娜|2", row(list, 1));
		assertEquals("d1", ServiceStandIn.requests(BeauticianCommand.GET_STATS_LIST).get(0).get("id"));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.QUERY_STATS_DETAIL).get(0);
		assertEquals("S001", sent.get("id"));
		assertEquals("d1", sent.get("configId"));
		// The extras become the request's fields: id stays id, detailId becomes configId and
		// endStr becomes endDate.
		assertEquals("2026-03-31", sent.get("endDate"));
	}

	@Test
	public void staffDetailRanksTheStaffAnswered() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_STATS_DETAIL, "[{id:'B1',name:'王丽',value:'5000'},{id:'B2',name:'赵燕',value:'4000'},"
				+ "{id:'B3',name:'孙悦',value:'3000'},{id:'B4',name:'周婷',value:'800'}]");
		Activity staff = Robolectric.buildActivity(StaffStatsDetailActivity.class,
				new Intent().putExtra("stats", stats("22", "业绩"))).setup().get();
		final ListView list = (ListView) staff.findViewById(R.id.id_stats_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 4));
		list.getAdapter().getItemViewType(3); // the adapter picks its row layout by the type asked last, as ListView asks it
		View fourth = list.getAdapter().getView(3, null, list);
		// The ranking text is the position plus one, so position 3 shows NO.4.
		assertEquals("NO.4", ((TextView) fourth.findViewById(R.id.id_staff_stats_ranking)).getText().toString());
		assertEquals("周婷", ((TextView) fourth.findViewById(R.id.id_staff_stats_name)).getText().toString());
		// The type is asked again for row 0 before its view is built, for the same reason as for
		// row 3.
		list.getAdapter().getItemViewType(0);
		assertEquals("5000", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.id_staff_stats_value)).getText().toString());
		assertEquals("22", ServiceStandIn.requests(BeauticianCommand.QUERY_STATS_DETAIL).get(0).get("configId"));
	}

	@Test
	public void chartDrawsTheSeriesAnswered() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_STATS_DETAIL, "[{name:'1日',value:300},{name:'2日',value:500}]");
		// as TodayPerformanceActivity opens 销售额的图
		Intent intent = new Intent().putExtra("detailId", "9.1.11").putExtra("startStr", "2026-03-01")
				.putExtra("endStr", "2026-03-02").putExtra("store", "S001");
		Activity chart = Robolectric.buildActivity(StatsDetailChartActivity.class, intent).setup().get();
		final LinearLayout box = (LinearLayout) chart.findViewById(R.id.id_chart);
		// The chart view is awaited as the single child of the box.
		assertTrue(TestSupport.await(() -> box.getChildCount() == 1));
		assertEquals("9.1.11", ServiceStandIn.requests(BeauticianCommand.QUERY_STATS_DETAIL).get(0).get("configId"));

		View view = box.getChildAt(0);
		// The view is measured and laid out by hand at 800 by 600, so it has a size when drawn
		// into a bitmap of that size.
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 600);
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// The canvas shadow records each text drawn, and the test checks those texts instead of
		// pixels.
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			texts.append(drawn.getDrawnTextEvent(i).text).append('|');
		// Each text is followed by '|', so a pattern like |1日| matches only when some other text
		// was drawn before it; on failure, the message shows all the texts.
		assertTrue(texts.toString(), texts.indexOf("|1日|") >= 0 && texts.indexOf("|2日|") >= 0 && texts.indexOf("|500|") >= 0);
	}
}
