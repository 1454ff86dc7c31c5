/*
 * Session restore runs synchronously in onCreate, and its result is captured before the delayed
 * Runnable, so the 1500 ms wait only delays navigation. finish then drops the splash screen from
 * the back stack.
 */
package com.obdebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏：恢复保存的登录上下文（同HttpClientBase.initLogonContext），
 * 已登录进入主界面，否则进入登录页。
 * 启动百度推送：绑定结果（channel id）由BaiduPushReceiver.onBind保存，登录时作为appseq上传。
 */
public class SplashActivity extends Activity {

	/** 闪屏停留时间 */
	private static final int SPLASH_TIME = 1500;
	/** 百度推送的API Key：源码中没有给出，推送替身不校验 */
	private static final String PUSH_API_KEY = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);

		final boolean hasLogon = loadLogonContext();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				if (hasLogon) {
					intent.setClass(SplashActivity.this, BeauticianMainActivity.class);
				} else {
					intent.setClass(SplashActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, SPLASH_TIME);
	}

	/**
	 * 从配置文件恢复登录上下文
	 * @return 是否已登录
	 */
	private boolean loadLogonContext() {
		Map<String, String> logonContext = AppHelper.getLogonContextFromShare(getSharedPreferences("logonContext", MODE_PRIVATE));
		if (logonContext == null) {
			Log.i("SplashAct Loading", "Get LogonContext is NULL!");
			return false;
		}
		SPApplication app = (SPApplication) getApplication();
		String hasLogon = logonContext.get("hasLogon");
		// A blank stored hasLogon leaves the application's current value untouched, but the final
		// check reads the local copy, so blank counts as not logged in.
		if (!StringUtil.isBlank(hasLogon)) {
			app.setHasLogon(hasLogon);
		}
		app.setIsTry(logonContext.get("isTry"));
		app.setToken(logonContext.get("token"));
		try {
			// new JSONObject throws for text that is not valid JSON. In that case the token and
			// isTry already copied stay in the application, but the method reports not logged in.
			app.setUserInfo(new JSONObject(logonContext.get("userInfo")));
		} catch (JSONException e) {
			// 未保存过用户信息
			return false;
		}
		// Both conditions must hold: hasLogon equal to the YES id and a non-blank token. A YES
		// with an empty token still goes to the login page.
		return AppConst.HasLogonStatus.YES.getId().equals(hasLogon) && !StringUtil.isBlank(app.getToken());
	}
}
