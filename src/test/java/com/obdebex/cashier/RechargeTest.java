/*
 * Goes from RechargeListActivity to RechargeActivity. The list shows the one stored-value card,
 * and tapping it starts RechargeActivity for a result, which the test builds from that intent.
 * Confirm with no amount only shows a prompt. With an amount of 500 and cash of 300, the screen
 * shows 300 paid and 200 in id_recharge_own. CARD_RECHARGE carries these figures, and result code
 * 6121 is set afterwards.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.cashier.RechargeActivity;
import com.obdebex.activity.job.cashier.RechargeListActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 充值：客户的储值卡列表进充值，输入金额、收款、员工后提交 CARD_RECHARGE */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void topUpStoredValueCard() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_RECHARGE_CARD_LIST, "[{detailid:'D2',name:'金卡',typename:'储值卡',goodstype:'S2502',amount:1000,syamount:0}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_INFO, "[{positionType:'1',type:'0',commission:10,list:[]}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_STAFF, "[{beautid:4,beautname:'王五'}]");
		ServiceStandIn.answer(BeauticianCommand.CARD_RECHARGE, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeListActivity.class)
				.putExtra("custid", "5").putExtra("name", "赵敏");
		RechargeListActivity l = Robolectric.buildActivity(RechargeListActivity.class, intent).setup().get();
		final ListView list = (ListView) l.findViewById(R.id.id_recharge_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 1));
		shadowOf(list).populateItems();
		// The card's amount 1000 from the reply is shown as "1000元".
		assertEquals("1000元", ((TextView) list.getChildAt(0).findViewById(R.id.item_recharge_amount)).getText().toString());
		list.getChildAt(0).performClick();
		Intent toRecharge = shadowOf(l).peekNextStartedActivityForResult().intent;
		RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, toRecharge).setup().get();
		// Waits for the staff query, so Steps.pickFirstStaff later has the one staff reply to
		// choose from.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_COMMISSION_STAFF).size() == 1));
		r.findViewById(R.id.id_recharge_confirm).performClick();
		// Pressing confirm before an amount is typed only shows this prompt.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.id_recharge_rechargeAmount)).setText("500");
		((EditText) r.findViewById(R.id.id_recharge_cash)).setText("300");
		// The total is the 300 paid in cash, and the 200 below is 500 - 300.
		assertEquals("300", ((TextView) r.findViewById(R.id.id_recharge_totalAmount)).getText().toString());
		assertEquals("200", ((TextView) r.findViewById(R.id.id_recharge_own)).getText().toString());
		Steps.pickFirstStaff(r);
		r.findViewById(R.id.id_recharge_confirm).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.CARD_RECHARGE).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.CARD_RECHARGE).get(0);
		assertEquals("D2", sent.get("detailid"));
		assertEquals(500.0, sent.get("amount"));
		assertEquals(300.0, sent.get("totalAmount"));
		List<?> modes = (List<?>) sent.get("modeList");
		assertEquals(300.0, ((Map<?, ?>) modes.get(0)).get("amount"));
		// The sixth mode carries the remaining 200, so modes 0 and 5 add up to 300 + 200 = 500,
		// the recharge amount.
		assertEquals(200.0, ((Map<?, ?>) modes.get(5)).get("amount"));
		assertEquals(4.0, ((Map<?, ?>) ((List<?>) sent.get("commissionList")).get(0)).get("beautid"));
		// Waits for the result code, which is set only after the recharge request has been sent.
		assertTrue(TestSupport.await(() -> shadowOf(r).getResultCode() == 6121));
	}
}
