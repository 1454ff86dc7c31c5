/*
 * Runs the login flow end to end under Robolectric against ServiceStandIn. It covers splash to
 * login, the SMS code request, code login into the main screen, the error paths for an empty or
 * refused code, and a 001 reply that forces a fresh login. Each test starts the service first.
 * openLogin and nextOf advance the main looper so that the splash's hand-off to the next screen
 * actually runs.
 */
package com.obdebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.startStandIn();
	}

	/** The screen the launcher reaches when nobody is logged on: splash, then LoginActivity (the code login). */
	private LoginByCodeActivity openLogin() {
		// The splash is expected to open LoginActivity, because no logon has been stored yet in
		// this test.
		Intent next = nextOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// LoginActivity is built from the splash's own intent and is returned as a
		// LoginByCodeActivity, which compiles only because it extends that class.
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	private static Intent nextOf(Activity activity) {
		// Advancing two seconds lets any delayed start of the next screen run before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void phoneAndCodeLogIn_openMainScreen_andNextStartSkipsLogin() throws Exception {
		// The usercode in the send-code answer has to reappear in the login request.
		ServiceStandIn.answer(BeauticianCommand.SEND_CODE, "{\"usercode\":\"U77\"}");
		// The login answer carries a token and the user record; both are stored and let the next
		// start skip login.
		ServiceStandIn.answer(BeauticianCommand.GO_LOGIN,
				"{\"token\":\"T77\",\"userInfo\":" + new org.json.JSONObject(TestSupport.USER) + "}");
		final LoginByCodeActivity login = openLogin();

		type(login, R.id.id_login_name, "13800000001");
		login.findViewById(R.id.id_login_sms).performClick();
		// The name field becomes disabled once the code request succeeds; that request is
		// asynchronous, hence the polling.
		assertTrue(TestSupport.await(() -> !((EditText) login.findViewById(R.id.id_login_name)).isEnabled()));
		type(login, R.id.id_login_verifycode_editText, "4321");
		login.findViewById(R.id.id_login_login).performClick();
		// The login screen finishes itself after a successful login.
		assertTrue(TestSupport.await(() -> login.isFinishing()));

		assertEquals(BeauticianMainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.GO_LOGIN).get(0);
		assertEquals("13800000001", sent.get("loginname"));
		assertEquals("U77", sent.get("usercode"));
		assertEquals("4321", sent.get("phonecode"));
		assertEquals("standin-channel", sent.get("appseq")); // the push bind of the start

		// the next start: the stored logon context leads straight to the main screen
		Intent next = nextOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(BeauticianMainActivity.class.getName(), next.getComponent().getClassName());
		// The token from the login answer is kept by the application.
		assertEquals("T77", ((SPApplication) login.getApplication()).getToken());
	}

	@Test
	public void emptyOrWrongCode_showsItsMessage_andStaysOnLogin() throws Exception {
		// The server refuses login with a message that should be toasted.
		ServiceStandIn.refuse(BeauticianCommand.GO_LOGIN, "验证码错误");
		final LoginByCodeActivity login = openLogin();
		type(login, R.id.id_login_name, "13800000001");
		// With no code typed, the check fails before any request: a prompt toast appears and
		// nothing is recorded.
		login.findViewById(R.id.id_login_login).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(ServiceStandIn.requests(BeauticianCommand.GO_LOGIN).isEmpty());

		type(login, R.id.id_login_verifycode_editText, "0000");
		login.findViewById(R.id.id_login_login).performClick();
		// The refusal arrives asynchronously, so the test polls for its toast.
		assertTrue(TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A refused login starts no next screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void expiredSession001_clearsContext_andOpensLogin() throws Exception {
		// Logs in first so that there is a stored context for the 001 reply to clear.
		SPApplication app = TestSupport.login();
		// A send-code refusal with 001 is the expired-session case.
		ServiceStandIn.refuse(BeauticianCommand.SEND_CODE, "001");
		final LoginByCodeActivity login = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
		type(login, R.id.id_login_name, "13800000001");
		login.findViewById(R.id.id_login_sms).performClick();
		// This case shows a support-library AlertDialog, not a framework AlertDialog.
		assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));

		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the dialog opens LoginActivity and leaves the application without a token.
		assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertNull(app.getToken());
	}
}
