/*
 * Opens PriceListActivity with the "JobFragment" extra, one item and empty product and card lists.
 * It finds the item row by name, checks its price label, clicks it to open ItemInfoActivity, then
 * deletes it with a long click. The deletion is checked two ways: the ITEM_PRICE count rises above
 * its value before the long click, and DELETE_ITEM carries the item id.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.ItemInfoActivity;
import com.obdebex.activity.job.PriceListActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ServiceStandIn;

/** 价目表（工作台进入）：浏览项目，点行进项目详情，长按删除 */
@RunWith(RobolectricTestRunner.class)
public class PriceListTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void browseOpenAndDeleteItem() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.ITEM_PRICE, "[{itemid:'I1',name:'面部护理',price:'198',servicetypename:'护理'}]");
		// The product and card queries get empty replies, so the item row is the only row
		// expected.
		ServiceStandIn.answer(BeauticianCommand.PRODUCT_PRICE, "[]");
		ServiceStandIn.answer(BeauticianCommand.CARD_PRICE, "[]");
		ServiceStandIn.answer(BeauticianCommand.DELETE_ITEM, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceListActivity.class).putExtra("activity", "JobFragment");
		PriceListActivity a = Robolectric.buildActivity(PriceListActivity.class, intent).setup().get();
		final ListView items = (ListView) a.findViewById(R.id.id_price_listview);
		assertTrue(TestSupport.await(() -> Steps.rows(items) == 1));
		shadowOf(items).populateItems();
		View row = null;
		// Finds the row by its name text, not by position. If no row matches, row stays null and
		// the next line throws.
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView name = (TextView) items.getChildAt(i).findViewById(R.id.id_price_name);
			if (name != null && "面部护理".equals(name.getText().toString()))
				row = items.getChildAt(i);
		}
		// The price 198 from the reply is shown with the 体验价 prefix and the 元 suffix.
		assertEquals("体验价：198元", ((TextView) row.findViewById(R.id.id_price_price)).getText().toString());
		row.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ItemInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("I1", open.getStringExtra("itemid"));
		// Records the load count before the delete, so the wait below can tell that a reload
		// followed.
		int loads = ServiceStandIn.requests(BeauticianCommand.ITEM_PRICE).size();
		row.performLongClick();
		// Chooses the first option in the dialog that the long click opened.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.ITEM_PRICE).size() > loads));
		assertEquals("I1", ServiceStandIn.requests(BeauticianCommand.DELETE_ITEM).get(0).get("itemid"));
	}
}
