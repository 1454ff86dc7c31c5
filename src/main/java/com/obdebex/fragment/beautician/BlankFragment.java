/*
 * Shows one category's products in a paged pull-to-refresh list and lets the user tap a product to
 * enter a quantity. onCreateView reads the values stored by newInstance, and queryGoodsInfoTask
 * can later replace the filters and restart at page one. Both paths end in query, which picks the
 * command from flag and fills mList page by page. Chosen products are kept in the shared
 * SPApplication.priceInfoVOs list, which the adapter also reads to mark rows. The confirm button
 * only finishes the activity, leaving that list for the previous screen.
 */
package com.obdebex.fragment.beautician;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.price.PriceInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品列表的一个分类页：点选产品输入数量，选中的产品放入SPApplication.priceInfoVOs，确定后返回
 */
public class BlankFragment extends Fragment {
	/**
	 * prodname starts empty, so the first query sends an empty name filter. The other three come
	 * from the arguments or from queryGoodsInfoTask.
	 */
	private String classid, flag, activity, prodname = "";
	/**
	 * One-based page index: onRefresh resets it to 1 and onLoadMore increments it before querying.
	 */
	private int page = 1;
	/**
	 * Page size. A reply shorter than this is taken as the last page.
	 */
	private int rows = 10;
	private XListView mListView;
	private MyAdapter mAdapter;
	private List<PriceInfoVO> mList = new ArrayList<PriceInfoVO>();

	public static BlankFragment newInstance(String classid, String flag, String activity) {
		BlankFragment fragment = new BlankFragment();
		Bundle args = new Bundle();
		args.putString("classid", classid);
		args.putString("flag", flag);
		args.putString("activity", activity);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_blank, container, false);
		classid = getArguments().getString("classid");
		flag = getArguments().getString("flag");
		activity = getArguments().getString("activity");
		mListView = (XListView) view.findViewById(R.id.id_blank_listview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				query();
			}

			@Override
			public void onLoadMore() {
				page++;
				query();
			}
		});
		mAdapter = new MyAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		view.findViewById(R.id.id_blank_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中的产品留在SPApplication.priceInfoVOs，由上一页在onResume/onActivityResult中读取
				getActivity().finish();
			}
		});
		query();
		return view;
	}

	/**
	 * 按分类和名称查询产品（筛选窗口调用）
	 */
	public void queryGoodsInfoTask(String classid, String flag, String activity, String name) {
		this.classid = classid;
		this.flag = flag;
		this.activity = activity;
		// A null name is stored as an empty string, so prodname is never sent as null.
		this.prodname = name == null ? "" : name;
		// A new filter always restarts at page 1, so the reply replaces the list instead of
		// appending to it.
		page = 1;
		query();
	}

	private void query() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Paging values go out as strings.
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(rows));
		params.put("classid", classid);
		params.put("prodname", prodname);
		// 与筛选窗口一致："0"查产品，其他查库存
		int command = flag.equals("0") ? BeauticianCommand.QUERY_GOODS : BeauticianCommand.QUERY_PURSHLIST_DETAIL;
		HttpClientBase.postAsyn(getActivity(), AppContext.getContext().getToken(), command, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// Load-more is switched back on first and turned off below only when this
						// reply looks like the last page. For example, 7 rows with rows=10
						// disables it, while 10 rows keeps it enabled.
						mListView.setPullLoadEnable(true);
						List<PriceInfoVO> list = new Gson().fromJson(result, new TypeToken<List<PriceInfoVO>>() {
						}.getType());
						if (list == null || list.size() < rows) {
							mListView.setPullLoadEnable(false);
						}
						// Page 1 replaces the list, as on a refresh or a new filter; later pages
						// append.
						if (page == 1) {
							mList.clear();
						}
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String error) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// After a failure, load-more stays off until a later successful query
						// turns it back on.
						mListView.setPullLoadEnable(false);
					}
				});
	}

	/** 输入数量，数量为0则取消选中 */
	private void inputNumber(final PriceInfoVO vo) {
		final EditText edit = new EditText(getActivity());
		// Decimal input is allowed, so a quantity such as 1.5 parses as a float.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setText(vo.number);
		new AlertDialog.Builder(getActivity()).setTitle(vo.name).setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String number = edit.getText().toString();
						// Empty or unparsable input shows the prompt and leaves the selection
						// unchanged.
						if (number.equals("")) {
							AppToast.show("请输入数量!");
							return;
						}
						float value;
						try {
							value = Float.parseFloat(number);
						} catch (NumberFormatException e) {
							AppToast.show("请输入数量!");
							return;
						}
						// The product is removed first, so it is held at most once, and it is
						// re-added only for a positive value. For example, 2 re-selects it, while
						// 0 leaves it deselected. Matching uses the list's remove and contains, so
						// it follows PriceInfoVO's equality.
						SPApplication.priceInfoVOs.remove(vo);
						// The typed text is kept even when it deselects, so the dialog shows it
						// again the next time it opens.
						vo.number = number;
						if (value > 0) {
							SPApplication.priceInfoVOs.add(vo);
						}
						mAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private class MyAdapter extends SimpleBaseAdapter<PriceInfoVO> {
		public MyAdapter(Context context, List<PriceInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_blank_goods;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			// A row shows the "×quantity" mark only while its product is in
			// SPApplication.priceInfoVOs. The stock text is empty when curstocknum is null.
			final PriceInfoVO vo = getItem(position);
			((TextView) holder.getView(R.id.id_blank_name)).setText(vo.name);
			((TextView) holder.getView(R.id.id_blank_stock)).setText(vo.curstocknum == null ? ""
					: "库存:" + vo.curstocknum + (vo.unitname != null ? vo.unitname : ""));
			((TextView) holder.getView(R.id.id_blank_number)).setText(SPApplication.priceInfoVOs.contains(vo) ? "×" + vo.number : "");
			// The listener is set again on every bind, so a reused row opens the dialog for the
			// product it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inputNumber(vo);
				}
			});
			return convertView;
		}
	}
}
