/*
 * Tests ItemInfoActivity and ProdInfoActivity, which load a record by id, take edits and save. A
 * successful save finishes the activity. A missing name is refused on the screen with a toast, and
 * no SAVE_ITEM is sent. When SAVE_PROD is refused, the server's message is shown and the screen
 * stays open. Fields the test does not touch are sent with the values from the load reply.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.ItemInfoActivity;
import com.obdebex.activity.job.ProdInfoActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 价目表：项目、产品的读取和保存（PriceListFragment 点行时的 intent） */
@RunWith(RobolectricTestRunner.class)
public class PriceEditTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void itemLoadsAndSavesTypedValues() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.LOAD_ITEM, "{itemid:'I1',itemname:'面部护理',price:'198',type:3,typename:'护理',status:1}");
		ServiceStandIn.answer(BeauticianCommand.SAVE_ITEM, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemInfoActivity.class).putExtra("itemid", "I1");
		final ItemInfoActivity a = Robolectric.buildActivity(ItemInfoActivity.class, intent).setup().get();
		final EditText name = (EditText) a.findViewById(R.id.id_item_itemname);
		// The price is typed only after the loaded name shows, so the edit lands on a screen
		// already filled from LOAD_ITEM.
		assertTrue(TestSupport.await(() -> name.getText().toString().equals("面部护理")));
		((EditText) a.findViewById(R.id.id_item_price)).setText("168");
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> a.isFinishing()));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.SAVE_ITEM).get(0);
		assertEquals("I1", sent.get("itemid"));
		assertEquals("面部护理", sent.get("itemname"));
		// The price is the typed "168", not the loaded "198". The numeric type 3 from the reply is
		// sent back as the string "3".
		assertEquals("168", sent.get("price"));
		assertEquals("3", sent.get("type"));
	}

	@Test
	public void itemWithoutNameIsRefused() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.SAVE_ITEM, "{}");
		// Built without an itemid extra and without a LOAD_ITEM reply, so the name field stays
		// empty when confirm is pressed.
		ItemInfoActivity a = Robolectric.buildActivity(ItemInfoActivity.class).setup().get();
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals("名称不能为空!", ShadowToast.getTextOfLatestToast());
		// No SAVE_ITEM request is recorded at all; the blank name is refused before sending.
		assertTrue(ServiceStandIn.requests(BeauticianCommand.SAVE_ITEM).isEmpty());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void productSaveRefusedKeepsScreen() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.LOAD_PROD, "{gid:'G1',goodsname:'洁面乳',price:'88',unit:'U1',unitname:'瓶',status:1}");
		ServiceStandIn.refuse(BeauticianCommand.SAVE_PROD, "产品名称重复");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProdInfoActivity.class).putExtra("gid", "G1");
		ActivityController<ProdInfoActivity> c = Robolectric.buildActivity(ProdInfoActivity.class, intent).setup();
		final ProdInfoActivity a = c.get();
		// Waits until the loaded price shows, so the save carries the loaded gid, unit and status.
		assertTrue(TestSupport.await(() -> ((EditText) a.findViewById(R.id.id_prod_price)).getText().toString().equals("88")));
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> "产品名称重复".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.SAVE_PROD).get(0);
		assertEquals("G1", sent.get("gid"));
		// The code U1 is sent, not the unit name 瓶.
		assertEquals("U1", sent.get("unit"));
		assertEquals("1", sent.get("status")); // the stored status (下架) is kept
		assertTrue(!a.isFinishing());
	}
}
