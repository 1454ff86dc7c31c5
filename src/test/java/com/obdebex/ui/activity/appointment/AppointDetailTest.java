package com.obdebex.ui.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.constant.ReaderCommands;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ServiceStandIn;

/** 预约: the store's day detail as ManagerMainFragment opens it, one store's schedule as BossMainFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppointDetailTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		// ReaderBase signs each request with the key a bound device holds (AccountActivity's binding)
		TestSupport.login().setAppKey("K2026A");
	}

	@Test
	public void managerDayDetailListsTheStoresAppointmentsBySource() throws Exception {
		ServiceStandIn.answer(ReaderCommands.BEAUTY_APPOINT_DAY_COMM, "[{app_list:["
				+ "{aid:'A1',custname:'李娜',custtel:'13900000002',item_name:'面部护理',usetime:'9.5-11',source:1}]}]");
		Intent intent = new Intent().putExtra("curDate", "2026-03-10 00:00:00");
		Activity day = Robolectric.buildActivity(ManagerDayDetailActivity.class, intent).setup().get();
		final ExpandableListView list = (ExpandableListView) day.findViewById(android.R.id.list);
		// The answer is handled asynchronously and the adapter is only set once it has been, so
		// reading the list any earlier would find no adapter.
		assertTrue(TestSupport.await(() -> list.getExpandableListAdapter() != null));

		// groups: 预约客户 (empty), 其他预约客户 (source 1)
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
		// The one appointment has source 1, so it is child 0 of group 1. Group 0 stays at zero
		// children.
		View row = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		assertEquals("李娜", ((TextView) row.findViewById(R.id.id_day_name)).getText().toString());
		// The usetime '9.5-11' is shown as its part before the dash, 9.5, unchanged and not turned
		// into a clock time.
		assertEquals("9.5", ((TextView) row.findViewById(R.id.id_day_start_time)).getText().toString());
		Map<String, Object> sent = ServiceStandIn.requests(ReaderCommands.BEAUTY_APPOINT_DAY_COMM).get(0);
		// The intent carries no store id, yet S001 is sent, so the screen takes it from outside
		// its extras. The date is the curDate extra, passed on as given.
		assertEquals("S001", sent.get("storeid"));
		assertEquals("2026-03-10 00:00:00", sent.get("date"));
	}

	@Test
	public void bossDetailShowsTheStoresDayByTime() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_SCHEDULE, "[{beautid:'B2',beautname:'张敏',start_time:9,end_time:21,"
				+ "app_list:[{aid:'A1',custname:'李娜',item_name:'面部护理',usetime:'10-11',source:0}]}]");
		Intent intent = new Intent().putExtra("storeid", "S002").putExtra("storename", "解放路店");
		ActivityController<BossDetailActivity> controller = Robolectric.buildActivity(BossDetailActivity.class, intent).setup();
		final Activity boss = controller.get();
		// The title comes from the storename extra at setup, so it is checked before waiting for
		// any answer.
		assertEquals("解放路店", ((TextView) boss.findViewById(R.id.head_title)).getText().toString());
		assertTrue(TestSupport.await(() -> boss.findViewById(android.R.id.list) != null
				&& ((ListView) boss.findViewById(android.R.id.list)).getAdapter() != null));
		ListView slots = (ListView) boss.findViewById(android.R.id.list);
		// Slots are half hours from start_time 9, so position 0 is 9:00, 1 is 9:30 and 2 is 10:00.
		// A1 (usetime 10-11) begins at 10:00, so its sub-list is shown.
		View ten = slots.getAdapter().getView(2, null, slots);
		assertEquals("10:00", ((TextView) ten.findViewById(R.id.id_fragment_show_time)).getText().toString());
		assertEquals(View.VISIBLE, ten.findViewById(R.id.sub_list).getVisibility());
		// On this screen the store id is the S002 extra, not the manager's S001.
		assertEquals("S002", ServiceStandIn.requests(BeauticianCommand.QUERY_SCHEDULE).get(0).get("storeid"));
		controller.pause().stop().destroy(); // BeautyTimeStyleFragment is one shared instance: free it for the next screen
	}
}
