/*
 * Drives the repayment screen end to end against ServiceStandIn. Every command's answer is
 * registered before the activity is built, because the test waits on the screen's first queries
 * right after setup. The test then chooses one arrears row and shows that a payment short of the
 * amount is refused. It balances the payment, picks staff, and checks the fields of the recorded
 * REPAYMENT request.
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
import com.obdebex.activity.job.cashier.RepaymentActivity;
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

/** 还款：选欠款明细，现金加储值抵扣等于还款金额，选员工后提交 REPAYMENT */
@RunWith(RobolectricTestRunner.class)
public class RepaymentTest {

	/**
	 * Each test starts with fresh ServiceStandIn answers and a logged-in session.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void repayChosenArrears() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_INFO, "{custid:5,name:'赵敏',amount:'100',arrears:'300'}");
		// There are two arrears rows, worth 200 and 100, and only the first is chosen below.
		ServiceStandIn.answer(BeauticianCommand.QUERY_ARREAE_CONSUME, "[{modeid:'M1',consumeno:'X001',typename:'销售',amount:200},"
				+ "{modeid:'M2',consumeno:'X002',typename:'销售',amount:100}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_INFO, "[{positionType:'1',list:[]}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COMMISSION_STAFF, "[{beautid:4,beautname:'王五'}]");
		ServiceStandIn.answer(BeauticianCommand.REPAYMENT, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepaymentActivity.class).putExtra("custid", "5");
		final RepaymentActivity a = Robolectric.buildActivity(RepaymentActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.id_repayment_listView);
		// The test also waits for the staff request, so that picking staff later does not run
		// ahead of its answer.
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 2
				&& ServiceStandIn.requests(BeauticianCommand.QUERY_COMMISSION_STAFF).size() == 1));
		// populateItems makes the ListView create its row views, so getChildAt(0) returns a row
		// and not null.
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		// Clicking row X001 fills the repayment amount with its 200, shown as the double text
		// "200.0".
		assertEquals("200.0", ((EditText) a.findViewById(R.id.id_repayment_totaPrice)).getText().toString());
		((EditText) a.findViewById(R.id.id_repayment_cash)).setText("150");
		a.findViewById(R.id.confirm_btn).performClick();
		// With 150 cash and no deduction the total is 150, not 200, so confirm only shows this
		// toast.
		assertEquals("合计金额不等于还款金额!请核对", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.id_repayment_dk)).setText("50");
		// 150 cash plus a deduction of 50 gives a total of 200, which matches the repayment
		// amount, so the next confirm goes through.
		assertEquals("200", ((TextView) a.findViewById(R.id.id_repayment_totalAmount)).getText().toString());
		Steps.pickFirstStaff(a);
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.REPAYMENT).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.REPAYMENT).get(0);
		List<?> arrears = (List<?>) sent.get("arrearsList");
		// Only the clicked row is sent; X002 was never chosen.
		assertEquals(1, arrears.size());
		assertEquals("X001", ((Map<?, ?>) arrears.get(0)).get("consumeno"));
		// Numbers come back from the recorded request as doubles: the cash 150 reads 150.0 and
		// beautid 4 reads 4.0.
		assertEquals(150.0, ((Map<?, ?>) ((List<?>) sent.get("modeList")).get(0)).get("amount"));
		assertEquals(4.0, ((Map<?, ?>) ((List<?>) sent.get("commissionList")).get(0)).get("beautid"));
		// The result code is awaited, not read at once, because it follows the request.
		assertTrue(TestSupport.await(() -> shadowOf(a).getResultCode() == 6191));
	}
}
