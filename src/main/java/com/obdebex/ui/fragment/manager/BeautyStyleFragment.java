/*
 * Shows a day's appointments grouped by beautician in an ExpandableListView whose groups always
 * stay open. Free time is filled with placeholder rows, and the user can add, modify, delete or
 * confirm arrival for appointments. One static instance is reconfigured through getInstance, which
 * stores the caller's data and runs convert to build each group's gap-filled rows and totals. It
 * then either rebuilds the list at once or sets needInit so init does it once a view exists.
 * Changes go to the server or to AddAppointActivity, and on success, or on the matching activity
 * result, the owner's IDataRefresh is asked to reload.
 */
package com.obdebex.ui.fragment.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdebex.R;
import com.obdebex.activity.AddAppointActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.AppointOperatorTypeConstant;
import com.obdebex.constant.AppointSoureceConstant;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.fragment.base.BaseFragment;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;
import com.obdebex.ui.vo.appoint.BeautyInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.BookedDialog;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyStyleFragment extends BaseFragment {

	/**
	 * One fragment object is shared by every caller, so each getInstance call overwrites the
	 * fields configured by the previous one.
	 */
	private static final BeautyStyleFragment instance = new BeautyStyleFragment();
	private MyExpandableListAdapter expandableListAdapter = null;

	protected ExpandableListView listView;
	private boolean needInit = false;

	private List<BeautyInfoVO> beautyInfoVOList;

	/**
	 * Owner callback run after a successful delete, a successful arrival confirmation, or an
	 * add/modify activity result; it is cleared in onDestroy.
	 */
	private IDataRefresh dataRefresh;

	/**
	 * When 1, group headers hide the add-appointment controls.
	 */
	private int userType;
	
	/**
	 * Copied into a_time of the new appointment built when a beautician header is tapped.
	 */
	private String  curDate;

	/**
	 * Customer details passed to AddAppointActivity from the header click; the four-argument
	 * getInstance leaves them untouched, so they keep the values from the last seven-argument
	 * call.
	 */
	private String  name = "";
	private String  mobile = "";
	private int  custid;
	
	
	/**
	 * Implemented by the owner to reload data after this fragment has changed an appointment.
	 */
	public interface IDataRefresh {
		public void refresh();

	}

	
	
	/**
	 * notifyData does not read its argument; the adapter uses the converted list stored on the
	 * line before.
	 */
	public static BeautyStyleFragment getInstance(int userType, List<BeautyInfoVO> beautyInfoVOList, IDataRefresh dataRefresh, String curDate) {

		instance.userType = userType;
		instance.dataRefresh = dataRefresh;
		instance.curDate = curDate;
		instance.beautyInfoVOList = instance.convert(beautyInfoVOList);

		instance.notifyData(beautyInfoVOList);
		return instance;
	}
	
	
	/**
	 * Same as the four-argument form, but also records the customer that header taps hand on to
	 * AddAppointActivity.
	 */
	public static BeautyStyleFragment getInstance(int userType, List<BeautyInfoVO> beautyInfoVOList, IDataRefresh dataRefresh, String curDate,String name,String mobile,int custid) {
		
		instance.name = name;
		instance.mobile = mobile;
		instance.custid = custid;
		
		instance.userType = userType;
		instance.dataRefresh = dataRefresh;
		instance.curDate = curDate;
		instance.beautyInfoVOList = instance.convert(beautyInfoVOList);
		
		instance.notifyData(beautyInfoVOList);
		return instance;
	}
	

	/**
	 * Before a view exists this only sets needInit, so init builds the list later; once a view
	 * exists it rebuilds at once.
	 */
	public void notifyData(List<BeautyInfoVO> beautyInfoVOList) {
		if (listView == null) {
			needInit = true;
		} else {
			initList();
		}
	}

	/**
	 * setAdapter resets which groups are expanded, so every group is expanded again after each
	 * attach; the adapter object is created once and later calls only notify it that data changed.
	 */
	private void initList() {

		if (expandableListAdapter == null) {

			expandableListAdapter = new MyExpandableListAdapter();
			listView.setAdapter(expandableListAdapter);

			for (int i = 0; i < beautyInfoVOList.size(); i++) {
				listView.expandGroup(i);
			}

		} else {

			listView.setAdapter(expandableListAdapter);
			expandableListAdapter.notifyDataSetChanged();

			for (int i = 0; i < beautyInfoVOList.size(); i++) {
				listView.expandGroup(i);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_expandable_list_common, null);
		init(view);
		return view;
	}

	/**
	 * 初始化控件
	 */
	public void init(View view) {
		
		listView = (ExpandableListView) view.findViewById(android.R.id.list);


		// Applies data that arrived through getInstance before this view was created.
		if (needInit) {
			initList();
		}

		// 让ExpandableListView不能点击收起或打开
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so groups stay expanded as initList left
				// them.
				return true;
			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The shared instance outlives its views, so drop them and rebuild the list on the next view.
		listView = null;
		expandableListAdapter = null;
		needInit = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending request callbacks and onActivityResult check for null, so they skip the refresh
		// after this.
		dataRefresh = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result 110 for request 100, the request code both AddAppointActivity launches here
		// use, triggers a reload.
		if (requestCode == 100 && resultCode == 110) {

			if (dataRefresh != null) {
				dataRefresh.refresh();
			}

		}

	}



	/**
	 * Builds each beautician's display rows by walking app_list and inserting a gap row (source
	 * -1) wherever an appointment begins after the previous end, plus a trailing gap up to
	 * end_time. Example: start 9, end 18, appointments reached as 10-11 then 13-14 give rows
	 * 9.0-10.0 gap, 10-11, 11.0-13.0 gap, 13-14, 14.0-18.0 gap, with totalHour 2 and totalPerson
	 * 2. The input objects are modified in place; null or empty input gives an empty list.
	 */
	private List<BeautyInfoVO> convert(List<BeautyInfoVO> beautyInfoVOList) {

		if (beautyInfoVOList == null || beautyInfoVOList.size() == 0) {
			return new ArrayList<BeautyInfoVO>();
		}

		List<BeautyInfoVO> newBeautyList = new ArrayList<BeautyInfoVO>();

		for (BeautyInfoVO infoVO : beautyInfoVOList) {

			List<BeautyAppointInfoVO> newAppListInfo = new ArrayList<BeautyAppointInfoVO>();

			double start_time = infoVO.start_time;
			double totalHour = 0;

			// Iterates from the last element, so rows come out in ascending time only when
			// app_list holds the latest appointment first.
			for (int i = infoVO.app_list.size() - 1; i >= 0; i--) {

				BeautyAppointInfoVO appointInfo = infoVO.app_list.get(i);

				double beginTime = appointInfo.getBeginTime();
				double endTime = appointInfo.getEndTime();

				if (beginTime > start_time) {
					BeautyAppointInfoVO insetInfo = new BeautyAppointInfoVO();
					insetInfo.usetime = start_time + "-" + beginTime;
					insetInfo.custname = "无预约";
					// source -1 marks a filler row; getChildView renders it dimmed and with no
					// project text.
					insetInfo.source = -1;
					newAppListInfo.add(insetInfo);
				}

				newAppListInfo.add(appointInfo);

				totalHour += (endTime - beginTime);

				start_time = endTime;

			}

			if (start_time < infoVO.end_time) {
				BeautyAppointInfoVO insetInfo = new BeautyAppointInfoVO();
				insetInfo.usetime = start_time + "-" + infoVO.end_time;
				insetInfo.custname = "无预约";
				insetInfo.source = -1;
				newAppListInfo.add(insetInfo);
			}

			infoVO.newFormtAppList = newAppListInfo;
			infoVO.totalHour = totalHour;
			infoVO.totalPerson = infoVO.app_list.size();

			newBeautyList.add(infoVO);

		}

		return newBeautyList;

	}

	
	/**
	 * Sends operation 2 with the appointment id behind a wait dialog that outside touches cannot
	 * dismiss; success closes it and asks the owner to reload, failure only closes it.
	 */
	private void deleteAppointTask(String aid) {

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("operation", "2");
		map.put("aid", aid);

		String token = AppContext.getContext().getToken();

		final WaitDialog loading = DialogHelper.getWaitDialog(BeautyStyleFragment.this.getActivity(), "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.APPOINT_OPERATORE, map, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String response) {

				loading.dismiss();

				if (dataRefresh != null) {
					dataRefresh.refresh();
				}

			}

			@Override
			public void doFail(String error) {
				loading.dismiss();
			}

		});

	}

	
	/**
	 * Same flow as deleteAppointTask, but sends only the id to STORE_ARRIVAL and shows a toast on
	 * success.
	 */
	private void storeArrivalTask(String aid) {

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("aid", aid);

		String token = AppContext.getContext().getToken();

		final WaitDialog loading = DialogHelper.getWaitDialog(BeautyStyleFragment.this.getActivity(), "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.STORE_ARRIVAL, map, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String response) {
				
				loading.dismiss();
				
				AppToast.show("确认成功");
				
				if (dataRefresh != null) {
					dataRefresh.refresh();
				}
				
			}
			
			@Override
			public void doFail(String error) {
				loading.dismiss();
			}
			
		});

	}
	
	/**
	 * Picks the header status icon. Six or more entries give rest, and a span of an hour or less
	 * gives free, which also avoids dividing by zero. Otherwise the booked share of the span
	 * decides: under 25% free, under 50% normal, under 100% busy, else full. Example: span 9,
	 * booked 6, 3 entries gives 66.7%, which is busy.
	 */
	private int getWorkStatus( double totalSpanHour, double useHour, double appCount) {

		if (appCount >= 6) {
			return R.drawable.work_status_rest_r;
		}

		if (totalSpanHour <= 1) {
			return R.drawable.work_status_free_r;
		}

		double pro = (useHour * 100) / totalSpanHour;

		if (pro < 25) {
			return R.drawable.work_status_free_r;
		} else if (pro < 50) {
			return R.drawable.work_status_normal_r;
		} else if (pro < 100) {
			return R.drawable.work_status_busy_r;
		} else {
			return R.drawable.work_status_full_r;
		}

	}

	/**
	 * Groups are beautyInfoVOList entries and children are their newFormtAppList rows from
	 * convert; all ids are 0, matching hasStableIds false.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		protected MyExpandableListAdapter() {

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return beautyInfoVOList.get(groupPosition).newFormtAppList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		
		

		/**
		 * Any fractional part prints as :30, otherwise :00. For example, 9.5 gives 9:30, 14.0
		 * gives 14:00, and 9.25 also gives 9:30.
		 */
		public String getBeginTimeFormat(BeautyAppointInfoVO appointInfoVO) {

			if ((appointInfoVO.getBeginTime() * 10) % 10 > 0) {
				return String.valueOf((int) appointInfoVO.getBeginTime() + ":30");
			} else {
				return String.valueOf((int) appointInfoVO.getBeginTime() + ":00");
			}
		}
		
		/**
		 * Same rule as getBeginTimeFormat, applied to the end time.
		 */
		public String getEndTimeFormat(BeautyAppointInfoVO appointInfoVO) {

			if ((appointInfoVO.getEndTime() * 10) % 10 > 0) {
				return String.valueOf((int) appointInfoVO.getEndTime() + ":30");
			} else {
				return String.valueOf((int) appointInfoVO.getEndTime() + ":00");
			}
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			RowViewHolder rowViewHolder;

			// The holder is kept in the view's tag, so findViewById runs once per inflated row and
			// recycled rows reuse it.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_beauty_day_work, null);
				rowViewHolder = new RowViewHolder();
				rowViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.id_fragment_list_layout);
				rowViewHolder.timesText = (TextView) convertView.findViewById(R.id.id_fragment_list_time);
				rowViewHolder.bookerText = (TextView) convertView.findViewById(R.id.id_fragment_list_name);
				rowViewHolder.projectText = (TextView) convertView.findViewById(R.id.id_fragment_list_project);
				rowViewHolder.lineView = convertView.findViewById(R.id.id_fragment_list_line);

				convertView.setTag(rowViewHolder);

			} else {
				rowViewHolder = (RowViewHolder) convertView.getTag();
			}

			final BeautyAppointInfoVO appointInfoVO = (BeautyAppointInfoVO) getChild(groupPosition, childPosition);
			final BeautyInfoVO beautyInfoVO = (BeautyInfoVO) getGroup(groupPosition);

			rowViewHolder.timesText.setText(getBeginTimeFormat(appointInfoVO)+"—"+getEndTimeFormat(appointInfoVO));
			rowViewHolder.bookerText.setText(appointInfoVO.custname);

			// Real appointments show the item name followed by the status and open a BookedDialog
			// on tap; gap rows are dimmed instead.
			if (appointInfoVO.source != -1) {

				SpannableString style = new SpannableString(appointInfoVO.item_name + appointInfoVO.statusname);

				ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.file_pink));
				// The span starts at the item name's length, so only the appended status is pink.
				style.setSpan(span, appointInfoVO.item_name.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				rowViewHolder.projectText.setText(style);

				// Text colors are reset on every bind because a recycled row may have been a
				// dimmed gap row.
				rowViewHolder.timesText.setTextColor(getResources().getColor(android.R.color.black));
				rowViewHolder.bookerText.setTextColor(getResources().getColor(android.R.color.black));
				rowViewHolder.projectText.setTextColor(getResources().getColor(android.R.color.black));

				// 可以点击
				rowViewHolder.layout.setBackgroundResource(R.drawable.background_white_selector);

				rowViewHolder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final BookedDialog bookedDialog = new BookedDialog(getActivity(), appointInfoVO, beautyInfoVO);

						// Master users get all three actions removed. Others have them hidden with
						// space kept when status is 2, and shown otherwise. Only non-master users
						// get action handlers.
						if (AppUtil.isMaster()) {
							bookedDialog.modifyText.setVisibility(View.GONE);
							bookedDialog.confirmText.setVisibility(View.GONE);
							bookedDialog.deleteText.setVisibility(View.GONE);
						} else {

							if (appointInfoVO.status == 2) {
								bookedDialog.modifyText.setVisibility(View.INVISIBLE);
								bookedDialog.confirmText.setVisibility(View.INVISIBLE);
								bookedDialog.deleteText.setVisibility(View.INVISIBLE);
							} else {
								bookedDialog.modifyText.setVisibility(View.VISIBLE);
								bookedDialog.confirmText.setVisibility(View.VISIBLE);
								bookedDialog.deleteText.setVisibility(View.VISIBLE);
							}

							bookedDialog.setClickListener(new BookedDialog.ClickListenerInterface() {


								@Override
								public void doModify() {

									Bundle bundle = new Bundle();
									bundle.putParcelable("infoVO", appointInfoVO);

									Intent intent = new Intent(getActivity(), AddAppointActivity.class);
									intent.putExtra("type", AppointOperatorTypeConstant.BEAUTY_MODIFY.id);
									intent.putExtras(bundle);

									// Request 100 lets onActivityResult reload when the editor
									// returns 110.
									startActivityForResult(intent, 100);

								}

								@Override
								public void doDelete() {

									// Appointments whose source is YML are refused locally with a
									// toast, and no request is sent.
									if (appointInfoVO.source == AppointSoureceConstant.YML.id) {
										AppToast.show("预约不能删除");
										return;
									}

									deleteAppointTask(appointInfoVO.aid);

								}

								@Override
								public void doConfirm() {

									storeArrivalTask(appointInfoVO.aid);

								}

							});
						}

					}
				});

			} else {
				rowViewHolder.projectText.setText("");
				rowViewHolder.timesText.setTextColor(getResources().getColor(R.color.dim_foreground_material_dark));
				rowViewHolder.bookerText.setTextColor(getResources().getColor(R.color.dim_foreground_material_dark));
				rowViewHolder.layout.setClickable(false);
			}

			// The separator appears only under the last row of each group.
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				rowViewHolder.lineView.setVisibility(View.VISIBLE);
			} else {
				rowViewHolder.lineView.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return beautyInfoVOList.get(groupPosition).newFormtAppList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return beautyInfoVOList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return beautyInfoVOList.size();
		}


		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			GroupViewHolder groupViewHolder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_beauty_group, null);
				groupViewHolder = new GroupViewHolder();

				groupViewHolder.headImg = (ImageView) convertView.findViewById(R.id.id_fragment_item_beautician_head_image);
				groupViewHolder.beautyNameView = (TextView) convertView.findViewById(R.id.id_fragment_item_beautician_name);
				groupViewHolder.workStatusImg = (ImageView) convertView.findViewById(R.id.id_fragment_item_beautician_situation);
				groupViewHolder.totalhHourView = (TextView) convertView.findViewById(R.id.id_fragment_item_beautician_time_text);
				groupViewHolder.totalPersonViw = (TextView) convertView.findViewById(R.id.id_fragment_item_beautician_people_text);
				groupViewHolder.addAppointView = convertView.findViewById(R.id.appoind_add_id);
				groupViewHolder.addImage = (ImageView) convertView.findViewById(R.id.id_fragment_item_new_booking_image);

				convertView.setTag(groupViewHolder);

			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}

			final BeautyInfoVO beautyInfoVO = (BeautyInfoVO) getGroup(groupPosition);

			// Span comes from the group's working hours, booked hours from convert's totalHour,
			// and the entry count from detail_list (0 when null) rather than app_list.
			double totalSpanHour = beautyInfoVO.end_time - beautyInfoVO.start_time;
			double useHour = beautyInfoVO.totalHour;
			double appCount = beautyInfoVO.detail_list!=null?beautyInfoVO.detail_list.size():0;

			int resouce = getWorkStatus( totalSpanHour, useHour, appCount);
			groupViewHolder.workStatusImg.setImageResource(resouce);

			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.my_head)
					.showImageOnFail(R.drawable.my_head).build();

			// The timestamp parameter makes the URL differ on each bind, so the loader does not
			// find an earlier cached image under it.
			ImageLoader.getInstance().displayImage(AppUtil.getBeautyHeadImgUrl(beautyInfoVO.beautid) + "?random=" + System.currentTimeMillis(),
					groupViewHolder.headImg, options);

			groupViewHolder.beautyNameView.setText(beautyInfoVO.beautname);
			groupViewHolder.totalhHourView.setText(String.valueOf(beautyInfoVO.totalHour));
			groupViewHolder.totalPersonViw.setText(String.valueOf(beautyInfoVO.totalPerson));

			// userType 1 only hides the add controls; the header click below still opens the add
			// screen.
			if (userType == 1) {
				groupViewHolder.addAppointView.setVisibility(View.GONE);
				groupViewHolder.addImage.setVisibility(View.GONE);
			} else {
				groupViewHolder.addAppointView.setVisibility(View.VISIBLE);
				groupViewHolder.addImage.setVisibility(View.VISIBLE);
			}

			// Starts a new appointment prefilled with this beautician, their hours, curDate and
			// the stored customer, using request code 100 so a 110 result reloads.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					BeautyAppointInfoVO vo = new BeautyAppointInfoVO();
					vo.beautyid = beautyInfoVO.beautid;
					vo.beautyname = beautyInfoVO.beautname;
					vo.start_time = beautyInfoVO.start_time;
					vo.end_time = beautyInfoVO.end_time;
					
					vo.a_time = curDate;
					
					

					Bundle bundle = new Bundle();
					bundle.putParcelable("infoVO", vo);
					
					Intent intent = new Intent(getActivity(), AddAppointActivity.class);
					intent.putExtra("type", AppointOperatorTypeConstant.MANAGER_ADD.id);
					
					intent.putExtra("name", name);
					intent.putExtra("mobile", mobile);
					intent.putExtra("custid", custid);
					
					intent.putExtras(bundle);
					
					startActivityForResult(intent, 100);
					
					
				}
			});

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable; real rows react through the click listener on their
			// layout instead.
			return false;
		}

		public class RowViewHolder {
			public TextView timesText; // 時間

			public TextView bookerText; // 顾客

			public TextView projectText; // 项目

			public LinearLayout layout; // 布局

			public View lineView;
		}

		public class GroupViewHolder {

			public ImageView headImg; // 头像

			public TextView beautyNameView;

			public ImageView workStatusImg;

			public TextView totalhHourView; // 总时

			public TextView totalPersonViw; // 总人

			public View addAppointView;

			public ImageView addImage;

		}

	}

}
