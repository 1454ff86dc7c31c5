package com.obdebex.activity.job.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 审查工作总结 (DailyExamActivity) and 工作总结模版 (DailyTempleteActivity, as ModifyContentActivity opens it). */
@RunWith(RobolectricTestRunner.class)
public class DailyReviewTest {

	@Before
	public void setUp() throws Exception {
		// Resetting before each test keeps the answers and requests of an earlier test out of
		// view; the login gives the screens a user.
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void reviewNeedsTextThenSendsIt() throws Exception {
		// Answers go in before the activity is built, so any request made during setup finds them.
		ServiceStandIn.answer(BeauticianCommand.QUERY_DAILY, "{wrid:'W5',content:'今天接待三位客户',sendtime:'2026-03-10',evaluate:''}");
		ServiceStandIn.answer(BeauticianCommand.EXAM_DAILY, "");
		Intent intent = new Intent().putExtra("wrid", "W5").putExtra("sendtime", "2026-03-10");
		final Activity exam = Robolectric.buildActivity(DailyExamActivity.class, intent).setup().get();
		final TextView content = (TextView) exam.findViewById(R.id.id_daily_exam_content);
		assertTrue(TestSupport.await(() -> "今天接待三位客户".equals(content.getText().toString())));

		exam.findViewById(R.id.id_daily_exam_confirm).performClick();
		// With the opinion empty, the confirm click is expected to be refused with a toast.
		assertEquals("请填上你的意见", ShadowToast.getTextOfLatestToast());
		((EditText) exam.findViewById(R.id.id_daily_exam_evaluate)).setText(" 很好 ");
		// The padded input is expected to reach the request trimmed.
		exam.findViewById(R.id.id_daily_exam_confirm).performClick();

		assertTrue(TestSupport.await(() -> exam.isFinishing()));
		assertEquals(111, shadowOf(exam).getResultCode());
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.EXAM_DAILY).get(0);
		assertEquals("W5", sent.get("wrid"));
		assertEquals("很好", sent.get("evaluate"));
	}

	@Test
	public void templatePickedOrDeleted() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_MESSAGE_LIST, "[{mid:7,type:1,content:'今日总结：'},{mid:8,type:0,content:'默认模板'}]");
		ServiceStandIn.answer(BeauticianCommand.DELETE_MESSAGE, "");
		final Activity templates = Robolectric.buildActivity(DailyTempleteActivity.class,
				new Intent().putExtra("title", "工作总结模版")).setup().get();
		final ListView list = (ListView) templates.findViewById(R.id.id_listView);
		assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 2));
		// Numbers in recorded requests come back as Double, so module is compared with 1.0, not 1.
		assertEquals(1.0, ServiceStandIn.requests(BeauticianCommand.QUERY_MESSAGE_LIST).get(0).get("module"));

		// a long press deletes a personal template (type 1)
		View mine = list.getAdapter().getView(0, null, list);
		// Row 0 is the type 1 entry; its long press opens a dialog whose first item sends
		// DELETE_MESSAGE with the row's mid, 7.
		mine.performLongClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.DELETE_MESSAGE).size() == 1));
		assertEquals(7.0, ServiceStandIn.requests(BeauticianCommand.DELETE_MESSAGE).get(0).get("mid"));

		// A plain click on the same row picks it: result code 6101 with the row's content.
		mine.performClick();
		assertEquals(6101, shadowOf(templates).getResultCode());
		assertEquals("今日总结：", shadowOf(templates).getResultIntent().getStringExtra("content"));
	}
}
