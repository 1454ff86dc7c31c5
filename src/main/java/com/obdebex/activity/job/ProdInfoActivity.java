/*
 * Edits one product: it loads the existing record when the launching intent carries a non-empty
 * gid, lets the user pick a unit, label and status, and posts the form back to the server. Unit
 * and label lists are fetched from the server on the first tap and then cached in fields, so later
 * taps open the chooser at once. The chosen ids live in the label, unit and status fields, apart
 * from the names shown on screen, and confirm() sends those ids with the trimmed text fields. Only
 * master, manager or init users get the save button and the pickers.
 */
package com.obdebex.activity.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.price.ProdVO;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 产品信息编辑页面
 *
 */
public class ProdInfoActivity extends BaseActivity {

	private UserInfoVO userInfo;
	private EditText prodnameText,priceText,giftpointsText,remarkText;
	private TextView labelText,unitText,statusText;
	/**
	 * When null or empty the screen starts blank, no load runs, and confirm() sends no gid key.
	 */
	private String gid;// 产品gid
	/**
	 * label, unit and status hold the ids that are saved, while the matching TextViews show names;
	 * they stay as set here until a picker or the load changes them.
	 */
	private String label ="";
	private String unit ="";
	private String status = "";
	/**
	 * Status is saved as the index into this array, as a string, so the first entry is "0" and the
	 * second is "1".
	 */
	private final CharSequence[] statuses = { "上架", "下架" };
	/**
	 * Null means "not fetched yet": onClick uses that to choose between querying the server and
	 * opening the chooser.
	 */
	private List<BaseKeyValueInfoVO> labelList = null;
	private List<BaseKeyValueInfoVO> unitList = null;
	protected void  init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		this.findViewById(R.id.navBack).setOnClickListener(this);

		findViewById(R.id.head_more).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("产品");

		prodnameText = (EditText) findViewById(R.id.id_prod_goodsname);
		priceText = (EditText) findViewById(R.id.id_prod_price);
		giftpointsText = (EditText) findViewById(R.id.id_prod_giftpoints);
		remarkText = (EditText) findViewById(R.id.id_prod_remark);

        // For other roles the save row is hidden and the picker rows get no click listener, so
        // tapping them does nothing and no save request can start here.
        if(AppUtil.isMaster() || AppUtil.isManager() || AppUtil.isInit()){
            findViewById(R.id.confirm_btn_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_prod_unit_layout).setOnClickListener(this);
            findViewById(R.id.id_prod_label_layout).setOnClickListener(this);
            findViewById(R.id.id_prod_status_layout).setOnClickListener(this);
            findViewById(R.id.confirm_btn).setOnClickListener(this);
        }else{
            findViewById(R.id.confirm_btn_layout).setVisibility(View.GONE);
        }
		labelText = (TextView) findViewById(R.id.id_prod_label);
		unitText = (TextView) findViewById(R.id.id_prod_unit);
		statusText = (TextView) findViewById(R.id.id_prod_status);
		// Default index 0, so a new product is saved with status "0" unless the user picks another
		// one.
		status = String.valueOf(0);
		statusText.setText(statuses[0]);

		if (getIntent() != null) {
			gid = getIntent().getStringExtra("gid");
			// An empty gid skips the load and leaves the defaults set above.
			if(gid != null && !gid.equals("")){
				execAsynLoadProdInfoTask();
			}
		}
	}


	/**
	 * Fills the form from the stored product, its status included when it is an index into
	 * statuses.
	 */
	private void execAsynLoadProdInfoTask() {
		Map<String, Object> map = new HashMap<>();
		map.put("gid", gid);

		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.LOAD_PROD, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String data) {
				// The anonymous TypeToken subclass keeps the generic type so Gson can map the JSON
				// into a ProdVO.
				Type type = new TypeToken<ProdVO>() {
				}.getType();
				ProdVO prodVO  = new Gson().fromJson(data, type);

				prodnameText.setText(prodVO.goodsname);
				priceText.setText(prodVO.price);
				giftpointsText.setText(prodVO.points);

				remarkText.setText(prodVO.remark);
				// The loaded ids are kept in fields, so saving without reopening the pickers sends
				// the same label and unit back.
				label = prodVO.label;
				labelText.setText(prodVO.labelname);
				unit = prodVO.unit;
				unitText.setText(prodVO.unitname);
				// An out-of-range value keeps the default: with two entries, a stored status of 2
				// leaves "0" and the first entry in place.
				if (prodVO.status >= 0 && prodVO.status < statuses.length) {
					status = String.valueOf(prodVO.status);
					statusText.setText(statuses[prodVO.status]);
				}
			}

			// A failed load shows the error and closes the screen, so a blank form cannot be saved.
			@Override
			public void doFail(String msg) {
				AppToast.show(msg);
				ProdInfoActivity.this.finish();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_prod_info;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.navBack: // 返回
				this.finish();
				break;
			case R.id.confirm_btn:
				confirm();
				break;
			case R.id.id_prod_unit_layout:
				// The first tap fetches the list, and the success callback opens the chooser. A
				// failed fetch leaves the field null, so the next tap tries again.
				if (unitList == null)
					queryUnitListTask();
				else
					unitChooseItem();
				break;
			case R.id.id_prod_label_layout:
				if (labelList == null)
					queryLabelListTask();
				else
					labelChooseItem();
				break;
			case R.id.id_prod_status_layout:
				statusChooseItem();
				break;
			default:
				break;
		}
	}

	/**
	 * which is 0 or 1, the position in statuses, and is stored as its string form.
	 */
	private void statusChooseItem() {
		new AlertDialog.Builder(ProdInfoActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				.setItems(statuses, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						status = String.valueOf(which);
						statusText.setText(statuses[which]);
					}
				}).create().show();
	}

	private void queryUnitListTask() {
		final WaitDialog wait = DialogHelper
				.getWaitDialog(ProdInfoActivity.this, "正在处理...");
		// The wait dialog cannot be closed by tapping outside it, which blocks repeat taps until a
		// callback dismisses it; both callbacks do so.
		wait.setCanceledOnTouchOutside(false);
		wait.show();

		HttpClientBase.postAsyn(ProdInfoActivity.this, AppContext.getContext().getToken(), BeauticianCommand.GET_PRODUNIT_LIST, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String data) {
				wait.dismiss();
				//对返回的数据进行解析
				Type type = new TypeToken<List<BaseKeyValueInfoVO>>() {
				}.getType();
				// The list is cached for the life of the activity and is never refreshed.
				unitList = new Gson().fromJson(data, type);

				unitChooseItem();
			}

			@Override
			public void doFail(String msg) {
				wait.dismiss();

				AppToast.show("查询单位失败" + msg);
			}
		});
	}


	/**
	 * Each row shows codename, and the click stores the row's id. Positions match unitList because
	 * the adapter is built from the same list.
	 */
	private void unitChooseItem() {
		new AlertDialog.Builder(ProdInfoActivity.this)
				.setAdapter(
						new SimpleBaseAdapter<BaseKeyValueInfoVO>(ProdInfoActivity.this, unitList) {

							@Override
							public View getItemView(int position, View convertView, ViewHolder holder) {
								final BaseKeyValueInfoVO vo = getItem(position);

								((TextView) holder.getView(android.R.id.text1)).setText(vo.codename);

								return convertView;
							}

							@Override
							public int getItemResource() {
								return android.R.layout.simple_list_item_1;
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 选择单位
								unit = unitList.get(which).id;
								unitText.setText(unitList.get(which).codename);
							}
						}).create().show();
	}


	/**
	 * Works like queryUnitListTask: wait dialog, fetch, cache in labelList, then open the chooser.
	 */
	private void queryLabelListTask() {
		final WaitDialog wait = DialogHelper
				.getWaitDialog(ProdInfoActivity.this, "正在处理...");
		wait.setCanceledOnTouchOutside(false);
		wait.show();

		HttpClientBase.postAsyn(ProdInfoActivity.this, AppContext.getContext().getToken(), BeauticianCommand.GET_PRODLABEL_LIST, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String data) {
				wait.dismiss();

				//对返回的数据进行解析
				Type type = new TypeToken<List<BaseKeyValueInfoVO>>() {
				}.getType();
				// labelList is cached the same way as unitList, so later taps skip the request.
				labelList  =  new Gson().fromJson(data, type);

				labelChooseItem();
			}

			@Override
			public void doFail(String msg) {
				wait.dismiss();

				AppToast.show("查询单位失败" + msg);
			}
		});
	}


	private void labelChooseItem() {
		new AlertDialog.Builder(ProdInfoActivity.this)
				.setAdapter(
						new SimpleBaseAdapter<BaseKeyValueInfoVO>(ProdInfoActivity.this, labelList) {

							@Override
							public View getItemView(int position, View convertView, ViewHolder holder) {
								final BaseKeyValueInfoVO vo = getItem(position);

								((TextView) holder.getView(android.R.id.text1)).setText(vo.codename);

								return convertView;
							}

							@Override
							public int getItemResource() {
								return android.R.layout.simple_list_item_1;
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 选择标签
								label = labelList.get(which).id;
								labelText.setText(labelList.get(which).codename);
							}
						}).create().show();
	}


	/**
	 * Sends the fields as entered after trimming. A unit or label never picked goes out as an
	 * empty string.
	 */
	private void confirm(){
		final WaitDialog wait = DialogHelper.getWaitDialog(ProdInfoActivity.this, "正在处理...");
		wait.setCanceledOnTouchOutside(false);
		wait.show();

		Map<String, Object> map = new HashMap<>();
		// The gid key is added only for an existing product, so a new product's request carries no
		// gid.
		if(gid!=null && !gid.equals("")){
			map.put("gid", gid);
		}
		map.put("goodsname", prodnameText.getText().toString().trim());
		map.put("unit", unit);
		map.put("status", status);
		map.put("label", label);
		map.put("price", priceText.getText().toString().trim());
		map.put("points", giftpointsText.getText().toString().trim());
		map.put("remark", remarkText.getText().toString().trim());

		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_PROD, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String data) {
				wait.dismiss();

				AppToast.show("保存成功");
				// The screen closes only on success. On failure it stays open with the input
				// intact so the user can retry.
				ProdInfoActivity.this.finish();
			}

			@Override
			public void doFail(String msg) {
				wait.dismiss();

				AppToast.show(msg);
			}
		});
	}
}
