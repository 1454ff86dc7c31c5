/*
 * Secondary web page. It reads the passurl extra, turns it into a token URL through the web view
 * client and loads it. The back button, or an exception while building or loading that URL, closes
 * the activity.
 */
package com.obdebex;

import android.os.Bundle;
import android.view.View;

import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.webviewclient.MyWebView;
import com.obdebex.webviewclient.SPDefalutWebViewClient;

/**
 * 弹出网页：加载主页传来的地址（passurl，带令牌）
 */
public class PopWebViewActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pop_webview;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		String url = getIntent().getStringExtra("passurl");
		MyWebView webView = (MyWebView) findViewById(R.id.pop_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// There is no pull-to-refresh view here, so the client is given null for it.
		SPDefalutWebViewClient client = new SPDefalutWebViewClient(this, null);
		webView.setWebViewClient(client);
		// Without the extra, the page stays blank rather than closing.
		if (url != null) {
			try {
				webView.loadUrl(client.reMakeTokenUrl(url));
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}
}
