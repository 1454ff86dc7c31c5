/*
 * Tests the target screen in view and add modes, the type picker it opens, and the finish screen.
 * Each test answers the commands the screen uses and drives it by clicks and by setting field
 * texts. The picker's result is handed back with receiveResult. The test then checks the views and
 * the recorded request maps.
 */
package com.obdebex.activity.job.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.vo.target.AddTargetInfoVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** 目标: list → view, add with a chosen type, finish (打卡). */
@RunWith(RobolectricTestRunner.class)
public class TargetTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void viewShowsTheTargetAndItsItems() throws Exception {
		// One target with one item, so the item layout should get exactly one row, showing target
		// value 5000.
		ServiceStandIn.answer(BeauticianCommand.QUERY_TARGET_DETAIL, "{tid:'T9',targetname:'三月目标',startdate:'2026-03-01',"
				+ "enddate:'2026-03-31',list:[{type:1,typename:'业绩',targetvalue:5000,finishvalue:1200}]}");
		// as MyKpiActivity opens a points entry of command 332
		Intent view = new Intent().putExtra("tid", "T9").putExtra("operate", 2).putExtra("title", "查看目标");
		final Activity target = Robolectric.buildActivity(TargetActivity.class, view).setup().get();
		final LinearLayout items = (LinearLayout) target.findViewById(R.id.id_target_item_layout);
		assertTrue(TestSupport.await(() -> items.getChildCount() == 1));
		assertEquals("三月目标", ((TextView) target.findViewById(R.id.id_target_name)).getText().toString());
		assertEquals("2026-03-31", ((TextView) target.findViewById(R.id.id_target_enddate)).getText().toString());
		assertEquals("5000", ((EditText) items.getChildAt(0).findViewById(R.id.id_target_value)).getText().toString());
		// The tid extra is what the detail request is expected to carry.
		assertEquals("T9", ServiceStandIn.requests(BeauticianCommand.QUERY_TARGET_DETAIL).get(0).get("tid"));
	}

	@Test
	public void addSendsNameTermAndChosenTypes() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_TARGET_TYPE, "[{id:3,codename:'客流'},{id:4,codename:'耗卡'}]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_TARGET, "");
		// There is no tid here, unlike in the view case.
		Intent add = new Intent().putExtra("operate", 0).putExtra("title", "添加目标");
		TargetActivity target = Robolectric.buildActivity(TargetActivity.class, add).setup().get();
		// The add-type button starts TargetTypeActivity; its intent builds the picker and later
		// carries the result back.
		target.findViewById(R.id.id_target_add_type).performClick();

		Intent next = shadowOf(target).getNextStartedActivity();
		final Activity types = Robolectric.buildActivity(TargetTypeActivity.class, next).setup().get();
		final ListView typeList = (ListView) types.findViewById(R.id.id_listView);
		assertTrue(TestSupport.await(() -> typeList.getAdapter().getCount() == 2));
		// The checkbox of row 1 belongs to the second type, id 4, which the saved item's type then
		// carries.
		typeList.getAdapter().getView(1, null, typeList).findViewById(R.id.id_target_type_checkbox).performClick();
		types.findViewById(R.id.head_more).performClick();
		// receiveResult hands RESULT_OK and the picker's result intent to the target screen, which
		// should then show one item row for the chosen type.
		shadowOf(target).receiveResult(next, Activity.RESULT_OK, shadowOf(types).getResultIntent());

		LinearLayout items = (LinearLayout) target.findViewById(R.id.id_target_item_layout);
		assertEquals("耗卡", ((TextView) items.getChildAt(0).findViewById(R.id.id_target_typename)).getText().toString());
		((EditText) items.getChildAt(0).findViewById(R.id.id_target_value)).setText("30");
		((EditText) target.findViewById(R.id.id_target_name)).setText("四月目标");
		((TextView) target.findViewById(R.id.id_target_startdate)).setText("2026-04-01");
		((TextView) target.findViewById(R.id.id_target_enddate)).setText("2026-04-30");
		// The dates were set straight on the text views, skipping any picker; head_more then
		// saves.
		target.findViewById(R.id.head_more).performClick();

		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.SAVE_TARGET).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.SAVE_TARGET).get(0);
		assertEquals("四月目标", sent.get("targetname"));
		assertEquals("2026-04-30", sent.get("enddate"));
		Map<?, ?> item = (Map<?, ?>) ((List<?>) sent.get("list")).get(0);
		// Numbers arrive as Double: type 4 as 4.0, and the typed "30" as 30.0.
		assertEquals(4.0, item.get("type"));
		assertEquals(30.0, item.get("targetvalue"));
	}

	@Test
	public void finishSendsTheDaysValues() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_FINISH_TARGET, "[{type:1,finishvalue:200}]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_FINISH_TARGET, "");
		// A one-item list, built as TargetGridFragment would pass it; the cast to Serializable
		// selects the putExtra overload for it.
		ArrayList<AddTargetInfoVO> list = new ArrayList<AddTargetInfoVO>();
		AddTargetInfoVO vo = new AddTargetInfoVO();
		vo.type = 1;
		vo.typename = "业绩";
		vo.targetvalue = 5000;
		list.add(vo);
		// as TargetGridFragment sends it
		Intent intent = new Intent().putExtra("sendtime", "2026-03-10").putExtra("tid", "T9").putExtra("mList", (Serializable) list);
		final Activity finish = Robolectric.buildActivity(FinishTargetActivity.class, intent).setup().get();
		final LinearLayout items = (LinearLayout) finish.findViewById(R.id.id_target_item_layout);
		// The field is prefilled from the finishvalue 200 in QUERY_FINISH_TARGET, shown as the
		// double text 200.0.
		assertTrue(TestSupport.await(() -> "200.0".equals(((EditText) items.getChildAt(0).findViewById(R.id.id_target_value)).getText().toString())));
		((EditText) items.getChildAt(0).findViewById(R.id.id_target_value)).setText("350");
		// head_more sends the edited values.
		finish.findViewById(R.id.head_more).performClick();

		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.SAVE_FINISH_TARGET).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.SAVE_FINISH_TARGET).get(0);
		// finishdate is expected to carry the sendtime extra.
		assertEquals("2026-03-10", sent.get("finishdate"));
		// The typed "350" arrives as 350.0.
		assertEquals(350.0, ((Map<?, ?>) ((List<?>) sent.get("list")).get(0)).get("finishvalue"));
		assertTrue(TestSupport.await(() -> finish.isFinishing())); // closes on the answer
	}
}
