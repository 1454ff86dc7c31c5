package com.obdebex.webviewclient;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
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
	 * 在地址后加上appsn及utoken（AppUtil.makeTokenHead）；没有登录信息时抛出异常，由调用方转到登录页
	 */
	public String reMakeTokenUrl(String url) throws Exception {
		Map<String, String> tokenHead = AppUtil.makeTokenHead();
		return url + (url.contains("?") ? "&" : "?") + AppConst.kUrlSN + "=" + tokenHead.get(AppConst.kUrlSN)
				+ "&" + AppConst.kUrlToken + "=" + tokenHead.get(AppConst.kUrlToken);
	}

	public void setLastUpdateTime() {
		lastUpdateTime = System.currentTimeMillis();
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
