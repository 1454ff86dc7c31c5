package com.obdebex.webviewclient;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdebex.SPApplication;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.overridecomponent.PullToRefreshWebView;

/**
 * 网页客户端：地址带上登录令牌，页面加载完后结束下拉刷新
 */
public class SPDefalutWebViewClient extends WebViewClient {

	private final Context context;
	private final PullToRefreshWebView pullwebView;
	private long lastUpdateTime;

	public SPDefalutWebViewClient(Context context, PullToRefreshWebView pullwebView) {
		this.context = context;
		this.pullwebView = pullwebView;
	}

	/**
	 * 在地址后加上当前令牌及appsn；未登录（没有令牌）时抛出异常，由调用方转到登录页
	 */
	public String reMakeTokenUrl(String url) throws Exception {
		SPApplication app = AppContext.getContext();
		if (StringUtil.isBlank(app.getToken())) {
			throw new Exception("no token");
		}
		String appsn = app.getAppSerialNumber() == null ? "" : app.getAppSerialNumber();
		return url + (url.contains("?") ? "&" : "?") + "token=" + app.getToken() + "&appsn=" + appsn;
	}

	public void setLastUpdateTime() {
		lastUpdateTime = System.currentTimeMillis();
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (pullwebView != null) {
			pullwebView.onRefreshComplete();
		}
		setLastUpdateTime();
	}
}
