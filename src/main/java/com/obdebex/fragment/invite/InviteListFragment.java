/*
 * Shows a paged list of invite and follow-up records for one chosen day and one status, fetched
 * from the server. The shown day lives in sendDate, and every path that changes it (the date
 * picker, the previous and next buttons, and initDate at start) ends in setDate, which renders the
 * label, writes sendtime and reloads page 1. Pull-to-refresh resets page to 1 and load-more
 * increments it; the request callback replaces mList on page 1 and appends otherwise, then
 * notifies the adapter that wraps that same list. The adapter binds each row and routes taps by
 * status and ownership, while delete and like post to the server and then reload page 1.
 */
package com.obdebex.fragment.invite;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.ModifyContentActivity;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.activity.job.daily.DailyEvaluateActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.network.HttpClientBase.ResultCallback;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.view.xlistview.XListView.IXListViewListener;
import com.obdebex.vo.invite.InviteInfoVO;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteListFragment extends Fragment implements OnClickListener{
	private XListView mListView;
	private View mView;
	/**
	 * Page size sent to the server, and also the threshold below which a response counts as the
	 * last page.
	 */
	private int rows = 10;
	/**
	 * One-based page index shared by every request path; callers set it before calling
	 * getInviteListTask.
	 */
	private int page = 1;
	/**
	 * Written only by the date picker, as an unpadded year-month-day string that is then parsed
	 * into sendDate.
	 */
	private String date;
	private Date sendDate;
	/**
	 * Starts as the argument value and is then replaced by setDate with the zero-padded form; it
	 * is the contactdate query value and is also passed to the message screen.
	 */
	private String sendtime;

	private MyXListViewListener mListener = new MyXListViewListener();
	private List<InviteInfoVO> mList = new ArrayList<InviteInfoVO>();
	private MyAdapter mAdapter;
	/**
	 * Status filter from the arguments, 0 when absent; sent with every list query and not changed
	 * afterwards.
	 */
	private int status;
	private TextView dateText;
	private UserInfoVO userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_invite_list, container, false);
		// Without arguments, status stays 0 and sendtime stays null, so initDate falls back to
		// today.
		if(getArguments() != null){
			status = getArguments().getInt("status", 0);
			sendtime = getArguments().getString("sendtime");
		}
		
		// Must follow the inflate, because init looks up child views of mView and also fires the
		// first request.
		init();
		
		return mView;
	}

	private void init(){
		userInfo = AppContext.getContext().getUserVO();
		TextView nothing = (TextView)mView.findViewById(R.id.id_nothing);
		dateText = (TextView)mView.findViewById(R.id.id_invite_date);
		dateText.setOnClickListener(this);
		mView.findViewById(R.id.id_invite_last).setOnClickListener(this);
		mView.findViewById(R.id.id_invite_next).setOnClickListener(this);
		
		mListView = (XListView)mView.findViewById(R.id.id_invite_listView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		// The empty view shows whenever the adapter has no rows, including after a failed first
		// page clears the list.
		mListView.setEmptyView(nothing);
		
		// The adapter wraps mList itself, so the callbacks only mutate mList and then call
		// notifyDataSetChanged.
		mAdapter = new MyAdapter(getActivity(),mList);
		mListView.setAdapter(mAdapter);
		
		// Runs last because setDate writes dateText and the request callbacks use mListView and
		// mAdapter.
		initDate();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_invite_date:
			this.DateChoose();
			break;
		case R.id.id_invite_last:
			setLastDate();
			break;
		case R.id.id_invite_next:
			setNextDate();
			break;
		default:
			break;
		}
	}
	
	private void DateChoose() {
		// The dialog opens on today, not on the day currently shown.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dialog = new DatePickerDialog(getActivity(),
				new OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so it gets 1 added; for example month index 2
						// with day 5 yields a string ending in "-3-5".
						date = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						// The numeric fields parse without zero padding, so the unpadded string
						// above still parses.
						SimpleDateFormat formater = new SimpleDateFormat(
								"yyyy-MM-dd");
						try {
							sendDate = formater.parse(date);
						} catch (ParseException e) {
							// On a parse failure sendDate keeps its previous value, and setDate
							// still reloads that day.
							e.printStackTrace();
						}
						setDate();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	private void initDate(){
		// An argument date that is missing, empty or unparseable is replaced with the current
		// time.
		if(sendtime != null && !sendtime.equals("")){
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
			try {
				sendDate = formater.parse(sendtime);
			} catch (ParseException e) {
				Calendar cale = Calendar.getInstance();
				cale.setTimeInMillis(System.currentTimeMillis());
				sendDate = cale.getTime();
			}
		}else{
			Calendar cale = Calendar.getInstance();
			cale.setTimeInMillis(System.currentTimeMillis());
			sendDate = cale.getTime();
		}
		
		setDate();
	}
	private void setLastDate() {
		// Calendar.add rolls across month and year boundaries, so stepping back from the first of
		// a month lands on the last day of the previous month.
		Calendar cale = Calendar.getInstance();
		cale.setTime(sendDate);
		//减一天
		cale.add(Calendar.DATE, -1);
		sendDate = cale.getTime();
		
		setDate();
	}

	private void setNextDate() {
		Calendar cale = Calendar.getInstance();
		cale.setTime(sendDate);
		//加一天
		cale.add(Calendar.DATE, 1);
		sendDate = cale.getTime();
		
		setDate();
	}
	private void setDate() {
		// The label uses a Chinese year-month-day pattern, while sendtime uses the zero-padded
		// yyyy-MM-dd form the query sends.
		if(sendDate != null){
			dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
			sendtime = DateFormat.format("yyyy-MM-dd",sendDate).toString();
		}
		// A new day always starts again from the first page.
		page = 1;
		getInviteListTask();
	}
	
	/**
	 * Same as setDate, for the host to call when it wants the current day reloaded. Before the
	 * pager has made the view there is nothing to reload: onCreateView queries the day itself.
	 */
	public void refreshList(){
		if(mListView == null){
			return;
		}
		if(sendDate != null){
			dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
			sendtime = DateFormat.format("yyyy-MM-dd",sendDate).toString();
		}
		page = 1;
		getInviteListTask();
	}
	
	/* 加载回访邀约任务列表  */
	private void getInviteListTask(){
		// The query sends the day, the status filter, the page index and the page size.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("contactdate",sendtime);
		map.put("status", status);
		map.put("page",page);
		map.put("rows", rows);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_INVITE_LIST_NEW, map,
				new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// Load-more is re-enabled first and then switched off below if this page
						// turns out to be the last; both spinners are stopped because either
						// gesture may have started the request.
						mListView.setPullLoadEnable(true);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Type listType = new TypeToken<List<InviteInfoVO>>(){}.getType();
						Gson gson = new Gson();
						List<InviteInfoVO> infos = gson.fromJson(result, listType);
						// With rows at 10, a response of 7 items disables load-more; a response of
						// exactly 10 leaves it enabled, so the next load-more may return an empty
						// page.
						if(infos == null || (infos != null && infos.size() < rows)){
							mListView.setPullLoadEnable(false);
						}
						// Page 1 replaces the list, and later pages append to it.
						if(page == 1){
						  mList.clear();
						}
						if(infos != null){
							mList.addAll(infos);
						}
						mAdapter.notifyDataSetChanged();
					}
					@Override
					public void doFail(String result) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// A failed first page clears the rows so the empty view shows; a failed
						// later page keeps the rows already loaded.
						if(page == 1){
							mList.clear();
							mAdapter.notifyDataSetChanged();
						}
						mListView.setPullLoadEnable(false);
					}
				});
	}
	
	
	private class MyXListViewListener implements IXListViewListener{
		@Override
		public void onRefresh() {
			page = 1;
			getInviteListTask();
		}
		@Override
		public void onLoadMore() {
			// The page is incremented before the request, so the callback sees the new index when
			// it decides whether to clear or append.
			page++;
			getInviteListTask();
		}
	}
	/**
	 * Binds rows from the shared mList using the item layout and a view holder supplied by the
	 * base adapter.
	 */
	private class MyAdapter extends SimpleBaseAdapter<InviteInfoVO>{
		public MyAdapter(Context context, List<InviteInfoVO> beans) {
			super(context, beans);
		}
		@Override
		public int getItemResource() {
			return R.layout.item_invite_list;
		}
		@SuppressWarnings("deprecation")
		@Override
		public View getItemView(int position, View convertView,ViewHolder holder) {
			final InviteInfoVO vo = (InviteInfoVO)getItem(position);
			ImageView item_custom_head = (ImageView)holder.getView(R.id.id_custom_head);
			TextView text_custom = (TextView)holder.getView(R.id.id_invite_custom_name);
			TextView dateText = (TextView)holder.getView(R.id.id_item_invite_date);
			EmojiconTextView content = (EmojiconTextView)holder.getView(R.id.id_invite_content);
			TextView typename = (TextView)holder.getView(R.id.id_invite_typename);
			TextView item_support = (TextView)holder.getView(R.id.id_invite_support);
			TextView item_comment = (TextView)holder.getView(R.id.id_invite_comment);
			
			//设置邀约/回访内容
			if(vo.status == 1){
				// For users where AppUtil.isBeauty() is false and a contactor name exists, the
				// name is prefixed and coloured; with a 3-character name the span covers indices 0
				// to 3, followed by a colon and two spaces.
				if(!AppUtil.isBeauty() && vo.contactorname != null && !vo.contactorname.trim().equals("") && vo.reason != null){
					SpannableString spanString = new SpannableString(vo.contactorname+":  "+vo.reason);
					ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_color));
					spanString.setSpan(span, 0, vo.contactorname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setText(spanString);
				}else if(vo.reason != null){
					content.setText(vo.reason);
				}
				//设置邀约/回访的时间
				if(vo.plandate != null){
				  // Keeps only the text after the first space, so a date-and-time value keeps just
				  // the time; with no space, indexOf gives -1, so the whole string is kept.
				  dateText.setText(vo.plandate.substring(vo.plandate.indexOf(" ")+1));
				}
			}else{
				// Any status other than 1 uses content and contactdate instead of reason and
				// plandate.
				if(!AppUtil.isBeauty() && vo.contactorname != null && !vo.contactorname.trim().equals("") && vo.content != null){
					SpannableString spanString = new SpannableString(vo.contactorname+":  "+vo.content);
					ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_color));
					spanString.setSpan(span, 0, vo.contactorname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setText(spanString);
				}else if(vo.content != null){
					content.setText(vo.content);
				}
				//设置邀约/回访的时间
				if(vo.contactdate != null){
				   dateText.setText(vo.contactdate.substring(vo.contactdate.indexOf(" ")+1));
				}
			}
			//客户姓名
			text_custom.setText(vo.custname);
			//邀约和回访显示
			if(vo.typename != null && !vo.typename.equals("")){
				typename.setVisibility(View.VISIBLE);
				typename.setText(vo.typename);
				// Only the two known labels get a colour, pink for the first and green for the
				// second.
				if(vo.typename.equals("邀约")){
					typename.setTextColor(0xFFF46076);
				}else if(vo.typename.equals("回访")){
					typename.setTextColor(0xFF87C637);
				}
			}else{
				// INVISIBLE keeps the label's space in the row layout, so the other views do not
				// shift.
				typename.setVisibility(View.INVISIBLE);
			}
			//设置是否点赞
			item_support.setText(String.valueOf(vo.support));
			// A record already liked shows the liked icon and drops the click listener; otherwise
			// a click posts a like for this record's cid.
			if(vo.issupport.equals("Y")){
				Drawable drawable = getResources().getDrawable(R.drawable.daily_evaluate_is_support);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its intrinsic minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				item_support.setCompoundDrawables(drawable,null,null,null);
				item_support.setOnClickListener(null);
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.daily_evaluate_support);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				item_support.setCompoundDrawables(drawable,null,null,null);
				item_support.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveSupportTask(vo.cid);
					}
				});
			}
			//设置评论
			item_comment.setText(String.valueOf(vo.comment));
			
			//加载头像
			Picasso.with(context)
		       .load(AppUtil.getCustomHeadImgUrl(String.valueOf(vo.custid), vo.headimg)+"?ramdom="+System.currentTimeMillis())
		       .error(R.drawable.my_head)
		       .placeholder(R.drawable.my_head)
		       .into(item_custom_head);
			
			//设置头像和客户姓名的点击事件
			item_custom_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,CustomDetailActivity.class);
					intent.putExtra("custid",""+ vo.custid);
					startActivity(intent);
				}
			});
			text_custom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,CustomDetailActivity.class);
					intent.putExtra("custid",""+vo.custid);
					startActivity(intent);
				}
			});
			//设置item根据情况的点击事件
			if(vo.status == 1){ //邀约回访完成了 点击事件去回访消息页面
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,BirthdayMessageActivity.class);
						it.putExtra("sendtime",sendtime);
						it.putExtra("cid", vo.cid);
						it.putExtra("custid",""+vo.custid);
						if(vo.type == 0){//类型为邀约
							it.putExtra("title", "邀约回访");
						}else{
							it.putExtra("title", "回访");
						}
						it.putExtra("mobile", vo.mobile);
						startActivity(it);
					}
				});
			}else{//还没完成：自己的去修改页面，否则去评论页面
				// An unfinished record opens the edit screen only for users where
				// AppUtil.isBeauty() is true and whose beautid matches the record's contactor;
				// everyone else gets the comment screen.
				if(AppUtil.isBeauty() && userInfo.beautid.equals(String.valueOf(vo.contactor))){//是自己的邀约回访则去修改界面
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(context,ModifyContentActivity.class);
							it.putExtra("content", vo.content);
							it.putExtra("cid", vo.cid);
							it.putExtra("title", "修改邀约回访");
							startActivity(it);
						}
					});
				}else{//跳转到评论页面
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(context,DailyEvaluateActivity.class);
							it.putExtra("title", "邀约回访评论");
							it.putExtra("objid", vo.cid);
							startActivity(it);
						}
					});
				}
			}
			//邀约项目自己的可以删除
			if(userInfo.beautid.equals(String.valueOf(vo.contactor))){
				convertView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A cid of 0 opens no dialog, but the long press is still consumed.
						if(vo.cid != 0){
							chooseItem(vo.cid);
						}
						return true;
					}
				});
			}else{
				convertView.setOnLongClickListener(null);
			}
			return convertView;
		}
	}
	/**
	 * Item 0 deletes and item 1 only closes the dialog.
	 */
	private void chooseItem(final long cid){
		new AlertDialog.Builder(getActivity()).setItems(new String[]{"删除","取消"},
				  new DialogInterface.OnClickListener(){
					  public void onClick(DialogInterface dialog, int which){
						  if(which == 0){
							  deleteInviteTask(cid);
						  }
					  }
				  }).create().show();
	}
	/* 删除邀约回访任务列表  */
	private void deleteInviteTask(final long cid){
		// Only the record id is sent; a failure is ignored and the list stays as it was.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cid",cid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.DELETE_INVITE, map,
				new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// Reloads the list for the current date from the first page.
						page = 1;
						getInviteListTask();
					}
					@Override
					public void doFail(String result) {
						
					}
				});
	}
	/* 点赞方法  */
	private void saveSupportTask(final long objId){
		// Posts the liked object id with fixed type and module values of 1, then reloads page 1 so
		// the like count and icon come from the server.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("objid",objId);
		map.put("type", 1);
		map.put("module", 1);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.EXAM_DAILY, map,
				new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						page = 1;
						getInviteListTask();
					}
					@Override
					public void doFail(String result) {
					}
				});
	}
	
}
