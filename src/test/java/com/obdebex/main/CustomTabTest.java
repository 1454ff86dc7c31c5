/*
 * Tests the customer tab inside BeauticianMainActivity for three kinds of user, each made by
 * swapping the S1205 part of TestSupport.USER. openTab opens the main activity through Tabs,
 * selects the customer tab and waits for both the list and the total, which arrive from two
 * separate requests. Later steps read the newest recorded request of a command through last. That
 * way each assertion sees the parameters sent after a search, filter, radio or store change.
 */
package com.obdebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.beautician.CustomFragment;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** The customer tab (fragment.beautician.CustomFragment): list and totals, search, filter, 指定客, store choice, row actions. */
@RunWith(RobolectricTestRunner.class)
public class CustomTabTest {

	/**
	 * custid 11 and 12 are the values the open and delete steps expect to be sent. The second
	 * customer has an empty mobile.
	 */
	private static final String CUSTOMS = "[{custid:11,name:'张三',custinfo1:'张三',custinfo2:'疗程卡2张',mobile:'13800001111'},"
			+ "{custid:12,name:'李四',custinfo1:'李四',custinfo2:'储值卡1张',mobile:''}]";

	/**
	 * Set by openTab and shared by the steps of one test. JUnit makes a new instance for each
	 * test, so nothing carries over between tests.
	 */
	private BeauticianMainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.startStandIn();
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_LIST, CUSTOMS);
		ServiceStandIn.answer(BeauticianCommand.TOTAL_CUSTOM, "{total:'12'}");
	}

	private void openTab(String user) throws Exception {
		main = Tabs.open(user);
		main.findViewById(R.id.id_beautician_main_item_custom).performClick();
		list = (ListView) main.findViewById(R.id.id_xlistView);
		// The tab counts as ready only when a row for the second customer and the total line built
		// from the reply '12' are both found.
		assertTrue(TestSupport.await(() -> Tabs.item(list, "李四") != null && Tabs.text(list, "共12位客户") != null));
	}

	private static List<Map<String, Object>> sent(int command) {
		return ServiceStandIn.requests(command);
	}

	/**
	 * Newest request recorded for a command. With no recorded request, size() - 1 is -1 and get
	 * throws.
	 */
	private static Map<String, Object> last(int command) {
		List<Map<String, Object>> sent = sent(command);
		return sent.get(sent.size() - 1);
	}

	@Test
	public void managerListsSearchesFiltersOpensAndDeletesCustomers() throws Exception {
		openTab(TestSupport.USER);
		assertEquals("S001", last(BeauticianCommand.QUERY_CUSTOM_LIST).get("storeid"));
		assertEquals("疗程卡2张", ((TextView) Tabs.item(list, "张三").findViewById(R.id.id_custom_child_card)).getText().toString());

		EditText search = (EditText) main.findViewById(R.id.id_custom_searchText);
		search.setText("张");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search sends both the total and the list query again, and each must carry the typed
		// name.
		assertTrue(TestSupport.await(() -> "张".equals(last(BeauticianCommand.TOTAL_CUSTOM).get("name"))
				&& "张".equals(last(BeauticianCommand.QUERY_CUSTOM_LIST).get("name"))));

		// filter: 体验客 是
		Tabs.tab(main, CustomFragment.class).findViewById(R.id.head_more).performClick();
		View filter = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		filter.findViewById(R.id.window_filter_experience).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		filter.findViewById(R.id.window_filter_confirm).performClick();
		assertTrue(TestSupport.await(() -> "1".equals(last(BeauticianCommand.QUERY_CUSTOM_LIST).get("experience"))));

		Tabs.item(list, "张三").performClick();
		// A row click starts an activity whose custid extra is the row's id as a String.
		assertEquals("11", shadowOf(main).getNextStartedActivity().getStringExtra("custid"));

		ServiceStandIn.answer(BeauticianCommand.DELETE_CUSTOM, "{}");
		Tabs.item(list, "李四").performLongClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(0);// 删除
		assertTrue(TestSupport.await(() -> sent(BeauticianCommand.DELETE_CUSTOM).size() == 1));
		// String.valueOf lets the check hold whether the recorded custid is a number or a string.
		assertEquals("12", String.valueOf(sent(BeauticianCommand.DELETE_CUSTOM).get(0).get("custid")));

		// a refused query shows the server's message
		ServiceStandIn.refuse(BeauticianCommand.QUERY_CUSTOM_LIST, "客户查询失败");
		// The search is fired again with the same text, so the only change from the earlier search
		// is the refused reply.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(TestSupport.await(() -> ShadowToast.showedToast("客户查询失败")));
	}

	@Test
	public void beauticianSwitchesBetweenHerOwnAndOtherCustomers() throws Exception {
		openTab(TestSupport.USER.replace("S1205", "S1207"));
		// For this user the own/other radio group is visible, and the first list query carries
		// isappoint 0.
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_custom_radioGroup).getVisibility());
		assertEquals(0, ((Number) last(BeauticianCommand.QUERY_CUSTOM_LIST).get("isappoint")).intValue());

		// The right radio button must switch both requests to isappoint 1. The values are read
		// through Number so the check does not depend on their numeric type.
		main.findViewById(R.id.id_custom_radio_right).performClick();
		// the list and the totals are two requests: both are awaited
		assertTrue(TestSupport.await(() -> ((Number) last(BeauticianCommand.QUERY_CUSTOM_LIST).get("isappoint")).intValue() == 1
				&& ((Number) last(BeauticianCommand.TOTAL_CUSTOM).get("isappoint")).intValue() == 1));
	}

	@Test
	public void masterChoosesAStore() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_STORE_FORCHOOSE, "[{id:'S1',name:'人民路店'},{id:'S2',name:'解放路店'}]");
		openTab(TestSupport.USER.replace("S1205", "S1204"));
		TextView store = (TextView) main.findViewById(R.id.id_custom_choosestore);
		// This user starts on the all-stores label and sends no storeid at all, so get returns
		// null.
		assertEquals("全部门店", store.getText().toString());
		assertEquals(null, last(BeauticianCommand.QUERY_CUSTOM_LIST).get("storeid"));

		main.findViewById(R.id.id_custom_choosestore_layout).performClick();
		assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null));
		AlertDialog stores = (AlertDialog) ShadowDialog.getLatestDialog();
		// Three entries for two answered stores means one entry comes first, ahead of the stores.
		// So index 2 is the second store, S2, whose name must replace the label.
		assertEquals(3, stores.getListView().getAdapter().getCount());
		shadowOf(stores).clickOnItem(2);
		assertEquals("解放路店", store.getText().toString());
		assertTrue(TestSupport.await(() -> "S2".equals(last(BeauticianCommand.QUERY_CUSTOM_LIST).get("storeid"))));
	}
}
