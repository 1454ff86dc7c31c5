/*
 * Edits two fields of a customer file and checks that each edit reaches the server for that
 * customer. Both tests open CustomDetailActivity with custid 7, wait for its five fragments and
 * click a field layout in one of them. They then build the child edit activity from the intent
 * that was started for result. The phone test hands the child's result back with receiveResult,
 * since Robolectric does not deliver it by itself, and only then expects SAVE_CUSTOM_INFO. The
 * consume test expects INITCARD straight from the child screen.
 */
package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.ModifyPhoneActivity;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.activity.custom.ModifyConsumeActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 基本信息：修改手机号，返回到客户档案并保存到服务端；号码不足11位的提示 */
@RunWith(RobolectricTestRunner.class)
public class EditFieldTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void phoneEditIsSaved() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_INFO, CustomFileTest.INFO);
		// The beautician and adviser lists are primed with empty arrays so that those requests of
		// the file get an answer.
		ServiceStandIn.answer(BeauticianCommand.GET_BEAUTICIAN_LIST, "[]");
		ServiceStandIn.answer(BeauticianCommand.GET_ADVISER_LIST, "[]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_CUSTOM_INFO, "{}");

		final CustomDetailActivity file = Robolectric.buildActivity(CustomDetailActivity.class,
				new Intent().putExtra("custid", "7")).setup().get();
		// Waiting for five fragments lets the test index them. Index 0 is used as the basic-info
		// page and index 1 as the account page.
		assertTrue(TestSupport.await(() -> file.getSupportFragmentManager().getFragments().size() == 5));
		Fragment baseInfo = file.getSupportFragmentManager().getFragments().get(0);
		final TextView phone = (TextView) baseInfo.getView().findViewById(R.id.id_baseinfo_phone);
		// The phone is filled in from CustomFileTest.INFO after the reply arrives, so it is
		// awaited rather than read straight away.
		assertTrue(TestSupport.await(() -> "13900000000".equals(phone.getText().toString())));
		assertEquals("教师", CustomFileTest.text(baseInfo.getView(), R.id.id_baseinfo_job));

		baseInfo.getView().findViewById(R.id.id_baseinfo_phone_layout).performClick();
		ShadowActivity.IntentForResult toPhone = shadowOf(file).getNextStartedActivityForResult();
		assertEquals(ModifyPhoneActivity.class.getName(), toPhone.intent.getComponent().getClassName());
		// The edit screen is built from the captured intent, so its field starts with the number
		// the file passed in.
		ModifyPhoneActivity edit = Robolectric.buildActivity(ModifyPhoneActivity.class, toPhone.intent).setup().get();
		EditText et = (EditText) edit.findViewById(R.id.id_modify_phone_et);
		assertEquals("13900000000", et.getText().toString());
		// A 7-digit number is refused with a toast and the screen stays open. Only the 11-digit
		// number below lets it finish.
		et.setText("1391111");
		edit.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		et.setText("13911112222");
		edit.findViewById(R.id.confirm_btn).performClick();
		assertTrue(edit.isFinishing());

		// Passes the child's result code and intent to the file. The save request is expected only
		// after this step.
		shadowOf(file).receiveResult(toPhone.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.SAVE_CUSTOM_INFO).size() == 1));
		assertEquals("13911112222", ServiceStandIn.requests(BeauticianCommand.SAVE_CUSTOM_INFO).get(0).get("mobile"));
		assertEquals("7", ServiceStandIn.requests(BeauticianCommand.SAVE_CUSTOM_INFO).get(0).get("custid"));
	}

	/** 账户 实消: the edit goes out for the file's customer. */
	@Test
	public void realConsumeEditCarriesTheCustomer() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_CUSTOM_INFO, CustomFileTest.INFO);
		ServiceStandIn.answer(BeauticianCommand.INITCARD, "{}");
		final CustomDetailActivity file = Robolectric.buildActivity(CustomDetailActivity.class,
				new Intent().putExtra("custid", "7")).setup().get();
		assertTrue(TestSupport.await(() -> file.getSupportFragmentManager().getFragments().size() == 5));
		// Fragment 1 is the account page. Its real-consume layout starts ModifyConsumeActivity for
		// result, and that intent is used to build the editor.
		file.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.id_account_realconsume_layout).performClick();
		ModifyConsumeActivity edit = Robolectric.buildActivity(ModifyConsumeActivity.class,
				shadowOf(file).getNextStartedActivityForResult().intent).setup().get();
		((EditText) edit.findViewById(R.id.id_modify_accountno_et)).setText("800");
		edit.findViewById(R.id.confirm_btn).performClick();
		assertTrue(TestSupport.await(() -> ServiceStandIn.requests(BeauticianCommand.INITCARD).size() == 1));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.INITCARD).get(0);
		assertEquals("7", sent.get("custid"));
		// The amount travels nested: custid sits at the top level, while realconsume, the typed
		// 800, sits inside the customVo map.
		assertEquals("800", ((Map<?, ?>) sent.get("customVo")).get("realconsume"));
	}
}
