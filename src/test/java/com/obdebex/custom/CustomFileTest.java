/*
 * Opens the customer file and checks its five tab fragments against the answered data: account
 * fields, cards, file records grouped by month and invites. It also checks the tab-specific
 * buttons, which start activities for invites, appointments and purchase records. Each launch is
 * read with getNextStartedActivity right after its click, so each read gets the intent that click
 * started.
 */
package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.activity.custom.CustomGoodsActivity;
import com.obdebex.activity.today.FileDetailActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** 客户档案：基本信息、账户、卡项、护理记录、邀约回访五个标签；邀约、预约、购买记录入口 */
@RunWith(RobolectricTestRunner.class)
public class CustomFileTest {

	/**
	 * The shared customer answer; the account tab shows accountno A007 and 50 points from it.
	 */
	static final String INFO = "{custid:7,name:'张三',mobile:'13900000000',sex:0,accountno:'A007',amount:'500',points:'50',"
			+ "professionalList:[{id:'J1',name:'教师'}],professional:'J1',salesstatusList:[{id:'LQGLZT05',name:'近期'}],salesstatus:'LQGLZT05'}";

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_INFO, INFO);
		// Empty beautician and adviser lists, so those queries still get an answer.
		ServiceStandIn.answer(BeauticianCommand.GET_BEAUTICIAN_LIST, "[]");
		ServiceStandIn.answer(BeauticianCommand.GET_ADVISER_LIST, "[]");
	}

	@Test
	public void tabsShowTheCustomersRecords() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_CARD_LIST,
				"[{detailid:'D1',name:'补水疗程',lefttimes:'7'},{detailid:'D2',name:'储值卡',buyamount:'1000'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_FILE,
				"[{time:'2026-12',list:[{detailid:'F1',beautname:'王丽',statusname:'已完成',content:'面部护理'}]}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_INVITE_LIST,
				"[{cid:1,custid:7,typename:'邀约',contactorname:'王丽',plandate:'2026-12-20',content:'周末到店'}]");

		// CustomFragment / CustomListActivity row 详情
		final CustomDetailActivity file = Robolectric.buildActivity(CustomDetailActivity.class,
				new Intent().putExtra("custid", "7")).setup().get();
		assertTrue(TestSupport.await(() -> "张三".equals(((TextView) file.findViewById(R.id.id_custom_name)).getText().toString())));
		List<Fragment> tabs = file.getSupportFragmentManager().getFragments();
		// Waits for all five fragments and the last one's view, because later checks read tab
		// views directly.
		assertTrue(TestSupport.await(() -> tabs.size() == 5 && tabs.get(4).getView() != null));

		assertEquals("A007", text(tabs.get(1).getView(), R.id.id_account_cardNum));
		assertEquals("50", text(tabs.get(1).getView(), R.id.id_account_points));

		// Selecting the third tab shows the purchase-record button used at the end.
		file.findViewById(R.id.id_custom_tab_item2).performClick();
		assertEquals(View.VISIBLE, file.findViewById(R.id.id_custom_buylist).getVisibility());
		final ListView cards = (ListView) tabs.get(2).getView().findViewById(R.id.id_card_listView);
		assertTrue(TestSupport.await(() -> cards.getCount() == 2));
		// The card query sends the custid extra as the string "7".
		assertEquals("7", ServiceStandIn.requests(BeauticianCommand.QUERY_CUSTOM_CARD_LIST).get(0).get("custid"));

		final ListView files = (ListView) tabs.get(3).getView().findViewById(R.id.id_files_listView);
		assertTrue(TestSupport.await(() -> files.getCount() == 1));
		// Each file row is one month group, and its inner container holds the entries as child
		// views.
		View group = files.getAdapter().getView(0, null, files);
		View entry = ((ViewGroup) group.findViewById(R.id.id_files_list)).getChildAt(0);
		assertEquals("面部护理", text(entry, R.id.id_files_content));
		entry.performClick();
		// Clicking the entry opens FileDetailActivity with that entry's detailid, F1.
		Intent toFile = shadowOf(file).getNextStartedActivity();
		assertEquals(FileDetailActivity.class.getName(), toFile.getComponent().getClassName());
		assertEquals("F1", toFile.getStringExtra("detailid"));

		final ListView invites = (ListView) tabs.get(4).getView().findViewById(R.id.id_invite_listView);
		assertTrue(TestSupport.await(() -> invites.getCount() == 1));
		assertEquals("周末到店", text(invites.getAdapter().getView(0, null, invites), R.id.id_invite_content));

		file.findViewById(R.id.id_custom_tab_item4).performClick();
		// On the invite tab, the contact button opens BirthdayMessageActivity titled for invites.
		file.findViewById(R.id.id_custom_contact).performClick();
		Intent toInvite = shadowOf(file).getNextStartedActivity();
		assertEquals(BirthdayMessageActivity.class.getName(), toInvite.getComponent().getClassName());
		assertEquals("邀约回访", toInvite.getStringExtra("title"));
		file.findViewById(R.id.id_custom_tab_item0).performClick();
		// On the first tab, the appoint button passes the customer's name along.
		file.findViewById(R.id.id_custom_appoint).performClick();
		assertEquals("张三", shadowOf(file).getNextStartedActivity().getStringExtra("name"));

		file.findViewById(R.id.id_custom_tab_item2).performClick();
		file.findViewById(R.id.id_custom_buylist).performClick();
		Intent toGoods = shadowOf(file).getNextStartedActivity();
		assertEquals(CustomGoodsActivity.class.getName(), toGoods.getComponent().getClassName());
		assertEquals("7", toGoods.getStringExtra("custid"));
	}

	/**
	 * If the id is absent, findViewById returns null and getText throws, failing the test.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
