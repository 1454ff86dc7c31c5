/*
 * Shows the home message page in a pull-to-refresh web view. onCreateView builds the web view
 * client, enables JavaScript, turns off caching and sets the user agent. It then loads a URL
 * rewritten by reMakeTokenUrl, with a WebAppInterface exposed to page script as "Android". Pulling
 * down repeats that load. If the first load throws, the user is sent to the login page and the
 * host activity finishes.
 */
package com.obdebex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.obdebex.overridecomponent.PullToRefreshBase;
import com.obdebex.overridecomponent.PullToRefreshWebView;
import com.obdebex.webviewclient.MyWebView;
import com.obdebex.webviewclient.SPDefalutWebViewClient;
import com.obdebex.webviewclient.WebAppInterface;

public class MsgFragment extends DefaultWebViewFragment {
    /**
     * Receives the application up front. The no-argument constructor leaves app null, and
     * onCreateView then takes it from the host activity.
     */
    public MsgFragment(SPApplication app) {
        this.app = app;
    }

    public MsgFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (app == null) {
            app = (SPApplication) getActivity().getApplication();
        }
        View rootView = inflater.inflate(R.layout.fragment_msg, container, false);
        pullwebView = (PullToRefreshWebView) rootView.findViewById(R.id.webview_home);
        // The listener uses wvClient and mwebView, which are assigned below. A pull can only
        // happen once the view is shown, after both are set.
        pullwebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyWebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MyWebView> refreshView){
                try {
                    // reMakeTokenUrl builds the load URL from the base page address, so a failure
                    // here lands in the catch.
                    String loadUrl = wvClient.reMakeTokenUrl("https://m.shop.example//main.do");
                    WebAppInterface interface1 = new WebAppInterface(pullwebView, app);
                    // Registering under the same name again replaces the previous "Android" object
                    // on the page.
                    mwebView.addJavascriptInterface(interface1, "Android");
                    mwebView.loadUrl(loadUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the failure path ends the refresh indicator here.
                    refreshView.onRefreshComplete();
                }
            }
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<MyWebView> refreshView) {

            }
        });



        wvClient = new SPDefalutWebViewClient(getActivity(), pullwebView);
        mwebView = pullwebView.getRefreshableView();

        // The page relies on script both for content and for calls into WebAppInterface.
        mwebView.getSettings().setJavaScriptEnabled(true);
        //不使用缓存
        mwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mwebView.getSettings().setUserAgentString("User-Agent:MG_Android");
        mwebView.setWebViewClient(wvClient);

        try {

            String loadUrl = wvClient.reMakeTokenUrl("https://m.shop.example//main.do");
            WebAppInterface interface1 = new WebAppInterface(pullwebView, app);
            mwebView.addJavascriptInterface(interface1,"Android");
            Log.i("msgfragment load..", "加载的URL为：" + loadUrl);
            mwebView.loadUrl(loadUrl);
            // The last-update time is set only after this first load, not after pull refreshes.
            wvClient.setLastUpdateTime();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed first load is treated as an unusable session, so the user is sent to log in
            // again and this screen's activity closes.
            super.gotoLoginPage(getActivity());
            getActivity().finish();
            return rootView;
        }

        return rootView;
    }

}
