/*
 * A full-screen popup that lists choices fetched from the server. The name passed to the
 * constructor picks one of three queries: "type", "class" or "house". Each query posts
 * asynchronously, parses the JSON reply with Gson into a list, appends it to the field for that
 * kind, and only then attaches an adapter. Tapping a row reports an id and a name to the
 * ItemClickListener and dismisses the window. The list stays blank until the reply arrives, and
 * stays blank if the request fails. The header and background controls only dismiss.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.cost.PurshTaVo;
import com.obdebex.vo.price.ItemTypeGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockListWindow extends PopupWindow implements View.OnClickListener{

	private ItemClickListener itemClickListener;
	private ListView mListView;
	private Context context;

	private View mView;
	/**
	 * One backing list per kind. Only the list matching the constructor's name is filled, and the
	 * adapter keeps a reference to that same list.
	 */
	private List<ItemTypeGroupVO> itemTypeGroupVOs = new ArrayList<ItemTypeGroupVO>();
	private List<PurshTaVo> productTaVos = new ArrayList<PurshTaVo>();
	private List<PurshTaVo> purshTaVos = new ArrayList<PurshTaVo>();
	
	/**
	 * name selects the query; storeid is used only by the "house" query, and may be null or empty
	 * to request all warehouses.
	 */
	public StockListWindow(Context context,String name,String storeid) {
		super(context);
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.window_stock_list, null);
		init(name,storeid);
		
	}
	
	
	private void init(String name,String storeid){
		mView.findViewById(R.id.window_background).setOnClickListener(this);
		mView.findViewById(R.id.window_cancel).setOnClickListener(this);
		mView.findViewById(R.id.window_all).setOnClickListener(this);
		setContentView(mView);
		setFocusable(true);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.FilterWindowAnim);
		setBackgroundDrawable(new ColorDrawable(0x50000000));
		// The "all" control is hidden from construction, so in this window it can only be reached
		// if a caller makes it visible again.
		setAllTextGONE();

		String token = AppContext.getContext().getToken();
		// Compared with equals on name, so a null name throws. A name other than the three known
		// ones sends no request and leaves the window empty.
		if(name.equals("type")){
			queryTypeList(token);
		}else if(name.equals("class")){
			queryClassList(token);
		}else if(name.equals("house")){
			queryHouseList(token,storeid);
		}

	
	}

	/**
	 * Product type query: no parameters, and each row shows codename and reports id.
	 */
	private void queryTypeList(String token){
		HttpClientBase.postAsyn(context, token, BeauticianCommand.QUERY_PRUD_SALESSTATUS, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String json) {
				Gson gson = new Gson();
				TypeToken<List<PurshTaVo>> token = new TypeToken<List<PurshTaVo>>() {};
				List<PurshTaVo> list = gson.fromJson(json, token.getType());
				// Appends rather than replaces; because each window sends its request once from
				// init, the list holds a single reply.
				productTaVos.addAll(list);
				SimpleBaseAdapter<PurshTaVo> mAdapter = new SimpleBaseAdapter<PurshTaVo>(context, productTaVos) {
					@Override
					public int getItemResource() {
						return R.layout.item_window_filter;
					}

					@Override
					public View getItemView(int position, View convertView, SimpleBaseAdapter<PurshTaVo>.ViewHolder holder) {
						final PurshTaVo item = getItem(position);
						TextView textView = (TextView) holder.getView(R.id.window_item_text);
						textView.setText(item.codename);
						// The click listener is set again on every bind, so a recycled row reports
						// the item it now shows rather than the one it first showed.
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								itemClickListener.onClick(item.id, item.codename);
								dismiss();
							}
						});
						return convertView;
					}
				};
				// The list view gets its adapter only inside the success callback, so until the
				// reply arrives it has no adapter and shows nothing.
				mListView = (ListView) mView.findViewById(R.id.window_listView);
				mListView.setAdapter(mAdapter);
			}
			
			// Failures are ignored: no message is shown, and the window stays open and blank until
			// the user dismisses it.
			@Override
			public void doFail(String status) {
				
			}
		});
	}
	/**
	 * Product class query: no parameters; each row shows name and reports classid rather than an
	 * id field.
	 */
	private void queryClassList(String token){
		HttpClientBase.postAsyn(context, token, BeauticianCommand.PRODUCT_TYPE, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String json) {
				Gson gson = new Gson();
				TypeToken<List<ItemTypeGroupVO>> token = new TypeToken<List<ItemTypeGroupVO>>() {};
				List<ItemTypeGroupVO> list = gson.fromJson(json, token.getType());
				itemTypeGroupVOs.addAll(list);
				SimpleBaseAdapter<ItemTypeGroupVO> mAdapter = new SimpleBaseAdapter<ItemTypeGroupVO>(context, itemTypeGroupVOs) {
					@Override
					public int getItemResource() {
						return R.layout.item_window_filter;
					}

					@Override
					public View getItemView(int position, View convertView, SimpleBaseAdapter<ItemTypeGroupVO>.ViewHolder holder) {
						final ItemTypeGroupVO item = getItem(position);
						
						TextView textView = (TextView) holder.getView(R.id.window_item_text);
						textView.setText(item.name);
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reports classid, which StockFilterWindow stores as its class
								// filter.
								itemClickListener.onClick(item.classid, item.name);
								dismiss();
							}
						});
						return convertView;
					}
				};
				mListView = (ListView) mView.findViewById(R.id.window_listView);
				mListView.setAdapter(mAdapter);
			}
			
			@Override
			public void doFail(String status) {
				
			}
		});
	}
	
	/**
	 * Warehouse query scoped by store. For example, storeid "5" sends {storeid=5}, while null or
	 * "" sends an empty map and leaves the request unscoped.
	 */
	private void queryHouseList(String token,String storeid){
		Map<String, Object> map = new HashMap<String, Object>();
		if(storeid != null && !storeid.equals("")){
			map.put("storeid", storeid);
		}

		HttpClientBase.postAsyn(context, token, BeauticianCommand.QUERY_CHECK_DETAIL, map, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String json) {
				Gson gson = new Gson();
				TypeToken<List<PurshTaVo>> token = new TypeToken<List<PurshTaVo>>() {};
				List<PurshTaVo> list = gson.fromJson(json, token.getType());
				purshTaVos.addAll(list);
				SimpleBaseAdapter<PurshTaVo> mAdapter = new SimpleBaseAdapter<PurshTaVo>(context, purshTaVos) {
					@Override
					public int getItemResource() {
						return R.layout.item_window_filter;
					}

					@Override
					public View getItemView(int position, View convertView, SimpleBaseAdapter<PurshTaVo>.ViewHolder holder) {
						final PurshTaVo item = getItem(position);
						TextView textView = (TextView) holder.getView(R.id.window_item_text);
						textView.setText(item.name);
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reports houseid, not a generic id, so the caller receives the
								// warehouse key.
								itemClickListener.onClick(item.houseid, item.name);
								dismiss();
							}
						});
						return convertView;
					}
				};
				mListView = (ListView) mView.findViewById(R.id.window_listView);
				mListView.setAdapter(mAdapter);
			}
			
			@Override
			public void doFail(String status) {
				
			}
		});
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.window_background:
			dismiss();
			break;
		case R.id.window_cancel:
			dismiss();
			break;
		// Unlike the store list, "all" here only dismisses and does not call the listener, so the
		// caller's current value is kept.
		case R.id.window_all:
			dismiss();
			break;
		default:
			break;
		}

	}
	
	public void setAllTextGONE()
	{
		mView.findViewById(R.id.window_all).setVisibility(View.GONE);
	}
	
	/**
	 * With the background view hidden, tapping outside the list no longer dismisses, because that
	 * view carries the dismiss handler.
	 */
	public void setBackgroundViewGONE()
	{
		mView.findViewById(R.id.window_background).setVisibility(View.GONE);
	}
	
	/**
	 * Replaces the cancel text with a left arrow. setBounds is required because
	 * setCompoundDrawables draws with the drawable's own bounds, which are empty until set.
	 */
	public void setCancelTextTONav(){
		((TextView) mView.findViewById(R.id.window_cancel)).setText("");
		Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_left);
		drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		((TextView) mView.findViewById(R.id.window_cancel)).setCompoundDrawables(drawable, null, null, null);
	}



	public interface ItemClickListener{
		public void onClick(String id,String name);
	}
}
