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
import com.obdebex.fragment.beautician.StudyFragment;
import com.obdebex.ui.fragment.manager.ManagerMainFragment;
import com.obdebex.webviewclient.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity, the web shell that AccountActivity goes back to: its tabs and the pop-up page, each with appsn and utoken. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

	private static final String SIGNED = "\\?appsn=SN01&utoken=[0-9A-F]+";

	@Before
	public void setUp() {
		TestSupport.startStandIn();
	}

	private static MainActivity open() {
		Intent intent = new Intent().putExtra("action", "account");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static String shown(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		Object tab = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		return shadowOf(((DefaultWebViewFragment) tab).getMwebView()).getLastLoadedUrl();
	}

	@Test
	public void tabsLoadTheirPagesSigned_andThePageOpensAPopUp() throws Exception {
		// the bound app as AccountActivity restores it: serial number and key
		SPApplication app = TestSupport.login();
		app.setAppSerialNumber("SN01");
		app.setAppKey("K8f3a2");
		MainActivity main = open();
		assertTrue(shown(main).matches("https://m.shop.example//main.do" + SIGNED));
		assertEquals(View.VISIBLE, main.findViewById(R.id.qr_code).getVisibility());

		main.findViewById(R.id.custom_layout).performClick();
		assertTrue(shown(main).matches("https://m.portal.example//custom.do" + SIGNED));
		main.findViewById(R.id.statistic_layout).performClick();
		assertTrue(shown(main).matches("http://m.shop-service.example//performance.do" + SIGNED));
		assertEquals(View.GONE, main.findViewById(R.id.qr_code).getVisibility());

		main.findViewById(R.id.appoint_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof ManagerMainFragment);
		main.findViewById(R.id.my_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof StudyFragment);
		assertEquals(View.GONE, main.findViewById(R.id.title).getVisibility());

		main.findViewById(R.id.home_layout).performClick();
		shown(main);
		DefaultWebViewFragment home = (DefaultWebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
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
		TestSupport.login();
		MainActivity main = open();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
