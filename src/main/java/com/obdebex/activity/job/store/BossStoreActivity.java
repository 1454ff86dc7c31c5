package com.obdebex.activity.job.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.activity.common.StoreListActivity;

/**
 * 老板的门店管理：门店列表的修改模式，右上角新建门店
 */
public class BossStoreActivity extends StoreListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("source", "1");
		super.onCreate(savedInstanceState);
		TextView more = (TextView) findViewById(R.id.head_more);
		more.setText("+");
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.head_more) {
			startActivityForResult(new Intent(this, CreateStoreActivity.class), 7111);
		}
	}
}
