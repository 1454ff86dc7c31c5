package com.obdebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 登录页：每个“重新登录”入口打开的页面，即手机号加验证码登录（LoginByCodeActivity），
 * 带上调用方的action和extras。
 * 按类名打开：LoginByCodeActivity登录后打开主界面，主界面又经各页面用到HttpClientBase，
 * HttpClientBase在“001”时打开本页，按类名打开使这一圈不必一起编译。
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getIntent());
		intent.setClassName(this, "com.obdebex.LoginByCodeActivity");
		startActivity(intent);
		finish();
	}
}
