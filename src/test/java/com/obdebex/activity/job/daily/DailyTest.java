package com.obdebex.activity.job.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.ModifyContentActivity;
import com.obdebex.activity.job.target.TargetListActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 工作总结/日报: write and reload, comment on a staff member's, the target grid; 目标 list. */
@RunWith(RobolectricTestRunner.class)
public class DailyTest {

	/**
	 * Format string with two slots: the send time and the body of the comment array. Passing "" as
	 * the second gives comment:[], so the summary has no comments.
	 */
	private static final String SUMMARY = "{wrid:'W1',beautid:'B002',beautname:'赵燕',sendtime:'%s',content:'今天做了三个护理',"
			+ "support:0,issupport:'N',comment:[%s]}";

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		// Every test starts with an empty target list, which the target-grid test replaces.
		ServiceStandIn.answer(BeauticianCommand.QUERY_TARGET_LIST, "[]");
	}

	@Test
	public void summaryWrittenIsSentAndShowsAfterReload() throws Exception {
		// "S1205" occurs once in USER, as its type, so replace changes only the user's type.
		TestSupport.login(TestSupport.USER.replace("S1205", "S1207")); // a beautician: 我的总结
		// A "null" answer means there is no summary yet, so the empty layout is what the await
		// waits for.
		ServiceStandIn.answer(BeauticianCommand.QUERY_DAILY, "null");
		final Activity daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
		assertTrue(TestSupport.await(() -> daily.findViewById(R.id.id_daily_layout_nodaily).getVisibility() == View.VISIBLE));
		// Today's date in the pattern that the save request is expected to carry as sendtime.
		String today = DateFormat.format("yyyy-MM-dd", new Date()).toString();

		daily.findViewById(R.id.id_daily_write).performClick();
		// The intent started by the write button is used twice: to build the editor and to deliver
		// its result back.
		Intent write = shadowOf(daily).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(ModifyContentActivity.class, write).setup().get();
		((EditText) editor.findViewById(R.id.id_speciality_et)).setText("今天做了三个护理");
		editor.findViewById(R.id.confirm_btn).performClick();

		// Both answers are set before the result is delivered, because the checks that follow
		// expect a save request and then the summary shown from the reload.
		ServiceStandIn.answer(BeauticianCommand.SAVE_DAILY, "null");
		ServiceStandIn.answer(BeauticianCommand.QUERY_DAILY, String.format(SUMMARY, today, ""));
		// receiveResult passes the editor's result code and intent to the daily screen as its
		// onActivityResult.
		shadowOf(daily).receiveResult(write, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		final TextView content = (TextView) daily.findViewById(R.id.id_daily_evaluate_content);
		assertTrue(TestSupport.await(() -> "今天做了三个护理".equals(content.getText().toString())));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.SAVE_DAILY).get(0);
		assertEquals("今天做了三个护理", sent.get("content"));
		assertEquals(today, sent.get("sendtime"));
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, daily.findViewById(R.id.id_daily_layout_haddaily).getVisibility());
	}

	@Test
	public void commentOnAStaffSummaryReachesTheDatamap() throws Exception {
		TestSupport.login();
		ServiceStandIn.answer(BeauticianCommand.QUERY_DAILY, "null");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STAFF_DAILY, "[{wrid:'W1',beautid:'B002',beautname:'赵燕',content:'今天做了三个护理',status:'0'}]");
		Activity daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
		final ListView staff = (ListView) daily.findViewById(R.id.id_daily_listView);
		assertTrue(TestSupport.await(() -> staff.getAdapter().getCount() == 1));
		// The row view from the adapter is clicked directly; the intent it starts is used to open
		// DailyEvaluateActivity.
		staff.getAdapter().getView(0, null, staff).performClick();
		Intent open = shadowOf(daily).getNextStartedActivity();

		ServiceStandIn.answer(BeauticianCommand.QUERY_DAILY, String.format(SUMMARY, "2026-03-10", ""));
		Activity evaluate = Robolectric.buildActivity(DailyEvaluateActivity.class, open).setup().get();
		final TextView name = (TextView) evaluate.findViewById(R.id.id_daily_evaluate_name);
		assertTrue(TestSupport.await(() -> "赵燕".equals(name.getText().toString())));
		evaluate.findViewById(R.id.id_daily_evaluate_confirm).performClick();
		// An empty comment is expected to be refused with a toast.
		assertEquals("评论内容不能为空白", ShadowToast.getTextOfLatestToast());

		ServiceStandIn.answer(BeauticianCommand.EXAM_DAILY, "null");
		// The reload after commenting now answers with one comment, which becomes the single list
		// row the await waits for.
		ServiceStandIn.answer(BeauticianCommand.QUERY_DAILY, String.format(SUMMARY, "2026-03-10",
				"{cid:5,commentator:'B001',commentatorname:'王丽',content:'很好',commenttime:'2026-03-10 20:00',list:[]}"));
		((EditText) evaluate.findViewById(R.id.id_daily_evaluate_evaluate)).setText("很好");
		evaluate.findViewById(R.id.id_daily_evaluate_confirm).performClick();
		final ListView comments = (ListView) evaluate.findViewById(R.id.id_daily_evaluate_comment_list);
		assertTrue(TestSupport.await(() -> comments.getAdapter().getCount() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.EXAM_DAILY).get(0);
		assertEquals("W1", sent.get("objid"));
		assertEquals("很好", sent.get("content"));
		// type is sent as a number, so it arrives as Double 0.0.
		assertEquals(0.0, sent.get("type"));
		// Index 2 is the third QUERY_DAILY request, expected to be the reload after commenting; it
		// should ask for the same wrid.
		assertEquals("W1", ServiceStandIn.requests(BeauticianCommand.QUERY_DAILY).get(2).get("wrid"));
	}

	@Test
	public void targetsOfTheDayShowTheirProgress() throws Exception {
		TestSupport.login(TestSupport.USER.replace("S1205", "S1207"));
		ServiceStandIn.answer(BeauticianCommand.QUERY_DAILY, "null");
		// Of the two targets only the first has not ended, and the detail request is expected for
		// that one, T9.
		ServiceStandIn.answer(BeauticianCommand.QUERY_TARGET_LIST, "[{tid:'T9',targetname:'年度目标',startdate:'2000-01-01',enddate:'2099-12-31'},"
				+ "{tid:'T1',targetname:'旧目标',startdate:'2000-01-01',enddate:'2000-01-31'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_TARGET_DETAIL, "{tid:'T9',targetname:'年度目标',startdate:'2000-01-01',"
				+ "enddate:'2099-12-31',list:[{type:1,typename:'业绩',targetvalue:5000,finishvalue:1200}]}");
		Activity daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
		// The grid is looked up on every poll because it may not exist yet when polling starts.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_TARGET_DETAIL).size() == 1
				&& daily.findViewById(R.id.id_target_fragment_gv) != null
				&& ((GridView) daily.findViewById(R.id.id_target_fragment_gv)).getAdapter().getCount() == 1));
		assertEquals("T9", ServiceStandIn.requests(BeauticianCommand.QUERY_TARGET_DETAIL).get(0).get("tid"));
		GridView grid = (GridView) daily.findViewById(R.id.id_target_fragment_gv);
		View item = grid.getAdapter().getView(0, null, grid);
		// Progress is the finish value over the target value: 1200 / 5000 = 0.24, shown as 24%.
		assertEquals("24%", ((TextView) item.findViewById(R.id.id_target_finishvalue)).getText().toString());
		assertEquals("5000", ((TextView) item.findViewById(R.id.id_target_targetvalue)).getText().toString());
		assertEquals("年度目标", ((TextView) daily.findViewById(R.id.id_tatget_fragment_targetname)).getText().toString());
	}

	@Test
	public void targetListShowsTargetsOpensAndDeletes() throws Exception {
		TestSupport.login();
		ServiceStandIn.answer(BeauticianCommand.QUERY_TARGET_LIST, "[{tid:'T9',targetname:'三月目标',startdate:'2026-03-01',enddate:'2026-03-31'}]");
		ServiceStandIn.answer(BeauticianCommand.DELETE_TARGET, "null");
		Activity list = Robolectric.buildActivity(TargetListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.id_listView);
		assertTrue(TestSupport.await(() -> rows.getAdapter().getCount() == 1));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("三月目标", ((TextView) row.findViewById(R.id.id_target_name)).getText().toString());
		assertEquals("2026-03-01 至 2026-03-31", ((TextView) row.findViewById(R.id.id_target_date)).getText().toString());
		row.performClick();
		assertEquals("T9", shadowOf(list).getNextStartedActivity().getStringExtra("tid"));

		row.performLongClick();
		// Item 0 of the long-press dialog deletes the target; the second QUERY_TARGET_LIST request
		// is the list being reloaded afterwards.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_TARGET_LIST).size() == 2));
		assertEquals("T9", ServiceStandIn.requests(BeauticianCommand.DELETE_TARGET).get(0).get("tid"));
	}
}
