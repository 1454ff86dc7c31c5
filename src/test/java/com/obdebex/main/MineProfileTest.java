/*
 * Checks that the mine tab shows the profile from FRESHEN_USER_INFO rather than the login data.
 * refreshAs wraps a user string as the userInfo of that reply before the main activity opens. The
 * first test expects the refreshed name and job number on screen, and each entry to start its own
 * activity. The second refreshes with a changed user type and expects the main activity to finish
 * with a toast and start LoginActivity.
 */
package com.obdebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.obdebex.LoginActivity;
import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.activity.mine.AboutActivity;
import com.obdebex.activity.mine.SettingActivity;
import com.obdebex.activity.mine.UserInfoActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.beautician.MineFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** The mine tab (MineFragment): the refreshed profile, its entries, and a user type the app does not serve (logout: activity.mine.MineTabTest). */
@RunWith(RobolectricTestRunner.class)
public class MineProfileTest {

	@Before
	public void setUp() {
		TestSupport.startStandIn();
	}

	private static void refreshAs(String user) throws Exception {
		// new JSONObject parses the relaxed user string, and its toString writes it back as strict
		// JSON inside the wrapper. A malformed string throws JSONException here.
		ServiceStandIn.answer(BeauticianCommand.FRESHEN_USER_INFO, "{userInfo:" + new JSONObject(user) + "}");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void profileFromTheServer_andItsEntriesOpen() throws Exception {
		// Only the refreshed copy changes the name, jobno and position, while Tabs.open gets the
		// plain USER. So seeing the new name shows that the tab uses the refreshed data.
		refreshAs(TestSupport.USER.replace("username:'王丽'", "username:'王丽丽',jobno:'G007',positionname:'店长'"));
		final BeauticianMainActivity main = Tabs.open(TestSupport.USER);
		main.findViewById(R.id.id_beautician_main_item_my).performClick();
		final View mine = Tabs.tab(main, MineFragment.class);
		assertTrue(TestSupport.await(() -> text(mine, R.id.id_mine_name).equals("王丽丽")));
		assertEquals("工号:G007", text(mine, R.id.id_mine_num));
		// The type line expects the position followed by a name that is not the refreshed
		// username.
		assertEquals("店长:王丽", text(mine, R.id.id_mine_type));

		mine.findViewById(R.id.id_mine_layout).performClick();
		// Each click is expected to queue one started activity, and Tabs.next is expected to
		// return its class name.
		assertEquals(UserInfoActivity.class.getName(), Tabs.next(main));
		mine.findViewById(R.id.id_mine_setting).performClick();
		assertEquals(SettingActivity.class.getName(), Tabs.next(main));
		mine.findViewById(R.id.id_mine_about).performClick();
		assertEquals(AboutActivity.class.getName(), Tabs.next(main));
	}

	@Test
	public void aUserTypeTheAppDoesNotServeIsSentToLogin() throws Exception {
		refreshAs(TestSupport.USER.replace("S1205", "S1299"));
		final BeauticianMainActivity main = Tabs.open(TestSupport.USER);
		// The unserved type is known only once the refresh reply arrives, so finishing is awaited
		// rather than checked right after open.
		assertTrue(TestSupport.await(() -> main.isFinishing()));
		assertTrue(ShadowToast.showedToast("当前版本暂不支持您的账号类型,请更换帐号或者联系客服"));
		assertEquals(LoginActivity.class.getName(), Tabs.next(main));
	}
}
