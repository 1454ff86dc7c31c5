/*
 * Exercises the day's work screens: care records and their photos, the photo viewer, the day's
 * invites, invite management and the performance board. Each test logs on in setUp, sets canned
 * answers per command, drives the screen's views, then checks the parameters each command was
 * sent. Lists are read through Lists.row and Lists.texts, which bind rows via the adapter and join
 * their texts with "|". Results between separately built activities are handed over with
 * receiveResult. Numbers in recorded requests come back as doubles, so ids such as 7 are compared
 * as 7.0.
 */
package com.obdebex.activity.today;

import static com.obdebex.activity.today.Lists.row;
import static com.obdebex.activity.today.Lists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.job.stats.StatsDetailChartActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.vo.baseinfo.ImageURLInfoVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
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

	/**
	 * An explicit intent for the class on the application context, to which the tests add their
	 * extras.
	 */
	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** 护理记录: the day's records are listed; a record opens, is written and saved. */
	@Test
	public void careRecordListedOpenedAndSaved() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_TODAY_FILE,
				"[{detailid:'D1',custid:'C1',beautname:'李娜',name:'张女士',content:'面部补水护理',status:'HLDAZT02',statusname:'已完成',time:'10:30'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_FILE_DETAIL,
				"{detailid:'D1',custid:'C1',name:'张女士',content:'面部补水护理',list:[]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_SALESSTATUS, "[]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_FILE_DETAIL, "{message:'保存成功！'}");
		ServiceStandIn.answer(BeauticianCommand.SAVE_MESSAGE, "{}");
		TodayFilesActivity files = start(TodayFilesActivity.class, intent(TodayFilesActivity.class));
		ListView lv = files.findViewById(R.id.id_xlistView);
		// The row must show both the content and the beautician name; clicking it passes detailid
		// D1 to FileDetailActivity.
		assertTrue(TestSupport.await(() -> row(lv, "面部补水护理") != null));
		assertTrue(texts(row(lv, "面部补水护理")).contains("李娜"));
		row(lv, "面部补水护理").performClick();
		Intent toDetail = shadowOf(files).getNextStartedActivity();
		assertEquals("D1", toDetail.getStringExtra("detailid"));

		FileDetailActivity detail = start(FileDetailActivity.class, toDetail);
		TextView name = detail.findViewById(R.id.id_filedetail_custname);
		// The detail loads asynchronously; the customer name from the answer marks that it is
		// ready.
		assertTrue(TestSupport.await(() -> "张女士".equals(name.getText().toString())));
		((EditText) detail.findViewById(R.id.id_filedetail_effect)).setText("皮肤水润");
		// 店长批阅: a picked template fills the review, saved as a module-5 template and sent with the record
		detail.findViewById(R.id.dmuban).performClick();
		// The template button starts a request for a result titled 店长批阅; result 6101 with a
		// content extra plays the picked template.
		Intent tpl = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("店长批阅", tpl.getStringExtra("title"));
		shadowOf(detail).receiveResult(tpl, 6101, new Intent().putExtra("content", "做得很好"));
		detail.findViewById(R.id.id_dailydz_save).performClick();
		// Saving the review sends SAVE_MESSAGE with module 5 before the record itself is saved.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.SAVE_MESSAGE).size() == 1));
		assertEquals(5.0, ServiceStandIn.requests(BeauticianCommand.SAVE_MESSAGE).get(0).get("module"));
		// Saving the record finishes the screen and sends detailid, the typed effect and the
		// picked review as examcontent.
		detail.findViewById(R.id.id_filedetail_save).performClick();
		assertTrue(TestSupport.await(detail::isFinishing));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.SAVE_FILE_DETAIL).get(0);
		assertEquals("D1", sent.get("detailid"));
		assertEquals("皮肤水润", sent.get("effect"));
		assertEquals("做得很好", sent.get("examcontent"));
	}

	/** 护理记录 photos: a free slot uploads a gallery photo to the upload address; the viewer's delete reaches the server. */
	@Test
	public void careRecordPhotoUploadedAndDeleted() throws Exception {
		// External storage is reported as mounted before the photo steps run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceStandIn.answer(BeauticianCommand.QUERY_FILE_DETAIL,
				"{detailid:'D1',name:'张女士',list:[{id:'P1',url:'http://m.server.example/p1.png'}]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_SALESSTATUS, "[]");
		ServiceStandIn.answer(BeauticianCommand.UPLOAD_FILE_IMAGE, "{}");
		ServiceStandIn.answer(BeauticianCommand.DELETE_FILE_IMAGE, "{}");
		FileDetailActivity a = start(FileDetailActivity.class, intent(FileDetailActivity.class).putExtra("detailid", "D1"));
		GridView grid = a.findViewById(R.id.id_filedetail_grid);
		// Item 0 of the grid is the answered photo P1, so position 1 is the free slot; its click
		// shows a dialog whose item 0 starts the gallery pick.
		assertTrue(TestSupport.await(() -> "P1".equals(((ImageURLInfoVO) grid.getAdapter().getItem(0)).id)));
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_filedetail_bg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// A three-byte temp file is returned as the picked photo's Uri.
		File photo = File.createTempFile("care", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// After the upload, the detail is queried a second time; the upload sends the file's name
		// and a fileinfo naming D1.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_FILE_DETAIL).size() == 2));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.UPLOAD_FILE_IMAGE).get(0);
		assertEquals(photo.getName(), sent.get("file"));
		assertTrue(sent.get("fileinfo").toString().contains("D1"));

		// Clicking the existing photo opens FileImageActivity; its head_more sets a result that,
		// fed back, makes the detail send DELETE_FILE_IMAGE with deleteId P1.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_filedetail_bg).performClick();
		Intent view = shadowOf(a).getNextStartedActivityForResult().intent;
		FileImageActivity viewer = start(FileImageActivity.class, view);
		viewer.findViewById(R.id.head_more).performClick();
		shadowOf(a).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.DELETE_FILE_IMAGE).size() == 1));
		assertEquals("P1", ServiceStandIn.requests(BeauticianCommand.DELETE_FILE_IMAGE).get(0).get("deleteId"));
	}

	/** A photo's viewer saves it on a long press. */
	@Test
	public void imageViewerSavesThePhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 4×4 PNG with the url's file name p1.png is written into a temp directory that is
		// passed to ServiceStandIn.serveFiles.
		File dir = Files.createTempDirectory("img").toFile();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(new File(dir, "p1.png")));
		ServiceStandIn.serveFiles(dir);
		FileImageActivity a = start(FileImageActivity.class,
				intent(FileImageActivity.class).putExtra("req", "1").putExtra("url", "http://m.server.example/p1.png"));
		// A long press offers a dialog whose item 0 saves the image; success means exactly one
		// file in the mkd folder of external storage and the 保存成功 toast.
		a.findViewById(R.id.id_fileimage_img).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File saved = new File(Environment.getExternalStorageDirectory(), "mkd");
		assertTrue(TestSupport.await(() -> saved.list() != null && saved.list().length == 1));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	/** 邀约回访 (day list): own invite deleted, liked, commented; 新增 opens the customer list for a new invite. */
	@Test
	public void inviteDeletedLikedCommentedAndAdded() throws Exception {
		// Replacing B001 with 5 logs on a user whose id matches the invite's contactor 5, so the
		// invite counts as the user's own.
		TestSupport.login(TestSupport.USER.replace("'B001'", "'5'"));
		ServiceStandIn.answer(BeauticianCommand.QUERY_INVITE_LIST, "[{cid:7,custid:1,custname:'张女士',contactor:5,"
				+ "content:'周六到店',contactdate:'2026-03-07 14:00',typename:'邀约',issupport:'N',comment:2}]");
		ServiceStandIn.answer(BeauticianCommand.DELETE_INVITE, "{}");
		ServiceStandIn.answer(BeauticianCommand.EXAM_DAILY, "{}");
		InviteActivity a = start(InviteActivity.class, intent(InviteActivity.class).putExtra("sendtime", "2026-03-07"));
		ListView lv = a.findViewById(R.id.id_invite_listView);
		// getChildCount counts laid-out rows, so this waits until the single invite is drawn; the
		// query sends the sendtime extra as contactdate.
		assertTrue(TestSupport.await(() -> lv.getChildCount() == 1));
		assertEquals("2026-03-07", ServiceStandIn.requests(BeauticianCommand.QUERY_INVITE_LIST).get(0).get("contactdate"));
		android.view.View r = lv.getChildAt(0);
		// The row shows the customer, only the time part of contactdate, and the content, in that
		// order.
		assertTrue(texts(r).contains("张女士|14:00|周六到店"));
		// Long-press item 0 deletes and the support click likes; both run asynchronously, so both
		// requests are awaited together, each carrying cid 7.
		r.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		r.findViewById(R.id.id_invite_support).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.EXAM_DAILY).size() == 1
				&& ServiceStandIn.requests(BeauticianCommand.DELETE_INVITE).size() == 1));
		assertEquals(7.0, ServiceStandIn.requests(BeauticianCommand.DELETE_INVITE).get(0).get("cid"));
		assertEquals(7.0, ServiceStandIn.requests(BeauticianCommand.EXAM_DAILY).get(0).get("objid"));
		// A row click passes the cid as objid, and head_more starts a screen with queryType
		// invite.
		r.performClick();
		assertEquals(7L, shadowOf(a).getNextStartedActivity().getLongExtra("objid", 0));
		a.findViewById(R.id.head_more).performClick();
		assertEquals("invite", shadowOf(a).getNextStartedActivity().getStringExtra("queryType"));
	}

	/** 邀约回访: the invite list shows the answer; a done invite opens the wish screen for its customer. */
	@Test
	public void inviteManagementListsInvites() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_INVITE_LIST_NEW,
				"[{cid:7,custid:1,custname:'张女士',status:1,type:0,typename:'邀约',reason:'周六到店',plandate:'2026-03-07 14:00',mobile:'13800001111',issupport:'N'}]");
		// The invite lists sit inside view-pager pages with no known id, so findList searches the
		// whole window.
		InviteManageActivity a = Robolectric.buildActivity(InviteManageActivity.class, intent(InviteManageActivity.class)).setup().get();
		assertTrue(TestSupport.await(() -> texts(a.getWindow().getDecorView()).contains("张女士")));
		ListView lv = findList(a.getWindow().getDecorView(), "张女士");
		// A done invite opens the wish screen titled 邀约回访, with its cid.
		row(lv, "张女士").performClick();
		Intent wish = shadowOf(a).getNextStartedActivity();
		assertEquals(BirthdayMessageActivity.class.getName(), wish.getComponent().getClassName());
		assertEquals("邀约回访", wish.getStringExtra("title"));
		assertEquals(7L, wish.getLongExtra("cid", 0));
		// 未完成: the second tab shows the page whose list asks for status 0
		a.findViewById(R.id.id_invite_radio_complate).performClick();
		// The second tab moves the pager to page 1; queries with status 1 and status 0 must both
		// have been sent, checked on the requests' text form.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.id_invite_viewPager)).getCurrentItem());
		String sent = ServiceStandIn.requests(BeauticianCommand.QUERY_INVITE_LIST_NEW).toString();
		assertTrue(sent, sent.contains("status=0.0") && sent.contains("status=1.0"));
	}

	/**
	 * Depth-first search for the first ListView with an adapter that binds a row containing text;
	 * null when none does. Rows are bound through the adapter, so rows not yet laid out still
	 * count.
	 */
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
				"[{id:'101',detailId:'9.1.2',name:'面部护理(补水',value:640,num:'2',unit:'元',parent:'销售额'}]");
		TodayPerformanceActivity a = start(TodayPerformanceActivity.class, intent(TodayPerformanceActivity.class));
		TextView value = a.findViewById(R.id.id_performance_value);
		// The only detail row has value 640 and num 2, and the total shown must start with 1280,
		// which is 640 × 2.
		assertTrue(TestSupport.await(() -> value.getText().toString().startsWith("1280")));
		assertEquals("今日业绩", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
		// a row opens its detail list, the sales chart button the chart, both for the board's days
		row(a.findViewById(R.id.id_performance_list_1), "面部护理").performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("101", detail.getStringExtra("id"));
		assertEquals("9.1.2", detail.getStringExtra("detailId"));
		a.findViewById(R.id.id_xse_chart).performClick();
		Intent chart = shadowOf(a).getNextStartedActivity();
		// The chart button asks for detailId 9.1.11 with the same startStr as the detail row, so
		// both cover the same days.
		assertEquals("9.1.11", chart.getStringExtra("detailId"));
		assertNotNull(chart.getStringExtra("startStr"));
		assertEquals(detail.getStringExtra("startStr"), chart.getStringExtra("startStr"));
		StatsDetailChartActivity c = start(StatsDetailChartActivity.class, chart);
		ViewGroup bars = c.findViewById(R.id.id_chart);
		// The chart draws one bar for the single answered row and queries with configId 9.1.11.
		assertTrue(TestSupport.await(() -> bars.getChildCount() == 1));
		assertTrue(ServiceStandIn.requests(BeauticianCommand.QUERY_STATS_DETAIL).toString().contains("configId=9.1.11"));
	}
}
