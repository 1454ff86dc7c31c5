package com.obdebex.activity.job.toker;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.vo.toker.MyResourceInfoVO;
import com.obdebex.wechathelper.WxAutoClickAccessibilityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加微信好友：客源财富选中的客源（"friends"）交给无障碍服务，在微信中逐个添加
 */
public class WxAutoAddFriendActivity extends WxAutoTokerActivity {

	private List<String> friends = new ArrayList<String>();

	@Override
	protected void init(Bundle savedInstanceState) {
		HashMap<String, MyResourceInfoVO> map = (HashMap<String, MyResourceInfoVO>) getIntent().getSerializableExtra("friends");
		if (map != null) {
			for (MyResourceInfoVO vo : map.values()) {
				friends.add(vo.name);
			}
		}
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.txt_tip)).setText("*温馨提示：\n 共" + friends.size() + "个，开始后打开微信，将自动逐个添加到通讯录.");
		ListView listView = (ListView) findViewById(R.id.id_listView);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, friends));
	}

	@Override
	protected int getAutoType() {
		return 3;
	}

	@Override
	protected void openWx() {
		WxAutoClickAccessibilityService.Friends = friends;
		super.openWx();
	}
}
