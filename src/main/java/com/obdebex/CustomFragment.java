/*
 * Shows the custom page in a pull-to-refresh web view. The page URL gets token and appsn
 * parameters added by `SPDefalutWebViewClient`, and a JavaScript bridge named "Android" exposes
 * `WebAppInterface`. Pulling down rebuilds the URL and reloads it, while pulling up does nothing.
 */
package com.obdebex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.obdebex.overridecomponent.PullToRefreshBase;
import com.obdebex.overridecomponent.PullToRefreshWebView;
import com.obdebex.webviewclient.MyWebView;
import com.obdebex.webviewclient.SPDefalutWebViewClient;
import com.obdebex.webviewclient.WebAppInterface;

public class CustomFragment extends DefaultWebViewFragment {


	public CustomFragment(SPApplication app) {
		this.app = app;
	}

	/**
	 * Used by the system when it recreates the fragment; app is then taken from the activity.
	 */
	public CustomFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With the no-argument constructor `app` starts null, so it is taken from the activity's
		// application here.
		if (app == null) {
			app = (SPApplication) getActivity().getApplication();
		}
		View rootView = inflater.inflate(R.layout.fragment_custom, container, false);
		pullwebView = (PullToRefreshWebView) rootView.findViewById(R.id.webview_custom);
		// Set a listener to be invoked when the list should be refreshed.
		pullwebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyWebView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyWebView> refreshView) {
				try {
					// The URL is rebuilt on each pull, so `reMakeTokenUrl` runs again for every
					// refresh.
					String TargetUrl = "https://m.portal.example/" + "/custom.do";
					// 重新为url加上token及appsn
					String localUrl = wvClient.reMakeTokenUrl(TargetUrl);
					mwebView.loadUrl(localUrl);
				} catch (Exception e) {
					// On failure only the refresh indicator is stopped; the old page stays.
					e.printStackTrace();
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyWebView> refreshView) {

			}
		});

		wvClient = new SPDefalutWebViewClient(getActivity(), pullwebView);
		mwebView = pullwebView.getRefreshableView();

		WebSettings webSettings = mwebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// 不使用缓存，始终从网络加载
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mwebView.setWebViewClient(wvClient);
		// This replaces the default user agent entirely rather than appending to it.
		mwebView.getSettings().setUserAgentString("User-Agent:MG_Android");
		try {

			String customUrlString = "https://m.portal.example/" + "/custom.do";
			// 重新为url加上token及appsn
			String customUrl = wvClient.reMakeTokenUrl(customUrlString);
			// The bridge is added before `loadUrl` so the page's scripts can reach it from the
			// first load.
			mwebView.addJavascriptInterface(
					new WebAppInterface(pullwebView, app), "Android");
			mwebView.loadUrl(customUrl);
			wvClient.setLastUpdateTime();
		} catch (Exception e) {
			// Any failure is only logged, and the view is returned without a page loaded.
			e.printStackTrace();
		}
		return rootView;
	}

}
