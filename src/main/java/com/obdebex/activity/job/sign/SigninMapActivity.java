package com.obdebex.activity.job.sign;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.sign.MySigninFragment;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.ui.activity.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图签到：显示当前位置（不绘制地图），填写地点后签到，成功返回305
 */
public class SigninMapActivity extends BaseActivity {
	private String coordinate = "";
	private EditText siteEdit;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_signin_map_confirm).setOnClickListener(this);
		String type = getIntent().getStringExtra(MySigninFragment.SIGNIN_TYPE);
		((TextView) findViewById(R.id.head_title)).setText(MySigninFragment.SIGNIN_IN.equals(type) ? "上班签到" : "下班签到");
		siteEdit = (EditText) findViewById(R.id.id_signin_map_site);
		Location location = null;
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			AppToast.show("请至权限中心打开本应用的定位权限");
		}
		if (location != null) {
			coordinate = location.getLongitude() + "," + location.getLatitude();
		}
		((TextView) findViewById(R.id.id_signin_map_position)).setText(coordinate.equals("") ? "未获取到位置" : coordinate);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.id_signin_map_confirm:
				signinTask();
				break;
		}
	}

	private void signinTask() {
		String site = siteEdit.getText().toString();
		if (site.equals("")) {
			AppToast.show("请输入签到地点");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", getIntent().getStringExtra(MySigninFragment.SIGNIN_TYPE));
		params.put("site", site);
		params.put("address", site);
		params.put("coordinate", coordinate);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_SIGNIN, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						AppToast.show("签到成功");
						setResult(305);
						finish();
					}

					@Override
					public void doFail(String error) {
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_signin_map;
	}
}
