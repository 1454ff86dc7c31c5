/*
 * Initialises one customer's account and cards on two pages that share a single customer record.
 * The record is fetched first by "custid". Only when it arrives are both fragments created with
 * the same arguments (record and custid) and added to one container, with the card page hidden.
 * Tab clicks swap which fragment is visible.
 */
package com.obdebex.activity.job.cashier;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.cashier.InitAccountFragment;
import com.obdebex.fragment.cashier.InitCardFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化客户：账户（InitAccountFragment）和卡项（InitCardFragment）两页；返回时调用方（6180）刷新列表
 */
public class InitCardActivity extends BaseActivity {

	private String custid;
	private Fragment accountFragment, cardFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_init_card;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		custid = getIntent().getStringExtra("custid");
		((TextView) findViewById(R.id.head_title)).setText("初始化-" + getIntent().getStringExtra("name"));
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_init_tab_account).setOnClickListener(this);
		findViewById(R.id.id_init_tab_card).setOnClickListener(this);
		// Result 6181 is set at the start, so the caller receives it however this screen closes,
		// including by the back arrow.
		setResult(6181);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CUSTOM_INFO, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				Bundle args = new Bundle();
				args.putSerializable("vo", new Gson().fromJson(result, CustomBaseInfoVO.class));
				args.putString("custid", custid);
				accountFragment = new InitAccountFragment();
				accountFragment.setArguments(args);
				cardFragment = new InitCardFragment();
				cardFragment.setArguments(args);
				// commitAllowingStateLoss is used because the reply may arrive after the activity
				// has saved its state, and a plain commit would throw at that point.
				getSupportFragmentManager().beginTransaction().add(R.id.id_init_content, accountFragment)
						.add(R.id.id_init_content, cardFragment).hide(cardFragment).commitAllowingStateLoss();
			}

			@Override
			public void doFail(String errorMsg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_init_tab_account:
		case R.id.id_init_tab_card:
			// accountFragment stays null until the query succeeds, so tab clicks made before then,
			// or after a failed query, do nothing. Tapping the account tab shows the account page
			// and hides the card page; the card tab does the reverse.
			if (accountFragment != null) {
				boolean account = v.getId() == R.id.id_init_tab_account;
				getSupportFragmentManager().beginTransaction().show(account ? accountFragment : cardFragment)
						.hide(account ? cardFragment : accountFragment).commit();
			}
			break;
		}
	}
}
