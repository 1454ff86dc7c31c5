/*
 * Shows a pull-to-refresh list of news groups, with the first article of each group shown large
 * and any others in a nested list beneath it. init connects the list view to GroupAdapter over
 * mList and sends the first query. Each pull raises page, waits one second and posts page and rows
 * to the server. Gson parses the response into groups, which are put at the top of mList. Tapping
 * an article opens NewsWebViewActivity with that article and separately posts its acid to count
 * the click.
 */
package com.obdebex.activity.today.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.today.news.NewsGroupInfoVO;
import com.obdebex.vo.today.news.NewsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayNewsActivity extends BaseActivity {
	/**
	 * Starts at 1 for the first query. onRefresh adds one before each later query, and doFail
	 * takes it back so the next pull asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server. A reply with fewer groups than this ends paging.
	 */
	private int rows = 4;
	private XListView mListView;
	private GroupAdapter mAdapter;
	private MyXListViewListener mListener = new MyXListViewListener();

	/**
	 * Shared with GroupAdapter, which reads it directly, so changes here show up after
	 * notifyDataSetChanged.
	 */
	private List<NewsGroupInfoVO> mList = new ArrayList<>();

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("摇钱树");
		findViewById(R.id.navBack).setOnClickListener(this);
		mListView = (XListView) this.findViewById(R.id.id_news_listView);
		mListView.setPullRefreshEnable(true);
		// Loading at the bottom stays off and onLoadMore is empty, so further pages come only from
		// pulling down.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(mListener);
		mAdapter = new GroupAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		queryNewsTask();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_today_news;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void gotoWebViewActivity(NewsInfoVO vo) {
		Intent intent = new Intent(this, NewsWebViewActivity.class);
		intent.putExtra("vo", vo);
		this.startActivity(intent);
		// The click-count request ignores both its success and its failure.
		markNewsCilckTimesTask(vo.acid);
	}

	// 获取列表
	private void queryNewsTask() {
		Map<String, Object> params = new HashMap<>();
		params.put("page", page);
		params.put("rows", rows);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_NEWS, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String response) {
				mListView.stopRefresh();
				TypeToken<List<NewsGroupInfoVO>> typeToken = new TypeToken<List<NewsGroupInfoVO>>() {
				};
				List<NewsGroupInfoVO> list = new Gson().fromJson(response, typeToken.getType());
				// A short reply is taken as the last page. For example, with rows 4 and 3 groups
				// returned, pull refresh is switched off and no further pages are asked for.
				if (list.size() < rows) {
					mListView.setPullRefreshEnable(false);
				}
				// Each group goes to index 0 in turn, so the batch lands above the groups already
				// loaded, in reverse of the reply's order.
				for (NewsGroupInfoVO vo : list) {
					mList.add(0, vo);
				}
				mAdapter.notifyDataSetChanged();
				if (list.size() > 0) {
					// Position 0 is the list's header, positions 1 to list.size() are the new
					// groups, and list.size()+1 is the first group shown before. With 4 new
					// groups, position 5 is put 136 pixels from the top, so the earlier content
					// stays in view.
					mListView.setSelectionFromTop(list.size() + 1, 136);// XListView占了一个
				}
			}

			@Override
			public void doFail(String message) {
				mListView.stopRefresh();
				page--;
			}
		});
	}

	private void markNewsCilckTimesTask(String acid) {
		Map<String, Object> params = new HashMap<>();
		params.put("acid", acid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.NEWS_CILCK_TIMES, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String response) {}

			@Override
			public void doFail(String message) {}
		});
	}

	private class MyXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			page++;
			// The Handler belongs to the thread that calls onRefresh. The query starts one second
			// after the pull.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					queryNewsTask();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {}
	}

	/**
	 * Binds the extra articles of one group inside that group's nested list.
	 */
	private class NewsAdapter extends SimpleBaseAdapter<NewsInfoVO> {
		public NewsAdapter(Context context, List<NewsInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_news_list_other;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final NewsInfoVO vo = (NewsInfoVO) this.getItem(position);
			TextView item_news_list_summary = (TextView) holder.getView(R.id.item_news_list_summary);
			ImageView item_news_list_img = (ImageView) holder.getView(R.id.item_news_list_img);
			item_news_list_summary.setText(vo.title);
			Picasso.with(context).load(vo.img).into(item_news_list_img);
			// The listener is set again on every bind, so a reused row opens the article it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoWebViewActivity(vo);
				}
			});
			return convertView;
		}
	}

	private class GroupAdapter extends SimpleBaseAdapter<NewsGroupInfoVO> {
		public GroupAdapter(Context context, List<NewsGroupInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_news_group;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			NewsGroupInfoVO vo = (NewsGroupInfoVO) this.getItem(position);
			TextView item_news_time = (TextView) holder.getView(R.id.item_news_time);
			View item_news_first = holder.getView(R.id.item_news_first);
			View item_news_first_line = holder.getView(R.id.item_news_first_line);
			TextView item_news_list_title = (TextView) holder.getView(R.id.item_news_list_title);
			TextView item_news_list_author = (TextView) holder.getView(R.id.item_news_list_author);
			ImageView item_news_list_img = (ImageView) holder.getView(R.id.item_news_list_img);
			TextView item_news_list_detail = (TextView) holder.getView(R.id.item_news_list_detail);
			NoScrollListView item_news_listView = (NoScrollListView) holder.getView(R.id.item_news_listView);

			// The first article is the group's headline. A group with an empty list throws
			// IndexOutOfBoundsException here.
			final NewsInfoVO newsInfo = vo.list.get(0);
			item_news_time.setText(vo.publishtime);
			item_news_list_title.setText(newsInfo.title);
			item_news_list_author.setText(newsInfo.author);

			Picasso.with(context).load(newsInfo.img).error(R.drawable.defalt).placeholder(R.drawable.defalt).into(item_news_list_img);

			// With two or more articles, articles 1 onward are copied into a new list with its own
			// NewsAdapter, and the divider is shown. With exactly one, the nested list and divider
			// are hidden and the detail view is shown instead.
			if (vo.list.size() > 1) {
				item_news_listView.setVisibility(View.VISIBLE);
				item_news_first_line.setVisibility(View.VISIBLE);// 分割线
				item_news_list_detail.setVisibility(View.GONE);
				List<NewsInfoVO> mList = new ArrayList<NewsInfoVO>();
				for (int i = 1; i < vo.list.size(); i++) {
					mList.add(vo.list.get(i));
				}
				NewsAdapter mAdapter = new NewsAdapter(context, mList);
				item_news_listView.setAdapter(mAdapter);
			} else {
				item_news_listView.setVisibility(View.GONE);
				item_news_first_line.setVisibility(View.GONE);
				item_news_list_detail.setVisibility(View.VISIBLE);
			}
			// Only the headline block opens the first article. Nested rows set their own
			// listeners.
			item_news_first.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoWebViewActivity(newsInfo);
				}
			});
			return convertView;
		}
	}
}
