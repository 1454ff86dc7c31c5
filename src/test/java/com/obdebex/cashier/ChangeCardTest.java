/*
 * Drives ChangeCardActivity against replies registered with ServiceStandIn, then checks the
 * CHANGECARD request it records. The steps run in a fixed order. The card list and the staff query
 * must load before the old card is tapped. Then the new card is chosen through Steps.choose, the
 * fee and cash are typed, and a staff member is picked before confirm is pressed. Every value
 * checked in the recorded request comes from a reply or an input set earlier in the same test.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.cashier.ChangeCardActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.vo.baseinfo.GoodsInfoVO;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceStandIn;

/** 转卡：点旧卡为待转卡，选新卡，收手续费、选员工后提交 CHANGECARD */
@RunWith(RobolectricTestRunner.class)
public class ChangeCardTest {

	/**
	 * Runs before each test, so every test starts with ServiceStandIn running and a login done;
	 * each test registers its own replies.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void oldCardOutNewCardIn() throws Exception {
		// Replies are registered before the activity is built, because setup() already sends the
		// start-up queries they answer.
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_INFO, "{custid:5,name:'赵敏'}");
		ServiceStandIn.answer(BeauticianCommand.QUERYMYCARD, "[{detailid:'D1',gid:'C1',goodsname:'美白卡',goodstypename:'次卡',status:'S2402',times:'10',lefttimes:'4'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_INFO, "[{positionType:'1',list:[]}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_STAFF, "[{beautid:4,beautname:'王五'}]");
		ServiceStandIn.answer(BeauticianCommand.CHANGECARD, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeCardActivity.class)
				.putExtra("custid", "5").putExtra("name", "赵敏");
		ChangeCardActivity a = Robolectric.buildActivity(ChangeCardActivity.class, intent).setup().get();
		final ListView mine = (ListView) a.findViewById(R.id.id_changecard_mycardlist);
		// Waits for both the single old card and the one staff query, so the taps below do not act
		// on an empty list or an empty staff picker.
		assertTrue(TestSupport.await(() -> mine.getAdapter().getCount() == 1
				&& ServiceStandIn.requests(BeauticianCommand.QUERY_COMMISSION_STAFF).size() == 1));
		// populateItems lays out the rows, so getChildAt returns views that can be clicked.
		shadowOf(mine).populateItems();
		mine.getChildAt(0).performClick();
		assertEquals("待转卡", ((TextView) mine.getChildAt(0).findViewById(R.id.card_status)).getText().toString());
		// The goods amount 600 and the times 6 set next work out to 600 / 6 = 100, the unitprice
		// expected in the request.
		GoodsInfoVO card = Steps.goods("C2", "补水卡", "S2006", 600);
		card.times = "6";
		Steps.choose(a, R.id.id_changecard_choose_layout, 910, card);
		// 转卡手续费是可输入的金额框：清掉初始的 "0"，打入 80
		EditText fee = (EditText) a.findViewById(R.id.id_repayment_totaPrice);
		// Checks that the fee box is a decimal number field before anything is typed into it.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, fee.getInputType());
		fee.requestFocus();
		fee.getText().clear();
		fee.getText().append("80");
		((EditText) a.findViewById(R.id.id_changecard_cash)).setText("80");
		Steps.pickFirstStaff(a);
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.CHANGECARD).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.CHANGECARD).get(0);
		// The old card is sent with status S2404, which differs from the S2402 it had in the
		// QUERYMYCARD reply.
		assertEquals("S2404", ((Map<?, ?>) ((List<?>) sent.get("disuseCardList")).get(0)).get("status"));
		Map<?, ?> fresh = (Map<?, ?>) ((List<?>) sent.get("newCardList")).get(0);
		assertEquals("C2", fresh.get("gid"));
		assertEquals(100.0, fresh.get("unitprice"));
		// 手续费随 modeList 送出：现金(S1902)收 80，各收款方式合计正是所填的手续费
		List<?> modes = (List<?>) sent.get("modeList");
		Map<?, ?> cash = (Map<?, ?>) modes.get(0);
		assertEquals("S1902", cash.get("mode"));
		assertEquals(80.0, cash.get("amount"));
		// Adds up every payment mode, not only cash, so any other mode with a nonzero amount would
		// push the total past 80 and fail the check.
		double paid = 0;
		for (Object m : modes)
			paid += ((Number) ((Map<?, ?>) m).get("amount")).doubleValue();
		assertEquals(80.0, paid, 0.001);
		// The 4 comes from the staff reply; because assertEquals compares objects here, the value
		// must be a Double, hence 4.0.
		assertEquals(4.0, ((Map<?, ?>) ((List<?>) sent.get("commissionList")).get(0)).get("beautid"));
	}
}
