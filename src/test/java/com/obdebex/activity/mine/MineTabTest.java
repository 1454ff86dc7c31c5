/*
 * Hosts MineFragment in a bare FragmentActivity to check the WeChat recommendation and the logout
 * flow, then follows the QR button on MainActivity to PublicNumActivity. setUp logs in, answers
 * FRESHEN_USER_INFO with TestSupport.USER and UNBIND_TOKEN, and clears WXAPIFactory.SENT so each
 * test counts only its own messages. Dialog choices go through pick, which clicks a list item and
 * then idles the main looper so posted work runs before the assertions.
 */
package com.obdebex.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.obdebex.LoginActivity;
import com.obdebex.MainActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.TestSupport;
import com.obdebex.activity.probation.LoginProbationActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.beautician.MineFragment;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ServiceStandIn;

/** The Mine tab (MineFragment): recommending the app on WeChat, logging out; the salon's QR from the web shell. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
	/**
	 * The logged-in application, used to set the trial flag and to read the token and login state
	 * after logout.
	 */
	private SPApplication app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		app = TestSupport.login();
		ServiceStandIn.answer(BeauticianCommand.FRESHEN_USER_INFO, "{userInfo:" + TestSupport.USER + "}");
		ServiceStandIn.answer(BeauticianCommand.UNBIND_TOKEN, "{}");
		WXAPIFactory.SENT.clear();
	}

	/** MineFragment as BeauticianMainActivity's 我的 page holds it. */
	private FragmentActivity mineTab() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class);
		// The theme is set on the activity before setup creates it, so the fragment's views
		// inflate under AppTheme.
		c.get().setTheme(R.style.AppTheme);
		FragmentActivity host = c.setup().get();
		// commitNow attaches the fragment at once, so its views can be found as soon as mineTab
		// returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
		return host;
	}

	/** Picks an entry of the latest list dialog, as a tap on it does. */
	private static void pick(int which) {
		// Screens open either a support or a platform AlertDialog, so both types are handled; each
		// is clicked through its ListView with the position as id.
		Object d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog)
			((AlertDialog) d).getListView().performItemClick(null, which, which);
		else
			((android.app.AlertDialog) d).getListView().performItemClick(null, which, which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recommendOnWeChat_sendsTheDownloadPageToAChat() throws Exception {
		FragmentActivity host = mineTab();
		host.findViewById(R.id.id_mine_recommend).performClick();
		// Item 0 sends to a single chat (WXSceneSession) a webpage pointing at the download page,
		// with a title starting 我向您推荐.
		pick(0);
		assertEquals(1, WXAPIFactory.SENT.size());
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://m.download.example/download.htm", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.title.startsWith("我向您推荐"));
	}

	/**
	 * Shared by both logout cases: tap, confirm, idle, then check that the host finished and
	 * UNBIND_TOKEN was sent; that request is asynchronous, so it is awaited. Returns the intent
	 * the host started.
	 */
	private Intent logout() throws Exception {
		FragmentActivity host = mineTab();
		host.findViewById(R.id.id_mine_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.isFinishing());
		assertTrue(TestSupport.await(() -> !ServiceStandIn.requests(BeauticianCommand.UNBIND_TOKEN).isEmpty()));
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void logout_trialUserGoesToTrialLogin_othersToLogin() throws Exception {
		// With the trial flag set to YES, logout is expected to lead to LoginProbationActivity and
		// clear the token.
		app.setIsTry(AppConst.HasLogonStatus.YES.getId());
		assertEquals(LoginProbationActivity.class.getName(), logout().getComponent().getClassName());
		assertNull(app.getToken());

		// Restarting ServiceStandIn and logging in again gives a fresh session without the trial
		// flag, so the second logout goes to LoginActivity and sets hasLogon to NO.
		TestSupport.startStandIn();
		TestSupport.login();
		assertEquals(LoginActivity.class.getName(), logout().getComponent().getClassName());
		assertEquals(AppConst.HasLogonStatus.NO.getId(), app.getHasLogon());
	}

	/** The web shell's QR button (managers) opens the salon's official-account QR, which can be shared. */
	@Test
	public void qrButton_showsOfficialAccountQr_andSharesIt() throws Exception {
		// A 40x40 PNG in a temporary folder is served by ServiceStandIn.serveFiles, and
		// GET_QR_CODE answers with a URL ending in that file's name.
		File folder = Files.createTempDirectory("qr").toFile();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "qr.png"))) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ServiceStandIn.serveFiles(folder);
		ServiceStandIn.answer(BeauticianCommand.GET_QR_CODE, "http://m.share.example/qr.png");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.qr_code).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PublicNumActivity.class.getName(), next.getComponent().getClassName());

		PublicNumActivity qr = Robolectric.buildActivity(PublicNumActivity.class, next).setup().get();
		// head_more is expected to appear once the image has loaded; the image view must then hold
		// a drawable.
		assertTrue(TestSupport.await(() -> qr.findViewById(R.id.head_more).getVisibility() == View.VISIBLE));
		assertNotNull(((ImageView) qr.findViewById(R.id.id_qrcode_image)).getDrawable());
		qr.findViewById(R.id.head_more).performClick();
		// Item 0 shares a webpage link rather than the image; the expected link is initQrcode.do
		// with beautid B001.
		pick(0);
		assertEquals("http://m.share.example//initQrcode.do?beautid=B001",
				((WXWebpageObject) WXAPIFactory.SENT.get(0).message.mediaObject).webpageUrl);
	}
}
