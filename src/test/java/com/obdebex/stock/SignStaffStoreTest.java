/*
 * Drives the sign-in, leave, staff and store screens through whole user flows under Robolectric,
 * checking both what the app sends and what it shows. Each test logs in a user JSON through
 * Ui.login and registers replies per BeauticianCommand. It then clicks views and waits with
 * Ui.sent for the expected request before reading texts with Ui.texts. Screens opened by
 * startActivity are rebuilt from the captured intent, and results are fed back with receiveResult,
 * so the steps follow the app's own navigation order.
 */
package com.obdebex.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obdebex.R;
import com.obdebex.activity.job.sign.LeaveInfoActivity;
import com.obdebex.activity.job.sign.LeaveListActivity;
import com.obdebex.activity.job.sign.SigninHistoryActivity;
import com.obdebex.activity.job.sign.SigninActivity;
import com.obdebex.activity.ModifyContentActivity;
import com.obdebex.activity.common.StoreListActivity;
import com.obdebex.activity.custom.QueryAllCustomActivity;
import com.obdebex.activity.job.staff.AddStaffActivity;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.activity.job.staff.StaffInfoActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.ServiceStandIn;

/** 签到 (QR code, leave), 员工, 门店 */
@RunWith(RobolectricTestRunner.class)
public class SignStaffStoreTest {

	/**
	 * Scanning flow for a type S1207 user with no stores: today's empty record shows 没签到, and the
	 * QR button starts CaptureActivity. A scan result beginning with #SIGN# must then send
	 * SAVE_SIGNIN with the place and timestamp from its query string, followed by a reload of
	 * today's records.
	 */
	@Test
	public void qrCodeSignInSendsThePlaceAndTodayShowsIt() throws Exception {
		Ui.login("{beautid:'5',beautname:'小美',type:'S1207',storeList:[]}");
		// Granted before the activity is built, so permission checks made on start or on the QR
		// click see the camera as allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ServiceStandIn.answer(BeauticianCommand.QUERY_SIGNIN_TODAY, "[]");
		// n is the count before the screen starts, so n + 1 is the query it sends on start
		// whatever was recorded earlier, and n + 2 later is the reload after saving.
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_SIGNIN_TODAY).size();
		SigninActivity a = Robolectric.buildActivity(SigninActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_SIGNIN_TODAY, n + 1);
		assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("没签到"));

		a.findViewById(R.id.id_signin_qrcode).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		ServiceStandIn.answer(BeauticianCommand.SAVE_SIGNIN, "{message:'上班签到成功'}");
		// Replies are replaced before the scan result arrives, so the save and the reload after it
		// get them; the reloaded record's totaltime 8 is expected as 8小时.
		ServiceStandIn.answer(BeauticianCommand.QUERY_SIGNIN_TODAY, "[{time:'09:01',site:'一店',address:'一店',type:0,totaltime:8}]");
		int m = ServiceStandIn.requests(BeauticianCommand.SAVE_SIGNIN).size();
		// receiveResult runs onActivityResult as if CaptureActivity had returned OK with the
		// qr_scan_result extra.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("qr_scan_result", "#SIGN#?type=0&timeStamp=1700000000&ip=一店"));
		String sent = Ui.sent(BeauticianCommand.SAVE_SIGNIN, m + 1);
		assertTrue(sent, sent.contains("一店") && sent.contains("1700000000"));
		Ui.sent(BeauticianCommand.QUERY_SIGNIN_TODAY, n + 2);
		String shown = Ui.texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("8小时") && shown.contains("09:01"));
	}

	/**
	 * A type S1204 user with one store sees colleagues' attendance from QUERY_STAFF_SIGN, and
	 * tapping a person opens their history, queried by that person's beautid.
	 */
	@Test
	public void colleaguesAttendanceShowsAndOpensTheirHistory() throws Exception {
		Ui.login("{beautid:'1',beautname:'老板',type:'S1204',storeList:[{storeid:'1',storename:'一店',type:'DMLX03'}]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STAFF_SIGN, "[{beautid:3,beautname:'张三',totaltime:8,list:[{time:'09:01',site:'一店',type:2}]}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_SIGNIN_LIST, "[{day:'2024-01-08',list:[{time:'18:02',site:'一店',type:3}]}]");
		SigninActivity a = Robolectric.buildActivity(SigninActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_STAFF_SIGN, 1);
		ListView list = (ListView) a.findViewById(R.id.id_staffsign_listView);
		String staff = Ui.texts(list);
		assertTrue(staff, staff.contains("张三") && staff.contains("8小时") && staff.contains("09:01"));
		// The row is built fresh at getHeaderViewsCount(), the first data position after any
		// headers, and its click listener runs although the row is never attached to the list.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.id_sign_layout).performClick();
		SigninHistoryActivity h = Robolectric.buildActivity(SigninHistoryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(Ui.sent(BeauticianCommand.QUERY_SIGNIN_LIST, 1).contains("beautid=3"));
		String shown = Ui.texts(h.getWindow().getDecorView());
		// The history record has type 3 and time 18:02, which the screen is expected to label 下班.
		assertTrue(shown, shown.contains("下班 18:02"));
	}

	/**
	 * Leave flow: head_more opens the records list, where a long press and the first dialog item
	 * delete by sid; then the form's required reason and its submit are checked.
	 */
	@Test
	public void leaveNeedsAReasonAndItsRecordsCanBeDeleted() throws Exception {
		Ui.login("{beautid:'5',beautname:'小美',type:'S1207',storeList:[]}");
		// Leave submission goes out as SAVE_SIGNIN, the same command as a sign-in, as the final
		// assertions check.
		ServiceStandIn.answer(BeauticianCommand.SAVE_SIGNIN, "{}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_LEAVE_LIST, "[{sid:'61',leavetime:'2024-01-08',site:'家中有事'}]");
		ServiceStandIn.answer(BeauticianCommand.DEL_LEAVE, "{}");
		LeaveInfoActivity a = Robolectric.buildActivity(LeaveInfoActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.head_more).performClick();
		LeaveListActivity records = Robolectric.buildActivity(LeaveListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_LEAVE_LIST, 1);
		ListView list = (ListView) records.findViewById(R.id.id_leave_listview);
		assertTrue(Ui.texts(list).contains("2024-01-08"));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Ui.sent(BeauticianCommand.DEL_LEAVE, 1).contains("sid=61"));

		// The leave form stays alive while the records screen was open; confirming with the reason
		// still empty must only toast.
		a.findViewById(R.id.id_leave_confirm).performClick();
		assertEquals("请输入请假事由", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.id_leave_reason)).setText("家中有事");
		// Counted just before the valid submit, so m + 1 is this submission and not an earlier
		// SAVE_SIGNIN.
		int m = ServiceStandIn.requests(BeauticianCommand.SAVE_SIGNIN).size();
		a.findViewById(R.id.id_leave_confirm).performClick();
		String sent = Ui.sent(BeauticianCommand.SAVE_SIGNIN, m + 1);
		assertTrue(sent, sent.contains("家中有事"));
		// The test pins the exact result code the form sets after sending.
		assertEquals(305, shadowOf(a).getResultCode());
	}

	/**
	 * Photo sign-in: id_signin_in starts a camera intent, and once a picture is at its output path
	 * the result must send PHOTO_SIGNIN with type=0.
	 */
	@Test
	public void photoSignInUploadsThePhotoWithItsType() throws Exception {
		Ui.login("{beautid:'5',beautname:'小美',type:'S1207',storeList:[]}");
		// Set before the activity is built, so checks on start or on the click see storage mounted
		// and the three permissions held.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
		ServiceStandIn.answer(BeauticianCommand.QUERY_SIGNIN_TODAY, "[]");
		ServiceStandIn.answer(BeauticianCommand.PHOTO_SIGNIN, "{}");
		SigninActivity a = Robolectric.buildActivity(SigninActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_SIGNIN_TODAY, 1);
		a.findViewById(R.id.id_signin_in).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The app reads the picture from the camera intent's EXTRA_OUTPUT path. The drawable path
		// is relative, so the test must run from the module directory. Files.copy throws
		// FileAlreadyExistsException if the target already exists.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("src/main/res/drawable/approval_bao.png").toPath(), photo.toPath());
		// Data is null because the picture was written to EXTRA_OUTPUT rather than returned in an
		// intent.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		String sent = Ui.sent(BeauticianCommand.PHOTO_SIGNIN, 1);
		assertTrue(sent, sent.contains("type=0"));
	}

	/**
	 * A type S1205 user works on the staff list grouped by pinyin: one staff row is accepted,
	 * deleted and opened, and a name edit on the profile goes through ModifyContentActivity.
	 */
	@Test
	public void staffListAcceptsDeletesAndEditsAProfile() throws Exception {
		Ui.login("{beautid:'2',beautname:'李店长',type:'S1205',storeList:[{storeid:'1',storename:'一店',type:'DMLX03'}]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STAFF_LIST,
				"[{pinyin:'Z',list:[{beautid:3,beautname:'张三',positionname:'前台',position:'MRZW05',status:2}]}]");
		ServiceStandIn.answer(BeauticianCommand.AGREE_JOIN, "{}");
		ServiceStandIn.answer(BeauticianCommand.DELETE_STAFF_INFO, "{}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STAFF_INFO, "{beautid:'3',beautname:'张三',jobno:'007',position:'MRZW05',storeid:'1',positionList:[{id:'MRZW05',name:'前台'}]}");
		ServiceStandIn.answer(BeauticianCommand.MODIFY_STAFF_INFO, "{}");
		StaffActivity a = Robolectric.buildActivity(StaffActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_STAFF_LIST, 1);
		assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("张三"));
		ListView groups = (ListView) a.findViewById(R.id.id_staff_listView);
		// The nested list sits in the row at getHeaderViewsCount() + 1, one past the outer
		// adapter's first data position; row 0 of the nested adapter is 张三 from the reply.
		ListView staff = (ListView) groups.getAdapter().getView(groups.getHeaderViewsCount() + 1, null, groups)
				.findViewById(R.id.staff_group_listView);
		// This one detached row view serves all three actions below, each running a listener its
		// adapter set on it.
		View row = staff.getAdapter().getView(0, null, staff);

		row.findViewById(R.id.staff_child_agree).performClick();
		assertTrue(Ui.sent(BeauticianCommand.AGREE_JOIN, 1).contains("beautid=3"));
		row.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Ui.sent(BeauticianCommand.DELETE_STAFF_INFO, 1).contains("beautid=3"));

		row.performClick();
		Intent profile = shadowOf(a).getNextStartedActivity();
		StaffInfoActivity info = Robolectric.buildActivity(StaffInfoActivity.class, profile).setup().get();
		assertTrue(Ui.sent(BeauticianCommand.QUERY_STAFF_INFO, 1).contains("beautid=3"));
		assertTrue(Ui.texts(info.getWindow().getDecorView()).contains("007"));
		info.findViewById(R.id.id_staffInfo_beautname_layout).performClick();
		Intent edit = shadowOf(info).getNextStartedActivity();
		ModifyContentActivity m = Robolectric.buildActivity(ModifyContentActivity.class, edit).setup().get();
		((EditText) m.findViewById(R.id.id_speciality_et)).setText("张珊");
		m.findViewById(R.id.confirm_btn).performClick();
		// The edit screen's result code and intent are handed to the profile as the framework
		// would on its finish, and the profile must then send MODIFY_STAFF_INFO with the new name.
		shadowOf(info).receiveResult(edit, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertTrue(Ui.sent(BeauticianCommand.MODIFY_STAFF_INFO, 1).contains("beautname=张珊"));
	}

	/**
	 * Adding staff: the form requires a name, loads positions with QUERY_POSITION when its
	 * position row is tapped, and on a valid submit sends name, mobile and position and sets
	 * result code 3302.
	 */
	@Test
	public void newStaffMemberSendsWhatWasTyped() throws Exception {
		Ui.login("{beautid:'2',beautname:'李店长',type:'S1205',storeList:[{storeid:'1',storename:'一店',type:'DMLX03'}]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STAFF_LIST, "[]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_POSITION, "[{id:'MRZW05',name:'前台'}]");
		ServiceStandIn.answer(BeauticianCommand.ADD_STAFF_INFO, "{}");
		StaffActivity list = Robolectric.buildActivity(StaffActivity.class, new Intent()).setup().get();
		list.findViewById(R.id.head_more).performClick();
		AddStaffActivity a = Robolectric.buildActivity(AddStaffActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.id_addStaff_confirm).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.id_addStaff_beautname)).setText("赵六");
		((EditText) a.findViewById(R.id.id_addStaff_mobile)).setText("13900000009");
		a.findViewById(R.id.id_addStaff_position_layout).performClick();
		// The position reply is handled before the latest dialog is read, so item 0 is MRZW05.
		Ui.sent(BeauticianCommand.QUERY_POSITION, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		a.findViewById(R.id.id_addStaff_confirm).performClick();
		String sent = Ui.sent(BeauticianCommand.ADD_STAFF_INFO, 1);
		assertTrue(sent, sent.contains("赵六") && sent.contains("13900000009") && sent.contains("position=MRZW05"));
		assertEquals(3302, shadowOf(a).getResultCode());
	}

	/**
	 * The store list's first row opens that store's customers, then BossStoreActivity's head_more
	 * opens a create-store form that requires a name before sending SAVE_STORE.
	 */
	@Test
	public void storeListOpensItsCustomersAndBossCreatesAStore() throws Exception {
		Ui.login("{beautid:'1',beautname:'老板',type:'S1204',storeList:[{storeid:'1',storename:'一店',type:'DMLX03'}]}");
		// No reply is registered for the store list; the tapped row carries storeid 1, matching
		// the login JSON's storeList.
		StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class, new Intent().putExtra("source", "0")).setup().get();
		ListView list = (ListView) stores.findViewById(R.id.id_xlistView);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent customers = shadowOf(stores).getNextStartedActivity();
		assertEquals(QueryAllCustomActivity.class.getName(), customers.getComponent().getClassName());
		assertEquals("1", customers.getStringExtra("storeid"));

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
		// DMLX03 is never typed; it is the login store's type, expected in the request beside the
		// typed name 二店.
		assertTrue(sent, sent.contains("二店") && sent.contains("DMLX03"));
		assertEquals(7112, shadowOf(c.get()).getResultCode());
	}
}
