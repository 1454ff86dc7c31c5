/*
 * Shows one day's appointments in a grouped list that is fetched in the background and always
 * expanded. init picks either a beauty-id or a store-id query and starts AppointInfoTast, which
 * reads through BeautyAppointDayReader. On success, dataAll is replaced and regrouped into the
 * groups field by getAppointGroups. The adapter reads groups on every call, so both fields are
 * shared state between the task and the list.
 */
package com.obdebex.ui.activity.appointment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.http.ReaderTast;
import com.obdebex.reader.appoint.BeautyAppointDayReader;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.appoint.BeautyAppointGroupList;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;
import com.obdebex.ui.vo.appoint.BeautyInfoVO;

import java.util.LinkedList;
import java.util.List;

public class BeautyDayDetailActivity extends BaseActivity {

	protected ExpandableListView listView;
	protected BeautyAppointGroupList groups = new BeautyAppointGroupList();
	protected List<BeautyAppointInfoVO> dataAll = new LinkedList<BeautyAppointInfoVO>();
	private String curDate;
	private TextView mEmptyView;
	private ProgressBar mProgressbar;

	@Override
	protected void init(Bundle save) {
		curDate = getIntent().getStringExtra("curDate");
		((TextView) findViewById(R.id.head_title)).setText("易预约/其他");
		findViewById(R.id.navBack).setOnClickListener(this);
		mEmptyView = (TextView) findViewById(R.id.text_empty_info);
		mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);

		listView = (ExpandableListView) findViewById(android.R.id.list);

		// Returning true consumes every group click, so groups stay expanded after doSuccess
		// expands them and the user cannot collapse them.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		// Only one id is sent: a beauty-role user queries by their own id with a null store id,
		// and others query by store id with a null beauty id; the date is always the third
		// parameter.
		if (AppUtil.isBeauty()) {
			new AppointInfoTast(this).execute(AppUtil.getBeautyId(), null,
					curDate);
		} else {
			new AppointInfoTast(this).execute(null, AppUtil.getStoreId(),
					curDate);
		}

	}

	/**
	 * 获取美容师当日预约信息
	 * 
	 * @ClassName AppointInfoTast
	 */
	private class AppointInfoTast extends ReaderTast {

		public AppointInfoTast(Activity activity) {
			super(activity);
			// The progress bar is shown as soon as the task is created and hidden again in
			// doSuccess or doFail.
			mProgressbar.setVisibility(View.VISIBLE);
		}

		@Override
		public ReaderBase doReader(String[] params) throws Exception {
			// The parameter order matches the execute calls in init: beauty id, store id, date.
			return new BeautyAppointDayReader(params[0], params[1], params[2]);
		}

		@Override
		public void doSuccess(ReaderBase reader) {
			mProgressbar.setVisibility(View.GONE);
			BeautyAppointDayReader start = (BeautyAppointDayReader) reader;
			BeautyInfoVO beautyInfoVo = start.getBeautyInfo();
			dataAll = beautyInfoVo.app_list;

			// A null app_list hides the list and shows the empty text; a non-null but empty list
			// still goes through grouping and the adapter.
			if (dataAll == null) {
				listView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				// groups must be rebuilt before the adapter is set, because every adapter method
				// reads the groups field directly.
				groups = getAppointGroups();
				listView.setAdapter(new MyExpandableListAdapter());
				// Every group is expanded after the adapter is attached; together with the
				// consumed group clicks, this keeps all rows visible.
				for (int i = 0; i < groups.list.size(); i++) {
					listView.expandGroup(i);
				}
			}

		}

		@Override
		public void doFail(ReaderBase reader) {
			super.doFail(reader);
			mProgressbar.setVisibility(View.GONE);
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_appoint_day_detail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按键
		case R.id.navBack:
			finish();
			break;
		
		default:
			break;
		}
	}

	protected class MyExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.list.get(groupPosition).list.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// All ids are zero and hasStableIds returns false, so the list does not rely on ids to
			// track rows.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {
			RowViewHolder holder;
			// Recycled views carry their RowViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			if (view == null) {
				view = View.inflate(BeautyDayDetailActivity.this,
						R.layout.item_appoint_time_detail, null);
				holder = new RowViewHolder();
				
				holder.startTimeView = (TextView) view
						.findViewById(R.id.id_day_start_time);
				holder.userView = (TextView) view.findViewById(R.id.id_day_name);
				holder.mobileView = (TextView) view.findViewById(R.id.id_day_tel);
				holder.itemView = (TextView) view.findViewById(R.id.id_day_project);
				holder.line1View = view.findViewById(R.id.id_day_line1);
				holder.line2View = view.findViewById(R.id.id_day_line2);
				view.setTag(holder);
			} else {
				holder = (RowViewHolder) view.getTag();
			}
			BeautyAppointInfoVO pay = (BeautyAppointInfoVO) getChild(groupPosition,
					childPosition);
			holder.startTimeView.setText(String.valueOf(pay.getBeginTime()));
			holder.userView.setText(pay.custname);
			holder.mobileView.setText(pay.custtel);
			holder.itemView.setText(pay.item_name);
			
			//判断底线是否要显示
			if(childPosition != getChildrenCount(groupPosition) -1){
				holder.line1View.setVisibility(View.VISIBLE);
				holder.line2View.setVisibility(View.GONE);
			}else{
				holder.line1View.setVisibility(View.GONE);
				holder.line2View.setVisibility(View.VISIBLE);
			}
			
			return view;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.list.get(groupPosition).list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.groupNames.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.list.size();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			HeadViewHolder holder = null;

			if (view == null) {
				view = View.inflate(BeautyDayDetailActivity.this,
						R.layout.item_beauty_week_head, null);
				holder = new HeadViewHolder();
				holder.dateView = (TextView) view.findViewById(R.id.id_week_day);
				holder.flagImage = (ImageView) view
						.findViewById(R.id.id_beauty_head_flag);
				holder.noRecord = (LinearLayout) view
						.findViewById(R.id.id_group_no_record);
				view.setTag(holder);
			} else {
				holder = (HeadViewHolder) view.getTag();
			}
			// getGroup returns an entry of groupNames, which is cast to String for the header
			// text.
			holder.dateView.setText((String) getGroup(groupPosition));
			// The first group gets its own icon, and every later group shares the other icon.
			if (groupPosition == 0) {
				holder.flagImage.setImageResource(R.drawable.icon_daybooking_yi);
			} else {
				holder.flagImage
						.setImageResource(R.drawable.icon_daybooking_other);
			}

			// A group with no children shows the no-record hint under its header.
			if (getChildrenCount(groupPosition) == 0) {
				holder.noRecord.setVisibility(View.VISIBLE);
			} else {
				holder.noRecord.setVisibility(View.GONE);
			}

			return view;
		}
		
		public class HeadViewHolder {

			public ImageView flagImage;// 左侧图片
			public TextView dateView;// 日期显示
			public LinearLayout noRecord;// 无记录提示
		
		}
		public class RowViewHolder{


			public TextView startTimeView;  //服务 开始时间
			public TextView userView;  //客户名称
			public TextView mobileView; //手机号
			public TextView itemView; //所做项目
			public View line1View; //分割线  中间分割线
			public View line2View; //分割线  底线
		
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are display-only and cannot be selected.
			return false;
		}

	}

	public BeautyAppointGroupList getAppointGroups() {
		// The new instance is used only to call getGroups, whose returned list replaces it;
		// grouping runs over dataAll with the SORECE_GROUP type.
		BeautyAppointGroupList groups = new BeautyAppointGroupList();
		groups = groups.getGroups(dataAll,
				BeautyAppointGroupList.GroupType.SORECE_GROUP);
		return groups;
	}

}
