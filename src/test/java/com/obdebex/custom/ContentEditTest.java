/*
 * ModifyContentActivity behaves differently depending on the extras it starts with. Given cid,
 * content and title, it edits an invite and its confirm sends MODIFY_INVITE, then finishes. Given
 * the summary title and a send date, it shows a pager of targets and its save sends SAVE_MESSAGE.
 * Saving with empty text is refused with a toast.
 */
package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.ModifyContentActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 文字编辑：修改邀约回访；工作总结存为模版、当天目标 */
@RunWith(RobolectricTestRunner.class)
public class ContentEditTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void inviteEditReachesServer() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.MODIFY_INVITE, "{}");
		// InviteListFragment 修改
		Intent start = new Intent().putExtra("content", "周末到店").putExtra("cid", 5L).putExtra("title", "修改邀约回访");
		ModifyContentActivity edit = Robolectric.buildActivity(ModifyContentActivity.class, start).setup().get();
		EditText et = (EditText) edit.findViewById(R.id.id_speciality_et);
		// The editor is filled from the "content" extra.
		assertEquals("周末到店", et.getText().toString());
		et.setText("周六下午到店");
		edit.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.MODIFY_INVITE).size() == 1));
		// The page finishes only after the request, so finishing is awaited too.
		assertTrue(TestSupport.await(edit::isFinishing));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.MODIFY_INVITE).get(0);
		// The cid is put as the long 5 and recorded as 5.0.
		assertEquals(5.0, sent.get("cid"));
		assertEquals("周六下午到店", sent.get("content"));
	}

	@Test
	public void summaryIsSavedAsTemplateAndShowsTodaysTargets() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_TARGET_LIST, "[{tid:'T1',startdate:'2026-12-01',enddate:'2026-12-31'},"
				+ "{tid:'T2',startdate:'2027-01-01',enddate:'2027-01-31'}]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_MESSAGE, "{}");
		// DailyActivity 工作总结
		Intent start = new Intent().putExtra("title", "工作总结").putExtra("sendtime", "2026-12-16");
		final ModifyContentActivity edit = Robolectric.buildActivity(ModifyContentActivity.class, start).setup().get();
		final ViewPager targets = (ViewPager) edit.findViewById(R.id.id_daily_viewpager);
		// The pager shows only after the target list is answered.
		assertTrue(TestSupport.await(() -> targets.getVisibility() == View.VISIBLE && targets.getAdapter() != null));
		// Only the first target's date range covers the send date passed in, so the pager has one
		// page.
		assertEquals(1, targets.getAdapter().getCount());

		edit.findViewById(R.id.id_daily_save).performClick();
		// An empty save shows this toast and sends nothing.
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.id_speciality_et)).setText("完成三位客户护理");
		edit.findViewById(R.id.id_daily_save).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.SAVE_MESSAGE).size() == 1));
		// The save is recorded with module 1.0.
		assertEquals(1.0, ServiceStandIn.requests(BeauticianCommand.SAVE_MESSAGE).get(0).get("module"));
	}
}
