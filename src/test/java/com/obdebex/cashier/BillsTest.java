/*
 * Tests the cashier's consumption bills: the list by audit tab with a type filter and a revoke,
 * the audit dialog on a bill's detail, voiding card deductions of a bill, and the audit of a cost
 * flow. Each test logs on, sets canned answers per command, clicks through the screens and checks
 * the parameters sent. BILL serves as the detail answer for both a purchase bill with no items and
 * a 耗卡 bill with two.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.cashier.AuditActivity;
import com.obdebex.activity.job.cashier.BillDetailActivity;
import com.obdebex.activity.job.cashier.CancelCardActivity;
import com.obdebex.activity.job.cashier.ConsumeBillActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 消费单：按审核状态列出、筛选、撤销；详情审核、作废耗卡；费用流审核 */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

	/**
	 * Slots in order: type name, typecode, statuscode, then the raw JSON objects placed inside
	 * detaillist; an empty string leaves that list empty.
	 */
	private static final String BILL = "{consumeid:'C9',consumeno:'X9',custtype:'1',custid:5,name:'赵敏',type:'%s',typecode:'%s',"
			+ "status:'已结账',statuscode:'%s',examstatus:'待审核',amount:300,peoplenum:1,commissionlist:[],modelist:[],notelist:[],detaillist:[%s]}";

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	/**
	 * Always the most recent popup, so once a second popup opens the first one's view must already
	 * be held, as the filter variable is.
	 */
	private static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w.getContentView();
	}

	@Test
	public void billsByTabFilteredAndRevoked() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CONSUME_BILL, "[{consumeid:'C8',consumeno:'X8',name:'赵敏',type:'购买',typecode:'S1802',"
				+ "status:'未结账',statuscode:'S2102',examstatus:0,examstatusname:'待审核',amount:300}]");
		ServiceStandIn.answer(BeauticianCommand.CANCEL_BILL_USED_CARD, "{}");
		ConsumeBillActivity a = Robolectric.buildActivity(ConsumeBillActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.id_xlistView);
		assertTrue(TestSupport.await(() -> Steps.rows(list) == 1));
		// The first load asks for examstatus 0, the default tab.
		assertEquals("0", ServiceStandIn.requests(BeauticianCommand.QUERY_CONSUME_BILL).get(0).get("examstatus"));
		// 筛选：消费类型选耗卡
		a.findViewById(R.id.head_more).performClick();
		View filter = popup();
		filter.findViewById(R.id.window_bill_type).performClick();
		ListView types = (ListView) popup().findViewById(R.id.window_bill_listView);
		// populateItems lays out the popup's rows so getChildAt works; child 7 must read 耗卡, and
		// confirming must query with type S1809.
		shadowOf(types).populateItems();
		types.getChildAt(7).performClick();
		assertEquals("耗卡", ((TextView) filter.findViewById(R.id.window_bill_type_text)).getText().toString());
		filter.findViewById(R.id.window_bill_confirm).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_CONSUME_BILL).size() > 1));
		List<Map<String, Object>> sent = ServiceStandIn.requests(BeauticianCommand.QUERY_CONSUME_BILL);
		assertEquals("S1809", sent.get(sent.size() - 1).get("type"));
		// 长按撤销未结账单
		shadowOf(list).populateItems();
		// The list's children include views without bill_consumeno, so the bill row is found by
		// that view, keeping the last match.
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.bill_consumeno) != null)
				row = list.getChildAt(i);
		// The status line joins the status and the audit status name in brackets.
		assertEquals("未结账 [待审核]", ((TextView) row.findViewById(R.id.bill_status)).getText().toString());
		row.performLongClick();
		// Item 0 of the long-press menu revokes; the request carries the bill's consumeid C8.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.CANCEL_BILL_USED_CARD).size() == 1));
		assertEquals("C8", ServiceStandIn.requests(BeauticianCommand.CANCEL_BILL_USED_CARD).get(0).get("consumeid"));
	}

	@Test
	public void billDetailAuditNeedsReasonToReject() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_BILL_DETAIL, String.format(BILL, "购买", "S1802", "S2103", ""));
		ServiceStandIn.answer(BeauticianCommand.QUERY_SHENHE_DETAIL, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillDetailActivity.class).putExtra("consumeid", "C9");
		final BillDetailActivity a = Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
		assertTrue(TestSupport.await(() -> "X9".equals(((TextView) a.findViewById(R.id.id_billdetail_consumeno)).getText().toString())));
		// The audit button opens a dialog; choosing unpass and confirming without a remark only
		// shows a toast asking for the reason.
		a.findViewById(R.id.id_billshe_confirm).performClick();
		Dialog exam = ShadowDialog.getLatestDialog();
		exam.findViewById(R.id.unpass).performClick();
		exam.findViewById(R.id.id_exam_confirm).performClick();
		assertEquals("请在备注栏目输入未通过原因!", ShadowToast.getTextOfLatestToast());
		((EditText) exam.findViewById(R.id.id_exam_remark)).setText("金额不符");
		exam.findViewById(R.id.id_exam_confirm).performClick();
		// With a remark, the audit sends examstatus 2 and the remark as examcontent, sets result
		// 6161 and finishes.
		assertTrue(TestSupport.await(() -> a.isFinishing()));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.QUERY_SHENHE_DETAIL).get(0);
		assertEquals("C9", sent.get("consumeid"));
		assertEquals("2", sent.get("examstatus"));
		assertEquals("金额不符", sent.get("examcontent"));
		assertEquals(6161, shadowOf(a).getResultCode());
	}

	@Test
	public void voidCardDeductionsOfBill() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_BILL_DETAIL, String.format(BILL, "耗卡", "S1809", "S2103",
				"{name:'面部护理',quantity:1,detail:'DD1'},{name:'肩颈',quantity:2,detail:'DD2'}"));
		ServiceStandIn.answer(BeauticianCommand.CANCEL_BILL_USED_CARD, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillDetailActivity.class).putExtra("consumeid", "C9");
		final BillDetailActivity d = Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
		assertTrue(TestSupport.await(() -> "X9".equals(((TextView) d.findViewById(R.id.id_billdetail_consumeno)).getText().toString())));
		// Confirm on a 耗卡 bill opens CancelCardActivity, which lists the bill's two detail items.
		d.findViewById(R.id.id_billdetail_confirm).performClick();
		Intent cancel = shadowOf(d).getNextStartedActivity();
		assertEquals(CancelCardActivity.class.getName(), cancel.getComponent().getClassName());
		final CancelCardActivity a = Robolectric.buildActivity(CancelCardActivity.class, cancel).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.id_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 2));
		a.findViewById(R.id.id_confirm).performClick();
		// Confirming with no item picked only shows a toast.
		assertEquals("请选择耗卡项", ShadowToast.getTextOfLatestToast());
		shadowOf(list).populateItems();
		// Picking the second row sends only its detail DD2 in detailids; the result code is
		// awaited like the request.
		list.getChildAt(1).performClick();
		a.findViewById(R.id.id_confirm).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.CANCEL_BILL_USED_CARD).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.CANCEL_BILL_USED_CARD).get(0);
		assertEquals("C9", sent.get("consumeid"));
		assertEquals(java.util.Arrays.asList("DD2"), sent.get("detailids"));
		assertTrue(TestSupport.await(() -> shadowOf(a).getResultCode() == 6161));
	}

	@Test
	public void costFlowRejected() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.EXAM_COST, "{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuditActivity.class)
				.putExtra("objid", "F3").putExtra("objtype", 1);
		final AuditActivity a = Robolectric.buildActivity(AuditActivity.class, intent).setup().get();
		a.findViewById(R.id.unpass).performClick();
		((EditText) a.findViewById(R.id.mutiTitle)).setText("超预算");
		a.findViewById(R.id.confirm).performClick();
		assertTrue(TestSupport.await(() -> a.isFinishing()));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.EXAM_COST).get(0);
		assertEquals("F3", sent.get("flowid"));
		assertEquals("2", sent.get("examstatus"));
		assertEquals("超预算", sent.get("examcontent"));
	}
}
