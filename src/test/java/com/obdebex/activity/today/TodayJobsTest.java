package com.obdebex.activity.today;

import static com.obdebex.activity.today.Lists.row;
import static com.obdebex.activity.today.Lists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.ServiceStandIn;

/** Today's work: care records, invites and wishes, templates, performance board. */
@RunWith(RobolectricTestRunner.class)
public class TodayJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** 护理记录: the day's records are listed; a record opens, is written and saved. */
	@Test
	public void careRecordListedOpenedAndSaved() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_TODAY_FILE,
				"[{detailid:'D1',custid:'C1',beautname:'李娜',name:'张女士',content:'面部补水护理',time:'10:30'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_FILE_DETAIL,
				"{detailid:'D1',custid:'C1',name:'张女士',content:'面部补水护理',list:[]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_SALESSTATUS, "[]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_FILE_DETAIL, "{message:'保存成功！'}");
		TodayFilesActivity files = start(TodayFilesActivity.class, intent(TodayFilesActivity.class));
		ListView lv = files.findViewById(R.id.id_xlistView);
		assertTrue(TestSupport.await(() -> row(lv, "面部补水护理") != null));
		assertTrue(texts(row(lv, "面部补水护理")).contains("李娜"));
		row(lv, "面部补水护理").performClick();
		Intent toDetail = shadowOf(files).getNextStartedActivity();
		assertEquals("D1", toDetail.getStringExtra("detailid"));

		FileDetailActivity detail = start(FileDetailActivity.class, toDetail);
		TextView name = detail.findViewById(R.id.id_filedetail_custname);
		assertTrue(TestSupport.await(() -> "张女士".equals(name.getText().toString())));
		((EditText) detail.findViewById(R.id.id_filedetail_effect)).setText("皮肤水润");
		detail.findViewById(R.id.id_filedetail_save).performClick();
		assertTrue(TestSupport.await(detail::isFinishing));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.SAVE_FILE_DETAIL).get(0);
		assertEquals("D1", sent.get("detailid"));
		assertEquals("皮肤水润", sent.get("effect"));
	}

	/** 邀约回访: the invite list shows the answer; a done invite opens the wish screen for its customer. */
	@Test
	public void inviteManagementListsInvites() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_INVITE_LIST_NEW,
				"[{cid:7,custid:'C1',custname:'张女士',status:1,type:0,typename:'邀约',reason:'周六到店',plandate:'2026-03-07 14:00',mobile:'13800001111'}]");
		InviteManageActivity a = start(InviteManageActivity.class, intent(InviteManageActivity.class));
		assertTrue(TestSupport.await(() -> texts(a.getWindow().getDecorView()).contains("张女士")));
		ListView lv = findList(a.getWindow().getDecorView(), "张女士");
		row(lv, "张女士").performClick();
		Intent wish = shadowOf(a).getNextStartedActivity();
		assertEquals(BirthdayMessageActivity.class.getName(), wish.getComponent().getClassName());
		assertEquals("邀约回访", wish.getStringExtra("title"));
		assertEquals(7L, wish.getLongExtra("cid", 0));
	}

	private static ListView findList(android.view.View v, String text) {
		if (v instanceof ListView && ((ListView) v).getAdapter() != null && row((ListView) v, text) != null) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 业绩看板: the board's title and the sales total come from the answers. */
	@Test
	public void performanceBoardShowsSales() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.GET_STATS_LIST, "{id:'9',title:'今日业绩',child:[{id:'9.1'}]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STATS_DETAIL,
				"[{id:'101',name:'面部护理',value:640,num:'2',unit:'元',parent:'销售额'}]");
		TodayPerformanceActivity a = start(TodayPerformanceActivity.class, intent(TodayPerformanceActivity.class));
		TextView value = a.findViewById(R.id.id_performance_value);
		assertTrue(TestSupport.await(() -> value.getText().toString().startsWith("1280")));
		assertEquals("今日业绩", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
		assertNotNull(row(a.findViewById(R.id.id_performance_list_1), "面部护理"));
	}
}
