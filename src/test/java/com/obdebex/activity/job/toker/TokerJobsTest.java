/*
 * Drives the 拓客 hub and the screens it opens under Robolectric, with ServiceStandIn answering each
 * BeauticianCommand a screen sends and recording the request maps that the tests then inspect.
 * Each test first scripts the answers it needs, then starts an activity, taps its views, and
 * passes the intent it launched back into start, so one screen's outgoing intent becomes the next
 * screen's input. Background loads are waited on through TestSupport.await. Outgoing WeChat
 * messages are read from WXAPIFactory.SENT, which is cleared before the tap being checked.
 */
package com.obdebex.activity.job.toker;

import static com.obdebex.activity.today.Lists.row;
import static com.obdebex.activity.today.Lists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.pay.PayListActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.ServiceStandIn;

/** 拓客狗: the hub and its screens, with the backend stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class TokerJobsTest {

	/**
	 * One lead in the JSON answer form; myLeadsAddFriendsNeedsLicence finds its row by name and
	 * times joined as "13800001111 [已加 2 次]".
	 */
	private static final String LEADS = "[{rid:'R1',mid:'M1',name:'13800001111',title:'张女士',type:0,status:0,times:'2'}]";

	/**
	 * Runs before every test, so each one starts with ServiceStandIn running and a logged-in user;
	 * answers are scripted inside each test afterwards.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and its
	 * start-up requests have been issued when it is returned.
	 */
	private static <T extends android.app.Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/**
	 * Takes the oldest intent the activity has started off Robolectric's queue, or null if there
	 * is none, so calling it again on the same activity returns the next one in order.
	 */
	private static Intent next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void hubOpensRedpacketCampaignsAndTheirDetail() throws Exception {
		// An empty array answers the hub's top-list query, so only the grid's entries matter here.
		ServiceStandIn.answer(BeauticianCommand.QUERY_TOP_TOKER, "[]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_REDPACKET_LIST,
				"[{id:'P1',name:'三八节红包',startdate:'2026-03-01',enddate:'2026-03-08'}]");
		ServiceStandIn.answer(BeauticianCommand.LOAD_REDPACKET,
				"{id:'P1',name:'三八节红包',startdate:'2026-03-01',enddate:'2026-03-08',remark:'进店领红包',status:1,url:'http://m.service.example/p/P1'}");
		TokerActivity hub = start(TokerActivity.class, intent(TokerActivity.class));
		GridView grid = hub.findViewById(R.id.id_toker_gridView);
		// The grid holds 8 entries; row(grid, text) finds the cell showing that text.
		assertEquals(8, grid.getAdapter().getCount());
		row(grid, "红包拓客").performClick();
		Intent toList = next(hub);
		assertEquals(TokerRedpacketActivity.class.getName(), toList.getComponent().getClassName());

		TokerRedpacketActivity list = start(TokerRedpacketActivity.class, toList);
		ListView lv = list.findViewById(R.id.id_listView);
		// The campaign list fills from QUERY_REDPACKET_LIST off the main thread, so the test polls
		// until the single answered campaign appears.
		assertTrue(TestSupport.await(() -> lv.getAdapter().getCount() == 1));
		row(lv, "三八节红包").performClick();
		Intent toDetail = next(list);
		// The detail screen gets the campaign's id, P1, as the "id" extra.
		assertEquals("P1", toDetail.getStringExtra("id"));

		RedpacketInfoActivity detail = start(RedpacketInfoActivity.class, toDetail);
		EditText remark = detail.findViewById(R.id.id_redpacket_content);
		// A remark matching the LOAD_REDPACKET answer shows the load has finished before the QR
		// checks below.
		assertTrue(TestSupport.await(() -> remark.getText().toString().equals("进店领红包")));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.id_qrcode_image_layout).getVisibility());
		// Cleared so that the size check counts only the share made from this screen.
		WXAPIFactory.SENT.clear();
		// Tapping the QR image opens a support AlertDialog; item 0 of its list is clicked
		// directly, and the one message sent must carry the campaign name as its title.
		detail.findViewById(R.id.id_qrcode_image).performClick();
		((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()
				.performItemClick(null, 0, 0);
		assertEquals(1, WXAPIFactory.SENT.size());
		assertEquals("三八节红包", WXAPIFactory.SENT.get(0).message.title);
	}

	@Test
	public void newCampaignIsSaved() throws Exception {
		// Started without an "id" extra, the screen is treated as a new campaign and its remark is
		// expected to fill from LOAD_REDPACKET_REMAEK.
		ServiceStandIn.answer(BeauticianCommand.LOAD_REDPACKET_REMAEK, "{content:'进店领红包'}");
		ServiceStandIn.answer(BeauticianCommand.SAVE_REDPACKET, "{}");
		RedpacketInfoActivity a = start(RedpacketInfoActivity.class, intent(RedpacketInfoActivity.class));
		EditText remark = a.findViewById(R.id.id_redpacket_content);
		assertTrue(TestSupport.await(() -> remark.getText().toString().equals("进店领红包")));
		((EditText) a.findViewById(R.id.id_redpacket_name)).setText("三八节红包");
		// A save with a name but no dates is refused with a toast, before any request goes out.
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
		// Each date field opens a DatePickerDialog, and pressing its positive button accepts the
		// date it opened on, so both dates are set without choosing one.
		for (int id : new int[] { R.id.id_redpacket_startdate_layout, R.id.id_redpacket_enddate_layout }) {
			a.findViewById(id).performClick();
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			d.onClick(d, DialogInterface.BUTTON_POSITIVE);
		}
		a.findViewById(R.id.confirm_btn).performClick();
		// The save is asynchronous, and a successful one finishes the activity.
		assertTrue(TestSupport.await(a::isFinishing));
		// The first recorded SAVE_REDPACKET request must hold the typed name, the loaded remark
		// and some start date.
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.SAVE_REDPACKET).get(0);
		assertEquals("三八节红包", sent.get("name"));
		assertEquals("进店领红包", sent.get("remark"));
		assertNotNull(sent.get("startdate"));
	}

	/** My leads: the 我的客源 tab lists the answer; adding friends without licence days goes to renewal. */
	@Test
	public void myLeadsAddFriendsNeedsLicence() throws Exception {
		// A total of '0' and an empty QUERY_RESOURCES answer the default tab; the leads come only
		// from QUERY_MYRESOURCES.
		ServiceStandIn.answer(BeauticianCommand.TOTAL_RESOURCES, "{total:'0'}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_RESOURCES, "[]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_MYRESOURCES, LEADS);
		WxResourcesActivity a = start(WxResourcesActivity.class, intent(WxResourcesActivity.class));
		((RadioButton) a.findViewById(R.id.id_resources_radio_my)).setChecked(true);
		ListView lv = a.findViewById(R.id.id_wx_listView);
		assertTrue(TestSupport.await(() -> row(lv, "13800001111 [已加 2 次]") != null));
		// A lead's checkbox is ticked and the list is confirmed; with no licence days, the
		// expected next screen is PayListActivity.
		row(lv, "13800001111").findViewById(R.id.id_checked).performClick();
		a.findViewById(R.id.id_my_confirm).performClick();
		assertEquals(PayListActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void importLeadsSendsTheText() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.IMPORT_MYRESOURCES, "{}");
		ImportFriendsActivity a = start(ImportFriendsActivity.class, intent(ImportFriendsActivity.class));
		// Confirming with empty content shows a toast and sends nothing.
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.id_toker_content)).setText("13800001111\nwx_abc");
		a.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast())));
		// The content goes out exactly as typed, newline included, under "content".
		assertEquals("13800001111\nwx_abc", ServiceStandIn.requests(BeauticianCommand.IMPORT_MYRESOURCES).get(0).get("content"));
	}

	/** Sales mass message: groups listed, a template saved under module 7, the text reaches WeChat. */
	@Test
	public void salesMessageSavedAndSentToWeChat() throws Exception {
		// Each group row shows typename followed by its value in brackets, for example 节日问候(2).
		ServiceStandIn.answer(BeauticianCommand.QUERY_MESSAGE, "[{type:'1',typename:'节日问候',value:'2'}]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_MESSAGE, "{}");
		WxAutoSaleActivity a = start(WxAutoSaleActivity.class, intent(WxAutoSaleActivity.class));
		ListView lv = a.findViewById(R.id.id_template_listView);
		assertTrue(TestSupport.await(() -> row(lv, "节日问候(2)") != null));
		((EditText) a.findViewById(R.id.id_toker_content)).setText("周末护理八折");
		// Saving the template sends SAVE_MESSAGE; the test reads module as a Number because the
		// recorded map value is typed only as Object.
		a.findViewById(R.id.id_autowx_saveTemplate).performClick();
		assertTrue(TestSupport.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> saved = ServiceStandIn.requests(BeauticianCommand.SAVE_MESSAGE).get(0);
		assertEquals("周末护理八折", saved.get("content"));
		assertEquals(7, ((Number) saved.get("module")).intValue());
		WXAPIFactory.SENT.clear();
		// Confirming sends the typed content to WeChat as the text of a WXTextObject.
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals("周末护理八折", ((WXTextObject) WXAPIFactory.SENT.get(0).message.mediaObject).text);
	}

	/** 我要分享 lists the toker channels' articles; 邀约回访 sends its text through WeChat. */
	@Test
	public void hubShareAndInviteEntries() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_TOP_TOKER, "[]");
		// The channel's cid 3 is expected back as the string "3" in the "channel" parameter of
		// QUERY_STUDY.
		ServiceStandIn.answer(BeauticianCommand.QUERY_TOKER_CHANNEL, "[{cid:3,name:'拓客干货'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STUDY, "[{acid:'A1',title:'三招留住老顾客',author:'小美'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_MESSAGE, "[]");
		TokerActivity hub = start(TokerActivity.class, intent(TokerActivity.class));
		GridView grid = hub.findViewById(R.id.id_toker_gridView);
		row(grid, "我要分享").performClick();
		TokerShareActivity share = start(TokerShareActivity.class, next(hub));
		// texts collects every text under the decor view, and the wait ends when the article title
		// from QUERY_STUDY is shown.
		assertTrue(TestSupport.await(() -> texts(share.getWindow().getDecorView()).contains("三招留住老顾客")));
		assertTrue(texts(share.getWindow().getDecorView()).contains("拓客干货"));
		assertEquals("3", ServiceStandIn.requests(BeauticianCommand.QUERY_STUDY).get(0).get("channel"));

		// The hub's grid is tapped again; next(hub) now returns the invite intent, because the
		// share intent was already taken off the queue.
		row(grid, "邀约回访").performClick();
		WxAutoInviteActivity invite = start(WxAutoInviteActivity.class, next(hub));
		// The invite screen is expected to carry the grid entry's label as its title.
		assertEquals("邀约回访", ((android.widget.TextView) invite.findViewById(R.id.head_title)).getText().toString());
		((EditText) invite.findViewById(R.id.id_toker_content)).setText("周六来店护理");
		WXAPIFactory.SENT.clear();
		invite.findViewById(R.id.confirm_btn).performClick();
		assertEquals("周六来店护理", ((WXTextObject) WXAPIFactory.SENT.get(0).message.mediaObject).text);
	}
}
