package com.obdebex.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obdebex.R;
import com.obdebex.activity.job.sign.LeaveInfoActivity;
import com.obdebex.activity.job.sign.SigninActivity;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.activity.job.store.BossStoreActivity;
import com.obdebex.activity.job.store.CreateStoreActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 签到 (QR code, leave), 员工, 门店 */
@RunWith(RobolectricTestRunner.class)
public class SignStaffStoreTest {

	@Test
	public void qrCodeSignInSendsThePlaceAndTodayShowsIt() throws Exception {
		Ui.login("{beautid:'5',beautname:'小美',type:'S1207',storeList:[]}");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ServiceStandIn.answer(BeauticianCommand.QUERY_SIGNIN_TODAY, "[]");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_SIGNIN_TODAY).size();
		SigninActivity a = Robolectric.buildActivity(SigninActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_SIGNIN_TODAY, n + 1);
		assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("没签到"));

		a.findViewById(R.id.id_signin_qrcode).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		ServiceStandIn.answer(BeauticianCommand.SAVE_SIGNIN, "{message:'上班签到成功'}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_SIGNIN_TODAY, "[{time:'09:01',site:'一店',address:'一店',type:0,totaltime:8}]");
		int m = ServiceStandIn.requests(BeauticianCommand.SAVE_SIGNIN).size();
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("qr_scan_result", "#SIGN#?type=0&timeStamp=1700000000&ip=一店"));
		String sent = Ui.sent(BeauticianCommand.SAVE_SIGNIN, m + 1);
		assertTrue(sent, sent.contains("一店") && sent.contains("1700000000"));
		Ui.sent(BeauticianCommand.QUERY_SIGNIN_TODAY, n + 2);
		String shown = Ui.texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("8小时") && shown.contains("09:01"));
	}

	@Test
	public void leaveNeedsAReasonAndSendsIt() throws Exception {
		Ui.login("{beautid:'5',beautname:'小美',type:'S1207',storeList:[]}");
		ServiceStandIn.answer(BeauticianCommand.SAVE_SIGNIN, "{}");
		LeaveInfoActivity a = Robolectric.buildActivity(LeaveInfoActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.id_leave_confirm).performClick();
		assertEquals("请输入请假事由", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.id_leave_reason)).setText("家中有事");
		int m = ServiceStandIn.requests(BeauticianCommand.SAVE_SIGNIN).size();
		a.findViewById(R.id.id_leave_confirm).performClick();
		String sent = Ui.sent(BeauticianCommand.SAVE_SIGNIN, m + 1);
		assertTrue(sent, sent.contains("家中有事"));
		assertEquals(305, shadowOf(a).getResultCode());
	}

	@Test
	public void staffListShowsWhatWasAnswered() throws Exception {
		Ui.login("{beautid:'2',beautname:'李店长',type:'S1205',storeList:[{storeid:'1',storename:'一店',type:'DMLX03'}]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STAFF_LIST,
				"[{pinyin:'Z',list:[{beautid:3,beautname:'张三',positionname:'美容师',position:'S1207',status:0}]}]");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_STAFF_LIST).size();
		StaffActivity a = Robolectric.buildActivity(StaffActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_STAFF_LIST, n + 1);
		assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("张三"));
	}

	@Test
	public void bossCreatesAStoreWithTheNameTyped() throws Exception {
		Ui.login("{beautid:'1',beautname:'老板',type:'S1204',storeList:[{storeid:'1',storename:'一店',type:'DMLX03'}]}");
		BossStoreActivity a = Robolectric.buildActivity(BossStoreActivity.class, new Intent()).setup().get();
		assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("一店"));
		a.findViewById(R.id.head_more).performClick();
		Intent create = shadowOf(a).getNextStartedActivity();

		ServiceStandIn.answer(BeauticianCommand.SAVE_STORE, "{}");
		ActivityController<CreateStoreActivity> c = Robolectric.buildActivity(CreateStoreActivity.class, create).setup();
		c.get().findViewById(R.id.id_store_confirm).performClick();
		assertEquals("请输入门店名称", ShadowToast.getTextOfLatestToast());
		((EditText) c.get().findViewById(R.id.id_store_name)).setText("二店");
		int m = ServiceStandIn.requests(BeauticianCommand.SAVE_STORE).size();
		c.get().findViewById(R.id.id_store_confirm).performClick();
		String sent = Ui.sent(BeauticianCommand.SAVE_STORE, m + 1);
		assertTrue(sent, sent.contains("二店") && sent.contains("DMLX03"));
		assertEquals(7112, shadowOf(c.get()).getResultCode());
	}
}
