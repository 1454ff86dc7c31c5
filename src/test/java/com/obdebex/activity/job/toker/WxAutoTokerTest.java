/*
 * Runs the hub's WeChat automation screens together with WxAutoClickAccessibilityService, whose
 * static fields Type, IsZanStart and IsQunFaStart carry state between an activity and the service.
 * Since those fields are static they outlive a single test, so setUp resets them first. No
 * ServiceStandIn answers are scripted; the tests check started intents, button labels and the
 * static flags.
 */
package com.obdebex.activity.job.toker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.wechathelper.WxAutoClickAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hub's WeChat automation entries (附近拓客/群内拓客/朋友圈点赞) through the accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class WxAutoTokerTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.login();
		// Without this reset and the cleared flag below, values left over from an earlier test
		// could make a start check pass before anything has been tapped.
		WxAutoClickAccessibilityService.reset();
		WxAutoClickAccessibilityService.IsZanStart = false;
	}

	/** 附近拓客: start asks for the accessibility service; the run begins when WeChat shows up. */
	@Test
	public void autoTokerRunsOnceWeChatShows() {
		// A "type" extra of 1 selects the variant titled 群内拓客.
		WxAutoTokerActivity a = Robolectric.buildActivity(WxAutoTokerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WxAutoTokerActivity.class).putExtra("type", 1)).setup().get();
		assertEquals("群内拓客", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
		// The first tap opens the system accessibility settings and turns the button into 停止
		// before the service has seen any event.
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals("停止", ((TextView) a.findViewById(R.id.confirm_btn)).getText().toString());

		// setupService creates the service directly; a window-state event from the package
		// com.tencent.mm is what starts the run, setting Type to 1 and IsZanStart to true.
		WxAutoClickAccessibilityService s = Robolectric.setupService(WxAutoClickAccessibilityService.class);
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		e.setPackageName("com.tencent.mm");
		s.onAccessibilityEvent(e);
		assertEquals(1, WxAutoClickAccessibilityService.Type);
		assertTrue(WxAutoClickAccessibilityService.IsZanStart);
		// Tapping 停止 again clears the run flag.
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(!WxAutoClickAccessibilityService.IsZanStart);
	}

	/** 朋友圈点赞: the same screen runs the service's task type 2. */
	@Test
	public void likeTaskRunsAsTypeTwo() {
		WxAutoDianZanActivity a = Robolectric.buildActivity(WxAutoDianZanActivity.class).setup().get();
		assertEquals("朋友圈点赞", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
		// On this screen the first tap sets Type to 2 and raises IsQunFaStart, and the second tap
		// clears it.
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals(2, WxAutoClickAccessibilityService.Type);
		assertTrue(WxAutoClickAccessibilityService.IsQunFaStart);
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(!WxAutoClickAccessibilityService.IsQunFaStart);
	}
}
