/*
 * Base fragment holding the pull-to-refresh web view, its inner web view, the web view client and
 * the application for subclasses. `CustomFragment` fills these fields in `onCreateView`, and the
 * accessors expose them to other code. `gotoLoginPage` opens the login screen marked as coming
 * from the main page.
 */
package com.obdebex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.obdebex.overridecomponent.PullToRefreshWebView;
import com.obdebex.webviewclient.MyWebView;
import com.obdebex.webviewclient.SPDefalutWebViewClient;

public class DefaultWebViewFragment extends Fragment {
	protected PullToRefreshWebView pullwebView;
	protected MyWebView mwebView;
	protected SPDefalutWebViewClient wvClient;
	/**
	 * This field is package-private, so same-package subclasses such as `CustomFragment` assign it
	 * directly.
	 */
	SPApplication app;

	public PullToRefreshWebView getPullwebView() {
		return pullwebView;
	}

	public void setPullwebView(PullToRefreshWebView pullwebView) {
		this.pullwebView = pullwebView;
	}

	/**
	 * The inner view is returned typed as a plain `WebView`.
	 */
	public WebView getMwebView() {
		return mwebView;
	}

	public void setMwebView(MyWebView mwebView) {
		this.mwebView = mwebView;
	}

	public SPDefalutWebViewClient getWvClient() {
		return wvClient;
	}

	public void setWvClient(SPDefalutWebViewClient wvClient) {
		this.wvClient = wvClient;
	}

	public SPApplication getApp() {
		return app;
	}

	public void setApp(SPApplication app) {
		this.app = app;
	}

	/**
	 * Uses the fragment's `getResources` and `startActivity`, which require it to be attached to
	 * an activity. `context` only serves as the intent's source.
	 */
	protected void gotoLoginPage(Context context) {
		Intent intent = new Intent();
		intent.putExtra("action", getResources().getString(R.string.action_mainpage));
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}
}
