/*
 * Exercises AccountActivity's logout, unbind and update rows for a logged-in app against
 * ServiceStandIn. Each test starts the service and logs in afresh. The rows ask for confirmation
 * in a dialog. confirm clicks a row, presses the positive button and then drains the main looper,
 * so the handlers run before the checks.
 */
package com.obdebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obdebex.apputil.AppConst;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ServiceStandIn;

@RunWith(TestSupport.ApacheHttpRunner.class)
public class AccountTest {

	/**
	 * Holds the version file served in the update test, and JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SPApplication app;
	private AccountActivity account;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		app = TestSupport.login();
		// setup() takes the activity through create, start and resume so its rows can be clicked.
		account = Robolectric.buildActivity(AccountActivity.class).setup().get();
	}

	/**
	 * The latest AlertDialog is taken to be the one this row's click opened.
	 */
	private void confirm(int row) {
		account.findViewById(row).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logout_storesLoggedOff_andOpensLogin() {
		confirm(R.id.trow_logout);
		Intent next = shadowOf(account).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The stored hasLogon flag in the logonContext preferences switches to NO.
		assertEquals(AppConst.HasLogonStatus.NO.getId(),
				app.getSharedPreferences("logonContext", Context.MODE_PRIVATE).getString("hasLogon", ""));
	}

	@Test
	public void unbind_askedOfTheServer_clearsContext_andOpensLogin() throws Exception {
		// Key and serial number are set so that the unbind request has values to carry.
		app.setAppKey("K12345");
		app.setAppSerialNumber("SN1");
		// The answer is registered under the DISBINDAPP id parsed to a number, with response type
		// 0 and a message.
		ServiceStandIn.answer(Integer.parseInt(AppConst.RemoteCommands.DISBINDAPP.getId()),
				"{\"responseType\":\"0\",\"msg\":\"解绑成功\"}");
		confirm(R.id.trow_disbindapp);
		// The unbind request finishes asynchronously, so the test polls until the start of the
		// login screen is queued.
		assertTrue(TestSupport.await(() -> shadowOf(account).peekNextStartedActivity() != null));

		assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		assertEquals("解绑成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A successful unbind clears the token.
		assertEquals(null, app.getToken());
		// The first request recorded under 106 carries its logon context as a map holding the
		// serial number set above.
		Map<?, ?> sent = (Map<?, ?>) ServiceStandIn.requests(106).get(0).get("logonContext");
		assertEquals("SN1", sent.get("appserialnumber"));
	}

	@Test
	public void newVersion_offersTheUpdate() throws Exception {
		// The version answer is saved as a file named after the request, and ServiceStandIn serves
		// it from the folder.
		Files.write(new File(folder.getRoot(), "getVersionInfo.do").toPath(), ("{\"msgType\":0,\"version\":{"
				+ "\"current_version\":\"9.9.9\",\"update_desc\":\"修复若干问题\",\"update_url\":\"http://m.app.example/app.apk\"}}")
				.getBytes(StandardCharsets.UTF_8));
		ServiceStandIn.serveFiles(folder.getRoot());
		account.findViewById(R.id.id_update).performClick();
		// Polls until the dialog from the update check appears.
		assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));

		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 9.9.9", shadowOf(notice).getTitle().toString());
		assertEquals("修复若干问题", shadowOf(notice).getMessage().toString());
	}
}
