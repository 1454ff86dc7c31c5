/*
 * Runs a sale from customer to submission. A product is chosen in a separately built
 * ChooseGoodsListActivity and its amount is edited in GoodsDetailActivity. Each page's result is
 * fed back to SalesActivity by hand with receiveResult, using the intent peeked from the launch as
 * the key. The test then enters cash, picks staff and checks the goods, payment and staff rows of
 * the recorded SALES request.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.cashier.ChooseGoodsListActivity;
import com.obdebex.activity.job.cashier.GoodsDetailActivity;
import com.obdebex.activity.job.cashier.SalesActivity;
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

/** 销售：客户进销售，选商品，明细里改金额，收款、选员工后提交 SALES */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void saleSendsGoodsPaymentAndStaff() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_INFO, "{custid:5,name:'赵敏',points:'0'}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_INFO, "[{positionType:'0',list:[]}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_STAFF, "[{beautid:3,beautname:'李四'}]");
		ServiceStandIn.answer(BeauticianCommand.SALES, "{}");
		// The stock answer holds one product priced 300 with 30 points, which the totals checks
		// below expect.
		ServiceStandIn.answer(BeauticianCommand.PRODUCT_STOCK, "[{gid:'P1',goodsname:'洁面乳',goodstype:'S2004',price:300,points:30}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesActivity.class)
				.putExtra("custid", "5").putExtra("name", "赵敏");
		final SalesActivity a = Robolectric.buildActivity(SalesActivity.class, intent).setup().get();
		// Waits for the staff request so the later staff pick has its list.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_COMMISSION_STAFF).size() == 1));
		ShadowActivity sa = shadowOf(a);
		// 选商品：产品页勾选后确定
		a.findViewById(R.id.id_sales_choose_layout).performClick();
		// A peek leaves the intent in place, and the same intent is passed back to receiveResult
		// to match the pending request.
		Intent choose = sa.peekNextStartedActivityForResult().intent;
		ChooseGoodsListActivity g = Robolectric.buildActivity(ChooseGoodsListActivity.class, choose).setup().get();
		// The product list sits in the second page (index 1) of the chooser's view pager.
		final ListView prods = (ListView) ((ViewGroup) g.findViewById(R.id.id_price_viewPager)).getChildAt(1).findViewById(R.id.id_price_listview);
		assertTrue(TestSupport.await(() -> Steps.rows(prods) == 1));
		shadowOf(prods).populateItems();
		// The click skips header rows so it lands on the first product.
		prods.getChildAt(prods.getHeaderViewsCount()).performClick();
		g.findViewById(R.id.id_choose_confirm).performClick();
		// After the chooser's result is delivered, the product's 300 price and 30 points fill the
		// sale totals.
		sa.receiveResult(choose, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		assertEquals("300", ((TextView) a.findViewById(R.id.id_sales_totaPrice)).getText().toString());
		assertEquals("30", ((TextView) a.findViewById(R.id.id_sales_giftpoints)).getText().toString());
		// 明细改金额
		ListView list = (ListView) a.findViewById(R.id.id_sales_listView);
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		Intent detail = sa.peekNextStartedActivityForResult().intent;
		GoodsDetailActivity d = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
		((EditText) d.findViewById(R.id.id_goods_totalprice)).setText("280");
		d.findViewById(R.id.id_confirm).performClick();
		// The detail page's confirm sets result code 950. Feeding that result back changes the
		// total from 300 to 280.
		assertEquals(950, shadowOf(d).getResultCode());
		sa.receiveResult(detail, 950, shadowOf(d).getResultIntent());
		assertEquals("280", ((TextView) a.findViewById(R.id.id_sales_totaPrice)).getText().toString());
		// 收款与员工
		((EditText) a.findViewById(R.id.id_sales_cash)).setText("280");
		// Cash of 280 alone makes the received total equal the edited price.
		assertEquals("280", ((TextView) a.findViewById(R.id.id_sales_totalAmount)).getText().toString());
		Steps.pickFirstStaff(a);
		// a lone decimal point, the start of ".5", keeps the picked performance
		((EditText) a.findViewById(R.id.commission_percent)).setText(".");
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.SALES).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.SALES).get(0);
		assertEquals("5", sent.get("custid"));
		Map<?, ?> row = (Map<?, ?>) ((List<?>) sent.get("consumeList")).get(0);
		// The sent price is the edited 280.0, not the stock price of 300.
		assertEquals(280.0, row.get("price"));
		// The sent goodsmode is S2302, not the stock goodstype S2004, so it does not come from the
		// product row.
		assertEquals("S2302", row.get("goodsmode"));
		Map<?, ?> cash = (Map<?, ?>) ((List<?>) sent.get("modeList")).get(0);
		assertEquals("S1902", cash.get("mode"));
		assertEquals(280.0, cash.get("amount"));
		Map<?, ?> staff = (Map<?, ?>) ((List<?>) sent.get("commissionList")).get(0);
		assertEquals(3.0, staff.get("beautid"));
		// The commission equals the 280 sale amount, which shows the "." entry left it unchanged.
		assertEquals(280.0, staff.get("commission"));
	}
}
