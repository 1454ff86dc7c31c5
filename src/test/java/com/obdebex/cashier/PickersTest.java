package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.cashier.CgDetailActivity;
import com.obdebex.activity.job.cashier.IntroduceActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ServiceStandIn;

/** 开户选介绍人；账单的人员业绩 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void introducerPickedReturnsNameAndId() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_BASE_LIST, "[{custid:7,name:'张三',mobile:'13900000007'}]");
		final IntroduceActivity a = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.id_introduce_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 1));
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		ShadowActivity sa = shadowOf(a);
		assertEquals(0xce, sa.getResultCode());
		assertEquals("张三", sa.getResultIntent().getStringExtra("name"));
		assertEquals("7", sa.getResultIntent().getStringExtra("id"));
	}

	@Test
	public void staffPerformanceOfBillShown() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_BILL_DETAIL, "{commissionlist:[{beautname:'李四',position:'美容师',type:'服务',amount:100,commission:12.5,handwork:10}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CgDetailActivity.class)
				.putExtra("consumeid", "C9").putExtra("type", "耗卡");
		CgDetailActivity a = Robolectric.buildActivity(CgDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.id_cgdetail_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 1));
		shadowOf(list).populateItems();
		assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.billdetail_commission_beautname)).getText().toString());
		assertEquals("12.5元", ((TextView) list.getChildAt(0).findViewById(R.id.billdetail_commission_commission)).getText().toString());
		assertEquals("C9", ServiceStandIn.requests(BeauticianCommand.QUERY_BILL_DETAIL).get(0).get("consumeid"));
	}
}
