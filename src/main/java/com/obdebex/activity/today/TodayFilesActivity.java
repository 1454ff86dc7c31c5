/*
 * Shows one day's care records in a pull-to-refresh list, ten per page. init sets the day to today
 * and picks the store: a master gets a blank storeid that the store window can change, and anyone
 * else gets their own fixed storeid. queryFilesTask posts rows, page, the day as both startDate
 * and endDate and, for a master only, storeid. Its callback parses the JSON into mList and
 * refreshes MyAdapter. The day buttons, the date picker and the store window each change date or
 * storeid, set page back to 1 and query again, while MyAdapter renders each record and opens
 * detail or photo screens on tap.
 */
package com.obdebex.activity.today;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollGridView;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.files.TodayFileInfoVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayFilesActivity extends BaseActivity {

	private TextView storeText,dateText;
	/**
	 * Store picker, built on first use by showWindow and reused afterwards so its item listener is
	 * registered only once.
	 */
	private StoreListWindow mWindow = null;

	/**
	 * Stores a master may choose from, taken from the logged-in user; stays null for other users,
	 * who have no button to open the window.
	 */
	private List<StoreInfoVO> storeList;

	/**
	 * Query state: storeid reaches the server only for a master; date is the yyyy-MM-dd form of
	 * sendDate and is sent as both ends of the range.
	 */
	private String storeid, date;

	/**
	 * Page size sent as rows; a response shorter than this turns load-more off, e.g. 7 records
	 * with rows 10 marks the last page.
	 */
	private int rows = 10;
	/**
	 * Page number starting at 1; refresh and every day change set it to 1, onLoadMore raises it,
	 * and a failed request rolls it back.
	 */
	private int page = 1;
	private MyXListViewListener mListener = new MyXListViewListener();
	private XListView mListView;
	//adapter
	private MyAdapter mAdapter;

	/**
	 * Backing list shared with mAdapter; it is cleared and refilled in place, never replaced, so
	 * the adapter keeps reading the same object.
	 */
	private List<TodayFileInfoVO> mList = new ArrayList<TodayFileInfoVO>();

	/**
	 * Photo URLs of the row most recently bound by MyAdapter; each bind with photos replaces it.
	 */
	private List<String> urlList = new ArrayList<String>();

	/**
	 * Day being shown; the day buttons step it with Calendar, so month and year boundaries roll
	 * over, e.g. one day back from the 1st of a month lands on the last day of the previous month.
	 */
	private Date sendDate;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		TextView titleTv = (TextView) findViewById(R.id.head_title);
		titleTv.setText("护理记录");
		findViewById(R.id.navBack).setOnClickListener(this);

		findViewById(R.id.id_today_files_last).setOnClickListener(this);
		findViewById(R.id.id_today_files_next).setOnClickListener(this);

		storeText = (TextView) findViewById(R.id.id_custom_store);
		dateText = (TextView) findViewById(R.id.id_today_files_date);
		dateText.setOnClickListener(this);

		// Starts on today; dateText gets the display pattern and date gets the pattern the server
		// query uses, both from the same sendDate.
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		sendDate = c.getTime();
		dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
		date = DateFormat.format("yyyy-MM-dd",sendDate).toString();

		SPApplication appContext = (SPApplication) AppContext
				.getContext();

		// Only a master gets the store button in the header and a visible store label; everyone
		// else is pinned to their own storeid and the label is hidden.
		if (AppUtil.isMaster()) {//判断是否店长
			TextView moreTv = (TextView) findViewById(R.id.head_more);
			Drawable drawable = getResources().getDrawable(
					R.drawable.store_choose);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());

			moreTv.setCompoundDrawables(drawable, null, null, null);
			moreTv.setVisibility(View.VISIBLE);
			moreTv.setOnClickListener(this);
			storeList = appContext.getUserVO().storeList;

			storeid = "";
			storeText.setText("全部门店");
			storeText.setVisibility(View.VISIBLE);
		} else {
			storeid = appContext.getUserVO().storeid;
			storeText.setVisibility(View.GONE);
		}



		// Both pull directions start enabled; doSuccess turns load-more off once a short page
		// arrives and back on with the next response.
		mListView = (XListView) findViewById(R.id.id_xlistView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		mListView.setEmptyView(findViewById(R.id.id_nothing));
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);


		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses Picasso requests tagged with this activity while the list flings and
				// resumes them when it is idle or being dragged by touch.
				Picasso picasso = Picasso.with(TodayFilesActivity.this);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(TodayFilesActivity.this);
				} else {
					picasso.pauseTag(TodayFilesActivity.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				
			}
		});

		queryFilesTask();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.head_more:
				showWindow();
				break;
			case R.id.id_today_files_last:
				setLastDate();
				break;
			case R.id.id_today_files_next:
				setNextDate();
				break;
			case R.id.id_today_files_date:
				DateChoose();
				break;
		}
	}

	/**
	 * Built once; choosing a store saves its id, shows its name and goes through onRefresh, so the
	 * reload starts from page 1 after that method's one-second delay.
	 */
	private void showWindow() {
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				@Override
				public void onClick(String storeid, String storeName) {
					TodayFilesActivity.this.storeid = storeid;
					storeText.setText(storeName);
					mListener.onRefresh();

				}
			});

		}

		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}


	/**
	 * One day back; setDate then relabels and reloads page 1.
	 */
	private void setLastDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(sendDate);
		c.add(Calendar.DAY_OF_MONTH,-1);
		sendDate = c.getTime();
		setDate();
	}



	/**
	 * The picker always opens on today rather than on sendDate, and cancelling it changes nothing.
	 */
	private void DateChoose() {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		// 创建一个DatePickerDialog对话框实例，并将它显示出来
		DatePickerDialog dp1 = new DatePickerDialog(this,
			new DatePickerDialog.OnDateSetListener() {

				/**
				 * params：view：该事件关联的组件 params：myyear：当前选择的年
				 * params：monthOfYear：当前选择的月 params：dayOfMonth：当前选择的日
				 */
				@Override
				public void onDateSet(DatePicker view, int myyear,
									  int monthOfYear, int dayOfMonth) {

					// monthOfYear is 0-based, hence the +1; month and day are not zero-padded
					// here, and setDate later rewrites date in padded form from sendDate.
					date = myyear + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// If parsing throws, sendDate keeps the previous day and setDate rewrites date
					// from it, so the label and the query still agree.
					try {
						sendDate = sdf.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					setDate();
				}

			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

		dp1.setCancelable(true);
		dp1.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		dp1.show();
	}


	/**
	 * One day forward, the mirror of setLastDate.
	 */
	private void setNextDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(sendDate);
		c.add(Calendar.DAY_OF_MONTH,1);
		sendDate = c.getTime();
		setDate();
	}

	/**
	 * Every day change goes through here: label and date both derive from sendDate, page returns
	 * to 1 and the first page is requested; the old rows are only cleared when that response
	 * arrives.
	 */
	private void setDate() {
		dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
		date = DateFormat.format("yyyy-MM-dd",sendDate).toString();
		page = 1;
		queryFilesTask();
	}


	/**
	 * Posts one page request with the app token for the current day, page and, for a master,
	 * store. Only a page-1 response clears mList; later pages append.
	 */
	private void queryFilesTask() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rows", String.valueOf(rows));
		params.put("page", String.valueOf(page));
		params.put("startDate", date);
		params.put("endDate", date);
		// Non-master requests carry no storeid at all.
		if (AppUtil.isMaster()) {
			params.put("storeid", storeid);
		}

		SPApplication appContext = (SPApplication) AppContext
				.getContext();
		String token = appContext.getToken();

		HttpClientBase.postAsyn(this,token, BeauticianCommand.QUERY_TODAY_FILE, params,
			new HttpClientBase.ResultCallback() {
				@Override
				public void doSuccess(String responseMsg) {
					// Load-more is re-enabled first so an earlier short page does not keep it off;
					// it is switched off again just below if this page is short too.
					mListView.setPullLoadEnable(true);
					mListView.stopRefresh();
					mListView.stopLoadMore();
					TypeToken<List<TodayFileInfoVO>> typeToken = new TypeToken<List<TodayFileInfoVO>>() {
					};
					List<TodayFileInfoVO> data = new Gson().fromJson(responseMsg,
							typeToken.getType());

					// A null parse result adds nothing and leaves load-more enabled.
					if (data!=null && data.size() < rows) {
						mListView.setPullLoadEnable(false);
					}
					// Page 1 replaces the list; a page 3 response is appended after the rows of
					// pages 1 and 2.
					if (page == 1) {
						if (mList != null && mList.size() != 0) {
							mList.clear();
						}
					}
					if (data != null) {
						mList.addAll(data);
					}
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void doFail(String responseMsg) {
					// Undoes the increment made by onLoadMore, so the next load-more asks for the
					// same page again; page 1 stays at 1.
					if (page > 1) {
						page -= 1;
					}
					mListView.stopRefresh();
					mListView.stopLoadMore();
				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen resumes, the list reloads from the first page for the current date
		// and store.
		page = 1;
		queryFilesTask();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_today_files;
	}


	/**
	 * Both pull actions change page at once and then wait one second on the main thread before
	 * querying.
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			page = 1;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					queryFilesTask();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			page += 1;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					queryFilesTask();
				}
			}, 1000);
		}
	}


	/**
	 * Binds one TodayFileInfoVO into a row; every optional part is shown or hidden on each bind
	 * because recycled views still carry the previous record's state.
	 */
	private class MyAdapter extends SimpleBaseAdapter<TodayFileInfoVO> {

		public MyAdapter(Context context, List<TodayFileInfoVO> items) {
			super(context, items);
		}

		@Override
		public View getItemView(int position, View convertView,
								ViewHolder holder) {
			final TodayFileInfoVO item = (TodayFileInfoVO) getItem(position);
			TextView beautnameText = (TextView) holder.getView(R.id.id_file_beautname);
			TextView timeText = (TextView) holder.getView(R.id.id_file_time);
			TextView contentText = (TextView) holder.getView(R.id.id_file_content);
			TextView evaluateText = (TextView) holder.getView(R.id.id_file_evaluate);
			TextView nameText = (TextView) holder.getView(R.id.id_file_custom_name);
			TextView statusText = (TextView) holder.getView(R.id.id_file_statusname);
			ImageView headImg = (ImageView) holder.getView(R.id.id_file_head_image);
			NoScrollGridView imageView = (NoScrollGridView) holder.getView(R.id.id_file_group_gridView);

			LinearLayout comment1 = (LinearLayout) holder.getView(R.id.id_file_comment1);
			LinearLayout comment2 = (LinearLayout) holder.getView(R.id.id_file_comment2);
			LinearLayout comment3 = (LinearLayout) holder.getView(R.id.id_file_comment3);
			LinearLayout comment4 = (LinearLayout) holder.getView(R.id.id_file_comment4);
			LinearLayout comment5 = (LinearLayout) holder.getView(R.id.id_file_comment5);

			// The time value appended to the URL makes each bind a new address, so the head image
			// is fetched again instead of served from Picasso's cache; the default head shows
			// while loading and on error.
			Picasso.with(context)
					.load(AppUtil.getCustomHeadImgUrl(item.custid, item.headimg) +"?ramdom="+System.currentTimeMillis())
					.error(R.drawable.my_head).placeholder(R.drawable.my_head)
					.into(headImg);

			beautnameText.setText(item.beautname);
			timeText.setText(item.time);
			contentText.setText(item.content);
			// A null or empty evaluate hides the line and clears its text.
			if (item.evaluate!= null && !item.evaluate.equals("")) {
				evaluateText.setVisibility(View.VISIBLE);
				evaluateText.setText(item.evaluate);
			}else {
				evaluateText.setVisibility(View.GONE);
				evaluateText.setText("");
			}
			nameText.setText(item.name);
			statusText.setText(item.statusname);

			// item.status must not be null. Only these three codes set a colour; any other code
			// restores the colour the layout gave the text.
			if (statusText.getTag(R.id.id_file_statusname) == null) {
				// Saved once per view, before any status colour is applied, so the layout's own
				// colours survive recycling; the view's id doubles as the tag key.
				statusText.setTag(R.id.id_file_statusname, statusText.getTextColors());
			}
			if (item.status.equals("HLDAZT02")) {
				statusText.setTextColor(0xfff46076);
			}else if (item.status.equals("HLDAZT03")) {
				statusText.setTextColor(0xfff58651);
			}else if (item.status.equals("HLDAZT04")) {
				statusText.setTextColor(0xff87c637);
			}else {
				statusText.setTextColor((ColorStateList) statusText.getTag(R.id.id_file_statusname));
			}

			// url holds comma-separated photo addresses, e.g. "a.jpg,b.jpg" gives a two-image
			// grid; a new ImageAdapter is set on the grid at each bind.
			if (item.url!=null && !item.url.equals("")) {
				imageView.setVisibility(View.VISIBLE);
				String [] imgs = item.url.split(",");
				for (int i = 0; i < imgs.length; i++) {
					urlList = Arrays.asList(imgs);
				}
				imageAdapter = new ImageAdapter(context,urlList);
				imageView.setAdapter(imageAdapter);
			}else {
				imageView.setVisibility(View.GONE);
			}

			// Each detail row shows title, two spaces after a colon, then value, with only the
			// title coloured: the span runs from 0 to the title length, e.g. title "Skin" colours
			// the first 4 characters of "Skin:  dry".
			if (item.value1!=null && !item.value1.equals("")) {

				comment1.setVisibility(View.VISIBLE);

				TextView title1 = (TextView) holder.getView(R.id.id_file_title1);

				SpannableString ss = new SpannableString(item.title1 +":  "+item.value1);

				//设置字体前景色
				ss.setSpan(new ForegroundColorSpan(TodayFilesActivity.this.getResources().getColor(R.color.file_pink)), 0, item.title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				title1.setText(ss);
			}else {
				comment1.setVisibility(View.GONE);
			}

			if (item.value2!=null && !item.value2.equals("")) {

				comment2.setVisibility(View.VISIBLE);

				TextView title2 = (TextView) holder.getView(R.id.id_file_title2);
				SpannableString ss = new SpannableString(item.title2+":  "+item.value2);

				//设置字体前景色
				ss.setSpan(new ForegroundColorSpan(TodayFilesActivity.this.getResources().getColor(R.color.file_pink)), 0, item.title2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title2.setText(ss);
			}else {
				comment2.setVisibility(View.GONE);
			}

			if (item.value3!=null && !item.value3.equals("")) {

				comment3.setVisibility(View.VISIBLE);

				TextView title3 = (TextView) holder.getView(R.id.id_file_title3);

				SpannableString ss = new SpannableString(item.title3+":  "+item.value3);

				//设置字体前景色
				ss.setSpan(new ForegroundColorSpan(TodayFilesActivity.this.getResources().getColor(R.color.file_pink)), 0, item.title3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				title3.setText(ss);
			}else {
				comment3.setVisibility(View.GONE);
			}


			// Row 5 is handled before row 4; since each row is its own view, the order has no
			// effect on layout.
			if (item.value5!=null && !item.value5.equals("")) {

				if (comment5!=null) {

					comment5.setVisibility(View.VISIBLE);

					TextView title5 = (TextView) holder.getView(R.id.id_file_title5);

					SpannableString ss = new SpannableString(item.title5+":  "+item.value5);

					//设置字体前景色
					ss.setSpan(new ForegroundColorSpan(TodayFilesActivity.this.getResources().getColor(R.color.file_pink)), 0, item.title5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					title5.setText(ss);

				}

			}else {
				comment5.setVisibility(View.GONE);
			}

			if (item.value4!=null && !item.value4.equals("")) {

				comment4.setVisibility(View.VISIBLE);
				TextView title4 = (TextView) holder.getView(R.id.id_file_title4);

				SpannableString ss = new SpannableString(item.title4+":  "+item.value4);

				//设置字体前景色
				ss.setSpan(new ForegroundColorSpan(TodayFilesActivity.this.getResources().getColor(R.color.file_pink)), 0, item.title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				title4.setText(ss);
			}else {
				comment4.setVisibility(View.GONE);
			}

			// A new listener per bind captures this row's item, so a recycled view opens the
			// record it currently shows; the detail screen receives custid and detailid.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(TodayFilesActivity.this, FileDetailActivity.class);
					intent.putExtra("custid",item.custid);
					intent.putExtra("detailid",item.detailid);
					startActivity(intent);

				}
			});
			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_today_file_new;
		}

	}

	/**
	 * Adapter of the most recently bound photo grid; each MyAdapter bind with photos replaces it.
	 */
	private ImageAdapter imageAdapter;
	/**
	 * Loads each photo URL of one record into a grid cell; tapping a cell opens FileImageActivity
	 * with that url and req "1", using a fade transition.
	 */
	private class ImageAdapter extends SimpleBaseAdapter<String> {

		public ImageAdapter(Context context, List<String> items) {
			super(context, items);
		}

		@Override
		public View getItemView(int position, View convertView,
								ViewHolder holder) {
			final String url = (String) getItem(position);
			ImageView imageView = (ImageView) holder.getView(R.id.item_grida_image);

			Picasso.with(context)
					.load(url)
					.into(imageView);

			imageView.setOnClickListener(new View.OnClickListener() {
				// 查看照片
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context, FileImageActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("req", "1");
					startActivity(intent);// 跳转
					overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
				}

			});
			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_file_image_group;
		}

	}
}
