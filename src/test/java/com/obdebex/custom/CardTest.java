/*
 * Covers the customer card screens in two paths. Purchase records open a card's detail page, where
 * voiding needs a confirmation, and the records reload on return. Separately, a card detail page
 * opens its consume records. The customer info and the two-row card list are answered in setUp;
 * each test adds the card info and action answers it needs.
 */
package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.custom.CardConsumeListActivity;
import com.obdebex.activity.custom.CardDetailActivity;
import com.obdebex.activity.custom.CustomGoodsActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ServiceStandIn;

/** 购买记录（按状态）→ 卡项明细：作废（确认后）、耗卡记录 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
		// Answers shared by both tests: customer info and a card list of two rows.
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_INFO, "{custid:7,name:'张三',mobile:'13900000000'}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_CARD_LIST,
				"[{detailid:'D1',name:'补水疗程',type:'疗程卡',goodstype:'S2501',lefttimes:'7',startdate:'2026-10-01'},"
						+ "{detailid:'D2',name:'储值卡',type:'储值卡',goodstype:'S2502',buyamount:'1000',startdate:'2026-11-01'}]");
	}

	@Test
	public void purchaseRecordOpensCardThatCanBeVoided() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_CARD_INFO, "{info:{name:'补水疗程',type:'疗程卡',times:'10',usedtimes:'3',"
				+ "buyamount:'1000',usedamount:'300',leftamount:'700',enddate:'2027-01-01'},list:[{name:'补水',times:'10',usedtimes:'3'}]}");
		ServiceStandIn.answer(BeauticianCommand.CANCEL_CARD, "{}");

		// CustomDetailActivity 购买记录
		Intent start = new Intent().putExtra("custid", "7").putExtra("name", "张三");
		final CustomGoodsActivity goods = Robolectric.buildActivity(CustomGoodsActivity.class, start).setup().get();
		// Opening purchase records makes four card list requests. That count is both the load
		// signal and the baseline for the reload check below.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_CUSTOM_CARD_LIST).size() == 4));
		assertEquals("张三", ((TextView) goods.findViewById(R.id.id_custom_name)).getText().toString());
		Fragment inUse = goods.getSupportFragmentManager().getFragments().get(0);
		// The first tab's fragment is built for status S2402.
		assertEquals("S2402", inUse.getArguments().getString("status"));
		final ListView list = (ListView) inUse.getView().findViewById(R.id.id_card_listView);
		assertTrue(TestSupport.await(() -> list.getCount() == 2));
		// getView(0, null, list) builds a fresh row from the adapter, so it does not depend on
		// laid-out children; the first row shows 7 uses left.
		assertEquals("剩余7次", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.id_card_left)).getText());

		list.getAdapter().getView(0, null, list).performClick();
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
		// the next launch.
		Intent toCard = shadowOf(goods).getNextStartedActivity();
		final CardDetailActivity card = Robolectric.buildActivity(CardDetailActivity.class, toCard).setup().get();
		// Waits until the card info's leftamount of 700 is shown with its unit.
		assertTrue(TestSupport.await(() -> "700元".equals(((TextView) card.findViewById(R.id.id_card_detail_balancePrice)).getText().toString())));

		card.findViewById(R.id.id_cancel).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Nothing is sent until the dialog's positive button is pressed.
		assertEquals(0, ServiceStandIn.requests(BeauticianCommand.CANCEL_CARD).size());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The detail page finishes after the void request.
		assertTrue(TestSupport.await(() -> card.isFinishing()));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.CANCEL_CARD).get(0);
		assertEquals("D1", sent.get("detailid"));
		assertEquals("7", sent.get("custid"));

		// the list reloads after the card changed
		shadowOf(goods).receiveResult(toCard, shadowOf(card).getResultCode(), null);
		// A fifth card list request shows that the records reloaded.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_CUSTOM_CARD_LIST).size() == 5));
	}

	@Test
	public void usedTimesOpenTheConsumeRecords() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_CARD_INFO, "{info:{name:'补水疗程',times:'10',usedtimes:'2'},list:[]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CARD_CONSUME_LIST,
				"[{consumeno:'C01',quantity:'1',payamount:'100',statusname:'已完成'},{consumeno:'C02',quantity:'1',payamount:'100',statusname:'已完成'}]");
		Intent start = new Intent().putExtra("detailid", "D1").putExtra("custid", "7").putExtra(CardDetailActivity.CARD_TYPE, "S2501");
		CardDetailActivity card = Robolectric.buildActivity(CardDetailActivity.class, start).setup().get();
		// Tapping the used-times row opens the consume records page.
		card.findViewById(R.id.id_card_detail_usedTimes_layout).performClick();
		final CardConsumeListActivity consume = Robolectric.buildActivity(CardConsumeListActivity.class,
				shadowOf(card).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) consume.findViewById(R.id.id_cost_list_xListView);
		// Counts data rows only, leaving out header and footer views; there are two consume rows.
		assertTrue(TestSupport.await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
		// The consume query uses the detailid the card page was started with.
		assertEquals("D1", ServiceStandIn.requests(BeauticianCommand.QUERY_CARD_CONSUME_LIST).get(0).get("detailid"));
	}
}
