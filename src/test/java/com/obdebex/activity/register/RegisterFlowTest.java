/*
 * Drives the app's screens under Robolectric: a new account goes from the code login through
 * registration and profile to joining or creating a salon and the main screen, a trial account
 * registers and logs in, the stored login is cleared, and push notification clicks open screens.
 * Each test sets canned answers with ServiceStandIn.answer, clicks views, and reads back what each
 * command was sent through ServiceStandIn.requests. Screens are linked by hand: next takes the
 * intent a screen started, and start builds the following screen from it.
 */
package com.obdebex.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.LoginByCodeActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.SplashActivity;
import com.obdebex.TestSupport;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.activity.probation.LoginProbationActivity;
import com.obdebex.activity.probation.RegisterProbationActivity;
import com.obdebex.activity.today.news.TodayNewsActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppHelper;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.receiver.baidupush.BaiduPushReceiver;
import com.baidu.android.pushservice.PushConstants;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** From the code login: register → profile → join or create a salon → main; the trial; push clicks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {
	/** A new account: no salon yet. */
	private static final String NEW_USER = "{beautid:'B9',username:'',loginname:'13900000009',mobile:'13900000009',"
			+ "orgid:'0',type:'S1205',level:'VIP01'}";

	@Before
	public void setUp() {
		TestSupport.startStandIn();
	}

	/**
	 * Checks the intent's target class first, so a flow that reached the wrong screen fails here
	 * with both names; setup then runs the activity up to resumed.
	 */
	private static <T extends Activity> T start(Intent intent, Class<T> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Robolectric returns and removes the oldest intent the activity started, or null when none is
	 * left, so each started screen is seen once.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static LoginByCodeActivity login() {
		return Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
	}

	@Test
	public void register_profile_joinOrCreate_createSalonWithCity_main() throws Exception {
		// The register request must echo the usercode U9 from the SMS answer, as checked after the
		// confirm click.
		ServiceStandIn.answer(BeauticianCommand.SEND_CODE, "{usercode:'U9'}");
		ServiceStandIn.answer(BeauticianCommand.REGISTER, "{token:'T9',userInfo:" + NEW_USER + "}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_POSITION, "[{id:'MRZW01',codename:'美容师'}]");
		ServiceStandIn.answer(BeauticianCommand.INIT_STAFF_INFO, "{userInfo:" + NEW_USER + "}");
		ServiceStandIn.answer(BeauticianCommand.FRESHEN_USER_INFO, "{userInfo:" + NEW_USER + "}");
		ServiceStandIn.answer(BeauticianCommand.REQUEST_JOIN_STORE, "{}");
		ServiceStandIn.answer(BeauticianCommand.SAVE_BEAUTY, "{userInfo:" + TestSupport.USER + "}");
		LoginByCodeActivity login = login();
		login.findViewById(R.id.id_login_register).performClick();

		RegisterActivity reg = start(next(login), RegisterActivity.class);
		type(reg, R.id.id_register_phone, "13900000009");
		reg.findViewById(R.id.id_register_sms).performClick();
		// The SMS request completes asynchronously, so the test waits for the code-sent toast
		// before typing the code.
		assertTrue(TestSupport.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		type(reg, R.id.id_register_code, "5678");
		reg.findViewById(R.id.id_register_confirm).performClick();
		// Registration finishes the screen; the request must carry the phone as loginname, U9 and
		// the typed code, and the answered token T9 must be on the application.
		assertTrue(TestSupport.await(reg::isFinishing));
		Map<String, Object> sent = ServiceStandIn.requests(BeauticianCommand.REGISTER).get(0);
		assertEquals("13900000009", sent.get("loginname"));
		assertEquals("U9", sent.get("usercode"));
		assertEquals("5678", sent.get("phonecode"));
		assertEquals("T9", ((SPApplication) reg.getApplication()).getToken());

		InitInfoActivity info = start(next(reg), InitInfoActivity.class);
		type(info, R.id.id_addinfo_beautname, "赵敏");
		info.findViewById(R.id.id_addinfo_next).performClick();
		// Without a position, next only shows a toast and stays on the screen.
		assertEquals("请选择职务", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.id_addinfo_position_layout).performClick();
		// The position picker is an AlertDialog built from the QUERY_POSITION answer; item 0 shows
		// its codename, and the profile request sends its id MRZW01.
		assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals("美容师", ((TextView) info.findViewById(R.id.id_addinfo_position)).getText().toString());
		info.findViewById(R.id.id_addinfo_next).performClick();
		assertTrue(TestSupport.await(info::isFinishing));
		assertEquals("MRZW01", ServiceStandIn.requests(BeauticianCommand.INIT_STAFF_INFO).get(0).get("position"));

		// orgid "0": the choice stays open
		JoinOrCreateActivity choose = start(next(info), JoinOrCreateActivity.class);
		// Waits for the user-info refresh, then lets 500 ms of main-looper time pass so any
		// follow-up start would have happened, and expects none.
		assertTrue(TestSupport.await(() -> !ServiceStandIn.requests(BeauticianCommand.FRESHEN_USER_INFO).isEmpty()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(next(choose));
		// Join sends the boss's mobile and shows a toast; the same choice screen is then used
		// again for the create path.
		choose.findViewById(R.id.id_register_join).performClick();
		JoinStoreActivity join = start(next(choose), JoinStoreActivity.class);
		type(join, R.id.id_join_store_bossmobile, "13800000001");
		join.findViewById(R.id.id_join_store_confirm).performClick();
		assertTrue(TestSupport.await(() -> "已提交请求".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("13800000001", ServiceStandIn.requests(BeauticianCommand.REQUEST_JOIN_STORE).get(0).get("bossmobile"));

		choose.findViewById(R.id.id_register_create).performClick();
		CreateBeautyActivity create = start(next(choose), CreateBeautyActivity.class);
		type(create, R.id.id_create_beauty_name, "丽人美容");
		create.findViewById(R.id.id_create_beauty_type_layout).performClick();
		// Each pick of row 0 opens the next level in a new popup, so the list is looked up from
		// the latest popup window on every pass.
		for (int level = 0; level < 3; level++) { // 北京市 → 北京市 → 东城区
			ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.window_contacts_listView);
			cities.getAdapter().getView(0, null, cities).performClick();
		}
		// The city text joins the three picked names; the save request sends the first two levels'
		// ids as province and county.
		assertEquals("北京市北京市东城区", ((TextView) create.findViewById(R.id.id_create_beauty_city)).getText().toString());
		type(create, R.id.id_addStaff_beautname, "王丽");
		type(create, R.id.id_addStaff_mobile, "13800000001");
		create.findViewById(R.id.id_create_beauty_next).performClick();
		assertTrue(TestSupport.await(create::isFinishing));
		assertEquals(BeauticianMainActivity.class.getName(), next(create).getComponent().getClassName());
		sent = ServiceStandIn.requests(BeauticianCommand.SAVE_BEAUTY).get(0);
		assertEquals("丽人美容", sent.get("orgname"));
		assertEquals("110000", sent.get("province"));
		assertEquals("110100", sent.get("county"));
		Map<?, ?> boss = (Map<?, ?>) sent.get("boss");
		assertEquals("13800000001", boss.get("mobile"));
		// No boss password is typed, yet the request must carry passwordEncode of 123456 as
		// upassword.
		assertEquals(AppHelper.passwordEncode("123456"), boss.get("upassword"));
	}

	@Test
	public void trialRegister_thenTrialLogin_opensMainAsTrial() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.PROBATION_REGISTER, "{}");
		ServiceStandIn.answer(BeauticianCommand.PROBATION_LOGIN, "{token:'T5',userInfo:" + TestSupport.USER + "}");
		LoginByCodeActivity login = login();
		// After a fresh start the trial button leads to RegisterProbationActivity, and completing
		// it goes on to LoginProbationActivity.
		login.findViewById(R.id.id_login_probation).performClick();
		RegisterProbationActivity reg = start(next(login), RegisterProbationActivity.class);
		type(reg, R.id.id_probation_phone, "13900000005");
		type(reg, R.id.id_probation_name, "孙丽");
		reg.findViewById(R.id.id_probation_confirm).performClick();
		assertTrue(TestSupport.await(reg::isFinishing));
		assertEquals("孙丽", ServiceStandIn.requests(BeauticianCommand.PROBATION_REGISTER).get(0).get("username"));
		assertEquals(LoginProbationActivity.class.getName(), next(reg).getComponent().getClassName());

		// the next time, the login screen leads to the trial login
		login = login();
		login.findViewById(R.id.id_login_probation).performClick();
		LoginProbationActivity trial = start(next(login), LoginProbationActivity.class);
		type(trial, R.id.id_probation_phone, "13900000005");
		trial.findViewById(R.id.id_probation_login).performClick();
		assertTrue(TestSupport.await(trial::isFinishing));
		assertEquals(BeauticianMainActivity.class.getName(), next(trial).getComponent().getClassName());
		SPApplication app = (SPApplication) trial.getApplication();
		// The trial flag must be YES both on the application and in the logonContext preferences
		// read through AppHelper.
		assertEquals(AppConst.HasLogonStatus.YES.getId(), app.getIsTry());
		assertEquals(AppConst.HasLogonStatus.YES.getId(),
				AppHelper.getLogonContextFromShare(app.getSharedPreferences("logonContext", Context.MODE_PRIVATE)).get("isTry"));
	}

	@Test
	public void clearBinding_forgetsTheStoredLogin() throws Exception {
		// TestSupport.login leaves a stored login; unbind must drop the token and enable the
		// login-name field again.
		SPApplication app = TestSupport.login();
		LoginByCodeActivity login = login();
		login.findViewById(R.id.id_login_unbind).performClick();
		assertNull(app.getToken());
		assertTrue(login.findViewById(R.id.id_login_name).isEnabled());
	}

	/** A click on a push notification opens the screen its code names, for the logged-on user only. */
	@Test
	public void pushClick_opensNamedScreen_whenLoggedOn() throws Exception {
		SPApplication app = TestSupport.login();
		// With a token other than the logged-on one, only the splash starts; the second read being
		// null proves nothing else was started.
		click(app, new JSONObject().put("token", "OTHER").put("code", 4));
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());

		// With T001, which the test treats as the logged-on token, code 4 also opens
		// TodayNewsActivity; the starts are compared as sets, so their order is not checked.
		click(app, new JSONObject().put("token", "T001").put("code", 4));
		// the splash too, as the app is not running
		assertEquals(new HashSet<String>(Arrays.asList(SplashActivity.class.getName(), TodayNewsActivity.class.getName())),
				new HashSet<String>(Arrays.asList(shadowOf(app).getNextStartedActivity().getComponent().getClassName(),
						shadowOf(app).getNextStartedActivity().getComponent().getClassName())));
	}

	/**
	 * Hands a notification click straight to BaiduPushReceiver.onReceive, with the JSON as custom
	 * content, then advances the main looper two seconds so posted or delayed starts run.
	 */
	private static void click(Context app, JSONObject content) {
		new BaiduPushReceiver().onReceive(app, new Intent(PushConstants.ACTION_NOTIFICATION_CLICKED)
				.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, content.toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
