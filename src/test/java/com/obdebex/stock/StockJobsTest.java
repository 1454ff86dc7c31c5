package com.obdebex.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.approval.PurshDetailActivity;
import com.obdebex.activity.job.approval.PurshListActivity;
import com.obdebex.activity.job.cashier.AddGoodsActivity;
import com.obdebex.activity.job.cashier.AddReplacementGoodsActivity;
import com.obdebex.activity.job.cashier.PurchActivity;
import com.obdebex.activity.job.cashier.ReplacementGoodsActivity;
import com.obdebex.activity.job.cashier.UsingGoodsActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 采购单, 产品选择, 领用单, 预售补领 */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

	@Before
	public void setUp() throws Exception {
		Ui.login("{beautid:'2',beautname:'李店长',type:'S1205',storeList:[{storeid:'1',storename:'一店',type:'DMLX03'}]}");
	}

	@Test
	public void purchaseOrdersShowAndNewOrderOpensTheOrderForm() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_PURSH_DETAIL,
				"[{orderno:'CG001',statusname:'未确认',disamount:'120',orderdate:'2024-01-02',orderid:'9',status:'KCDDZT02'}]");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_PURSH_DETAIL).size();
		PurchActivity a = Robolectric.buildActivity(PurchActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_PURSH_DETAIL, n + 2);
		String both = ServiceStandIn.requests(BeauticianCommand.QUERY_PURSH_DETAIL).subList(n, n + 2).toString();
		assertTrue(both, both.contains("KCDDLX02") && both.contains("KCDDLX03"));
		assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("CG001"));

		a.findViewById(R.id.head_more).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(d).clickOnItem(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PurshDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("flag"));
	}

	@Test
	public void pickedProductQuantityGoesBackToTheOrder() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.PRODUCT_TYPE, "[{name:'精油',classid:'3'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_GOODS, "[{name:'玫瑰精油',gid:'5',prodid:'5',price:'30'}]");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_GOODS).size();
		Intent i = new Intent().putExtra("activity", "PurshDetailActivity").putExtra("flag", "0");
		PurshListActivity a = Robolectric.buildActivity(PurshListActivity.class, i).setup().get();
		Ui.sent(BeauticianCommand.QUERY_GOODS, n + 1);
		ListView list = (ListView) a.findViewById(R.id.id_blank_listview);
		assertTrue(Ui.texts(list).contains("玫瑰精油"));

		int row = list.getHeaderViewsCount();
		list.getAdapter().getView(row, null, list).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText("3");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		a.findViewById(R.id.id_blank_confirm).performClick();
		assertEquals("3", SPApplication.priceInfoVOs.get(0).number);
		assertTrue(a.isFinishing());
	}

	@Test
	public void usageOrdersShowAndOpenTheirDetail() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_GOODS_LIST,
				"[{orderid:7,receiveno:'LY01',statusname:'已领用',orderdate:'2024-01-03',disamount:12.5}]");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_GOODS_LIST).size();
		UsingGoodsActivity a = Robolectric.buildActivity(UsingGoodsActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_GOODS_LIST, n + 1);
		ListView list = (ListView) a.findViewById(R.id.id_xlistView);
		assertTrue(Ui.texts(list).contains("LY01"));

		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddGoodsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7L, next.getLongExtra("orderid", 0));
		assertEquals("2", next.getStringExtra("flag"));
	}

	@Test
	public void replacementSendsTheQuantityTyped() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_REPLACEMENT,
				"[{listid:'11',goodsname:'面膜',goodsnum:'2',realnum:'0',name:'王女士',transtime:'2024-01-04',status:'待补领'}]");
		ServiceStandIn.answer(BeauticianCommand.REPLACEMENT_GOODS, "{}");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_REPLACEMENT).size();
		ReplacementGoodsActivity a = Robolectric.buildActivity(ReplacementGoodsActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_REPLACEMENT, n + 1);
		ListView list = (ListView) a.findViewById(R.id.id_leave_listview);
		assertTrue(Ui.texts(list).contains("面膜"));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();

		ActivityController<AddReplacementGoodsActivity> c = Robolectric.buildActivity(AddReplacementGoodsActivity.class, next).setup();
		EditText num = (EditText) c.get().findViewById(R.id.id_stock_num);
		num.setText("");
		c.get().findViewById(R.id.id_confirmbtn).performClick();
		assertEquals("请输入当前补领数量!", ShadowToast.getTextOfLatestToast());
		num.setText("1");
		int m = ServiceStandIn.requests(BeauticianCommand.REPLACEMENT_GOODS).size();
		c.get().findViewById(R.id.id_confirmbtn).performClick();
		String sent = Ui.sent(BeauticianCommand.REPLACEMENT_GOODS, m + 1);
		assertTrue(sent, sent.contains("11") && sent.contains("replacementnum"));
		assertEquals(6301, shadowOf(c.get()).getResultCode());
	}
}
