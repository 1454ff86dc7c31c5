/*
 * Shows the day's appointments regrouped by start time: convertData puts every appointment, across
 * all beauticians, into half-hour slots from 9:00 to 21:00. A ListView then renders one row per
 * slot, each with a nested StoreTimeSubListView. As in the grouped view, one static instance is
 * updated through getInstance, and needInit defers the adapter build until init has a ListView.
 */
package com.obdebex.ui.fragment.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.ui.fragment.base.BaseFragment;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;
import com.obdebex.ui.vo.appoint.BeautyInfoVO;
import com.obdebex.view.StoreTimeSubListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyTimeStyleFragment extends BaseFragment {

	private static final BeautyTimeStyleFragment instance = new BeautyTimeStyleFragment();
	private ListAdapter mListAdapter = null;

	protected ListView mListView;
	private boolean needInit = false;

	private List<BeautyInfoVO> beautyInfoVOList;


	public static BeautyTimeStyleFragment getInstance(List<BeautyInfoVO> beautyInfoVOList) {
		instance.beautyInfoVOList = instance.convertData(beautyInfoVOList);
		instance.notifyData();
		return instance;
	}

	public void notifyData() {
		if (mListView == null) {
			needInit = true;
		} else {
			initList();
		}
	}

	private void initList() {

		mListAdapter = new ListDataAdapter(getActivity(), beautyInfoVOList);
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_common, null);
		init(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mListView = null;
		mListAdapter = null;
		// Rebuild on the next view only if data has already been set.
		needInit = beautyInfoVOList != null;
	}

	/**
	 * 初始化控件
	 */
	public void init(View view) {

		mListView = (ListView) view.findViewById(android.R.id.list);

		if (needInit) {
			initList();
		}
	}

	/**
	 * Sums the heights of the sub-list's current children, measured with unspecified specs (0 is
	 * MeasureSpec.UNSPECIFIED); the result sizes the slot's vertical line.
	 */
	public int setHeightBasedOnChildren(StoreTimeSubListView listView) {

		int totalHeight = 0;
		int mListViewCount = listView.getChildCount();
		for (int i = 0; i < mListViewCount; i++) {
			View listItem = listView.getChildAt(i);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		return totalHeight;

	}

	public class ListDataAdapter extends SimpleBaseAdapter<BeautyInfoVO> {

		public ListDataAdapter(Context context, List<BeautyInfoVO> dataList) {
			super(context, dataList);
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			BeautyInfoVO infoVO = (BeautyInfoVO) getItem(position);

			TextView showTimeView = (TextView) holder.getView(R.id.id_fragment_show_time);

			// 9.5 prints 9:30 and 10.0 prints 10:00.
			if ((infoVO.start_time * 10) % 10 == 0) {
				showTimeView.setText((int) infoVO.start_time + ":00");
			} else {
				showTimeView.setText((int) infoVO.start_time + ":30");
			}

			// A slot with no entry in the map gets a null app_list, shows the placeholder text,
			// and has its line collapsed to zero height.
			if (infoVO.app_list == null || infoVO.app_list.size() == 0) {

				holder.getView(R.id.no_appoint_text).setVisibility(View.VISIBLE);
				holder.getView(R.id.sub_list).setVisibility(View.GONE);

				View lineView = holder.getView(R.id.view);
				ViewGroup.LayoutParams lineViewParas = lineView.getLayoutParams();

				lineViewParas.height = 0;

				lineView.setLayoutParams(lineViewParas);

			} else {
				holder.getView(R.id.no_appoint_text).setVisibility(View.GONE);
				holder.getView(R.id.sub_list).setVisibility(View.VISIBLE);

				StoreTimeSubListView store_time_sub_list = (StoreTimeSubListView) holder.getView(R.id.sub_list);
				store_time_sub_list.init(infoVO.app_list);

				int listHeight = setHeightBasedOnChildren(store_time_sub_list);

				View lineView = holder.getView(R.id.view);
				ViewGroup.LayoutParams lineViewParas = lineView.getLayoutParams();

				lineViewParas.height = listHeight;

				lineView.setLayoutParams(lineViewParas);

			}

			return convertView;

		}

		@Override
		public int getItemResource() {
			return R.layout.item_store_time_style;
		}
	}

	/**
	 * Each appointment gets its beautician's name in beautyname and is keyed by its begin time;
	 * beauticians with an empty app_list are skipped.
	 */
	private List<BeautyInfoVO> convertData(List<BeautyInfoVO> beautyInfoVOList) {

		List<BeautyInfoVO> timeList = new ArrayList<BeautyInfoVO>();

		if (beautyInfoVOList == null || beautyInfoVOList.size() == 0) {
			return timeList;
		}

		Map<Double, List<BeautyAppointInfoVO>> map = new HashMap<Double, List<BeautyAppointInfoVO>>();

		for (BeautyInfoVO infoVO : beautyInfoVOList) {

			List<BeautyAppointInfoVO> app_list = infoVO.app_list;
			if (app_list.size() == 0) {
				continue;
			}

			for (BeautyAppointInfoVO appIn : app_list) {
				double time = appIn.getBeginTime();
				appIn.beautyname = infoVO.beautname;

				List<BeautyAppointInfoVO> list = map.get(time);
				if (list == null) {
					List<BeautyAppointInfoVO> list2 = new ArrayList<BeautyAppointInfoVO>();
					list2.add(appIn);
					map.put(time, list2);
				} else {
					list.add(appIn);
				}

			}
		}

		// 25 slots, from 9.0 to 21.0 in exact 0.5 steps. Lookups need an exact Double match, so an
		// appointment beginning at 9.25 or 22 falls in no slot and is not listed.
		for (double i = 9; i <= 21; i += 0.5) {
			BeautyInfoVO infoVO = new BeautyInfoVO();
			infoVO.start_time = i;
			infoVO.app_list = map.get(i);

			timeList.add(infoVO);
		}

		return timeList;
	}

}
