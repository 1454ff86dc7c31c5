/*
 * Lets the user pick the customer who introduced a new client. A name search fills a list of
 * customers, and tapping one returns its name and id to the caller with result code 0xce and
 * closes. The search text is kept in the name field, which queryTask sends. The first query runs
 * with an empty name when the screen opens.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.obdebex.vo.custom.CustomInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开户时选介绍人：按姓名查客户，点选后以 name、id 返回（结果0xce）
 */
public class IntroduceActivity extends BaseActivity {

	/**
	 * Starts empty, so the query made on opening sends an empty name.
	 */
	private String name = "";
	private List<CustomInfoVO> mList = new ArrayList<CustomInfoVO>();
	private SimpleBaseAdapter<CustomInfoVO> mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_introduce;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("选择介绍人");
		findViewById(R.id.navBack).setOnClickListener(this);
		((EditText) findViewById(R.id.id_custom_searchText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a query. Returning false lets the editor
				// keep its default handling of the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					name = v.getText().toString();
					queryTask();
				}
				return false;
			}
		});
		mAdapter = new SimpleBaseAdapter<CustomInfoVO>(this, mList) {
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_2;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				final CustomInfoVO vo = getItem(position);
				((TextView) holder.getView(android.R.id.text1)).setText(vo.name);
				((TextView) holder.getView(android.R.id.text2)).setText(vo.mobile);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("name", vo.name);
						// custid is converted to a string for the "id" extra.
						intent.putExtra("id", String.valueOf(vo.custid));
						setResult(0xce, intent);
						finish();
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.id_introduce_listView)).setAdapter(mAdapter);
		queryTask();
	}

	private void queryTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Always requests page 1 with 20 rows; no later pages are ever requested.
		params.put("page", "1");
		params.put("rows", "20");
		params.put("name", name);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CUSTOM_BASE_LIST, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				List<CustomInfoVO> list = new Gson().fromJson(result, new TypeToken<List<CustomInfoVO>>() {
				}.getType());
				// Each reply replaces the whole list; a null parse result leaves it empty.
				mList.clear();
				if (list != null) {
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String errorMsg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}
}
