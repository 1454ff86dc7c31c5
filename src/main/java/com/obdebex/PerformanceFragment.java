/*
 * Statistics tab. It builds a pull-to-refresh web view, asks the web view client for the
 * performance URL with a token attached, loads it, and reloads it on pull-down. Any exception
 * while building or loading that URL sends the user to the login page.
 */
package com.obdebex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.obdebex.apputil.AppConst;
import com.obdebex.overridecomponent.PullToRefreshBase;
import com.obdebex.overridecomponent.PullToRefreshWebView;
import com.obdebex.webviewclient.MyWebView;
import com.obdebex.webviewclient.SPDefalutWebViewClient;
import com.obdebex.webviewclient.WebAppInterface;

/**
 * 统计页：下拉刷新的网页，加载带令牌的业绩统计地址
 */
public class PerformanceFragment extends DefaultWebViewFragment {

	/**
	 * No-argument constructor for fragment re-creation by the framework; app is not assigned on
	 * this path.
	 */
	public PerformanceFragment() {
	}

	public PerformanceFragment(SPApplication app) {
		this.app = app;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_performance, container, false);
		pullwebView = (PullToRefreshWebView) rootView.findViewById(R.id.webview_performance);
		pullwebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyWebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyWebView> refreshView) {
				try {
					// Pull-down builds the token URL again instead of calling reload, so every
					// refresh asks the client for a new token URL.
					mwebView.loadUrl(wvClient.reMakeTokenUrl(AppConst.kTabUrl_Performance));
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the refresh indicator is closed here before the user is sent to
					// the login page.
					refreshView.onRefreshComplete();
					gotoLoginPage(getActivity());
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyWebView> refreshView) {
			}
		});

		// The refresh listener above is registered earlier but reads wvClient and mwebView only
		// when a pull happens, and by then these assignments have run.
		wvClient = new SPDefalutWebViewClient(getActivity(), pullwebView);
		mwebView = pullwebView.getRefreshableView();
		WebSettings webSettings = mwebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mwebView.setWebViewClient(wvClient);
		webSettings.setUserAgentString("User-Agent:MG_Android");
		try {
			String url = wvClient.reMakeTokenUrl(AppConst.kTabUrl_Performance);
			// The bridge is registered before loadUrl so that the page's script can see the
			// Android object from its first load.
			mwebView.addJavascriptInterface(new WebAppInterface(pullwebView, app), "Android");
			mwebView.loadUrl(url);
			wvClient.setLastUpdateTime();
		} catch (Exception e) {
			e.printStackTrace();
			gotoLoginPage(getActivity());
		}
		return rootView;
	}
}
