package com.obdebex.webviewclient;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.obdebex.MainActivity;
import com.obdebex.SPApplication;
import com.obdebex.overridecomponent.PullToRefreshWebView;

/**
 * 网页调用的"Android"接口
 */
public class WebAppInterface {

	private final PullToRefreshWebView pullwebView;
	private final SPApplication app;

	public WebAppInterface(PullToRefreshWebView pullwebView, SPApplication app) {
		this.pullwebView = pullwebView;
		this.app = app;
	}

	/**
	 * 网页要求在弹出页中打开地址（主页的MainActivity.openPopWebview）
	 */
	@JavascriptInterface
	public void openPopWebview(final String url) {
		final Context context = pullwebView.getContext();
		if (context instanceof MainActivity) {
			pullwebView.post(new Runnable() {
				@Override
				public void run() {
					((MainActivity) context).openPopWebview(url);
				}
			});
		}
	}
}
