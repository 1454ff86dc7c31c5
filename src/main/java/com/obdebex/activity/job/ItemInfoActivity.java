/*
 * Form for creating or editing a service item. init wires the fields and, only for the roles
 * AppUtil allows, shows the confirm button and makes the type, service type and status pickers
 * clickable; an itemid extra makes it load the item first. The three pickers write the chosen ids
 * into type, serviceType and status. confirm then posts those ids with the trimmed text fields to
 * SAVE_ITEM, and the service type list is fetched once and cached.
 */
package com.obdebex.activity.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.ItemListWindow;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.price.ItemVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 项目信息编辑页面
 *
 */
public class ItemInfoActivity extends BaseActivity {

	private EditText nameText, priceText, pointsText, consumepointsText, usetimeText, visitdaysText, nextdaysText, remarkText;
	private TextView typeText, serviceTypeText, statusText;
	private String itemid;// 项目id
	/**
	 * These ids are sent on save and stay empty until loaded or picked, so a new item saved
	 * without a choice sends empty type and serviceType.
	 */
	private String type = "";
	private String serviceType = "";
	/**
	 * Defaults to 1 to match statuses[0], which init shows; a status id equals its list index plus
	 * one.
	 */
	private String status = "1";
	/** 状态 1正常 2停用 */
	private final CharSequence[] statuses = {"正常", "停用"};
	/**
	 * Stays null until the first successful query; a non-null value means the list is cached and
	 * the dialog opens at once.
	 */
	private List<BaseKeyValueInfoVO> serviceTypes = null;
	private ItemListWindow mWindow;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_item_info;
	}

	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("项目");
		nameText = (EditText) findViewById(R.id.id_item_itemname);
		priceText = (EditText) findViewById(R.id.id_item_price);
		pointsText = (EditText) findViewById(R.id.id_item_points);
		consumepointsText = (EditText) findViewById(R.id.id_item_consumepoints);
		usetimeText = (EditText) findViewById(R.id.id_item_usetime);
		visitdaysText = (EditText) findViewById(R.id.id_item_visitdays);
		nextdaysText = (EditText) findViewById(R.id.id_item_nextdays);
		remarkText = (EditText) findViewById(R.id.id_item_remark);
		typeText = (TextView) findViewById(R.id.id_item_type);
		serviceTypeText = (TextView) findViewById(R.id.id_item_servicetype);
		statusText = (TextView) findViewById(R.id.id_item_status);
		statusText.setText(statuses[0]);
		// 只有这些角色可以修改
		if (AppUtil.isMaster() || AppUtil.isManager() || AppUtil.isInit()) {
			findViewById(R.id.confirm_btn_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.id_item_type_layout).setOnClickListener(this);
			findViewById(R.id.id_item_servicetype_layout).setOnClickListener(this);
			findViewById(R.id.id_item_status_layout).setOnClickListener(this);
			findViewById(R.id.confirm_btn).setOnClickListener(this);
		} else {
			// Other roles get no picker listeners and no confirm button, though the text fields
			// can still be edited.
			findViewById(R.id.confirm_btn_layout).setVisibility(View.GONE);
		}
		itemid = getIntent().getStringExtra("itemid");
		if (itemid != null && !itemid.equals("")) {
			loadItemTask();
		}
	}

	private void loadItemTask() {
		Map<String, Object> map = new HashMap<>();
		map.put("itemid", itemid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.LOAD_ITEM, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String data) {
				ItemVO vo = new Gson().fromJson(data, ItemVO.class);
				nameText.setText(vo.itemname);
				priceText.setText(vo.price);
				pointsText.setText(vo.points);
				consumepointsText.setText(vo.consumepoints);
				usetimeText.setText(vo.usetime);
				visitdaysText.setText(vo.visitdays);
				nextdaysText.setText(vo.nextdays);
				remarkText.setText(vo.remark);
				type = String.valueOf(vo.type);
				typeText.setText(vo.typename);
				serviceType = String.valueOf(vo.serviceType);
				serviceTypeText.setText(vo.servicetypename);
				// Only 1 or 2 map to a list entry; any other status keeps the default 1 and its
				// label, which avoids reading statuses[2] for a status of 3.
				if (vo.status == 1 || vo.status == 2) {
					status = String.valueOf(vo.status);
					statusText.setText(statuses[vo.status - 1]);
				}
			}

			@Override
			public void doFail(String msg) {
				AppToast.show("加载项目失败" + msg);
				// A failed load closes the page instead of leaving the form with its defaults.
				finish();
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
		case R.id.confirm_btn:
			confirm();
			break;
		case R.id.id_item_type_layout:
			if (mWindow == null) {
				mWindow = new ItemListWindow(this, "项目", BeauticianCommand.ITEM_TYPE, -1, -1);
				mWindow.setItemClickListener(new ItemListWindow.ItemClickListener() {
					@Override
					public void onClick(String classType, String classId, String className) {
						type = classId;
						typeText.setText(className);
					}
				});
				mWindow.execAsynQueryTypeTask();
			}
			// The window is shown below the back button on every tap, even while its first query
			// may still be running.
			mWindow.showAsDropDown(findViewById(R.id.navBack));
			break;
		case R.id.id_item_servicetype_layout:
			// The first tap runs the query and opens the dialog on success, and later taps reuse
			// the cached list; a failed query leaves the list null, so the next tap queries again.
			if (serviceTypes == null) {
				queryServiceTypeTask();
			} else {
				serviceTypeChooseItem();
			}
			break;
		case R.id.id_item_status_layout:
			new AlertDialog.Builder(this).setItems(statuses, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is 0 for 正常 and 1 for 停用, giving status ids 1 and 2.
					status = String.valueOf(which + 1);
					statusText.setText(statuses[which]);
				}
			}).create().show();
			break;
		}
	}

	/** 查询服务类型 */
	private void queryServiceTypeTask() {
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_SERVICE_TYPE_FOR_ITEM, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String data) {
				serviceTypes = new Gson().fromJson(data, new TypeToken<List<BaseKeyValueInfoVO>>() {
				}.getType());
				// Gson returns null for an empty response body; then no dialog opens and the next
				// tap queries again.
				if (serviceTypes != null) {
					serviceTypeChooseItem();
				}
			}

			@Override
			public void doFail(String msg) {
				AppToast.show("查询服务类型失败" + msg);
			}
		});
	}

	private void serviceTypeChooseItem() {
		// Each row shows an entry's codename, and the chosen position indexes the same
		// serviceTypes list, so the saved id and the label match.
		new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, serviceTypes) {
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				((TextView) holder.getView(android.R.id.text1)).setText(getItem(position).codename);
				return convertView;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				serviceType = serviceTypes.get(which).id;
				serviceTypeText.setText(serviceTypes.get(which).codename);
			}
		}).create().show();
	}

	private void confirm() {
		// Only the name is required; empty numeric fields such as price are sent as empty strings.
		if (nameText.getText().toString().trim().equals("")) {
			AppToast.show("名称不能为空!");
			return;
		}
		final WaitDialog wait = DialogHelper.getWaitDialog(this, "正在处理...");
		// An outside tap cannot dismiss the dialog; each callback dismisses it when the request
		// ends.
		wait.setCanceledOnTouchOutside(false);
		wait.show();
		Map<String, Object> map = new HashMap<>();
		// itemid is present only when editing; a new item is saved through the same SAVE_ITEM
		// command without it.
		if (itemid != null && !itemid.equals("")) {
			map.put("itemid", itemid);
		}
		map.put("itemname", nameText.getText().toString().trim());
		map.put("type", type);
		map.put("serviceType", serviceType);
		map.put("status", status);
		map.put("price", priceText.getText().toString().trim());
		map.put("points", pointsText.getText().toString().trim());
		map.put("consumepoints", consumepointsText.getText().toString().trim());
		map.put("usetime", usetimeText.getText().toString().trim());
		map.put("visitdays", visitdaysText.getText().toString().trim());
		map.put("nextdays", nextdaysText.getText().toString().trim());
		map.put("remark", remarkText.getText().toString().trim());
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_ITEM, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String data) {
				wait.dismiss();
				AppToast.show("保存成功");
				finish();
			}

			@Override
			public void doFail(String msg) {
				wait.dismiss();
				// On failure the page stays open with its input, so the user can correct it and
				// retry.
				AppToast.show(msg);
			}
		});
	}
}
