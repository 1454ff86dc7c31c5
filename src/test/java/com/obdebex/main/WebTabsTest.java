/*
 * Checks MainActivity, the web shell opened with the "account" action. Each web tab loads its page
 * with appsn and a hex utoken appended, and that utoken DES-decrypts to JSON holding the user's
 * current password. The native tabs swap in ManagerMainFragment or StudyFragment.
 * WebAppInterface.openPopWebview starts PopWebViewActivity with the same signing. open() keeps the
 * controller in a field, so tearDown can first wait until no WaitDialog is showing and then pause,
 * stop and destroy the shell. Without an app key, the shell starts LoginActivity and finishes.
 */
package com.obdebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.obdebex.DefaultWebViewFragment;
import com.obdebex.LoginActivity;
import com.obdebex.MainActivity;
import com.obdebex.PopWebViewActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.TestSupport;
import com.obdebex.apputil.DES;
import com.obdebex.fragment.beautician.StudyFragment;
import com.obdebex.ui.fragment.manager.ManagerMainFragment;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.webviewclient.WebAppInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity, the web shell that AccountActivity goes back to: its tabs and the pop-up page, each with appsn and utoken. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

	/**
	 * The query must start with "?", appsn must be exactly the bound serial SN01, and utoken must
	 * be uppercase hex. Because String.matches needs a full match, the token ends the URL.
	 */
	private static final String SIGNED = "\\?appsn=SN01&utoken=[0-9A-F]+";

	/**
	 * Set only by open(); tearDown skips teardown while it is still null.
	 */
	private ActivityController<MainActivity> shell;

	@Before
	public void setUp() {
		TestSupport.startStandIn();
	}

	@After
	public void tearDown() throws Exception {
		// the appointment tab's schedule query closes its wait dialog on the answer: let it land here, then
		// let the tabs (the appointment fragments are shared instances) go with the screen
		assertTrue("answers pending", TestSupport.await(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof WaitDialog && d.isShowing())));
		if (shell != null)
			shell.pause().stop().destroy();
	}

	private MainActivity open() {
		Intent intent = new Intent().putExtra("action", "account");
		shell = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return shell.get();
	}

	private static String shown(MainActivity main) {
		// The tab click posts its fragment transaction, and idling the looper applies it, so
		// fragment_content holds the newly chosen tab.
		shadowOf(Looper.getMainLooper()).idle();
		Object tab = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		// The cast to DefaultWebViewFragment fits only the web tabs, so this helper is used only
		// after choosing one of them.
		return shadowOf(((DefaultWebViewFragment) tab).getMwebView()).getLastLoadedUrl();
	}

	@Test
	public void tabsLoadTheirPagesSigned_andThePageOpensAPopUp() throws Exception {
		// the bound app as AccountActivity restores it: serial number and key
		SPApplication app = TestSupport.login();
		app.setAppSerialNumber("SN01");
		app.setAppKey("K8f3a2");
		app.getUserInfo().put("upassword", "pw1"); // as AccountActivity keeps a changed password
		MainActivity main = open();
		String homeUrl = shown(main);
		assertTrue(homeUrl.matches("https://m.shop.example//main.do" + SIGNED));
		// Everything after "utoken=" (seven characters) is the token, because the pattern anchors
		// it at the end; hex2byte turns each hex pair into one byte.
		byte[] utoken = DES.hex2byte(homeUrl.substring(homeUrl.indexOf("utoken=") + 7).getBytes());
		// The key used here is the bound app key with "00" appended. The decrypted JSON must carry
		// pw1, the password stored just before the shell opened, not the one from login.
		assertTrue(DES.decryptDES(utoken, "K8f3a200").contains("\"password\":\"pw1\""));
		// The QR entry is shown on the home tab and hidden again on the statistics tab.
		assertEquals(View.VISIBLE, main.findViewById(R.id.qr_code).getVisibility());

		main.findViewById(R.id.custom_layout).performClick();
		assertTrue(shown(main).matches("https://m.portal.example//custom.do" + SIGNED));
		main.findViewById(R.id.statistic_layout).performClick();
		assertTrue(shown(main).matches("http://m.shop-service.example//performance.do" + SIGNED));
		assertEquals(View.GONE, main.findViewById(R.id.qr_code).getVisibility());

		main.findViewById(R.id.appoint_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The appointment and study entries are native tabs, not web pages, so they are checked by
		// fragment class instead of by URL.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof ManagerMainFragment);
		main.findViewById(R.id.my_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof StudyFragment);
		assertEquals(View.GONE, main.findViewById(R.id.title).getVisibility());

		main.findViewById(R.id.home_layout).performClick();
		shown(main);
		DefaultWebViewFragment home = (DefaultWebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		// Calls the JavaScript bridge directly, as the page's script would. The pop-up URL already
		// has a query, so appsn and utoken must follow with "&".
		new WebAppInterface(home.getPullwebView(), app).openPopWebview("https://m.shop.example//notice.do?id=7");
		shadowOf(Looper.getMainLooper()).idle();
		Intent pop = shadowOf(main).getNextStartedActivity();
		assertEquals(PopWebViewActivity.class.getName(), pop.getComponent().getClassName());
		PopWebViewActivity page = Robolectric.buildActivity(PopWebViewActivity.class, pop).setup().get();
		assertTrue(shadowOf((WebView) page.findViewById(R.id.pop_webview)).getLastLoadedUrl()
				.matches("https://m.shop.example//notice.do\\?id=7&appsn=SN01&utoken=[0-9A-F]+"));
	}

	@Test
	public void withoutTheBoundAppKeyTheHomeTabSendsToLogin() throws Exception {
		// Only the login is set up, without setAppSerialNumber or setAppKey, so the shell has no
		// bound app key.
		TestSupport.login();
		MainActivity main = open();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
