/*
 * Shows a paged, pull-to-refresh list of cost records for one selected day and an optional store,
 * loaded from a server. Each change of date or store, each refresh and each successful delete
 * resets page to 1 and calls queryCostListTask. That method posts date, page, rows and storeid,
 * then merges the Gson-parsed reply into mList; load-more raises page and appends instead. The
 * arrow buttons and the date picker move sendDate, and setDate turns it into both the header text
 * and the "yyyy-MM-dd" query string before querying. A tap on a row opens its report screen and a
 * long press offers deletion.
 */
package com.obdebex.fragment.cost;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.approval.CostReportActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.cost.CostListInfoVO;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CostListFragment extends Fragment implements View.OnClickListener{

	private View mView;
	private TextView storeText;
	
	private XListView mListView;
	private MyXListViewListener mListener = new MyXListViewListener();
	private MyAdapter mAdapter;
	private List<CostListInfoVO> mList = new ArrayList<CostListInfoVO>();
	
	/**
	 * storeid starts empty, which changeStore treats as blank; date holds the "yyyy-MM-dd" string
	 * sent as both startDate and endDate, so each query covers a single day.
	 */
	private String storeid = "", date;// 门店id、查询时间
	/**
	 * rows is the page size and page is 1-based; a reply shorter than rows marks the last page.
	 */
	private int rows = 10, page = 1;
	/**
	 * sendDate is the day the arrows step from; initDate sets it before any arrow click can run.
	 */
	private Date sendDate;
	private TextView dateText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.mView = inflater.inflate(R.layout.fragment_cost_list, container,false);
		
		// init looks up views in mView, so it must follow the inflate; it ends with initDate,
		// which fires the first query, for today.
		init();
		
		return mView;
	}

	private void init() {
		
		TextView emptyView = (TextView) mView.findViewById(R.id.id_nothing);
		storeText = (TextView) mView.findViewById(R.id.id_cost_list_store);
		// Stays hidden until changeStore receives a non-blank store id.
		storeText.setVisibility(View.GONE);
		mView.findViewById(R.id.id_cost_list_last).setOnClickListener(this);
		mView.findViewById(R.id.id_cost_list_next).setOnClickListener(this);
		mListView = (XListView) mView.findViewById(R.id.id_cost_list_xListView);
		mListView.setPullRefreshEnable(true); // 刷新
		mListView.setPullLoadEnable(true); // 加载
		mListView.setXListViewListener(mListener);
		mListView.setEmptyView(emptyView);
		mAdapter = new MyAdapter(getActivity(),mList);
		mListView.setAdapter(mAdapter);
		
		initDate();
	}

	/**
	 * Called from outside to filter by store; a blank id hides the label but is still sent as
	 * storeid, and the list restarts at page one.
	 */
	public void changeStore(String storeid, String storeName) {
		this.storeid = storeid;
		if(StringUtil.isBlank(this.storeid)){
			storeText.setVisibility(View.GONE);
		}else{
			storeText.setVisibility(View.VISIBLE);
		}
		storeText.setText(storeName);
		
		page = 1;
		refreshList();
	}

	public void refreshList() {
		page = 1;
		queryCostListTask();
	}

	/**
	 * 查询成本列表
	 */
	private void queryCostListTask() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("startDate", date);
		param.put("endDate", date);
		param.put("page", page);
		param.put("rows", rows);
		param.put("storeid", storeid);
		String index = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), index,
				BeauticianCommand.QUERY_COST_LIST, param,
				new HttpClientBase.ResultCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void doSuccess(String result) {
						// Load-more is switched on first and then off again below when the reply
						// is null or short; with rows 10, a reply of 7 items turns it off.
						mListView.setPullLoadEnable(true); // 允许上拉加载
						mListView.stopRefresh();
						mListView.stopLoadMore();// 停止刷新或加载
						TypeToken<List<CostListInfoVO>> toke = new TypeToken<List<CostListInfoVO>>() {};
						List<CostListInfoVO> list = new Gson().fromJson(result,toke.getType());
						if (list == null) {
							mListView.setPullLoadEnable(false); // 不允许上拉加载
						}
						if (list != null) {
							if (list.size() < rows) {
								mListView.setPullLoadEnable(false); // 不允许上拉加载
							}
						}
						// Page one replaces the list and later pages append; clearing waits for
						// the reply, so old rows stay visible while a request is running.
						if (page == 1) {
							mList.clear();
						}
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String error) {
						mListView.stopRefresh();
						mListView.stopLoadMore();// 停止刷新或加载
						// On failure load-more stays off until a later successful reply switches
						// it back on.
						mListView.setPullLoadEnable(false);
					}

				});
	}
	
	private void chooseItem(final String flowid,final Context context){
		new AlertDialog.Builder(context)
		.setItems(new String[]{"删除","取消"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the "删除" (delete) entry; "取消" (cancel) only closes the dialog.
				if(which ==0){
					deleteCostTask(flowid,context);
				}
			}
		}).create().show();
	}

	//删除成本记录
	private void deleteCostTask(String flowid,Context context){

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("flowid", flowid);
		String userId = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(context, userId,
				BeauticianCommand.DEL_COST, param,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {

						// 刷新成本列表
						page = 1;
						// Reloads from page one so the deleted row disappears; a failed delete
						// leaves the list as it is.
						refreshList();
						
					}

					@Override
					public void doFail(String error) {
					}

				});
	}

	/**
	 * Binds each CostListInfoVO to item_cost_list through the holder from SimpleBaseAdapter; the
	 * code dereferences convertView, relying on the base class to pass an inflated view.
	 */
	private class MyAdapter extends SimpleBaseAdapter<CostListInfoVO> {

		public MyAdapter(Context context, List<CostListInfoVO> list) {
			super(context, list);

		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final CostListInfoVO vo = (CostListInfoVO) getItem(position);
			
			ImageView typeImage = (ImageView) holder.getView(R.id.item_cost_list_type);
			TextView nameText = (TextView) holder.getView(R.id.item_cost_list_name);
			TextView amountText = (TextView) holder.getView(R.id.item_cost_list_amount);
			TextView statusText = (TextView) holder.getView(R.id.item_cost_list_examstatus);
			TextView remarkText = (TextView) holder.getView(R.id.item_cost_list_remark);
			
			// Only types 0 and 1 set an icon; for any other type a recycled view keeps the image
			// it last showed.
			if(vo.type == 0){
				typeImage.setImageResource(R.drawable.cost_type_0);
			}else if(vo.type == 1){
				typeImage.setImageResource(R.drawable.cost_type_1);
			}
			nameText.setText(vo.name);
			// Rounds half-up to two decimals; an amount of 3.5 shows as "¥ 3.50".
			amountText.setText("¥ " + new BigDecimal(vo.amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			statusText.setText(vo.examstatusname);
			
			if(vo.remark != null && !vo.remark.equals("")){
				remarkText.setVisibility(View.VISIBLE);
				remarkText.setText(vo.remark);
			}else{
				remarkText.setVisibility(View.GONE);
			}
			
			Drawable drawable = null;
			// examstatus 1 gets its own icon and the state_1 colour; every other value gets the 0
			// icon and dark gray.
			if(vo.examstatus == 1){
				drawable = getResources().getDrawable(R.drawable.cost_examstatus_1);
				statusText.setTextColor(context.getResources().getColor(R.color.state_1));
			}else{
				drawable = getResources().getDrawable(R.drawable.cost_examstatus_0);
				statusText.setTextColor(context.getResources().getColor(R.color.darkgray));
			}
			// setCompoundDrawables draws with the bounds already set on the drawable, so they are
			// set here to its minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			statusText.setCompoundDrawables(drawable, null, null, null);
			
			// Both listeners are set again on each bind, so a recycled row acts on the record it
			// now shows; a tap passes that record as extra "vo" with request code 10010.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CostReportActivity.class);
					intent.putExtra("vo", vo);
					startActivityForResult(intent, 10010);
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Records without a flowid offer no delete dialog, but the long press still
					// returns true and consumes the event.
					if(vo.flowid != null){
						chooseItem(vo.flowid,context);
					}
					return true;
				}
			});

			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_cost_list;
		}
	}

	/**
	 * 下拉刷新、上拉加载的监听实现类
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Pull-down restarts at page one, so the reply replaces the list.
			page = 1;
			queryCostListTask();
		}

		@Override
		public void onLoadMore() {
			// Asks for the next page; because page is then above 1, the reply is appended.
			page += 1;
			queryCostListTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The date header is wired in initDate and the two arrows in init.
		case R.id.id_cost_list_date:
			DateChoose();
			break;
		case R.id.id_cost_list_last:
			setLastDate();
			break;
		case R.id.id_cost_list_next:
			setNextDate();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The picker opens on today, not on sendDate.
	 */
	private void DateChoose() {
		// 获取Calendar对象
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 创建一个DatePickerDialog对话框实例，并将它显示出来
		DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int day) {
						// 将选中的日期设置为查询时间
						date = year + "-" + (month + 1) + "-" + day;
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						try {
							sendDate = formatter.parse(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// setDate rebuilds date from sendDate in padded form; if the parse failed,
						// sendDate keeps its old day and that day is queried again.
						setDate();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setCancelable(true);
		dateDialog.setCanceledOnTouchOutside(true);
		dateDialog.show();
	}
	
	/**
	 * Runs at the end of init, sets sendDate to the current moment and starts the first query.
	 */
	private void initDate() {
		dateText = (TextView) mView.findViewById(R.id.id_cost_list_date);
		dateText.setOnClickListener(this);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		sendDate = calendar.getTime();
		setDate();
	}
	
	private void setLastDate() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		// Calendar.add rolls over month and year boundaries, so stepping back from the first of a
		// month lands on the last day of the month before.
		calendar.add(Calendar.DATE, -1);// 把日期往前移动一天
		sendDate = calendar.getTime(); // 这个时间就是日期往前移一天的结果

		setDate();

	}

	private void setNextDate() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		calendar.add(Calendar.DATE, 1);// 把日期往后增加一天
		sendDate = calendar.getTime(); // 这个时间就是日期往后推一天的结果

		setDate();

	}

	/**
	 * Shared by init, the arrows and the picker: it updates the header, rebuilds the query string,
	 * resets page and queries. sendDate may carry a time of day, but only its day part reaches
	 * date.
	 */
	private void setDate() {
		dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
		date = DateFormat.format("yyyy-MM-dd", sendDate).toString();
		page = 1;
		queryCostListTask();
	}
}
