package com.obdebex.activity.job.study;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.vo.today.news.NewsInfoVO;

/**
 * 文章页：显示传入文章（"vo"）的网页，标题取"title"，否则取文章标题
 */
public class StudyWebViewActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_study_webview;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		NewsInfoVO vo = (NewsInfoVO) getIntent().getSerializableExtra("vo");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.head_title)).setText(title != null ? title : vo == null ? "" : vo.title);
		WebView webView = (WebView) findViewById(R.id.id_study_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		if (vo != null && vo.url != null) {
			webView.loadUrl(vo.url);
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
