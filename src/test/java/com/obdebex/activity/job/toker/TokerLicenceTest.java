/*
 * Checks that toker actions needing a licence send the user to PayListActivity, and that the
 * renewal screen stays open when payment does not complete. setUp makes PayClient answer unpaid
 * for every test. Screens are followed as in TokerJobsTest: start an activity, tap, then read the
 * next intent it started.
 */
package com.obdebex.activity.job.toker;

import static com.obdebex.activity.today.Lists.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.pay.PayListActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;
import standin.billing.PayClient;

/** The toker screens behind the licence check: a user with no licence days goes to renewal, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TokerLicenceTest {

	private static final String LEADS = "[{rid:'R1',mid:'M1',name:'13800001111',title:'张女士',type:0,status:0,times:'2'}]";

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
		// Makes each payment in these tests come back unpaid.
		PayClient.answerPaid(false);
	}

	private static <T extends android.app.Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	private static Intent next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Leads into contacts: the list shows the answer; with no licence days left, import goes to renewal, which stays unpaid. */
	@Test
	public void addressBookImportNeedsLicence() throws Exception {
		// List rows are found by the lead's title 张女士 rather than its name.
		ServiceStandIn.answer(BeauticianCommand.TOTAL_RESOURCES, "{total:'12345'}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_RESOURCES, LEADS);
		TokerAddressBookActivity a = start(TokerAddressBookActivity.class, intent(TokerAddressBookActivity.class));
		ListView lv = a.findViewById(R.id.id_library_listView);
		assertTrue(TestSupport.await(() -> row(lv, "张女士") != null));
		row(lv, "张女士").findViewById(R.id.id_checked).performClick();
		// Importing a checked lead with no licence days is expected to open PayListActivity
		// instead of importing.
		a.findViewById(R.id.id_importaddrbook).performClick();
		Intent pay = next(a);
		assertEquals(PayListActivity.class.getName(), pay.getComponent().getClassName());

		PayListActivity p = start(PayListActivity.class, pay);
		// With PayClient unpaid, confirming shows 支付未完成 and the renewal screen stays open.
		p.findViewById(R.id.confirm_btn).performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(!p.isFinishing());
	}

	@Test
	public void massSendHelperNeedsLicence() {
		WxAutoQunfaActivity a = start(WxAutoQunfaActivity.class, intent(WxAutoQunfaActivity.class));
		// The button first reads 开启无障碍, yet tapping it leads to PayListActivity; no ServiceStandIn
		// answers are needed for this path.
		assertEquals("开启无障碍", ((TextView) a.findViewById(R.id.confirm_btn)).getText().toString());
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals(PayListActivity.class.getName(), next(a).getComponent().getClassName());
	}

}
