/*
 * Walks the 呈报审批 and 费用 screens one activity at a time. Each test logs a user in with Ui.login,
 * registers canned ServiceStandIn answers, builds the screen with Robolectric, and reads the
 * requests back through Ui.sent, whose returned text is searched for the values sent. Rows are
 * produced by calling an adapter's getView at a header-adjusted position. Each next screen is
 * built from the intent captured by the shadow, and a picker's result is handed back with
 * receiveResult. Validation toasts are checked by pressing confirm before any field is filled.
 */
package com.obdebex.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obdebex.R;
import com.obdebex.activity.job.approval.CostActivity;
import com.obdebex.activity.job.approval.CostReportActivity;
import com.obdebex.activity.job.approval.CostReportDetailActivity;
import com.obdebex.activity.job.approval.CpostActivity;
import com.obdebex.activity.job.approval.CpostDetailActivity;
import com.obdebex.activity.job.approval.CpostReActivity;
import com.obdebex.activity.job.cashier.AuditActivity;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.vo.cost.CostListInfoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 呈报审批 (lists, detail, submit) and 费用 (summary, list, delete, record, audit) */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {
	/**
	 * The manager user (type S1205, no stores) shared by every test except the finance audit,
	 * which logs in its own S1213 user.
	 */
	static final String MANAGER = "{beautid:'2',beautname:'李店长',type:'S1205',storeList:[]}";

	@Test
	public void reportListsShowAndARowOpensItsDetail() throws Exception {
		Ui.login(MANAGER);
		ServiceStandIn.answer(BeauticianCommand.QUERY_WAIT_LIST,
				"[{rid:'30',aid:'31',applicantname:'张三',subject:'采购申请',dept:'一店',statusname:'待审批'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CPOST_LIST, "[{rid:'40',applicantname:'李店长',subject:'设备报修'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_UPPIC_DETAIL, "[{rid:'50',applicantname:'王五',subject:'抄送事项'}]");
		// The three answers fill the waiting, submitted and copied lists, and each command must be
		// sent exactly once.
		CpostActivity a = Robolectric.buildActivity(CpostActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_WAIT_LIST, 1);
		Ui.sent(BeauticianCommand.QUERY_CPOST_LIST, 1);
		Ui.sent(BeauticianCommand.QUERY_UPPIC_DETAIL, 1);
		String shown = Ui.texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("采购申请") && shown.contains("设备报修") && shown.contains("抄送事项"));

		ListView wait = (ListView) a.findViewById(R.id.id_cost_list_xListView);
		// Starting at getHeaderViewsCount skips the list's header views, so the view is built for
		// the first data row.
		wait.getAdapter().getView(wait.getHeaderViewsCount(), null, wait).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CpostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("31", detail.getStringExtra("aid"));
		// The detail intent carries the row's aid as "aid" and its rid as "id".
		assertEquals("30", detail.getStringExtra("id"));
	}

	@Test
	public void reportDetailShowsAndApprovalSendsTheOpinion() throws Exception {
		Ui.login(MANAGER);
		ServiceStandIn.answer(BeauticianCommand.QUERY_DETAIL_DETAIL, "{report:{subject:'采购申请',dept:'一店',content:'补货',status:'待审批'},"
				+ "approveList:[{approvername:'李店长',opinion:0}],ccList:[{ccname:'王会计'}],imgList:[]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_ADD_DETAIL, "{}");
		// These extras match what the waiting list passes to the detail screen: the report and
		// approval ids, a status, the applicant and the originating fragment's name.
		Intent i = new Intent().putExtra("aid", "31").putExtra("id", "30").putExtra("status", 1)
				.putExtra("applicantname", "张三").putExtra("fragment", "CpostWaitFragment");
		CpostDetailActivity a = Robolectric.buildActivity(CpostDetailActivity.class, i).setup().get();
		String sent = Ui.sent(BeauticianCommand.QUERY_DETAIL_DETAIL, 1);
		// The detail query must carry the report id 30.
		assertTrue(sent, sent.contains("30"));
		String shown = Ui.texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("采购申请") && shown.contains("王会计"));

		((EditText) a.findViewById(R.id.id_cpost_remark)).setText("同意补货");
		// Approving sends the approval id 31 together with the typed opinion, then finishes the
		// screen.
		a.findViewById(R.id.id_cpost_agree).performClick();
		sent = Ui.sent(BeauticianCommand.QUERY_ADD_DETAIL, 1);
		assertTrue(sent, sent.contains("31") && sent.contains("同意补货"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void reportSubmitSendsSubjectPhotoAndApproverPicked() throws Exception {
		Ui.login(MANAGER);
		ServiceStandIn.answer(BeauticianCommand.COST_UPLOAD_PHOTO, "{id:'77'}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CPOST_TYPE, "{}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STAFF_LIST,
				"[{pinyin:'Z',list:[{beautid:3,beautname:'张经理',positionname:'经理',position:'MRZW02',status:0}]}]");
		CpostReActivity a = Robolectric.buildActivity(CpostReActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.id_cost_report_confirm).performClick();
		// With no subject chosen, confirm only shows this toast.
		assertEquals("请选择申报主题", ShadowToast.getTextOfLatestToast());

		Ui.pickPhoto(a, (GridView) a.findViewById(R.id.id_billdetail_grid));
		// The photo upload is tagged REPORT. The returned id 77 must later appear in the submitted
		// report.
		assertTrue(Ui.sent(BeauticianCommand.COST_UPLOAD_PHOTO, 1).contains("REPORT"));

		GridView approvers = (GridView) a.findViewById(R.id.id_cost_report_photo_grid);
		// The first cell's image opens StaffActivity to pick an approver.
		approvers.getAdapter().getView(0, null, approvers).findViewById(R.id.iamge).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		StaffActivity staff = Robolectric.buildActivity(StaffActivity.class, pick).setup().get();
		Ui.sent(BeauticianCommand.QUERY_STAFF_LIST, 1);
		ListView groups = (ListView) staff.findViewById(R.id.id_staff_listView);
		// The group's nested list is taken from the adapter position one past the headers; its
		// first row is 张经理.
		ListView row = (ListView) groups.getAdapter().getView(groups.getHeaderViewsCount() + 1, null, groups)
				.findViewById(R.id.staff_group_listView);
		row.getAdapter().getView(0, null, row).performClick();
		// Feeds StaffActivity's result back to CpostReActivity as onActivityResult would, so the
		// picked approver joins the report.
		shadowOf(a).receiveResult(pick, shadowOf(staff).getResultCode(), shadowOf(staff).getResultIntent());

		((EditText) a.findViewById(R.id.id_cost_report_name)).setText("设备报修");
		((EditText) a.findViewById(R.id.id_cost_report_producetime)).setText("一店");
		a.findViewById(R.id.id_cost_report_confirm).performClick();
		String sent = Ui.sent(BeauticianCommand.QUERY_CPOST_TYPE, 1);
		// The submit request must combine the typed subject, the uploaded photo id and the picked
		// approver's name.
		assertTrue(sent, sent.contains("设备报修") && sent.contains("77") && sent.contains("张经理"));
		assertEquals(10021, shadowOf(a).getResultCode());
	}

	@Test
	public void costSummaryAndListShowAndLongPressDeletes() throws Exception {
		Ui.login(MANAGER);
		ServiceStandIn.answer(BeauticianCommand.QUERY_COST_LIST,
				"[{flowid:'8',name:'房租',amount:3000,type:1,examstatus:0,examstatusname:'未审核'}]");
		// The summary holds one type 1 entry (水电, id 4) and one type 0 entry (项目收入).
		ServiceStandIn.answer(BeauticianCommand.QUERY_COST_SUM,
				"{amount:500,cashList:[{id:'4',name:'水电',value:200,type:1},{id:'2',name:'项目收入',value:700,type:0}]}");
		ServiceStandIn.answer(BeauticianCommand.DEL_COST, "{}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COSTDETAIL_LIST, "[{confirmtimeStr:'2026-12-03',amount:120,type:1,remark:'电费'}]");
		CostActivity a = Robolectric.buildActivity(CostActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_COST_LIST, 1);
		Ui.sent(BeauticianCommand.QUERY_COST_SUM, 1);
		String shown = Ui.texts(a.getWindow().getDecorView());
		// Amounts are shown with two decimals: 3000 appears as 3000.00 and the sum of 500 as
		// 500.00.
		assertTrue(shown, shown.contains("房租") && shown.contains("3000.00") && shown.contains("水电") && shown.contains("500.00"));

		ListView list = (ListView) a.findViewById(R.id.id_cost_list_xListView);
		// A long press opens a dialog whose first item deletes the row, so DEL_COST must carry
		// flowid 8.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Ui.sent(BeauticianCommand.DEL_COST, 1).contains("8"));

		ListView out = (ListView) a.findViewById(R.id.id_cost_summary_out_listView);
		// The first row of the outgoing summary is 水电. Tapping it opens CostReportDetailActivity,
		// which queries its lines by id 4.
		out.getAdapter().getView(0, null, out).performClick();
		Intent lines = shadowOf(a).getNextStartedActivity();
		CostReportDetailActivity d = Robolectric.buildActivity(CostReportDetailActivity.class, lines).setup().get();
		assertTrue(Ui.sent(BeauticianCommand.QUERY_COSTDETAIL_LIST, 1).contains("4"));
		assertTrue(Ui.texts(d.getWindow().getDecorView()).contains("电费"));
	}

	@Test
	public void costRecordUploadsAPhotoAndSendsTheAmount() throws Exception {
		Ui.login(MANAGER);
		ServiceStandIn.answer(BeauticianCommand.QUERY_COST_TYPE, "[{tid:5,name:'房租',type:1},{tid:6,name:'项目收入',type:0}]");
		ServiceStandIn.answer(BeauticianCommand.COST_UPLOAD_PHOTO, "{id:'78'}");
		ServiceStandIn.answer(BeauticianCommand.MODIFY_COST, "{}");
		CostReportActivity a = Robolectric.buildActivity(CostReportActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.id_cost_report_confirm).performClick();
		// Confirm is rejected with this toast until a type has been chosen.
		assertEquals("请选择收支类型", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.id_cost_report_type_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		a.findViewById(R.id.id_cost_report_name_layout).performClick();
		// Opening the name chooser is what sends QUERY_COST_TYPE; item 0 is then picked, and the
		// request below shows flowname=5, the tid of 房租.
		Ui.sent(BeauticianCommand.QUERY_COST_TYPE, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) a.findViewById(R.id.id_cost_report_amount)).setText("88");
		Ui.pickPhoto(a, (GridView) a.findViewById(R.id.id_cost_report_photo_grid));
		// The cost photo upload is tagged CASHFLOW, and its returned id 78 must appear in
		// MODIFY_COST.
		assertTrue(Ui.sent(BeauticianCommand.COST_UPLOAD_PHOTO, 1).contains("CASHFLOW"));
		a.findViewById(R.id.id_cost_report_confirm).performClick();
		String sent = Ui.sent(BeauticianCommand.MODIFY_COST, 1);
		assertTrue(sent, sent.contains("88") && sent.contains("78") && sent.contains("flowname=5"));
		assertEquals(10011, shadowOf(a).getResultCode());
	}

	@Test
	public void financeAuditsARecordedCost() throws Exception {
		Ui.login("{beautid:'9',beautname:'王会计',type:'S1213',storeList:[]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_COST, "{flowid:'8',type:1,name:'房租',amount:3000,imgList:[]}");
		ServiceStandIn.answer(BeauticianCommand.EXAM_COST, "{}");
		CostListInfoVO vo = new CostListInfoVO();
		vo.flowid = "8";
		// A VO with only flowid set is passed, and the screen loads that record with QUERY_COST
		// before the audit button is used.
		CostReportActivity a = Robolectric.buildActivity(CostReportActivity.class, new Intent().putExtra("vo", vo)).setup().get();
		Ui.sent(BeauticianCommand.QUERY_COST, 1);
		a.findViewById(R.id.id_cost_report_shenhe).performClick();
		Intent audit = shadowOf(a).getNextStartedActivity();
		AuditActivity au = Robolectric.buildActivity(AuditActivity.class, audit).setup().get();
		// Choosing unpass with a remark sends examstatus=2, the remark and the flowid in
		// EXAM_COST.
		au.findViewById(R.id.unpass).performClick();
		((EditText) au.findViewById(R.id.mutiTitle)).setText("票据不全");
		au.findViewById(R.id.confirm).performClick();
		String sent = Ui.sent(BeauticianCommand.EXAM_COST, 1);
		assertTrue(sent, sent.contains("flowid=8") && sent.contains("票据不全") && sent.contains("examstatus=2"));
	}
}
