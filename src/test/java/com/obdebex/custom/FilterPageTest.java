/*
 * Mounts CustomFilterFragment on its own in a bare AppCompatActivity and checks two of its
 * entries. The new-customer entry first fetches a stats config with GET_STATS_LIST (id 4.1) and
 * then starts QueryNewCustomActivity. That activity, built from the same intent, lists the
 * QUERY_STATS_DETAIL rows and sends the same id as configId. The arrears entry starts
 * CustomListActivity with key queryArrear.
 */
package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.CustomListActivity;
import com.obdebex.activity.custom.QueryNewCustomActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.beautician.CustomFilterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** 过滤页（没有宿主页面，单独挂载）：新增客户统计、欠款客户 */
@RunWith(RobolectricTestRunner.class)
public class FilterPageTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void newCustomerStatsAndArrears() throws Exception {
		// The config reply's id is the value the detail request must later send as configId.
		ServiceStandIn.answer(BeauticianCommand.GET_STATS_LIST, "{id:'4.1',title:'新客',type:1,col:'姓名:name;数量:value'}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STATS_DETAIL, "[{id:'1',name:'王丽',value:'3'},{id:'2',name:'李娜',value:'2'}]");
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		CustomFilterFragment filter = new CustomFilterFragment();
		// commitNow rather than commit, so getView() below is non-null without running the main
		// looper.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, filter).commitNow();

		filter.getView().findViewById(R.id.id_custom_add_layout).performClick();
		// The stats activity starts only after the config reply, so the test waits with peek. This
		// leaves the intent queued for getNextStartedActivity below.
		assertTrue(TestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null));
		assertEquals("4.1", ServiceStandIn.requests(BeauticianCommand.GET_STATS_LIST).get(0).get("id"));
		Intent toStats = shadowOf(host).getNextStartedActivity();
		final QueryNewCustomActivity stats = Robolectric.buildActivity(QueryNewCustomActivity.class, toStats).setup().get();
		final ListView list = (ListView) stats.findViewById(R.id.id_stats_listView);
		// The stats list is expected to count exactly the two detail rows, with no header or
		// footer subtracted.
		assertTrue(TestSupport.await(() -> list.getCount() == 2));
		assertEquals("4.1", ServiceStandIn.requests(BeauticianCommand.QUERY_STATS_DETAIL).get(0).get("configId"));

		// The same fragment view serves the second entry. The stats intent was already taken by
		// getNextStartedActivity, so the next one is the arrears intent.
		filter.getView().findViewById(R.id.id_custom_own_layout).performClick();
		Intent toArrears = shadowOf(host).getNextStartedActivity();
		assertEquals(CustomListActivity.class.getName(), toArrears.getComponent().getClassName());
		assertEquals("queryArrear", toArrears.getStringExtra("key"));
	}
}
