/*
 * Lists customers that have already been initialised and reopens the tapped one in
 * InitCardActivity. The list is loaded by a query that takes no parameters. It is reloaded when
 * InitCardActivity returns 6181, which that screen sets at its start, so returning from it
 * normally refreshes this list.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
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
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 已初始化（已开卡）的客户：点客户再进 InitCardActivity 修改；返回时调用方（6180）刷新列表
 */
public class InitCustomActivity extends BaseActivity {

	private List<CustomBaseInfoVO> mList = new ArrayList<CustomBaseInfoVO>();
	private SimpleBaseAdapter<CustomBaseInfoVO> mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_init_custom;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("已开卡客户");
		findViewById(R.id.navBack).setOnClickListener(this);
		// Set before anything else, so any exit from this screen, including back, reports 6181 to
		// its own caller.
		setResult(6181);
		mAdapter = new SimpleBaseAdapter<CustomBaseInfoVO>(this, mList) {
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_2;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				final CustomBaseInfoVO vo = getItem(position);
				((TextView) holder.getView(android.R.id.text1)).setText(vo.name + "  " + vo.mobile);
				((TextView) holder.getView(android.R.id.text2)).setText(vo.cardname + "  余额：" + vo.consume);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(InitCustomActivity.this, InitCardActivity.class);
						// custid is converted to a string because InitCardActivity reads it with
						// getStringExtra.
						intent.putExtra("custid", String.valueOf(vo.custid));
						intent.putExtra("name", vo.name);
						// onActivityResult matches request code 6180 to decide whether to reload.
						startActivityForResult(intent, 6180);
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.id_initcustom_listView)).setAdapter(mAdapter);
		queryTask();
	}

	private void queryTask() {
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.INITCUSTOM, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				List<CustomBaseInfoVO> list = new Gson().fromJson(result, new TypeToken<List<CustomBaseInfoVO>>() {
				}.getType());
				// Each successful reply replaces the whole list; a null parse result leaves it
				// empty.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match before the list is queried again.
		if (requestCode == 6180 && resultCode == 6181) {
			queryTask();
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
