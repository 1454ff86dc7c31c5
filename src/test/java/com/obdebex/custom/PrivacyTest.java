/*
 * Walks the privacy-collection chain for customer 7, from check items down to editing and saving
 * one question. PrivacyActivity lists the QUERY_CHECK items and passes the clicked id on as cid.
 * PrivacyListActivity lists the questions from QUERY_CUSTOM_PRIVACY_NEW, and clicking one opens
 * PrivacyModifyActivity filled with its value. The modify screen refuses blank input. Once it
 * finishes, the test returns its result to the list with receiveResult, and SAVE_CUSTOM_PRIVACY
 * must then carry the new value.
 */
package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.custom.PrivacyActivity;
import com.obdebex.activity.custom.PrivacyListActivity;
import com.obdebex.activity.custom.PrivacyModifyActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 信息采集：检查项 → 问卷 → 填写一项，保存到服务端 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void answerOneQuestionAndSave() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CHECK, "[{id:'K1',name:'初诊问卷'},{id:'K2',name:'复查问卷'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_PRIVACY_NEW,
				"[{id:'P1',name:'身高',type:'5',unit:'cm',value:'160',text:'160'}]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_CUSTOM_PRIVACY, "{}");

		// BaseInfoFragment 客户隐私
		Intent start = new Intent().putExtra("custid", "7");
		final PrivacyActivity checks = Robolectric.buildActivity(PrivacyActivity.class, start).setup().get();
		final ListView checkList = (ListView) checks.findViewById(R.id.id_xlistView);
		// The check list's adapter count is expected to equal the two items, with nothing
		// subtracted.
		assertTrue(TestSupport.await(() -> checkList.getAdapter().getCount() == 2));
		// Position 0 is the first check item, so its id K1 must arrive as the cid extra.
		checkList.getAdapter().getView(0, null, checkList).performClick();
		Intent toList = shadowOf(checks).getNextStartedActivity();
		assertEquals("K1", toList.getStringExtra("cid"));

		final PrivacyListActivity list = Robolectric.buildActivity(PrivacyListActivity.class, toList).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.id_listView);
		assertTrue(TestSupport.await(() -> rows.getAdapter().getCount() == 1));
		rows.getAdapter().getView(0, null, rows).performClick();
		Intent toModify = shadowOf(list).getNextStartedActivity();

		PrivacyModifyActivity modify = Robolectric.buildActivity(PrivacyModifyActivity.class, toModify).setup().get();
		EditText et = (EditText) modify.findViewById(R.id.id_speciality_et);
		assertEquals("160", et.getText().toString());
		// A single space is refused with the same toast as an empty field, and the screen stays
		// open.
		et.setText(" ");
		modify.findViewById(R.id.confirm_btn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		et.setText("165");
		modify.findViewById(R.id.confirm_btn).performClick();
		assertTrue(modify.isFinishing());

		// The save request goes out from the list screen, and only after it receives the modify
		// screen's result.
		shadowOf(list).receiveResult(toModify, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.SAVE_CUSTOM_PRIVACY).size() == 1));
		Map<String, Object> saved = ServiceStandIn.requests(BeauticianCommand.SAVE_CUSTOM_PRIVACY).get(0);
		assertEquals("7", saved.get("custid"));
		// privacy is a list of question maps. The first map holds the edited value, 165 in place
		// of 160.
		assertEquals("165", ((Map<?, ?>) ((List<?>) saved.get("privacy")).get(0)).get("value"));
	}
}
