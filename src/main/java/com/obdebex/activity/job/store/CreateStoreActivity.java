package com.obdebex.activity.job.store;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 新建或修改门店（"vo"为要修改的门店），保存成功返回7112
 */
public class CreateStoreActivity extends BaseActivity {
	private StoreInfoVO vo;
	private EditText nameEdit;
	private RadioGroup typeGroup;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_store_confirm).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.id_store_name);
		typeGroup = (RadioGroup) findViewById(R.id.id_store_type);
		vo = (StoreInfoVO) getIntent().getSerializableExtra("vo");
		((TextView) findViewById(R.id.head_title)).setText(vo == null ? "新建门店" : "修改门店");
		if (vo != null) {
			nameEdit.setText(vo.storename);
			if ("DMLX02".equals(vo.type)) typeGroup.check(R.id.id_store_type_main);
			else if ("DMLX04".equals(vo.type)) typeGroup.check(R.id.id_store_type_join);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.id_store_confirm:
				saveStoreTask();
				break;
		}
	}

	private void saveStoreTask() {
		String name = nameEdit.getText().toString().trim();
		if (name.equals("")) {
			AppToast.show("请输入门店名称");
			return;
		}
		int checked = typeGroup.getCheckedRadioButtonId();
		Map<String, Object> params = new HashMap<String, Object>();
		if (vo != null) params.put("storeid", vo.storeid);
		params.put("storename", name);
		params.put("type", checked == R.id.id_store_type_main ? "DMLX02" : checked == R.id.id_store_type_join ? "DMLX04" : "DMLX03");
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_STORE, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						AppToast.show("保存成功");
						setResult(7112);
						finish();
					}

					@Override
					public void doFail(String error) {
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_store;
	}
}
