/*
 * Walks a card service whose item is left open: the card list opens PriceListActivity, which opens
 * CommissionActivity. Results then go back up the chain by hand. The commission page's result goes
 * to the price list, which sets its own result, and that is delivered to UseCardActivity. The
 * recorded COMMIT_USECARD request is then checked for the chosen item, the card detail and the
 * staff amount.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.PriceListActivity;
import com.obdebex.activity.job.cashier.CommissionActivity;
import com.obdebex.activity.job.cashier.UseCardActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ServiceStandIn;

/** 耗卡：不定项目的服务先在价目表选项目，再选员工提成，回到耗卡提交 */
@RunWith(RobolectricTestRunner.class)
public class UseCardTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void cardServiceThroughPriceListAndCommission() throws Exception {
		// One card holding one open-choice service row, priced 100.
		ServiceStandIn.answer(BeauticianCommand.QUERY_UES_CARD_NEW, "[{goodsname:'美白卡',goodsmode:'S2302',membercard:1,lefttimes:'5',"
				+ "list:[{detailid:'D1',goodsname:'美白卡',servicename:'任选项目',servicetimes:'5',servicelefttimes:'5',price:100,consumepoints:'0'}]}]");
		ServiceStandIn.answer(BeauticianCommand.ITEM_TYPE, "[]");
		// The price list offers a single item, I7, priced 200; that price is the one later sent.
		ServiceStandIn.answer(BeauticianCommand.ITEM_PRICE, "[{itemid:'I7',name:'面部护理',price:'200'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_HANDWORK_INFO, "[]");
		// A commission value of 10, used to work out the staff amount checked at the end.
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_INFO, "[{positionType:'0',type:'0',commission:10,list:[]}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_STAFF, "[{beautid:3,beautname:'李四'}]");
		ServiceStandIn.answer(BeauticianCommand.COMMIT_USECARD, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseCardActivity.class)
				.putExtra("custid", "5").putExtra("name", "赵敏");
		UseCardActivity u = Robolectric.buildActivity(UseCardActivity.class, intent).setup().get();
		final ListView cards = (ListView) u.findViewById(R.id.id_usecard_listView);
		assertTrue(TestSupport.await(() -> cards.getAdapter().getCount() == 1));
		shadowOf(cards).populateItems();
		// The service rows are a nested ListView inside the card row, so that list needs its own
		// populateItems.
		ListView services = (ListView) cards.getChildAt(0).findViewById(R.id.card_listView);
		shadowOf(services).populateItems();
		// Clicking the service's background opens the price list for a result, with the caller
		// named in the "activity" extra.
		services.getChildAt(0).findViewById(R.id.card_servicebg).performClick();
		ShadowActivity su = shadowOf(u);
		Intent toPrice = su.peekNextStartedActivityForResult().intent;
		assertEquals("UseCardActivity", toPrice.getStringExtra("activity"));
		// 价目表选项目
		PriceListActivity p = Robolectric.buildActivity(PriceListActivity.class, toPrice).setup().get();
		final ListView items = (ListView) p.findViewById(R.id.id_price_listview);
		assertTrue(TestSupport.await(() -> Steps.rows(items) == 1));
		shadowOf(items).populateItems();
		// Finds the row by its item name, not its position.
		clickRow(items, "面部护理");
		ShadowActivity sp = shadowOf(p);
		Intent toCommission = sp.peekNextStartedActivityForResult().intent;
		assertEquals(CommissionActivity.class.getName(), toCommission.getComponent().getClassName());
		// 提成：会员卡取项目价 200，比例 10%
		final CommissionActivity c = Robolectric.buildActivity(CommissionActivity.class, toCommission).setup().get();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_COMMISSION_STAFF).size() == 1));
		Steps.pickFirstStaff(c);
		c.findViewById(R.id.id_commission_confirm).performClick();
		// The commission page's confirm sets code 606.
		assertEquals(606, shadowOf(c).getResultCode());
		sp.receiveResult(toCommission, 606, shadowOf(c).getResultIntent());
		// The price list passes 606 on, with its own result intent, once it receives the
		// commission result.
		assertEquals(606, sp.getResultCode());
		su.receiveResult(toPrice, 606, sp.getResultIntent());
		// One service is now counted as selected.
		assertEquals("1", ((TextView) u.findViewById(R.id.id_usecard_selected)).getText().toString());
		u.findViewById(R.id.id_usecard_confirm).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.COMMIT_USECARD).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.COMMIT_USECARD).get(0);
		assertEquals("5", sent.get("custid"));
		Map<?, ?> used = (Map<?, ?>) ((List<?>) sent.get("list")).get(0);
		assertEquals("I7", used.get("serviceid"));
		assertEquals("D1", used.get("detailid"));
		// The price is sent as the string "200.0", taken from the chosen item and not from the
		// card row's 100.
		assertEquals("200.0", used.get("price"));
		Map<?, ?> staff = (Map<?, ?>) ((List<?>) used.get("list")).get(0);
		assertEquals(3.0, staff.get("beautid"));
		// The staff amount is the item price 200 with the commission 10 taken as a percent: 200 ×
		// 10 / 100 = 20.0.
		assertEquals(20.0, staff.get("amount"));
	}

	/**
	 * Searches only the list's current child views, so the list must be populated first. Rows with
	 * no name view are skipped. If no row matches, it fails with an AssertionError naming the
	 * text.
	 */
	static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.id_price_name);
			if (name != null && text.equals(name.getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
