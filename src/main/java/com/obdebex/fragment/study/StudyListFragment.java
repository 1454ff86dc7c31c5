/*
 * Shows one channel's study articles in a paged XListView, with the channel taken from the
 * "channel" argument. Refresh resets page to 1 and load-more advances it; both call
 * queryStudyTask. That method replaces the list for page 1 and appends otherwise. On failure it
 * steps page back, so a retry asks for the same page. Tapping a row hands the article to
 * StudyWebViewActivity.
 */
package com.obdebex.fragment.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.study.StudyWebViewActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.today.news.NewsInfoVO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 某一频道（参数"channel"）的学习文章列表：下拉刷新、上拉加载更多，点击打开文章
 */
public class StudyListFragment extends Fragment {

	private final List<NewsInfoVO> mList = new ArrayList<NewsInfoVO>();
	private XListView mListView;
	private NewsAdapter mAdapter;
	private String channel;
	private int page = 1;
	private final int rows = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study_list, container, false);
		// Missing arguments leave channel null, and the null is still sent as a parameter.
		channel = getArguments() == null ? null : getArguments().getString("channel");
		mListView = (XListView) view.findViewById(R.id.id_study_xListView);
		mAdapter = new NewsAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				queryStudyTask();
			}

			@Override
			public void onLoadMore() {
				page++;
				queryStudyTask();
			}
		});
		// The position is resolved through the list itself rather than mList, and any entry that
		// is not a NewsInfoVO is ignored.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof NewsInfoVO) {
					openNews((NewsInfoVO) item);
				}
			}
		});
		queryStudyTask();
		return view;
	}

	private void openNews(NewsInfoVO vo) {
		Intent intent = new Intent(getActivity(), StudyWebViewActivity.class);
		// The whole article travels as an extra, so NewsInfoVO has to be Serializable or
		// Parcelable.
		intent.putExtra("vo", vo);
		intent.putExtra("title", vo.title);
		intent.putExtra("className", vo.channelname);
		startActivity(intent);
	}

	private void queryStudyTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("channel", channel);
		// Unlike some other list screens, page and rows go out as numbers, not strings.
		params.put("page", page);
		params.put("rows", rows);
		HttpClientBase.postAsyn(getActivity(), AppContext.getContext().getToken(), BeauticianCommand.QUERY_STUDY,
				params, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<NewsInfoVO> list = new Gson().fromJson(result, new TypeToken<List<NewsInfoVO>>() {
						}.getType());
						// Page 1 replaces the list and later pages append. For example, after a
						// refresh the first 10 rows replace the old ones, and page 2 adds its rows
						// after them.
						if (page == 1) {
							mList.clear();
						}
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
						// Both indicators are stopped, whichever gesture started the request.
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}

					@Override
					public void doFail(String result) {
						// Undoes the increment from onLoadMore so the next load-more requests the
						// same page again. page never drops below 1.
						if (page > 1) {
							page--;
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				});
	}

	/**
	 * Binds title, author and an image loaded with Picasso. The placeholder drawable shows while
	 * loading, when the load fails, and when img is null or empty.
	 */
	public static class NewsAdapter extends SimpleBaseAdapter<NewsInfoVO> {

		public NewsAdapter(Context context, List<NewsInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_study_list;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			NewsInfoVO vo = getItem(position);
			ImageView img = holder.getView(R.id.item_study_img);
			TextView title = holder.getView(R.id.item_study_title);
			TextView author = holder.getView(R.id.item_study_author);
			title.setText(vo.title);
			author.setText(vo.author);
			if (vo.img != null && vo.img.length() > 0) {
				Picasso.with(context).load(vo.img).error(R.drawable.job_study_photo)
						.placeholder(R.drawable.job_study_photo).into(img);
			} else {
				img.setImageResource(R.drawable.job_study_photo);
			}
			return convertView;
		}
	}
}
