/*
 * Shows business-analysis categories as a list of groups, each holding a grid of entries. One
 * request (id "1") returns a single StatsInfoVO tree; its child list fills mList, which
 * GroupAdapter reads. Each group row binds a ChildAdapter over that group's own child list. Each
 * grid cell shows a title and an image URL built from the entry's id. A tap on a cell opens a
 * screen chosen by the entry's title and passes the entry under STATS_INTENT.
 */
package com.obdebex.activity.job.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.custom.QueryCustomCardActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollGridView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.stats.StatsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 经营分析界面
 * 
 */

public class StatsGridActivity extends BaseActivity {
	/**
	 * Shared with GroupAdapter; only the success callback writes to it, by appending the
	 * response's top-level child entries.
	 */
	private List<StatsInfoVO> mList = new ArrayList<StatsInfoVO>();

	/**
	 * Extra key under which the tapped StatsInfoVO is handed to every target activity, whichever
	 * branch the click takes.
	 */
	public final static String STATS_INTENT = "stats";
	private GroupAdapter mAdapter;
	private ListView mListView;

	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.id_stats_listView);
		// The adapter wraps mList before the request starts, so the callback only needs to append
		// and notify for rows to appear.
		mAdapter = new GroupAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		// 获取经营分析的子类集合
		getstatsListTask();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.navBack:
			finish();
			break;
		}
	}

	/**
	 * 获取所有经营服务子标题
	 */
	private void getstatsListTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The fixed id "1" asks for the root node; its children become the groups and their
		// children become the grid cells.
		params.put("id", "1");
		String token = AppContext.getContext().getToken();
		final WaitDialog waitDialog = DialogHelper.getWaitDialog(this,
				"正在处理...");
		// Touching outside cannot close the dialog; each callback dismisses it.
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.GET_STATS_LIST,
				params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						waitDialog.dismiss();
						TypeToken<StatsInfoVO> toKen = new TypeToken<StatsInfoVO>() {
						};

						StatsInfoVO statsInfoVO = new Gson().fromJson(result,
								toKen.getType());
						TextView mHeadText = (TextView) findViewById(R.id.head_title);
						// The title is set only on success, so after a failed request the header
						// keeps whatever the layout holds.
						mHeadText.setText("经营分析");
						mList.addAll(statsInfoVO.child);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String result) {
						waitDialog.dismiss();
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stats;
	}

	/**
	 * ListView子项适配器
	 * 
	 */
	private class GroupAdapter extends SimpleBaseAdapter<StatsInfoVO> {
		public GroupAdapter(Context context, List<StatsInfoVO> list) {
			super(context, list);

		}

		@Override
		public int getItemResource() {
			return R.layout.item_stats_group;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			StatsInfoVO info = (StatsInfoVO) this.getItem(position);
			TextView mTextView = holder
					.getView(R.id.id_stats_group_name);
			NoScrollGridView mListView = holder
					.getView(R.id.id_stats_group_gridView);
			mTextView.setText(info.title);
			// A fresh ChildAdapter is built on every bind, so a recycled row always shows the grid
			// of the group now at this position.
			mListView.setAdapter(new ChildAdapter(context, info.child));

			return convertView;
		}
	}

	/**
	 * GridView子项适配器
	 * 
	 */
	private class ChildAdapter extends SimpleBaseAdapter<StatsInfoVO> {
		public ChildAdapter(Context context, List<StatsInfoVO> list) {
			super(context, list);

		}

		@Override
		public int getItemResource() {
			return R.layout.item_stats_child;
		}

		@Override
		public View getItemView(int position, View convertView,
				final ViewHolder holder) {
			final StatsInfoVO vo = (StatsInfoVO) this.getItem(position);
			// 数据分析图片
			ImageView mImageView = holder
					.getView(R.id.id_stats_child_imageView);
			// 数据分析文字
			TextView mTextView = holder.getView(R.id.id_stats_child_textView);
			// 分析图片地址
			String path = AppUtil.getStatsImgUrl(vo.id);
			mTextView.setText(vo.title);
			// 图片加载
			Picasso.with(context).load( path + "?ramdom=" + System.currentTimeMillis() ).into(mImageView);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					// Titles "业绩", "提成" and "内购" open StaffStatsDetailActivity, "余卡" opens
					// QueryCustomCardActivity, and any other title opens StatsDetailActivity. For
					// example, an entry titled "业绩" goes to the staff detail screen. Matching is
					// on exact title text.
					if (vo.title.equals("业绩") || vo.title.equals("提成")
							|| vo.title.equals("内购")) {
						intent = new Intent(StatsGridActivity.this,
								StaffStatsDetailActivity.class);
						intent.putExtra(STATS_INTENT, vo);
						startActivity(intent);
					} else if (vo.title.equals("余卡")) {
						intent = new Intent();
						intent.setClass(StatsGridActivity.this,
								QueryCustomCardActivity.class);
						intent.putExtra(STATS_INTENT, vo);
						startActivity(intent);
					} else {
						intent = new Intent(StatsGridActivity.this,
								StatsDetailActivity.class);
						intent.putExtra(STATS_INTENT, vo);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

}
