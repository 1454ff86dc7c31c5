/*
 * Opens InitCardActivity for one customer, types an account balance and checks the INITCARD
 * request sent on confirm. The result code is checked right after setup(), before any input. The
 * balance field is polled for with await, not assumed present as soon as setup() returns.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.cashier.InitCardActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceStandIn;

/** 初始化：客户列表点客户（custid、name）进初始化，账户页保存 INITCARD operate 2 */
@RunWith(RobolectricTestRunner.class)
public class InitCardTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void accountInitSendsTypedBalance() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_INFO, "{custid:5,name:'赵敏',accountno:'A005'}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_ACCOUNTDETAIL_LIST, "[]");
		ServiceStandIn.answer(BeauticianCommand.INITCARD, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitCardActivity.class)
				.putExtra("custid", "5").putExtra("name", "赵敏");
		final InitCardActivity a = Robolectric.buildActivity(InitCardActivity.class, intent).setup().get();
		// The result code 6181 is already set when setup() returns, before anything is typed or
		// saved.
		assertEquals(6181, shadowOf(a).getResultCode());
		assertTrue(TestSupport.await(() -> a.findViewById(R.id.id_account_blance) != null));
		((EditText) a.findViewById(R.id.id_account_blance)).setText("500");
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.INITCARD).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.INITCARD).get(0);
		// operate is read through Number, so the check passes whether it decodes as an integer or
		// a double.
		assertEquals(2, ((Number) sent.get("operate")).intValue());
		// The amount is sent as the typed text "500", a string, not as the Double that the numeric
		// amounts in other requests use.
		assertEquals("500", ((Map<?, ?>) sent.get("customVo")).get("amount"));
	}
}
