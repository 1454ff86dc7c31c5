/*
 * Drives the store-wide appointment screen and the screens it leads to against canned
 * ServiceStandIn answers, reading rows directly from adapters and checking the parameters each
 * command was sent with. setUp logs in and answers the day schedule with SCHEDULE. openStoreView
 * builds AppointActivity and keeps its controller in appoint, and tearDown destroys it only after
 * every wait dialog has closed. Later requests are found by counting a command's recorded requests
 * before an action and waiting for that count to grow. Robolectric only records the activities
 * that a screen starts, so the add test builds them from the recorded intents and hands their
 * results back itself.
 */
package com.obdebex.ui.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.AddAppointActivity;
import com.obdebex.activity.AppointActivity;
import com.obdebex.constant.AppointOperatorTypeConstant;
import com.obdebex.constant.ReaderCommands;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.view.dialog.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 预约 (store view): schedule by beautician and by time, arrival, delete, week view, add an appointment. */
@RunWith(RobolectricTestRunner.class)
public class AppointTest {

	/** 张敏 works 9–21; app_list comes latest first, as BeautyStyleFragment walks it. */
	private static final String SCHEDULE = "[{beautid:'B2',beautname:'张敏',start_time:9,end_time:21,app_list:["
			+ "{aid:'A2',custname:'孙悦',item_name:'肩颈',statusname:'',usetime:'14-15',a_time:'2026-03-10 14:00:00',source:1},"
			+ "{aid:'A1',custname:'李娜',custtel:'13900000002',item_name:'面部护理',statusname:'(未到店)',usetime:'10-11',"
			+ "a_time:'2026-03-10 10:00:00',source:0}]}]";

	/**
	 * Set only by openStoreView, so it stays null in the week test and tearDown skips it there.
	 */
	private ActivityController<AppointActivity> appoint;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login().setAppKey("K2026A");
		// Every schedule load in these tests, including each reload after an arrival or a delete,
		// is answered with SCHEDULE. That keeps child positions stable across reloads.
		ServiceStandIn.answer(BeauticianCommand.QUERY_SCHEDULE, SCHEDULE);
	}

	@After
	public void tearDown() throws Exception {
		// answers still on their way (a delete's or arrival's reload, the next day's schedule) land on this
		// screen, each closing its wait dialog, not on the next test's; the day fragments are single shared
		// instances: let them go with the screen
		assertTrue("answers pending", TestSupport.await(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof WaitDialog && d.isShowing())));
		// The controller is destroyed only after the await, so late answers still reach a live
		// screen.
		if (appoint != null)
			appoint.pause().stop().destroy();
	}

	/** The store view as the work grid's 预约 opens it for a manager; waits for the beautician groups. */
	private ExpandableListView openStoreView() throws Exception {
		// Built without an intent, so the store id sent with the schedule cannot come from extras.
		appoint = Robolectric.buildActivity(AppointActivity.class).setup();
		final Activity a = appoint.get();
		assertTrue(TestSupport.await(() -> a.findViewById(android.R.id.list) instanceof ExpandableListView
				&& ((ExpandableListView) a.findViewById(android.R.id.list)).getExpandableListAdapter() != null));
		return (ExpandableListView) a.findViewById(android.R.id.list);
	}

	/**
	 * Always group 0, the only beautician in SCHEDULE. A null convertView makes the adapter build
	 * a fresh row from its current data each call, so calls made after a reload see the reloaded
	 * rows.
	 */
	private static View child(ExpandableListView list, int position) {
		return list.getExpandableListAdapter().getChildView(0, position, false, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void scheduleShowsTheAppointmentsByBeauticianByTimeAndByDay() throws Exception {
		ExpandableListView list = openStoreView();
		View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("张敏", text(group, R.id.id_fragment_item_beautician_name));
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(0)); // free, 李娜, free, 孙悦, free
		View row = child(list, 1);
		// The usetime '10-11' becomes whole clock times joined by a long dash. This differs from
		// the week view's "10点-11点".
		assertEquals("10:00—11:00", text(row, R.id.id_fragment_list_time));
		assertEquals("李娜", text(row, R.id.id_fragment_list_name));
		// item_name is followed directly by statusname. A2's empty statusname would leave just 肩颈.
		assertEquals("面部护理(未到店)", text(row, R.id.id_fragment_list_project));
		// Child 2 is the gap between A1 ending at 11 and A2 starting at 14.
		assertEquals("无预约", text(child(list, 2), R.id.id_fragment_list_name));
		// No extra was given, yet S001 is sent, the same store the manager's day detail asks for.
		assertEquals("S001", ServiceStandIn.requests(BeauticianCommand.QUERY_SCHEDULE).get(0).get("storeid"));

		final Activity a = appoint.get();
		// The by-time view puts a plain ListView under the same list id, so the wait checks its
		// type as well as its adapter.
		a.findViewById(R.id.id_change_view).performClick();
		assertTrue(TestSupport.await(() -> a.findViewById(android.R.id.list) instanceof ListView
				&& ((ListView) a.findViewById(android.R.id.list)).getAdapter() != null));
		ListView slots = (ListView) a.findViewById(android.R.id.list);
		// With start_time 9, slot 2 is 9:00 plus two half hours, which is 10:00. A1 starts then,
		// so the sub-list is visible.
		View ten = slots.getAdapter().getView(2, null, slots);
		assertEquals("10:00", text(ten, R.id.id_fragment_show_time));
		assertEquals(View.VISIBLE, ten.findViewById(R.id.sub_list).getVisibility());

		a.findViewById(R.id.id_week_booking_layout).performClick();
		// Robolectric only records this start. The week screen itself is tested on its own below.
		assertEquals(ManagerWeekDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Counting first means the next-day request will sit at index asked.
		int asked = ServiceStandIn.requests(BeauticianCommand.QUERY_SCHEDULE).size();
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.date_select_id)).getChildAt(0)).getChildAt(1).performClick(); // 明天
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_SCHEDULE).size() == asked + 1));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		String date = (String) ServiceStandIn.requests(BeauticianCommand.QUERY_SCHEDULE).get(asked).get("date");
		// Compared by prefix because the sent date may carry a time after the day. The expected
		// day is computed from the same clock, today plus one.
		assertTrue(date, date.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())));
	}

	@Test
	public void arrivalAndDeleteSendTheAppointment() throws Exception {
		// The "null" answers let arrival and delete succeed with no payload.
		ServiceStandIn.answer(BeauticianCommand.STORE_ARRIVAL, "null");
		ServiceStandIn.answer(BeauticianCommand.APPOINT_OPERATORE, "null");
		ExpandableListView list = openStoreView();
		// Taken after the first load, so any reload after the arrival shows up as a larger count.
		int asked = ServiceStandIn.requests(BeauticianCommand.QUERY_SCHEDULE).size();

		// Child 1 is 李娜's appointment A1. Clicking its row opens the booked dialog checked below.
		child(list, 1).findViewById(R.id.id_fragment_list_layout).performClick();
		Dialog booked = ShadowDialog.getLatestDialog();
		assertEquals("李娜", ((TextView) booked.findViewById(R.id.id_booked_dialog_name).findViewById(R.id.id_booked_dialog_content)).getText().toString());
		booked.findViewById(R.id.id_booked_dialog_confirm).performClick();
		assertTrue(TestSupport.await(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("A1", ServiceStandIn.requests(BeauticianCommand.STORE_ARRIVAL).get(0).get("aid"));
		// A confirmed arrival also reloads the day's schedule.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.QUERY_SCHEDULE).size() > asked));

		// After the reload the same SCHEDULE is shown, so child 1 is still A1, which has source 0.
		child(list, 1).findViewById(R.id.id_fragment_list_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_booked_dialog_delete).performClick();
		assertEquals("预约不能删除", ShadowToast.getTextOfLatestToast()); // a customer's own booking
		// Child 3 is A2, with source 1, which the delete does send.
		child(list, 3).findViewById(R.id.id_fragment_list_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_booked_dialog_delete).performClick();
		// Exactly one request also shows that the refused delete for A1 sent nothing.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.APPOINT_OPERATORE).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.APPOINT_OPERATORE).get(0);
		assertEquals("A2", sent.get("aid"));
		// The operation is sent as a string: "2" for this delete, against "0" for the add below.
		assertEquals("2", sent.get("operation"));
	}

	@Test
	public void weekViewAsksForTheWeekChosen() throws Exception {
		ServiceStandIn.answer(ReaderCommands.BEAUTY_APPOINT_WEEK_COMM, "[{aid:'A1',custname:'李娜',custtel:'13900000002',"
				+ "item_name:'面部护理',usetime:'10-11',a_time:'2026-03-10 10:00:00',beautyname:'张敏'}]");
		// as ManagerMainFragment's 当周预约 opens it (the stand-in tells commands apart by number alone, and the
		// day schedule's QUERY_SCHEDULE is 201 as well: so the store view is not opened here)
		final Activity week = Robolectric.buildActivity(ManagerWeekDetailActivity.class).setup().get();
		// The list view exists at setup, but its adapter appears only once the week answer is in.
		final ExpandableListView list = (ExpandableListView) week.findViewById(android.R.id.list);
		// One appointment gives one group.
		assertTrue(TestSupport.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1));
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("李娜", text(row, R.id.id_history_content_name));
		// The same usetime '10-11' is written with 点 here.
		assertEquals("10点-11点", text(row, R.id.id_history_content_time));
		List<Map<String, Object>> asked = ServiceStandIn.requests(ReaderCommands.BEAUTY_APPOINT_WEEK_COMM);
		assertEquals("S001", asked.get(0).get("storeid"));

		// Opens a list dialog of weeks, and item 2 is the following week.
		week.findViewById(R.id.id_week_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 下周
		// The first request came from setup, so a second one means the new week was asked for.
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(ReaderCommands.BEAUTY_APPOINT_WEEK_COMM).size() == 2));
		Calendar monday = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (day+5)%7 counts the days since Monday:
		// Monday 0, Wednesday 2, Sunday 6. Going back that far and forward 7 lands on next Monday.
		// For example, on a Wednesday the shift is -2+7 = +5 days.
		monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 7);
		String start = (String) ServiceStandIn.requests(ReaderCommands.BEAUTY_APPOINT_WEEK_COMM).get(1).get("startDate");
		assertTrue(start, start.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime())));
		// The label follows the choice made in the dialog.
		assertEquals("下周", ((TextView) week.findViewById(R.id.id_week_weektext)).getText().toString());
	}

	@Test
	public void addSendsCustomerItemsTimeAndRoom() throws Exception {
		// Two rooms, P1 then P2, so list item 1 picks P2.
		ServiceStandIn.answer(BeauticianCommand.QUERY_PLACE, "[{id:'P1',name:'一号房'},{id:'P2',name:'二号房'}]");
		ServiceStandIn.answer(BeauticianCommand.APPOINT_OPERATORE, "null");
		ExpandableListView list = openStoreView();
		// Clicking the beautician's group header starts the add screen for that beautician, and B2
		// is what is sent later.
		list.getExpandableListAdapter().getGroupView(0, true, null, list).performClick();
		Intent open = shadowOf(appoint.get()).getNextStartedActivity();
		assertEquals(AppointOperatorTypeConstant.MANAGER_ADD.id, open.getIntExtra("type", -1));
		// Built from the recorded intent, since the start was only recorded.
		final AddAppointActivity add = Robolectric.buildActivity(AddAppointActivity.class, open).setup().get();

		add.findViewById(R.id.id_booking_finish_btn).performClick();
		// With nothing chosen, the spend time is the first thing checked.
		assertEquals("请选择花费时长", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.id_booking_time_2_shop).performClick();
		// Items are half hours from 9:00, so item 3 is 9:00 plus 3×30 minutes, which is 10:30. The
		// sent a_time ends with this.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 9:00 + 3 half hours
		add.findViewById(R.id.id_booking_spend_time).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 1.0
		add.findViewById(R.id.id_booking_finish_btn).performClick();
		// Once time and duration are set, the next check asks for items or a remark.
		assertEquals("请选择项目或填写备注说明", ShadowToast.getTextOfLatestToast());

		// the customer list (appoint mode) and the price list answer as they do
		add.findViewById(R.id.id_booking_people).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals("appoint", pick.getStringExtra("queryType"));
		// 790 is the result code the customer picker answers with. custid goes in as the int 12
		// but is sent as the string "12".
		shadowOf(add).receiveResult(pick, 790, new Intent().putExtra("name", "李娜").putExtra("custid", 12).putExtra("tel", "13900000002"));
		// the booker's name and phone, edited on their own screen
		add.findViewById(R.id.id_booking_tel).performClick();
		Intent edit = shadowOf(add).getNextStartedActivity();
		// The booker screen is built from the recorded intent, and its result is passed back by
		// hand below.
		BookerActivity booker = Robolectric.buildActivity(BookerActivity.class, edit).setup().get();
		((EditText) booker.findViewById(R.id.id_booker_name_et)).setText("李娜娜");
		((EditText) booker.findViewById(R.id.id_booker_tel_et)).setText("13900000003");
		booker.findViewById(R.id.id_booker_save_btn).performClick();
		// The booker's edited name and phone replace the picked customer's (李娜 is sent as 李娜娜),
		// while the custid stays 12.
		shadowOf(add).receiveResult(edit, shadowOf(booker).getResultCode(), shadowOf(booker).getResultIntent());
		add.findViewById(R.id.id_booking_project).performClick();
		// The items' total time of 2.0 replaces the 1.0 chosen earlier, so usetime is sent as
		// "2.0".
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 830,
				new Intent().putExtra("item_name", "面部护理,肩颈").putExtra("item_time", "2.0").putExtra("item_id", "I1,I2"));
		add.findViewById(R.id.id_booking_place).performClick();
		// The room dialog is filled from the QUERY_PLACE answer, so the wait is for both rooms to
		// be listed.
		assertTrue(TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.id_booking_finish_btn).performClick();

		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.APPOINT_OPERATORE).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.APPOINT_OPERATORE).get(0);
		assertEquals("B2", sent.get("beautid"));
		// Only the time part is checked, the 10:30 picked above, since the day depends on the
		// clock.
		assertTrue((String) sent.get("a_time"), ((String) sent.get("a_time")).endsWith(" 10:30:00"));
		assertEquals("2.0", sent.get("usetime"));
		assertEquals("I1,I2", sent.get("item_id"));
		assertEquals("12", sent.get("custid"));
		assertEquals("李娜娜", sent.get("custname"));
		assertEquals("13900000003", sent.get("custtel"));
		assertEquals("P2", sent.get("placeid"));
		// "0" is the add operation, where the delete test sends "2".
		assertEquals("0", sent.get("operation"));
		assertTrue(TestSupport.await(() -> add.isFinishing())); // on the answer, with 110 for the schedule to reload
		assertEquals(110, shadowOf(add).getResultCode());
	}
}
