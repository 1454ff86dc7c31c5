/*
 * Tests the wish screen BirthdayMessageActivity with its template list MessageListActivity, logged
 * on in setUp. The first test picks a template group, opens its list, returns the picked template
 * as a result, sends the text to WeChat and checks the invite record; the second saves typed text
 * as a template and sees its group appear. Results are delivered by hand with receiveResult,
 * because the two activities are built separately.
 */
package com.obdebex.activity.today;

import static com.obdebex.activity.today.Lists.row;
import static org.junit.Assert.assertEquals;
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
import com.obdebex.activity.today.birthday.MessageListActivity;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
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

/** Birthday and follow-up wishes (BirthdayMessageActivity) with their templates (MessageListActivity). */
@RunWith(RobolectricTestRunner.class)
public class BirthdayWishTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	/**
	 * Builds the activity from the intent and runs it to resumed, without checking its class.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** A follow-up wish: a template picked from the list fills the text, which is sent to WeChat and recorded as an invite. */
	@Test
	public void wishPickedFromTemplatesSentByWeChatAndRecorded() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_MESSAGE, "[{type:'2',typename:'节日问候',value:'1'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_MESSAGE_LIST, "[{mid:3,type:1,content:'祝您节日快乐'}]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_INVITE, "{message:'回访成功！'}");
		BirthdayMessageActivity a = start(BirthdayMessageActivity.class, intent(BirthdayMessageActivity.class)
				.putExtra("title", "回访").putExtra("custid", "C1").putExtra("mobile", "13800001111").putExtra("cid", 7L));
		ListView groups = a.findViewById(R.id.id_birthday_message_listView);
		// A group row shows its typename with its value in brackets, so this answer gives 节日问候(1);
		// Lists.row finds it by binding each row through the adapter.
		assertTrue(TestSupport.await(() -> row(groups, "节日问候(1)") != null));
		row(groups, "节日问候(1)").performClick();
		// The group click starts MessageListActivity for a result, with module 0 for this title.
		Intent toList = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(0, toList.getIntExtra("module", -1));

		MessageListActivity list = start(MessageListActivity.class, toList);
		assertEquals("节日问候", ((TextView) list.findViewById(R.id.head_title)).getText().toString());
		ListView lv = list.findViewById(R.id.id_listView);
		assertTrue(TestSupport.await(() -> row(lv, "祝您节日快乐") != null));
		// The template query sends the picked group's type, 2.
		assertEquals("2", ServiceStandIn.requests(BeauticianCommand.QUERY_MESSAGE_LIST).get(0).get("type"));
		row(lv, "祝您节日快乐").performClick();
		// Picking a template sets result code 6101; fed back to the wish screen, its intent fills
		// the edit text.
		assertEquals(6101, shadowOf(list).getResultCode());
		shadowOf(a).receiveResult(toList, 6101, shadowOf(list).getResultIntent());
		assertEquals("祝您节日快乐", ((EditText) a.findViewById(R.id.id_birthday_message_editText)).getText().toString());

		// SENT is a static list, so it is cleared to make index 0 this click's message.
		WXAPIFactory.SENT.clear();
		a.findViewById(R.id.id_birthday_message_wechat).performClick();
		assertEquals("祝您节日快乐", ((WXTextObject) WXAPIFactory.SENT.get(0).message.mediaObject).text);
		// After the WeChat send, SAVE_INVITE goes out with the custid extra and the text, and its
		// answered message appears as a toast.
		assertTrue(TestSupport.await(() -> "回访成功！".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> invite = ServiceStandIn.requests(BeauticianCommand.SAVE_INVITE).get(0);
		assertEquals("C1", invite.get("custid"));
		assertEquals("祝您节日快乐", invite.get("content"));
	}

	/** A wish typed and saved as a template comes back in the template groups. */
	@Test
	public void wishSavedAsTemplate() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_MESSAGE, "[]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_MESSAGE, "{}");
		BirthdayMessageActivity a = start(BirthdayMessageActivity.class, intent(BirthdayMessageActivity.class)
				.putExtra("title", "短信祝福").putExtra("custid", "C1").putExtra("mobile", "13800001111"));
		a.findViewById(R.id.id_birthday_message_save).performClick();
		// Saving empty text only shows a toast and sends nothing.
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.id_birthday_message_editText)).setText("生日快乐");
		// The groups reload after a save, so the new QUERY_MESSAGE answer must be set before the
		// second click for 个人常用(1) to appear.
		ServiceStandIn.answer(BeauticianCommand.QUERY_MESSAGE, "[{type:'1',typename:'个人常用',value:'1'}]");
		a.findViewById(R.id.id_birthday_message_save).performClick();
		ListView groups = a.findViewById(R.id.id_birthday_message_listView);
		assertTrue(TestSupport.await(() -> row(groups, "个人常用(1)") != null));
		assertEquals("生日快乐", ServiceStandIn.requests(BeauticianCommand.SAVE_MESSAGE).get(0).get("content"));
	}
}
