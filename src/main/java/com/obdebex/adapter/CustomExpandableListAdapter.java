/*
 * Supplies an expandable list of customer groups: each header shows the group's pinyin, and each
 * child row shows two customer fields and opens CustomDetailActivity with that customer's custid.
 * list is what the view shows. mBackData keeps the list given to the constructor, so MyFilter
 * always searches the full set and then swaps list for the groups that match. getAssort rebuilds
 * the pinyin list from the current list, so after filtering it covers only the groups on screen.
 */
package com.obdebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.view.crop.RoundedCornersTransformation;
import com.obdebex.vo.custom.CustomGroup;
import com.obdebex.vo.custom.CustomInfoVO;

import java.util.ArrayList;
import java.util.List;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {
	public Context context;
	public List<CustomGroup> list;
	/**
	 * Null until the first sort call, and rebuilt from scratch on every call.
	 */
	public List<String> firstList;

	private MyFilter mFilter;
	/**
	 * Never reassigned, so it still holds the constructor's list after any number of filter runs.
	 */
	private List<CustomGroup> mBackData;

	public CustomExpandableListAdapter(Context act, List<CustomGroup> list) {
		this.context = act;
		this.list = list;
		this.mBackData = list;
	}

	public void sort() {
		firstList = new ArrayList<String>();
		// A null list gives an empty firstList, not null.
		if (list == null) {
			return;
		}
		for (CustomGroup vo : list) {
			firstList.add(vo.pinyin);
		}
	}

	/**
	 * 返回所有的首字母
	 */
	public List<String> getAssort() {
		sort();
		return firstList;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		HeadViewHolder headViewHolder = null;
		// A new row is inflated only when there is nothing to reuse. The holder in the tag saves
		// repeated findViewById calls.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.custom_group_item, null);
			headViewHolder = new HeadViewHolder();
			headViewHolder.charText = (TextView) convertView.findViewById(R.id.id_custom_group_text);

			convertView.setTag(headViewHolder);
		} else {
			headViewHolder = (HeadViewHolder) convertView.getTag();
		}
		CustomGroup mCustomGroup = (CustomGroup) getGroup(groupPosition);
		headViewHolder.charText.setText(mCustomGroup.pinyin);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		RowViewHolder rowViewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.custom_child_item, null);
			rowViewHolder = new RowViewHolder();
			rowViewHolder.headImage = (ImageView) convertView.findViewById(R.id.id_custom_child_head);
			rowViewHolder.nameText = (TextView) convertView.findViewById(R.id.id_custom_child_name);
			rowViewHolder.cardText = (TextView) convertView.findViewById(R.id.id_custom_child_card);
			rowViewHolder.detailImage = (ImageView) convertView.findViewById(R.id.id_custom_child_detail);
			convertView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (RowViewHolder) convertView.getTag();
		}

		final CustomInfoVO vo = (CustomInfoVO) getChild(groupPosition, childPosition);
		rowViewHolder.nameText.setText(vo.custinfo1);
		rowViewHolder.cardText.setText(vo.custinfo2);
		Picasso.with(context).load("url").error(R.drawable.my_head).placeholder(R.drawable.my_head)
				.transform(new RoundedCornersTransformation(20, 0)).into(rowViewHolder.headImage);

		// The listener is set again on every bind, so a reused row opens the customer it now
		// shows. The custid is passed as a string.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CustomDetailActivity.class);
				intent.putExtra("custid", String.valueOf(vo.custid));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false does not block clicks here, because each row handles them with its own
		// listener.
		return false;
	}

	public class HeadViewHolder {
		public TextView charText;
	}

	public class RowViewHolder {
		public View view;
		public ImageView headImage;
		public TextView nameText;
		public TextView cardText;
		public ImageView detailImage;
	}

	@Override
	public Filter getFilter() {
		// Created on the first call and reused after that.
		if (mFilter == null) {
			mFilter = new MyFilter();
		}
		return mFilter;
	}

	class MyFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults results = new FilterResults();
			List<CustomGroup> filterBackData = new ArrayList<CustomGroup>();
			// The key is trimmed and lowercased, and is compared against lowercased stored name and account number.
			// Matching is a plain substring test.
			String key = charSequence.toString().trim().toLowerCase();
			// A key that is empty after trimming brings back every group. For example, "  "
			// restores the full list.
			if (TextUtils.isEmpty(key)) {
				filterBackData = mBackData;
			} else {
				// Groups keep their original order. A matching group is kept whole, including
				// customers that do not match.
				for (CustomGroup cGrouo : mBackData) {
					for (CustomInfoVO cInfo : cGrouo.list) {
						if (-1 != cInfo.name.toLowerCase().indexOf(key) || -1 != cInfo.accountno.toLowerCase().indexOf(key)) {
							filterBackData.add(cGrouo);
							// a group is listed once, however many of its customers match
							break;
						}
					}
				}
			}

			results.values = filterBackData;
			results.count = filterBackData.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter runs performFiltering on a worker thread and calls this method on the UI
			// thread, so list is swapped here. An empty result calls notifyDataSetInvalidated
			// instead of notifyDataSetChanged.
			list = (List<CustomGroup>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
