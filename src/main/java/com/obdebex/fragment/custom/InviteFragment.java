/*
 * Lists a customer's invitation and follow-up records. onCreateView only builds the list view. The
 * request by custid runs in onResume, so the list loads on first display and again each time the
 * fragment resumes. Each reply replaces mList as a whole.
 */
package com.obdebex.fragment.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.invite.InviteInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户邀约回访记录
 */
public class InviteFragment extends Fragment {
	private View mView;
	private String custid;
	private MyAdapter mAdapter;
	private List<InviteInfoVO> mList = new ArrayList<InviteInfoVO>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_custom_invite, container, false);
		if (getArguments() != null) {
			custid = getArguments().getString("custid");
		}
		ListView listView = (ListView) mView.findViewById(R.id.id_invite_listView);
		listView.setEmptyView(mView.findViewById(R.id.id_nothing));
		mAdapter = new MyAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		// No query here; the first load comes from onResume.
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从邀约页面返回时刷新
		queryInviteListTask();
	}

	private void queryInviteListTask() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("custid", custid);
		HttpClientBase.postAsyn(getActivity(), AppContext.getContext().getToken(), BeauticianCommand.QUERY_INVITE_LIST, dataMap,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<InviteInfoVO> list = new Gson().fromJson(result, new TypeToken<List<InviteInfoVO>>() {
						}.getType());
						// Replacing instead of appending keeps repeated resumes from duplicating
						// rows. A null parse result empties the list.
						mList.clear();
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}

					// Failures are ignored, and the previous list stays shown.
					@Override
					public void doFail(String result) {
					}
				});
	}

	private class MyAdapter extends SimpleBaseAdapter<InviteInfoVO> {

		public MyAdapter(Context context, List<InviteInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_custom_invite;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			// Rows are display only; no click handling is attached.
			InviteInfoVO vo = (InviteInfoVO) getItem(position);
			((TextView) holder.getView(R.id.id_invite_typename)).setText(vo.typename);
			((TextView) holder.getView(R.id.id_invite_contactor)).setText(vo.contactorname);
			// 已联系显示联系时间，否则显示计划时间
			((TextView) holder.getView(R.id.id_item_invite_date)).setText(vo.contactdate != null ? vo.contactdate : vo.plandate);
			((TextView) holder.getView(R.id.id_invite_content)).setText(vo.content);
			return convertView;
		}
	}
}
