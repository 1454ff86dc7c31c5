/*
 * Shows one month of sign-in records, one row per day, for the current user or for the employee
 * named in the intent. Two buttons move the month Calendar back or forward, and each change calls
 * querySigninTask. That method formats the month, shows it, posts it with the optional beautid and
 * replaces the list. Each row shows the day followed by one line per entry with its kind, time and
 * site.
 */
package com.obdebex.activity.job.sign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.signin.SigninInfoVO;
import com.obdebex.vo.signin.SigninStateInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到记录：按月查看本人或某员工（beautid）每天的签到
 */
public class SigninHistoryActivity extends BaseActivity {
	/**
	 * Starts at the current month. Calendar.add rolls the year as needed, so one step back from
	 * January gives December of the previous year.
	 */
	private Calendar month = Calendar.getInstance();
	private TextView monthText;
	private List<SigninInfoVO> mList = new ArrayList<SigninInfoVO>();
	private MyAdapter mAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		String beautname = getIntent().getStringExtra("beautname");
		((TextView) findViewById(R.id.head_title)).setText(beautname != null ? beautname + "的签到记录" : "签到记录");
		monthText = (TextView) findViewById(R.id.id_signin_history_month);
		findViewById(R.id.id_signin_history_last).setOnClickListener(this);
		findViewById(R.id.id_signin_history_next).setOnClickListener(this);
		mAdapter = new MyAdapter(this, mList);
		((ListView) findViewById(R.id.id_signin_history_listView)).setAdapter(mAdapter);
		querySigninTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.id_signin_history_last:
				month.add(Calendar.MONTH, -1);
				querySigninTask();
				break;
			case R.id.id_signin_history_next:
				month.add(Calendar.MONTH, 1);
				querySigninTask();
				break;
		}
	}

	private void querySigninTask() {
		// The same yyyy-MM string is both shown and sent, so the label always matches the
		// requested month.
		String monthStr = new SimpleDateFormat("yyyy-MM").format(month.getTime());
		monthText.setText(monthStr);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("month", monthStr);
		// beautid is sent only when the intent has one; otherwise the request carries the month
		// alone.
		if (getIntent().getStringExtra("beautid") != null) {
			params.put("beautid", getIntent().getStringExtra("beautid"));
		}
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_SIGNIN_LIST, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<SigninInfoVO> list = new Gson().fromJson(result, new TypeToken<List<SigninInfoVO>>() {
						}.getType());
						// The list is replaced each time, so switching months never mixes days.
						mList.clear();
						if (list != null) mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String error) {
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_signin_history;
	}

	private class MyAdapter extends SimpleBaseAdapter<SigninInfoVO> {
		public MyAdapter(Context context, List<SigninInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			// Platform two-line row: text1 holds the day and text2 holds the entries.
			return android.R.layout.simple_list_item_2;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			SigninInfoVO vo = getItem(position);
			((TextView) holder.getView(android.R.id.text1)).setText(vo.day);
			StringBuilder sb = new StringBuilder();
			// A day with a null list shows an empty second line.
			if (vo.list != null) {
				// Any type other than 1, 3 or 4 falls into the last branch and gets the same label
				// as type 2; trim then drops the final newline.
				for (SigninStateInfoVO s : vo.list) {
					// 1未签到 2上班 3下班 4外勤打卡
					sb.append(s.type == 1 ? "未签到" : s.type == 3 ? "下班" : s.type == 4 ? "外勤" : "上班")
							.append(" ").append(s.time != null ? s.time : "").append(" ").append(s.site != null ? s.site : "").append("\n");
				}
			}
			((TextView) holder.getView(android.R.id.text2)).setText(sb.toString().trim());
			return convertView;
		}
	}
}
