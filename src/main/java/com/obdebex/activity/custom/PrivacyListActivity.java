/*
 * Shows a customer's privacy fields fetched from the server and lets each one be edited, saving
 * the full set back after every change. queryPrivacyTask fills mList for the adapter and flattens
 * each field's value into the shared privacy list of id/value maps. Each edit, from the inline
 * picker or from a child screen, first drops every privacy entry with that field id, then adds the
 * new entries and calls savePrivacyTask. A successful save triggers a fresh query that rebuilds
 * both lists. custid and cid come from the launching intent and are sent with each request.
 */
package com.obdebex.activity.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.privacy.PrivacyInfoVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美容业务：信息采集主界面
 */
public class PrivacyListActivity extends BaseActivity {
	/**
	 * Intent extra keys shared with the child screens; PRIVACY_ID equals the "id" key that
	 * PrivacyModifyActivity reads and writes.
	 */
	public static final String PRIVACY_ID = "id";
	public static final String PRIVACY_TYPE = "type";
	public static final String PRIVACY_CHECKED = "checked";
	public static final String PRIVACY_VALUE = "value";
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Rows shown by the list; this list object is passed to the adapter, so it is cleared and
	 * refilled in place and then followed by notifyDataSetChanged.
	 */
	private List<PrivacyInfoVO> mList = new ArrayList<PrivacyInfoVO>();
	private String custid;
	private String cid;
	/**
	 * One map per selected value, keyed "id" and "value", so a field with several values has
	 * several maps with the same id; the whole list is sent as the "privacy" parameter on each
	 * save.
	 */
	private List<Map<String, Object>> privacy = new ArrayList<Map<String, Object>>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("信息采集");
		findViewById(R.id.navBack).setOnClickListener(this);

		if (getIntent() != null) {
			custid = getIntent().getStringExtra("custid");
			cid = getIntent().getStringExtra("cid");
		}

		mListView = (ListView) findViewById(R.id.id_listView);
		mAdapter = new MyAdapter(PrivacyListActivity.this, mList);
		mListView.setAdapter(mAdapter);
		// Started after the adapter is attached, so the async result can refresh the list
		// directly.
		queryPrivacyTask(); // 查询客户隐私信息
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}

	/**
	 * 可选项
	 * 
	 * @param choose
	 */
	private void ChooseItem(final String type, final String choose) {
		final NumberPicker valuePicker = new NumberPicker(PrivacyListActivity.this);
		// A comma list becomes labels indexed from zero, so "A,B,C" gives the range 0..2; a
		// "min~max" string such as "1~10" sets the numeric range 1..10 directly.
		if (choose.indexOf(",") != -1) {
			String[] values = choose.split(",");
			valuePicker.setDisplayedValues(values);
			valuePicker.setMinValue(0);
			valuePicker.setMaxValue(values.length - 1);
		} else if (choose.indexOf("~") != -1) {
			String[] values = choose.split("~");
			int minValue = Integer.valueOf(values[0]);
			int maxValue = Integer.valueOf(values[1]);
			valuePicker.setMinValue(minValue);
			valuePicker.setMaxValue(maxValue);
		}

		new AlertDialog.Builder(PrivacyListActivity.this).setView(valuePicker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes existing entries for this field; i-- rechecks index i, because
						// the removal shifts the next entry into it.
						for (int i = 0; i < privacy.size(); i++) {
							if (privacy.get(i).get("id").equals(type)) {
								privacy.remove(i);
								i--;
							}
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", type);
						// For a comma list the picked index maps back to its label, so index 1 of
						// "A,B,C" stores "B"; for a range the picked Integer itself is stored.
						if (choose.indexOf(",") != -1) {
							String[] values = choose.split(",");
							map.put("value", values[valuePicker.getValue()]);
						} else if (choose.indexOf("~") != -1) {
							map.put("value", valuePicker.getValue());
						}
						privacy.add(map);
						savePrivacyTask();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from the item screen launched with request 191, accepted only with result code
		// 192; each returned string becomes its own map for that field id.
		if (requestCode == 191
				&& resultCode == 192) {
			if (data != null) {
				String id = data.getStringExtra(PRIVACY_ID);
				ArrayList<String> value = data.getStringArrayListExtra(PRIVACY_VALUE);
				for (int i = 0; i < privacy.size(); i++) {
					if (privacy.get(i).get("id").equals(id)) {
						privacy.remove(i);
						i--;
					}
				}
				for (String string : value) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", id);
					map.put("value", string);
					privacy.add(map);
				}
				savePrivacyTask();
			}
		}

		// Result from PrivacyModifyActivity (request 195, result 196); the single returned text
		// replaces all of that field's entries.
		if (requestCode == 195
				&& resultCode == 196) {
			if (data != null) {
				String id = data.getStringExtra(PRIVACY_ID);
				String content = data.getStringExtra(PrivacyModifyActivity.TYPE_CONTENT);

				for (int i = 0; i < privacy.size(); i++) {
					if (privacy.get(i).get("id").equals(id)) {
						privacy.remove(i);
						i--;
					}
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("value", content);
				privacy.add(map);
				savePrivacyTask();
			}
		}
	}

	/**
	 * 查询客户隐私信息
	 */
	private void queryPrivacyTask() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("custid", custid);
		param.put("cid", cid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CUSTOM_PRIVACY_NEW,
				param, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String data) {
						TypeToken<List<PrivacyInfoVO>> typeToken = new TypeToken<List<PrivacyInfoVO>>() {
						};
						List<PrivacyInfoVO> list = new Gson().fromJson(data, typeToken.getType());
						mList.clear();
						// Both lists are cleared even when parsing yields null, so an empty
						// response leaves an empty screen and an empty privacy list.
						privacy.clear();
						if (list != null)
							mList.addAll(list);
						mAdapter.notifyDataSetChanged();
						// Rebuilds privacy from the server values: null values are skipped, and a
						// value of "a,b" becomes two maps with the same id.
						for (PrivacyInfoVO vo : mList) {
							if (vo.value == null)
								continue;
							if (vo.value.indexOf(",") != -1) {
								String[] values = vo.value.split(",");
								for (String string : values) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", vo.id);
									map.put("value", string);
									privacy.add(map);
								}
							} else {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", vo.id);
								map.put("value", vo.value);
								privacy.add(map);
							}
						}
					}

					@Override
					public void doFail(String msg) {
					}
				});

	}

	/**
	 * 保存客户隐私信息，成功后重新查询
	 */
	private void savePrivacyTask() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("custid", custid);
		param.put("cid", cid);
		param.put("privacy", privacy);
		String token = AppContext.getContext().getToken();
		// The wait dialog cannot be dismissed by an outside touch while the save runs; either
		// callback dismisses it.
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_CUSTOM_PRIVACY, param,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String data) {
						dialog.dismiss();
						// Re-querying makes both the rows and the privacy list reflect what the
						// server stored.
						queryPrivacyTask();
					}

					@Override
					public void doFail(String msg) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Binds each PrivacyInfoVO to a name/text row and routes a tap to the editor that matches the
	 * field type.
	 */
	private class MyAdapter extends SimpleBaseAdapter<PrivacyInfoVO> {

		public MyAdapter(Context context, List<PrivacyInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_privacy;
		}

		@Override
		public View getItemView(final int position, View itemView, ViewHolder holder) {
			final PrivacyInfoVO vo = (PrivacyInfoVO) getItem(position);
			TextView tvName = (TextView) holder.getView(R.id.id_privacy_name);
			TextView tvText = (TextView) holder.getView(R.id.id_privacy_text);
			tvName.setText(vo.name);

			// Text "170" with unit "cm" shows "170cm"; a null text shows nothing, even when a unit
			// is present.
			String text = "";
			if (vo.text != null) {
				text = vo.text + (vo.unit == null ? "" : vo.unit);
			}

			tvText.setText(text);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type "0" is edited in place with a picker. "1" and "2" open the item screen
					// with the field's option list and current value. Any other type opens the
					// free-text editor.
					if (vo.type.equals("0")) {
						ChooseItem(vo.id, vo.choose);
					} else if (vo.type.equals("1") || vo.type.equals("2")) {
						Intent i = new Intent();
						i.setClass(PrivacyListActivity.this, PrivacyItemActivity.class);
						i.putExtra(PRIVACY_ID, vo.id);
						i.putExtra(PRIVACY_VALUE, (Serializable) vo.list);
						i.putExtra(PRIVACY_TYPE, vo.type);
						i.putExtra(PRIVACY_CHECKED, vo.value);
						startActivityForResult(i, 191);
					} else {
						Intent i = new Intent();
						i.setClass(PrivacyListActivity.this, PrivacyModifyActivity.class);
						i.putExtra(PRIVACY_ID, vo.id);
						i.putExtra(PRIVACY_TYPE, vo.type);
						i.putExtra(PrivacyModifyActivity.TITLE,
								vo.name + (StringUtil.isBlank(vo.unit) ? "" : "(单位：" + vo.unit + ")"));
						i.putExtra(PrivacyModifyActivity.TYPE_CONTENT, vo.text);
						startActivityForResult(i, 195);
					}
				}
			});
			return itemView;
		}
	}
}
