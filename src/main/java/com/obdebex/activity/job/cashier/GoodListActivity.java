/*
 * Shows stock goods fetched from the server in a list where each row has a checkbox and a
 * plus/minus quantity counter, and checks the selection when the header's confirm button is
 * tapped. queryGoodsListTask fills mList asynchronously and refreshes MyAdapter. Each row bind
 * copies the row's counter into its GoodsListDetail.goodsnum and wires the checkbox to add or
 * remove that object in the shared SPApplication.mList. Counters and check states are kept in
 * position-keyed maps outside the views, so they survive row recycling.
 */
package com.obdebex.activity.job.cashier;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.bill.GoodsListDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 院装领用入口
 */
public class GoodListActivity extends BaseActivity{
	
	/**
	 * Goods returned by the server; the same list object is handed to the adapter.
	 */
	private List<GoodsListDetail> mList = new ArrayList<>();
	
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * One map per row position holding that row's counter as a decimal string under "number".
	 */
	private List<HashMap<String,String>> list = null;
	/**
	 * Static and keyed by row position, not by goods; each new MyAdapter replaces it with a fresh
	 * map.
	 */
	private static HashMap<Integer, Boolean> isSelected;// 用于记录每个条目的勾选状态
	
	@Override
	protected void init(Bundle state) {
		super.init(state);
		// Clears selections left in the application-wide list so this screen starts with nothing
		// selected.
		SPApplication.mList.clear();
		
		((TextView) findViewById(R.id.head_title)).setText("院装领用");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		TextView addButton = (TextView) findViewById(R.id.head_more);
		addButton.setText("确定");
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(this);
		
		// 获取控件
		mListView = (ListView) findViewById(R.id.id_goods_list);
		
		mAdapter =new MyAdapter(this, mList);
		
		mListView.setAdapter(mAdapter);
		queryGoodsListTask();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
			
		case R.id.head_more:
			// Stops at the first failing item and stays open; the screen finishes only when every
			// selected item passes, and at once when nothing is selected.
			for (int i = 0; i <SPApplication.mList.size(); i++) {
				String result = SPApplication.mList.get(i).stockname;
				// Keeps the text between '[' and the first '.', so "[12.5]" yields "12" and
				// "[0.5]" yields "0".
				result = result.substring(result.indexOf("[")+1, result.indexOf("."));
				if(result.equals("0")){
					AppToast.show("库存为0，加入不了");
					return;
				}
				// With a stock of "12" and a quantity of 15, 12 < 15 shows the over-stock message;
				// a zero stock has already been rejected above.
				if(Double.parseDouble(result) < SPApplication.mList.get(i).goodsnum){
					AppToast.show("数量大于库存量");
					return;
				}else if(SPApplication.mList.get(i).goodsnum==0){
					AppToast.show("数量不能小于0");
					return;
				}
			}
			finish();
			break;
		}
	}
	
	/**
	 * 查询产品列表
	 */
	private void queryGoodsListTask(){
		// The dialog cannot be dismissed by touching outside it and is closed in both callbacks.
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		String userToken = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(GoodListActivity.this, userToken, BeauticianCommand.QUERY_STOCK_GOODS, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				dialog.dismiss();
				Type type = new TypeToken<List<GoodsListDetail>>() {}.getType();
				List<GoodsListDetail> tempList = new Gson().fromJson(result, type);
				// The list is cleared and refilled rather than reassigned, so it stays the object
				// the adapter was built with.
				mList.clear();
				mList.addAll(tempList);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void doFail(String message) {
				// On failure the list keeps its previous contents, which are empty on first load.
				dialog.dismiss();
			}
		});
	}
	
	private class MyAdapter extends SimpleBaseAdapter<GoodsListDetail>{
		public MyAdapter(Context context, List<GoodsListDetail> mList) {
			super(context, mList);
			list = new ArrayList<HashMap<String, String>>();
			// Counters and check states are prefilled for positions 0 to 299 and extended when a later row is bound.
			for (int i = 0; i < 300; i++) {
			    HashMap<String, String> map = new HashMap<String, String>();
			    map.put("number", 0 + "");
			    list.add(map);
			}
			
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < 300; i++) {
				isSelected.put(i, false);
			}
		}
		
		@Override
		public int getItemResource() {
			return R.layout.item_goods_list;
		}
		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			
			// 获取数据实体
			final GoodsListDetail vo = (GoodsListDetail) getItem(position);
			
			// 通过ViewHolder获取控件
			TextView productname_tv = (TextView) holder.getView(R.id.id_goods_list_productname);
			TextView stockname_tv = (TextView) holder.getView(R.id.id_goods_list_stockname);
			CheckBox checkBox = (CheckBox) holder.getView(R.id.id_goods_list_checkbox);
			Button item_reduce = (Button)holder.getView(R.id.item_reduce);
			TextView item_number = (TextView)holder.getView(R.id.item_number);
			Button  item_increase= (Button)holder.getView(R.id.item_increase);
			
			
			while (list.size() <= position) {
			    HashMap<String, String> map = new HashMap<String, String>();
			    map.put("number", 0 + "");
			    list.add(map);
			}
			// Rows beyond the prefilled range start unchecked.
			if (!isSelected.containsKey(position)) {
				isSelected.put(position, false);
			}
			item_number.setText(list.get(position).get("number"));
			// A row's goodsnum is refreshed only when the row is bound, which happens after each
			// counter change through notifyDataSetChanged.
			vo.goodsnum = Float.parseFloat(item_number.getText().toString());
			//每个item的按钮点击事件  checkBox有个点击功能
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(isSelected.get(position));
			checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The checked state is restored above with no listener attached, so
					// restoring a row's state does not run this listener.
					isSelected.put(position, isChecked);
					if (isChecked) {
						// Checking a row adds it to SPApplication.mList only if it is not
						// already there.
						if(!SPApplication.mList.contains(vo)){
							SPApplication.mList.add(vo);
							Log.e("vo",vo.toString());
						}
					}else {
						SPApplication.mList.remove(vo);
					}
				}
			});
			//CheckBox按钮的点击效果重置
			checkBox.setChecked(isSelected.get(position));
			// New listeners are created on each bind so a recycled view acts on its current
			// position.
			item_increase.setOnClickListener(new CustomClickListener(position));
			item_reduce.setOnClickListener(new CustomClickListener(position));
			productname_tv.setText(vo.prodname);
			stockname_tv.setText(vo.stockname);
			return convertView;
		}
		
		class CustomClickListener implements View.OnClickListener{
			 int position;// 在getItemView中传入的下标

		    public CustomClickListener(int position) {
		        this.position = position;
		    }
			@Override
			public void onClick(View v) {
				// Minus does nothing at zero, so a counter never goes below 0; plus has no upper
				// bound here.
				int number = Integer.parseInt(list.get(position).get("number"));//把在HashMap数据源里面的数字取出来
				if (v.getId() == R.id.item_increase) {//如果是“+”按钮
				    number = number + 1;
				    list.get(position).put("number", number + "");//记得重新putKey value
				    MyAdapter.this.notifyDataSetChanged();//别忘了更新
				} else if (v.getId() == R.id.item_reduce && number > 0) {
				    number = number - 1;
				    list.get(position).put("number", number + "");
				    MyAdapter.this.notifyDataSetChanged();
				}
			}
			
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_goods_list;
	}
	
}
