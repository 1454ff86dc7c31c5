/*
 * Lets the user pick tags from a list passed in by the caller and returns the chosen ids. The
 * caller supplies "id", which is echoed back; "type", which selects single ("1") or multiple ("2")
 * choice; "checked", a string of already-selected ids; and the items as the serializable "value".
 * checkedMap holds one Boolean per list position. It is seeded from the checked string through
 * containsId, toggled by row clicks, and read on confirm to build the result, which is returned
 * with code 192.
 */
package com.obdebex.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类名：PrivacyItemActivity.java
 *
 * 所在包名： com.obdebex.activity.custom
 *
 * 功能描述：多选的标签选择
 *
 */
public class PrivacyItemActivity extends BaseActivity {

	private String id;
	private String type;
	private String checked;

	private MyAdapter mAdapter;

	private List<BaseKeyValueInfoVO> mList = new ArrayList<BaseKeyValueInfoVO>();
	
	/**
	 * Keys run from 0 to mList.size()-1, so its size equals the list size and every position has
	 * an entry.
	 */
	private HashMap<Integer,Boolean> checkedMap = new HashMap<Integer,Boolean>();

	private ListView mListView;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		if (getIntent() != null) {

			id = getIntent().getStringExtra("id");
			type = getIntent().getStringExtra("type");
			checked = getIntent().getStringExtra("checked");

			@SuppressWarnings("unchecked")
			List<BaseKeyValueInfoVO> value = (List<BaseKeyValueInfoVO>) getIntent().getSerializableExtra("value");

			mList.addAll(value);
		}
		
		// Normalised so that containsId never receives null.
		checked = StringUtil.isBlank(checked) ? "" : checked;
		
		for (int i = 0; i < mList.size(); i++) {
			// An item counts as checked when its id occurs as a whole token inside the checked string.
			checkedMap.put(i, containsId(checked, mList.get(i).id));
		}

		findViewById(R.id.navBack).setOnClickListener(this);
		
		TextView rightTV = (TextView) findViewById(R.id.head_more);
		rightTV.setText("确定");
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.id_listView);

		mAdapter = new MyAdapter(PrivacyItemActivity.this, mList);

		mListView.setAdapter(mAdapter);
		mListView.setItemsCanFocus(false);
		// Row check marks come from checkedMap in the adapter, not from the ListView's own checked
		// state.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.head_more:

			ArrayList<String> value = new ArrayList<String>();
			
			// Ids are gathered in list order, regardless of the order in which rows were clicked.
			for (int i = 0; i < checkedMap.size(); i++) {
				if(checkedMap.get(i)){
					value.add(mList.get(i).id);
				}
				
			}
			// The result always holds at least one entry; when nothing is chosen, that entry is a
			// single empty string.
			if (value.size() == 0) {
				value.add("");
			}

			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putStringArrayListExtra("value", value);
			setResult(192, intent);
			finish();
			
			
			break;

		case R.id.navBack:

			finish();
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends SimpleBaseAdapter<BaseKeyValueInfoVO> {

		public MyAdapter(Context mContext, List<BaseKeyValueInfoVO> mDatas) {
			super(mContext, mDatas);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder viewHolder) {

			BaseKeyValueInfoVO value = (BaseKeyValueInfoVO) getItem(position);

			CheckedTextView item_privacy_item = (CheckedTextView) viewHolder.getView(R.id.id_privacy_item);

			item_privacy_item.setText(value.name);

			item_privacy_item.setChecked(checkedMap.get(position));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Single choice: tapping the checked row clears every row, and tapping any
					// other row clears all and then checks it, so at most one row stays checked.
					if (type.equals("1")) {
						if (checkedMap.get(position)) {
							for (int i = 0; i < mList.size(); i++) {
								checkedMap.put(i, false);
							}
						} else {
							for (int i = 0; i < mList.size(); i++) {
								checkedMap.put(i, false);
							}
							checkedMap.put(position, !checkedMap.get(position));
						}
					} else if (type.equals("2")) {
						// Multiple choice: only the tapped row flips.
						checkedMap.put(position, !checkedMap.get(position));
					}

					mAdapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_privacy_item;
		}
	}

	/**
	 * Looks for itemId in ids as a whole token, accepting a match only when the characters on both
	 * sides are absent or are neither letters nor digits. With ids "12,3", itemId "2" is found at
	 * index 1 but follows '1', so the search moves on and returns false. itemId "3" at index 3 has
	 * ',' before it and the end of the string after it, so it returns true.
	 */
	private static boolean containsId(String ids, String itemId) {
		int from = 0;
		int idx;
		while (from <= ids.length() && (idx = ids.indexOf(itemId, from)) != -1) {
			int end = idx + itemId.length();
			boolean startOk = idx == 0 || !Character.isLetterOrDigit(ids.charAt(idx - 1));
			boolean endOk = end == ids.length() || !Character.isLetterOrDigit(ids.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			// Restarting one past the last hit also catches occurrences that overlap it.
			from = idx + 1;
		}
		return false;
	}

	@Override
	protected int getLayoutId() {

		return R.layout.activity_list;
	}

}
