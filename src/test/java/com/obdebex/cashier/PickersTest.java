/*
 * Tests three picker screens: OpenAccountActivity with an introducer chosen in IntroduceActivity,
 * CustomBaseListActivity opening UseCardActivity, and CgDetailActivity listing the staff
 * commission on a bill. Where a child returns a result, the test builds the child from the
 * parent's started intent. It then passes the child's result code and intent back with
 * receiveResult. OPEN_ACCOUNT is registered with refuse, so that test checks the server's message
 * and that the screen stays open.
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
import com.obdebex.activity.CustomBaseListActivity;
import com.obdebex.activity.job.cashier.CgDetailActivity;
import com.obdebex.activity.job.cashier.IntroduceActivity;
import com.obdebex.activity.job.cashier.OpenAccountActivity;
import com.obdebex.activity.job.cashier.UseCardActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.ServiceStandIn;

/** 开户（选介绍人）；收银选客户；账单的人员业绩 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void openAccountWithIntroducerRefusedShowsMessage() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_BASE_LIST, "[{custid:7,name:'张三',mobile:'13900000007'}]");
		ServiceStandIn.refuse(BeauticianCommand.OPEN_ACCOUNT, "客户姓名不能为空");
		final OpenAccountActivity a = Robolectric.buildActivity(OpenAccountActivity.class).setup().get();
		((EditText) a.findViewById(R.id.id_open_mobile)).setText("13900000008");
		// Typing the mobile number fills the account number with the same digits.
		assertEquals("13900000008", ((TextView) a.findViewById(R.id.id_open_accountno)).getText().toString());
		// 选介绍人
		a.findViewById(R.id.id_open_introduce_layout).performClick();
		// The peek leaves the request in place and gives the intent that receiveResult needs
		// later.
		Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
		IntroduceActivity p = Robolectric.buildActivity(IntroduceActivity.class, pick).setup().get();
		final ListView list = (ListView) p.findViewById(R.id.id_introduce_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 1));
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		// Delivers the picker's result to the opener as if it had returned; the introducer name
		// shown next depends on this step.
		shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("张三", ((TextView) a.findViewById(R.id.id_open_introduce)).getText().toString());
		// 未填姓名提交：显示服务端的提示，页面保留
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> "客户姓名不能为空".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.OPEN_ACCOUNT).get(0);
		// The name was never typed, so it is sent as an empty string. The introducer "7" is the
		// custid from the list reply, sent as a string, and sex goes out as "0" with no input.
		assertEquals("", sent.get("name"));
		assertEquals("13900000008", sent.get("accountno"));
		assertEquals("7", sent.get("introducer"));
		assertEquals("0", sent.get("sex"));
		assertTrue(!a.isFinishing());
	}

	@Test
	public void customerPickedOpensCashierScreen() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_BASE_LIST, "[{custid:5,name:'赵敏',custinfo1:'赵敏',custinfo2:'金卡'}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomBaseListActivity.class).putExtra("queryType", "usecard");
		CustomBaseListActivity a = Robolectric.buildActivity(CustomBaseListActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.id_xlistView);
		assertTrue(TestSupport.await(() -> Steps.rows(list) == 1));
		shadowOf(list).populateItems();
		// Clicks rows one at a time and stops at the first click that starts an activity, so
		// exactly one intent is queued for the check below.
		for (int i = 0; i < list.getChildCount() && shadowOf(a).peekNextStartedActivity() == null; i++)
			list.getChildAt(i).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(UseCardActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5", open.getStringExtra("custid"));
		assertEquals("赵敏", open.getStringExtra("name"));
		// The queryType extra given to the list is sent unchanged with its query.
		assertEquals("usecard", ServiceStandIn.requests(BeauticianCommand.QUERY_CUSTOM_BASE_LIST).get(0).get("queryType"));
	}

	@Test
	public void staffPerformanceOfBillShown() throws Exception {
		// The reply has one commission row; its commission 12.5 is expected to show as "12.5元".
		ServiceStandIn.answer(BeauticianCommand.QUERY_BILL_DETAIL, "{commissionlist:[{beautname:'李四',position:'美容师',type:'服务',amount:100,commission:12.5,handwork:10}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CgDetailActivity.class)
				.putExtra("consumeid", "C9").putExtra("type", "耗卡");
		CgDetailActivity a = Robolectric.buildActivity(CgDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.id_cgdetail_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 1));
		shadowOf(list).populateItems();
		assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.billdetail_commission_beautname)).getText().toString());
		assertEquals("12.5元", ((TextView) list.getChildAt(0).findViewById(R.id.billdetail_commission_commission)).getText().toString());
		// The consumeid extra C9 is passed through to the bill detail query.
		assertEquals("C9", ServiceStandIn.requests(BeauticianCommand.QUERY_BILL_DETAIL).get(0).get("consumeid"));
	}
}
