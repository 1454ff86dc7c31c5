/*
 * Shows a multi-select, paged list of goods and reports the whole selection to the host activity
 * each time a row is tapped. Fragment arguments set the kind of goods (type), the request command
 * (listtype), and the noPreSale flag. The name filter is changed by the search box, and the
 * classification filter by ClassifyEvent posts on EventBus. Every path resets or advances page and
 * calls execAsynQueryTypeTask, whose callback fills mList. The selection lives in checkedMap,
 * keyed by gid. It is only changed by row taps and is kept across reloads, so the check marks come
 * back after paging. onResume schedules a delayed refresh, onPause cancels pending delayed
 * queries, and onDestroy unregisters from EventBus.
 */
package com.obdebex.fragment.cashier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.baseinfo.GoodsInfoVO;
import com.obdebex.vo.price.ClassifyEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsListFragment extends Fragment implements View.OnClickListener{

	/**
	 * The host activity that receives the selection. It is set in onAttach.
	 */
	private FragmentInteraction 			listterner;
	private View mView;
	private XListView mListView;
	private TextView typeText;
	private EditText searchText;
	private MyAdapter mAdapter;
	private GoodsListFragment.MyXListViewListener mListener = new MyXListViewListener();
	/**
	 * Posts the delayed queries for the pull gestures. onPause clears any that are still pending.
	 */
	private Handler mHandler = new Handler();
	private List<GoodsInfoVO> mList = new ArrayList<GoodsInfoVO>();
	private String name = "";
	private int page = 1;
	private int rows = 10;
	/**
	 * The kind of goods chosen by the arguments. It selects the price label format and whether
	 * forSales is sent.
	 */
	private int type;
	private String title;
	/**
	 * Used as the command id for the list request and to pick the product price label.
	 */
	private int listtype;
	private String classType = "";
	/**
	 * Set from the latest ClassifyEvent. classType is sent as a request key with classId as its
	 * value.
	 */
	private String classId = "";
	private boolean noPreSale = false;

	private HashMap<String, GoodsInfoVO> checkedMap = new HashMap<String, GoodsInfoVO>();
	private String checked;

	public GoodsListFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement FragmentInteraction, or attaching fails with an exception.
		if (activity instanceof FragmentInteraction) {
			listterner = (FragmentInteraction) activity;
		}else{
			throw new IllegalArgumentException("activity must implements FragmentInteraction");
		}
	}

	public interface FragmentInteraction{
		public void setCheckMap(HashMap<String, GoodsInfoVO> checkMap, int type);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_price_list, container, false);
		// The check prevents registering twice, because onCreateView can run again while
		// registration lasts until onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Without arguments, type and listtype stay 0 and noPreSale stays false.
		if (getArguments() != null) {
			type = getArguments().getInt("type");
			listtype = getArguments().getInt("listtype");
			title = getArguments().getString("title");
			noPreSale = getArguments().getBoolean("noPreSale");
		}
		init();
		return mView;
	}

	private void init(){
		typeText = (TextView)mView.findViewById(R.id.id_price_type);
		
		mListView = (XListView) mView.findViewById(R.id.id_price_listview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		mAdapter = new MyAdapter(getActivity(), mList);

		// Rows must not take focus, so that a tap reaches the row's own click listener set in the
		// adapter.
		mListView.setItemsCanFocus(false); 
		mListView.setChoiceMode(XListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(mAdapter);

		searchText = (EditText)mView.findViewById(R.id.id_custom_searchText);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a new page-1 query with the typed name.
				// Returning false leaves the editor's default handling in place.
				if(actionId ==EditorInfo.IME_ACTION_SEARCH){
					page = 1;
					name = v.getText().toString();
					execAsynQueryTypeTask();
				}
				return false;
			}
		});

		execAsynQueryTypeTask();
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();

	}

	private class MyAdapter extends SimpleBaseAdapter<GoodsInfoVO> {

		public MyAdapter(Context mContext, List<GoodsInfoVO> mList) {
			super(mContext, mList);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_goods_info;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position);
			TextView name = (TextView)holder.getView(R.id.id_price_name);
			TextView price = (TextView)holder.getView(R.id.id_price_price);
			name.setText(vo.goodsname);
			// For cards with price 100 and times 10, the label is "100元/10次". With blank times it
			// is just "100元".
			if (type == BeauticianCommand.CARD_TYPE) {
				if (StringUtil.isBlank(vo.times)) {
					price.setText(vo.price + "元");
				} else {
					price.setText(vo.price + "元/" + vo.times + "次");
				}
			} else if(type == BeauticianCommand.PRODUCT_TYPE) {
				if (listtype == BeauticianCommand.PRODUCT_PRICE) {
					price.setText("单价：" + vo.price + "元");
				} else {
					// A null stock count is shown as 0.
					price.setText("单价：" + vo.price + "元    库存：" + (vo.curstocknum != null ? vo.curstocknum : 0) + "");
				}
			} else {
				price.setText("体验价：" + vo.price + "元");
			}

			CheckedTextView list_item = (CheckedTextView) holder.getView(R.id.id_price_item);
			// The check mark comes from checkedMap, not from the recycled view, so each row shows
			// its own goods' state.
			if (checkedMap.get(vo.gid) == null) {
				list_item.setChecked(false);
			} else {
				list_item.setChecked(true);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckedTextView chk = (CheckedTextView)view.findViewById(R.id.id_price_item);
					vo.goodsmodename = "购买";
					// A tap adds the goods to the map or removes them from it by gid. Then the
					// same map object is passed to the host, and the view toggles to match.
					if (checkedMap.get(vo.gid) == null) {
						checked = vo.goodsname;
						checkedMap.put(vo.gid, vo);
					} else {
						checkedMap.remove(vo.gid);
					}
					listterner.setCheckMap(checkedMap, type);
					chk.toggle();
				}
			});
			return convertView;
		}

	}

	private class MyXListViewListener implements XListView.IXListViewListener {
		public void onRefresh() {
			page = 1;
			// The query runs two seconds after the gesture, on the main thread through mHandler.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					execAsynQueryTypeTask();
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			// Advances the page before the delayed query. doFail steps it back if that query
			// fails.
			page ++ ;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					execAsynQueryTypeTask();

				}
			}, 2000);
		}
	}

	private void chooseItem(final String id, final int type) {
		final String[] items = new String[] {"删除", "取消"};
		new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				if(which ==0){
					// Item-type entries are deleted with the item command, and any other type with
					// the product command.
					if (type ==BeauticianCommand.ITEM_TYPE) {
						deleteItemTask(id);
					} else {
						deleteProdTask(id);
					}
				}
			}
		}).create().show();
	}

	private void deleteItemTask(final String id){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("itemid", id);
		String tokenId = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(),tokenId, BeauticianCommand.DELETE_ITEM, dataMap,new HttpClientBase.ResultCallback(){
			@Override
			public void doSuccess(String content) {
				// After a successful delete, the list reloads from page 1.
				page = 1;
				execAsynQueryTypeTask();
			}

			@Override
			public void doFail(String erroStr) {

			}

		});
	}

	private void deleteProdTask(final String id){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("gid", id);
		String tokenId = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(),tokenId, BeauticianCommand.DELETE_PROD, dataMap,new HttpClientBase.ResultCallback(){
			@Override
			public void doSuccess(String content) {
				page = 1;
				execAsynQueryTypeTask();
			}

			@Override
			public void doFail(String erroStr) {

			}

		});
	}

	/**
	 * EventBus delivers ClassifyEvent on the main thread. Only status 1 changes the classification
	 * filter and reloads page 1.
	 */
	public void onEventMainThread(ClassifyEvent prodClassfyEvent) {
		if(prodClassfyEvent.getStatus() ==1){
			page =1;
			classType = prodClassfyEvent.getClassType();
			classId = prodClassfyEvent.getClassId();
			execAsynQueryTypeTask();
		}
	}

	private void execAsynQueryTypeTask() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("page", String.valueOf(page));
		dataMap.put("rows", String.valueOf(rows));
		dataMap.put("name", String.valueOf(name));
		dataMap.put("noPreSale",  noPreSale);
		// forSales is sent only for the card type.
		if(type ==BeauticianCommand.CARD_TYPE){
			dataMap.put("forSales", "Y");
		}
		dataMap.put(classType, classId);

		String tokenId = AppContext.getContext().getToken();
		// listtype from the arguments serves as the request command.
		HttpClientBase.postAsyn(getActivity(),tokenId, listtype, dataMap,new HttpClientBase.ResultCallback(){
			@Override
			public void doSuccess(String content) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setPullLoadEnable(true);

				TypeToken<List<GoodsInfoVO>> typeToken = new TypeToken<List<GoodsInfoVO>>() {};
				Gson gson = new Gson();
				List<GoodsInfoVO> jsonlist = gson.fromJson(content, typeToken.getType());

				// Only a non-null short page ends paging. For example, with rows 10 and 7 goods
				// returned, load-more is turned off.
				if(jsonlist !=null && jsonlist.size() < rows){
					mListView.setPullLoadEnable(false);
				}

				// Page 1 replaces the list, and later pages append.
				if(page == 1 && mList != null && mList.size() != 0 ){
					mList.clear();
				}
				if (jsonlist != null) {
					mList.addAll(jsonlist);
				}
				mAdapter.notifyDataSetChanged();

			}

			@Override
			public void doFail(String erroStr) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// A failed load-more rolls the page back, so the next attempt asks for the same
				// page again. Page 1 stays at 1.
				if (page > 1) {
					page--;
				}

			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume goes through onRefresh, so a page-1 reload follows two seconds later.
		mListener.onRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes pending delayed queries so none of them run while the fragment is paused.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreateView.
		EventBus.getDefault().unregister(this);

	}
}
