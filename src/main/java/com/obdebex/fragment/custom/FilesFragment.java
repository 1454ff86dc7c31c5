/*
 * Shows a customer's care records as groups, each with a time label and a nested set of record
 * rows. One request by custid in onCreateView fills mList with FilesGroup items. The adapter then
 * inflates a child view for each FilesInfoVO inside the group row. Tapping a child opens
 * FileDetailActivity with custid and that record's detailid.
 */
package com.obdebex.fragment.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.today.FileDetailActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.files.FilesGroup;
import com.obdebex.vo.files.FilesInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户护理记录：按时间分组，点击进入护理详情
 */
public class FilesFragment extends Fragment {
	private View mView;
	private String custid;
	private MyAdapter mAdapter;
	private List<FilesGroup> mList = new ArrayList<FilesGroup>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_custom_files, container, false);
		if (getArguments() != null) {
			custid = getArguments().getString("custid");
		}
		ListView listView = (ListView) mView.findViewById(R.id.id_files_listView);
		// The empty view shows while mList has no groups, including after a failed or empty reply.
		listView.setEmptyView(mView.findViewById(R.id.id_nothing));
		mAdapter = new MyAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		queryFilesTask();
		return mView;
	}

	private void queryFilesTask() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("custid", custid);
		HttpClientBase.postAsyn(getActivity(), AppContext.getContext().getToken(), BeauticianCommand.QUERY_CUSTOM_FILE, dataMap,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<FilesGroup> list = new Gson().fromJson(result, new TypeToken<List<FilesGroup>>() {
						}.getType());
						// Each reply replaces the whole list; a null parse result leaves it empty.
						mList.clear();
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}

					// Failures are ignored, and the list keeps whatever it held.
					@Override
					public void doFail(String result) {
					}
				});
	}

	private class MyAdapter extends SimpleBaseAdapter<FilesGroup> {

		public MyAdapter(Context context, List<FilesGroup> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_custom_files_group;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			FilesGroup group = (FilesGroup) getItem(position);
			((TextView) holder.getView(R.id.id_files_time)).setText(group.time);
			// Records are laid out as child views in a LinearLayout inside the group row, not as
			// an inner list.
			LinearLayout listLayout = (LinearLayout) holder.getView(R.id.id_files_list);
			// Cleared first so that a reused group row does not keep the children of its previous
			// group. For example, a row that showed 3 records and now binds a group of 2 ends with
			// exactly 2.
			listLayout.removeAllViews();
			// A group whose list is null shows only its time.
			if (group.list != null) {
				for (final FilesInfoVO vo : group.list) {
					// The container is passed for layout parameters but the view is not attached
					// here; addView below attaches it.
					View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_custom_files, listLayout, false);
					((TextView) item.findViewById(R.id.id_files_beautname)).setText(vo.beautname);
					((TextView) item.findViewById(R.id.id_files_status)).setText(vo.statusname);
					((TextView) item.findViewById(R.id.id_files_content)).setText(vo.content);
					// Each child captures its own vo, so a tap opens the record that was tapped.
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), FileDetailActivity.class);
							intent.putExtra("custid", custid);
							intent.putExtra("detailid", vo.detailid);
							startActivity(intent);
						}
					});
					listLayout.addView(item);
				}
			}
			return convertView;
		}
	}
}
