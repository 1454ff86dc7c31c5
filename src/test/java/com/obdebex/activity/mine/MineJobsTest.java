/*
 * Starts each Mine-tab screen directly with a plain intent from the logged-in SPApplication and
 * uses it as a user would. Checks cover the requests ServiceStandIn records, toasts, dialogs,
 * shared preferences and the intents a screen starts. Each test scripts its answers after setUp.
 * Small helpers start activities, type into EditTexts and read the row names of the settings
 * lists.
 */
package com.obdebex.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.LoginActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.TestSupport;
import com.obdebex.apputil.AppHelper;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** The Mine tab's screens, started with the intents MineFragment sends. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	/**
	 * The application returned by TestSupport.login; it builds the intents, and its token,
	 * preferences and permissions are read and set afterwards.
	 */
	private SPApplication app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		app = TestSupport.login();
	}

	/**
	 * Each screen is started with a bare explicit intent and no extras, then taken through
	 * setup().
	 */
	private <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 个人信息: the head photo opens full size; a photo picked from the album is cropped and uploaded. */
	@Test
	public void headPhotoViewedAndChangedThroughUpload() throws Exception {
		// External storage is reported as mounted and the listed permissions are granted before
		// the screen starts, ahead of the album, crop and upload steps.
		ServiceStandIn.answer(BeauticianCommand.SAVE_HEADIAMGE, "{}");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.SEND_SMS);
		UserInfoActivity info = start(UserInfoActivity.class);
		assertEquals("个人信息", ((TextView) info.findViewById(R.id.head_title)).getText().toString());

		info.findViewById(R.id.id_info_head).performClick();
		// Tapping the head photo opens HeadImageActivity to show it at full size.
		assertEquals(HeadImageActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		info.findViewById(R.id.id_choose_from_album).performClick();
		// The album entry starts ACTION_PICK for a result; returning a content URI makes the
		// screen start the CROP action next.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		// the crop app writes its output where it was asked to
		File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// Writing a 50x50 JPEG at the requested output path gives the upload step a real image
		// file to send.
		cropped.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The crop result carries no data, so the screen reads the image from the output path; the
		// upload is expected to send that file's name as "file".
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(TestSupport.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(cropped.getName(), ServiceStandIn.requests(BeauticianCommand.SAVE_HEADIAMGE).get(0).get("file"));
	}

	/** 设置: switching a menu entry off moves it to the closed list and stays so on the next visit. */
	@Test
	public void menuSwitchPersists() throws Exception {
		SettingActivity setting = start(SettingActivity.class);
		ListView opened = (ListView) setting.findViewById(R.id.id_setting_today_opened_listView);
		// The 摇钱树 row must be in the opened list, with its button reading 关闭, before it is
		// switched off.
		int row = names(opened).indexOf("摇钱树");
		assertTrue(row >= 0);
		// getView with a null convertView inflates a fresh row whose button still has its click
		// listener bound, so it can be clicked off screen.
		View rowView = opened.getAdapter().getView(row, null, opened);
		assertEquals("关闭", ((TextView) rowView.findViewById(R.id.item_setting_today_button)).getText().toString());
		rowView.findViewById(R.id.item_setting_today_button).performClick();

		// The switch is expected to store false under "news" in the "menuForWork" preferences; the
		// default of true makes a missing key fail.
		assertFalse(app.getSharedPreferences("menuForWork", Context.MODE_PRIVATE).getBoolean("news", true));
		// A second SettingActivity rebuilds both lists from the stored preferences, so the entry
		// must now appear only in the closed list.
		SettingActivity again = start(SettingActivity.class);
		assertFalse(names((ListView) again.findViewById(R.id.id_setting_today_opened_listView)).contains("摇钱树"));
		assertTrue(names((ListView) again.findViewById(R.id.id_setting_today_closed_listView)).contains("摇钱树"));
	}

	/**
	 * Inflates every row through the adapter and reads its name, so it covers all entries whether
	 * or not they are laid out on screen.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_setting_today_name))
					.getText().toString());
		return names;
	}

	/** 修改密码: mismatched entries are refused; a change is sent encoded, then the user logs in again. */
	@Test
	public void changePasswordThenLoginAgain() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.MODIFY_PASSWORD, "{}");
		ModifyPasswordActivity pwd = start(ModifyPasswordActivity.class);
		type(pwd, R.id.oldPassWord, "111111");
		type(pwd, R.id.newPassWord, "222222");
		// With the new password and its confirmation differing, a toast refuses the change and no
		// dialog opens.
		type(pwd, R.id.confirmNewPassWord, "333333");
		pwd.findViewById(R.id.confirm_btn).performClick();
		assertEquals("新密码两次输入不一致！", ShadowToast.getTextOfLatestToast());

		type(pwd, R.id.confirmNewPassWord, "222222");
		pwd.findViewById(R.id.confirm_btn).performClick();
		// Matching entries send MODIFY_PASSWORD off the main thread, and an AlertDialog appears
		// once the reply arrives.
		assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.MODIFY_PASSWORD).get(0);
		// Both passwords go out encoded, so the expected values are built with the same
		// AppHelper.passwordEncode.
		assertEquals(AppHelper.passwordEncode("111111"), sent.get("oldpassword"));
		assertEquals(AppHelper.passwordEncode("222222"), sent.get("newpassword"));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted, so the looper is idled before checking that
		// LoginActivity was started and the token cleared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
		assertNull(app.getToken());
	}

	/** 关于: version shown, a newer server version offers the update; privacy, agreement and hotline open. */
	@Test
	public void aboutShowsVersionUpdateAndLinks() throws Exception {
		// With the server answering 99.9.9 and the app showing 1.0.0, the update entry is expected
		// to become visible once the reply arrives.
		ServiceStandIn.answer(BeauticianCommand.GET_VERSION_INFO, "{version:'99.9.9'}");
		// CALL_PHONE is granted before the hotline tap, which is expected to start ACTION_CALL
		// with a tel: URI.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		AboutActivity about = start(AboutActivity.class);
		assertEquals("版本号:1.0.0", ((TextView) about.findViewById(R.id.id_about_version)).getText().toString());
		assertTrue(TestSupport.await(() -> about.findViewById(R.id.id_about_update).getVisibility() == View.VISIBLE));

		about.findViewById(R.id.id_about_privacy).performClick();
		assertEquals("http://www.app.example/privacy.htm", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.id_about_xieyi).performClick();
		assertEquals("http://www.app.example/agreement.htm", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.id_about_tel).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:00000000000", call.getDataString());
	}

	/** 意见反馈: empty text is refused; typed text reaches SAVE_FEEDBACK through the script. */
	@Test
	public void feedbackSentThroughScript() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.SAVE_FEEDBACK, "{}");
		FeedbackActivity feedback = start(FeedbackActivity.class);
		// Confirming with empty text shows a toast and records no SAVE_FEEDBACK request.
		feedback.findViewById(R.id.confirm_btn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(ServiceStandIn.requests(BeauticianCommand.SAVE_FEEDBACK).isEmpty());

		// Leading and trailing spaces are expected to be trimmed from the content before it is
		// sent.
		type(feedback, R.id.id_feedback_et, "  希望增加夜间模式 ");
		feedback.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> feedback.isFinishing()));
		assertEquals("希望增加夜间模式", ServiceStandIn.requests(BeauticianCommand.SAVE_FEEDBACK).get(0).get("content"));
	}
}
