/*
 * Shows one store's appointments for today. init sets the title from "storename" and posts a
 * schedule query for "storeid". On a non-empty reply it swaps BeautyTimeStyleFragment, built from
 * the parsed list, into R.id.content.
 */
package com.obdebex.ui.activity.appointment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.DateUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.fragment.manager.BeautyTimeStyleFragment;
import com.obdebex.ui.vo.appoint.BeautyInfoVO;
import com.obdebex.utils.network.HttpClientBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老板查看某门店今天的预约(按时间),门店由 "storeid"、"storename" 传入
 */
public class BossDetailActivity extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("storename"));
		findViewById(R.id.navBack).setOnClickListener(this);

		Map<String, Object> map = new HashMap<String, Object>();
		// beautid is sent explicitly as null alongside storeid.
		map.put("beautid", null);
		map.put("storeid", getIntent().getStringExtra("storeid"));
		// Today's date is sent using a full date-time pattern.
		map.put("date", DateUtil.formatDate(DateUtil.getToday(), "yyyy-MM-dd HH:mm:ss"));
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_SCHEDULE, map,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String t) {
						List<BeautyInfoVO> list = new Gson().fromJson(t, new TypeToken<List<BeautyInfoVO>>() {}.getType());
						// A null or empty reply leaves the content area as the layout defines it.
						if (list == null || list.size() == 0)
							return;
						// commitAllowingStateLoss lets the replace go through even if the reply
						// arrives after the activity has saved its state.
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.content, BeautyTimeStyleFragment.getInstance(list))
								.commitAllowingStateLoss();
					}

					// Failures are ignored.
					@Override
					public void doFail(String e) {
					}
				});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_appoint_common;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}
}
