package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.CustomBaseListActivity;
import com.obdebex.activity.CustomListActivity;
import com.obdebex.activity.custom.CustomGoodsActivity;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 工作台的客户名单：欠款查询、失客预警；为购买记录选择客户 */
@RunWith(RobolectricTestRunner.class)
public class CustomListTest {

	/**
	 * Two customers in relaxed JSON with unquoted keys and single quotes. Their custid values 7
	 * and 8 are what the click steps expect back as the String custid extra. The first customer's
	 * nonzero arrears is what its row text is expected to show after the name.
	 */
	static final String CUSTOMERS = "[{custid:7,name:'张三',custinfo1:'张三',custinfo2:'A007',arrears:120.5,mobile:'13900000000'},"
			+ "{custid:8,name:'李四',custinfo1:'李四',custinfo2:'A008',arrears:30,mobile:'13900000001'}]";

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_LIST, CUSTOMERS);
	}

	/**
	 * Counts data rows only, because the pull list may carry header and footer views. For example,
	 * 2 customers with one header and one footer give getCount 4, and this returns 4 - 1 - 1 = 2.
	 */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void arrearsListOpensTheCustomerFile() throws Exception {
		// JobFragment 欠款查询
		Intent start = new Intent().putExtra("key", "queryArrear").putExtra("value", "Y");
		// setup() runs the create, start and resume steps, and the list request goes out then. The
		// await below waits until both rows are bound rather than assuming the reply is
		// synchronous.
		final CustomListActivity arrears = Robolectric.buildActivity(CustomListActivity.class, start).setup().get();
		final ListView list = (ListView) arrears.findViewById(R.id.id_xlistView);
		assertTrue(TestSupport.await(() -> rows(list) == 2));
		assertEquals("欠款客户", CustomFileTest.text(arrears.getWindow().getDecorView(), R.id.head_title));
		// get(0) is the first recorded QUERY_CUSTOM_LIST request. Both the key/value pair from the
		// intent and the store id are expected to travel in it.
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.QUERY_CUSTOM_LIST).get(0);
		assertEquals("Y", sent.get("queryArrear"));
		assertEquals("S001", sent.get("storeid"));

		// Adapter positions include headers, so the first data row sits at getHeaderViewsCount().
		// A null convertView makes the adapter build a fresh row bound to custid 7.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(CustomFileTest.text(row, R.id.id_custom_child_name).startsWith("张三 [欠款："));
		// The row is expected to open the customer file, with the numeric custid of the reply
		// turned into the String extra "7".
		row.performClick();
		Intent toFile = shadowOf(arrears).getNextStartedActivity();
		assertEquals(CustomDetailActivity.class.getName(), toFile.getComponent().getClassName());
		assertEquals("7", toFile.getStringExtra("custid"));
	}

	@Test
	public void lostListNeedsADayCount() throws Exception {
		// The lost-customer total is fetched during setup, using the loseday from the intent, so
		// its answer must be primed before the activity is built.
		ServiceStandIn.answer(BeauticianCommand.TOTAL_LOST_CUSTOM, "{total:5}");
		// JobFragment 失客预警
		Intent start = new Intent().putExtra("key", "queryLose").putExtra("value", "Y").putExtra("loseday", "30");
		final CustomListActivity lost = Robolectric.buildActivity(CustomListActivity.class, start).setup().get();
		final TextView total = (TextView) lost.findViewById(R.id.losecustom);
		// The awaited text is the label that follows the day field, with the total 5 from the
		// reply filled in.
		assertTrue(TestSupport.await(() -> total.getText().toString().equals("天未到店客户5位")));
		assertEquals("30", ServiceStandIn.requests(BeauticianCommand.TOTAL_LOST_CUSTOM).get(0).get("loseday"));
		assertEquals("S001", ServiceStandIn.requests(BeauticianCommand.TOTAL_LOST_CUSTOM).get(0).get("storeid"));

		((EditText) lost.findViewById(R.id.loseday)).setText("");
		lost.findViewById(R.id.searchin).performClick();
		assertEquals("查询时间不能为空或为0", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ServiceStandIn.requests(BeauticianCommand.TOTAL_LOST_CUSTOM).size());
	}

	@Test
	public void pickACustomerForThePurchaseRecord() throws Exception {
		// This screen asks QUERY_CUSTOM_BASE_LIST rather than QUERY_CUSTOM_LIST, so it gets its
		// own copy of the same two customers.
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_BASE_LIST, CUSTOMERS);
		// JobFragment 购买记录
		final CustomBaseListActivity pick = Robolectric.buildActivity(CustomBaseListActivity.class,
				new Intent().putExtra("queryType", "buyrecord")).setup().get();
		final ListView list = (ListView) pick.findViewById(R.id.id_xlistView);
		assertTrue(TestSupport.await(() -> rows(list) == 2));

		EditText search = (EditText) pick.findViewById(R.id.id_custom_searchText);
		search.setText("李");
		// IME_ACTION_SEARCH on the field acts as the keyboard's search key. The second recorded
		// request (index 1) must carry the typed name and keep queryType from the intent.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_CUSTOM_BASE_LIST).size() == 2));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.QUERY_CUSTOM_BASE_LIST).get(1);
		assertEquals("李", sent.get("name"));
		assertEquals("buyrecord", sent.get("queryType"));

		// Position headers+1 is the second customer, custid 8. For the buyrecord queryType, the
		// row opens CustomGoodsActivity instead of the customer file.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
		Intent toGoods = shadowOf(pick).getNextStartedActivity();
		assertEquals(CustomGoodsActivity.class.getName(), toGoods.getComponent().getClassName());
		assertEquals("8", toGoods.getStringExtra("custid"));
	}
}
