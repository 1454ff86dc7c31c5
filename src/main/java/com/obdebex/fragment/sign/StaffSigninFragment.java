/*
 * Shows one day's staff sign-in records for a store, with buttons to step back or forward a day
 * and a picker to jump to any day. Every date change goes through setDate, which updates the
 * header label, stores the request string in date and calls queryStaffTask. The response replaces
 * the shared mList that GroupAdapter renders, and each staff row nests a ChildAdapter list of that
 * person's punches. When hosted in SigninActivity with arguments, a store change reported by the
 * activity also re-queries the current date.
 */
package com.obdebex.fragment.sign;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.job.sign.SigninActivity;
import com.obdebex.activity.job.sign.SigninHistoryActivity;
import com.obdebex.activity.today.FileImageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.signin.SigninInfoVO;
import com.obdebex.vo.signin.SigninStateInfoVO;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *************************************************
 *@description  员工打卡record
 *************************************************
 */
public class StaffSigninFragment extends Fragment implements View.OnClickListener {

	/**
	 * Header label showing the selected day in the long "年月日" form.
	 */
	private TextView dateText;
	/**
	 * Request form of the selected day ("yyyy-MM-dd"), rebuilt from sendDate by setDate before
	 * each query.
	 */
	private String date;

	/**
	 * Day currently shown. Previous/next and the picker all move it, and setDate derives both text
	 * forms from it.
	 */
	private Date sendDate;

	private XListView mListView;
	private GroupAdapter mAdapter;

	/**
	 * Backing list shared with mAdapter: queryStaffTask clears and refills this same instance, so
	 * the adapter keeps its reference and only needs notifyDataSetChanged.
	 */
	private List<SigninInfoVO> mList = new ArrayList<SigninInfoVO>();
	private View mView;

	/**
	 * Store sent with every query; it starts from the "storeid" argument and is replaced by
	 * SigninActivity's store callback.
	 */
	private String storeid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_staffsign, container, false);

		// Store changes are only listened for when arguments were passed and the host is
		// SigninActivity. Each callback overwrites storeid and reloads the currently selected day.
		if (getArguments() != null) {
			storeid = getArguments().getString("storeid");
			if (getActivity() instanceof SigninActivity) {
				((SigninActivity) getActivity()).setStoreListener(new SigninActivity.StoreListener() {
					@Override
					public void getStore(String s) {
						storeid = s;
						queryStaffTask();
					}
				});
			}
		}

		// init ends in initDate, so creating the view already fires the first query for today.
		init();
		return mView;
	}

	private void init() {
		mView.findViewById(R.id.id_staffsign_last).setOnClickListener(this);
		mView.findViewById(R.id.id_staffsign_next).setOnClickListener(this);
		dateText = (TextView) mView.findViewById(R.id.id_staffsign_date);
		dateText.setOnClickListener(this);

		mListView = (XListView) mView.findViewById(R.id.id_staffsign_listView);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		mAdapter = new GroupAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);

		initDate();
	}

	/**
	 * Starts on the device's current date; setDate then labels it and loads its records.
	 */
	private void initDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		sendDate = calendar.getTime();
		setDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_staffsign_date:
			DateChoose();
			break;
		case R.id.id_staffsign_last:
			setLastDate();
			break;
		case R.id.id_staffsign_next:
			setNextDate();
			break;

		default:
			break;
		}

	}

	/**
	 * Calendar arithmetic handles month and year boundaries, e.g. stepping back from the 1st gives
	 * the last day of the previous month. Each step triggers a new query.
	 */
	private void setLastDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		sendDate = calendar.getTime();
		setDate();
	}

	private void setNextDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		sendDate = calendar.getTime();
		setDate();
	}

	/**
	 * Single path for every date change: it refreshes the label, rebuilds the request string and
	 * reloads the list, so callers only need to set sendDate first.
	 */
	private void setDate() {
		CharSequence sysTimeStr1 = DateFormat.format("yyyy年MM月dd日", sendDate);
		dateText.setText(sysTimeStr1.toString());

		CharSequence sysTimeStr = DateFormat.format("yyyy-MM-dd", sendDate);
		date = sysTimeStr.toString();

		queryStaffTask();
	}

	/**
	 * The picker always opens on today's date, not on the day currently shown.
	 */
	private void DateChoose() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, so index 2 becomes 3. Parts are not zero-padded (day
				// 5 stays "5"); the lenient yyyy-MM-dd parse still accepts that, and setDate
				// re-formats the string padded.
				date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

				// 字符串转成时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// If parsing throws, sendDate keeps its previous value and setDate reloads
					// that day.
					sendDate = sdf.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				setDate();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setCancelable(true);
		datePickerDialog.setCanceledOnTouchOutside(true);
		datePickerDialog.show();

	}

	/**
	 * One row per staff member: head image, name and total hours, with a nested non-scrolling list
	 * of that person's punches.
	 */
	private class GroupAdapter extends SimpleBaseAdapter<SigninInfoVO> {
		public GroupAdapter(Context context, List<SigninInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_signin_history_group;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final SigninInfoVO vo = (SigninInfoVO) getItem(position);

			LinearLayout signLayout = holder.getView(R.id.id_sign_layout);
			CircleImageView headView = holder.getView(R.id.id_staff_head);
			TextView nameText = holder.getView(R.id.id_history_list_date);
			TextView dayText = holder.getView(R.id.id_history_list_day);
			TextView totalText = holder.getView(R.id.id_history_list_total);

			// The arrow drawable needs explicit bounds because setCompoundDrawables draws nothing
			// without them.
			Drawable rightDrawable = getResources().getDrawable(R.drawable.result_right);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			totalText.setCompoundDrawables(null, null, rightDrawable, null);

			NoScrollListView childList = holder.getView(R.id.id_history_list_list);

			// 设置图片
			Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl("" + vo.beautid) + "?ramdom=" + System.currentTimeMillis()).error(R.drawable.my_head)
					.placeholder(R.drawable.my_head).into(headView);

			nameText.setText(vo.beautname);
			totalText.setText(vo.totaltime + "小时");

			// A record with a single punch gets a placeholder entry of type -1 so the child list
			// always shows two rows. Because vo.list itself grows to two, later rebinds of the
			// same row do not add another.
			if (vo.list.size() == 1) {
				SigninStateInfoVO vo1 = new SigninStateInfoVO();
				vo1.type = -1;
				vo.list.add(vo1);
			}
			// A new child adapter is built on every bind, reflecting the current vo.list.
			ChildAdapter cAdapter = new ChildAdapter(context, vo.list);
			childList.setAdapter(cAdapter);

			// Tapping the staff block opens that person's sign-in history, passing the id and name
			// as strings.
			signLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SigninHistoryActivity.class);
					intent.putExtra("beautid", "" + vo.beautid);
					intent.putExtra("beautname", "" + vo.beautname);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Renders one punch: time, site and an icon picked by type.
	 */
	private class ChildAdapter extends SimpleBaseAdapter<SigninStateInfoVO> {

		/**
		 * Indexed directly by SigninStateInfoVO.type, so only types 0 to 2 map to an icon.
		 */
		private int imageIds[] = { R.drawable.sign_in_ic, R.drawable.sign_out_ic, R.drawable.sign_leave_ic };

		public ChildAdapter(Context context, List<SigninStateInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_signin_history_child;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final SigninStateInfoVO vo = (SigninStateInfoVO) getItem(position);

			TextView timeText = holder.getView(R.id.id_history_list_time);
			TextView siteText = holder.getView(R.id.id_history_list_site);
			ImageView typeImage = holder.getView(R.id.id_history_list_typeimg);

			timeText.setText(vo.time);
			siteText.setText(vo.site);

			// The placeholder row (type -1) still gets an image set, but it is made INVISIBLE so
			// the row keeps its height without showing an icon.
			if (vo.type == -1) {
				typeImage.setImageResource(imageIds[1]);
				typeImage.setVisibility(View.INVISIBLE);
			} else {
				typeImage.setImageResource(imageIds[vo.type]);
				typeImage.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows without a photo url, including the placeholder, ignore taps.
					if (vo.url == null || vo.url.equals("")) {
						return;
					}
					Intent intent = new Intent(getActivity(), FileImageActivity.class);
					intent.putExtra("url", vo.url);
					intent.putExtra("req", "3");
					startActivity(intent);
					//加载动画
					getActivity().overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			});

			return convertView;
		}
	}

	/**
	 * Shows a blocking wait dialog, then posts date and storeid. Success replaces the list with
	 * the parsed JSON array; failure empties it. Both paths dismiss the dialog.
	 */
	private void queryStaffTask() {
		final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("date", date);
		params.put("storeid", storeid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_STAFF_SIGN, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Type type = new TypeToken<List<SigninInfoVO>>() {
						}.getType();
						List<SigninInfoVO> mList1 = new Gson().fromJson(result, type);
						// The list is replaced rather than appended, because each query covers one
						// whole day.
						mList.clear();
						mList.addAll(mList1);
						mAdapter.notifyDataSetChanged();

					}

					@Override
					public void doFail(String error) {
						// An empty list after a failure keeps an earlier day's records from
						// showing under the new date.
						loading.dismiss();
						mList.clear();
						mAdapter.notifyDataSetChanged();
					}
				});
	}

}
