/*
 * Checks long-press deletion on the all-customers screen, whose reply groups customers by pinyin
 * letter into an expandable list. The manager test long-presses a child row and first picks the
 * second dialog item, which must send nothing. It then picks the first item and expects a
 * DELETE_CUSTOM with that custid, followed by a second list query. The beautician test logs in
 * with a changed user string and expects no dialog at all.
 */
package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.custom.QueryAllCustomActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ServiceStandIn;

/** 全部客户：店长长按删除客户（先选“删除”），删除后重新查询 */
@RunWith(RobolectricTestRunner.class)
public class DeleteCustomTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void managerDeletesACustomer() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_LIST,
				"[{pinyin:'L',list:[{custid:8,name:'李四'}]},{pinyin:'Z',list:[{custid:7,name:'张三',salesstatus:'LQGLZT01'},{custid:9,name:'赵六'}]}]");
		ServiceStandIn.answer(BeauticianCommand.DELETE_CUSTOM, "{}");
		// CustomFilterFragment 全部客户 (not a master)
		final QueryAllCustomActivity all = Robolectric.buildActivity(QueryAllCustomActivity.class, new Intent()).setup().get();
		final ExpandableListView list = (ExpandableListView) all.findViewById(R.id.id_allcustom_expandableListView);
		assertTrue(TestSupport.await(() -> list.getExpandableListAdapter().getGroupCount() == 2));
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getChildrenCount(1));

		// The long-click listener is on the child's inner layout, so that view is looked up before
		// the click. A null convertView makes each call inflate a fresh child view for the same
		// customer.
		adapter.getChildView(1, 0, false, null, list).findViewById(R.id.id_custom_child_layout).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 is the other choice, and zero DELETE_CUSTOM requests shows that only item 0
		// deletes.
		assertEquals(0, ServiceStandIn.requests(BeauticianCommand.DELETE_CUSTOM).size());

		adapter.getChildView(1, 0, false, null, list).findViewById(R.id.id_custom_child_layout).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The first QUERY_CUSTOM_LIST came from setup, so a second one shows the list is queried
		// again after the delete. Only after that is the sent custid checked.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_CUSTOM_LIST).size() == 2));
		assertEquals("7", ServiceStandIn.requests(BeauticianCommand.DELETE_CUSTOM).get(0).get("custid"));
	}

	@Test
	public void beauticianGetsNoDeleteChoice() throws Exception {
		// Logs in again with S1205 replaced by S1207 before the activity is built, so the screen
		// sees this user rather than the one from setUp.
		TestSupport.login(TestSupport.USER.replace("S1205", "S1207"));
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_LIST, "[{pinyin:'Z',list:[{custid:7,name:'张三'}]}]");
		final QueryAllCustomActivity all = Robolectric.buildActivity(QueryAllCustomActivity.class, new Intent()).setup().get();
		final ExpandableListView list = (ExpandableListView) all.findViewById(R.id.id_allcustom_expandableListView);
		assertTrue(TestSupport.await(() -> list.getExpandableListAdapter().getGroupCount() == 1));
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.id_custom_child_layout).performLongClick();
		// A null latest dialog means the long press opened nothing for this user.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
