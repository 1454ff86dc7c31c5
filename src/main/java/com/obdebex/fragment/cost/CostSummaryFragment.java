/*
 * Shows a cost summary for one period: income and expense items, each list with its own total,
 * plus an overall amount. Picking a period type from a dialog sets startDate and endDate, and the
 * before/after buttons step that period back or forward. Each of these paths ends in setDate,
 * which formats the dates into startStr/endStr and runs the query 1.5 s later with the refresh
 * spinner showing. queryCostSummaryTask posts the date strings and store id. On success it parses
 * the JSON into a CostSummaryInfoVO and passes it to updateView, which splits, totals and redraws
 * both lists. Tapping a row opens a detail screen with the same date strings and store id.
 */
package com.obdebex.fragment.cost;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.approval.CostReportDetailActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.window.BillDateWindow;
import com.obdebex.view.window.BillDateWindow.DateClickListener;
import com.obdebex.vo.cost.CostSummaryInfoVO;
import com.obdebex.vo.cost.SummaryInfoVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 费用报表-汇总
 */
public class CostSummaryFragment extends Fragment implements OnClickListener {

	private View mView;
	private TextView amountText;
	private TextView beforeText;
	private TextView afterText;
	private TextView dateText;
	private TextView storeText;
	private NoScrollListView inListView;
	private NoScrollListView outListView;
	private MyAdapter inAdapter;
	private MyAdapter outAdapter;
	private TextView textView1;
	private TextView textView2;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Query-ready "yyyy-MM-dd" strings sent to the server and to the detail screen; setDate
	 * derives them from startDate/endDate, but a custom range writes them directly.
	 */
	private String startStr;
	private String endStr;
	/**
	 * Empty until changeStore sets it; sent as-is with every query and detail request.
	 */
	private String storeid = "";
	/**
	 * Captured once in init, so the "current" period choices stay anchored to the day the view was
	 * created.
	 */
	private Date todayDate;
	private Date startDate;
	private Date endDate;
	private BillDateWindow dateWindow = null;
	/**
	 * Labels for the period dialog; their positions 0–5 are the item indexes handled in
	 * imageChooseItem, with 5 meaning a custom range.
	 */
	private String[] typeNames = { "当天", "当周", "当月", "当季", "当年", "自定义" };
	/**
	 * Unit words for indexes 0–4, used to label the before/after buttons for the selected period.
	 */
	private String[] types = { "天", "周", "月", "季", "年" };
	/**
	 * Period type 0–4 (day, week, month, quarter, year) that setBeforeDate and setAfterDate step
	 * by; it starts as a day and is never set to 5.
	 */
	private int type = 0;
	/**
	 * Running totals rebuilt by updateView; the resets before each query keep them from carrying
	 * over between queries.
	 */
	private double inamount;
	private double outamount;

	private List<SummaryInfoVO> inList = new ArrayList<SummaryInfoVO>();
	private List<SummaryInfoVO> outList = new ArrayList<SummaryInfoVO>();
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_cost_summary, container, false);

		init();

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed queries, so none runs after the fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void init() {

		storeText = (TextView) mView.findViewById(R.id.id_cost_summary_store);
		// Hidden until changeStore receives a non-blank store id.
		storeText.setVisibility(View.GONE);

		refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.id_cost_summary_refresh);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// mHandler uses the UI thread's looper, so the delayed query starts on the UI
				// thread.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						inamount = 0;
						outamount = 0;
						queryCostSummaryTask();
					}
				}, 1500);

			}
		});

		beforeText = (TextView) mView.findViewById(R.id.id_cost_summary_before);
		afterText = (TextView) mView.findViewById(R.id.id_cost_summary_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);

		dateText = (TextView) mView.findViewById(R.id.id_cost_summary_date);
		dateText.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		todayDate = calendar.getTime();
		startDate = todayDate;
		endDate = todayDate;

		dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());

		amountText = (TextView) mView.findViewById(R.id.id_cost_summary_amount_text);

		inListView = (NoScrollListView) mView.findViewById(R.id.id_cost_summary_in_listView);
		outListView = (NoScrollListView) mView.findViewById(R.id.id_cost_summary_out_listView);

		// The adapters wrap the same list objects that updateView clears and refills, so
		// notifyDataSetChanged is enough to redraw them.
		inAdapter = new MyAdapter(getActivity(), inList);
		outAdapter = new MyAdapter(getActivity(), outList);

		textView1 = new TextView(getActivity());
		textView2 = new TextView(getActivity());

		// The footers show each list's total, and updateView writes to them; they are added before
		// setAdapter.
		inListView.addFooterView(textView1);
		inListView.setAdapter(inAdapter);
		outListView.addFooterView(textView2);
		outListView.setAdapter(outAdapter);

		// Runs the first query for today's single-day range.
		setDate();

	}

	private void setDate() {

		// 设置好时间之后，刷新数据
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();

		// The spinner stays on until doSuccess or doFail turns it off.
		refreshLayout.setRefreshing(true);

		inamount = 0;
		outamount = 0;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				queryCostSummaryTask();
			}
		}, 1500);

	}

	/**
	 * Sets the store filter and queries at once, without the delay or the spinner that setDate
	 * uses.
	 */
	public void changeStore(String storeid, String storeName) {
		this.storeid = storeid;

		if (StringUtil.isBlank(storeid)) {
			storeText.setVisibility(View.GONE);
		} else {
			storeText.setVisibility(View.VISIBLE);
		}

		storeText.setText(storeName);
		refreshList();
	}

	/**
	 * Resets the totals and queries at once for the current startStr/endStr and storeid.
	 */
	public void refreshList() {

		inamount = 0;
		outamount = 0;
		queryCostSummaryTask();

	}

	// 请求数据
	private void queryCostSummaryTask() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startDate", startStr);
		map.put("endDate", endStr);
		map.put("storeid", storeid);

		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_COST_SUM, map,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String jsonStr) {

						// The spinner is cleared before parsing, so it stops even if parsing or
						// updateView fails.
						refreshLayout.setRefreshing(false);

						TypeToken<CostSummaryInfoVO> typeToken = new TypeToken<CostSummaryInfoVO>() {
						};
						CostSummaryInfoVO data = new Gson().fromJson(jsonStr, typeToken.getType());

						updateView(data);

					}

					@Override
					public void doFail(String errorStr) {
						refreshLayout.setRefreshing(false);
					}
				});

	}

	/**
	 * Sorts server items by type: 0 goes to income, 1 goes to expense, and any other type is
	 * dropped. Each list is then summed for its footer, e.g. values 10.5 and 2.25 give "合计：  ¥
	 * 12.75". The header amount comes from data.amount, not from these sums.
	 */
	protected void updateView(CostSummaryInfoVO data) {

		inamount = 0;
		outamount = 0;

		inList.clear();
		outList.clear();

		for (SummaryInfoVO info : data.cashList) {

			switch (info.type) {
			case 0:
				inList.add(info);
				break;
			case 1:
				outList.add(info);
				break;
			}

		}
		for (int i = 0; i < inList.size(); i++) {
			inamount += inList.get(i).value;
		}
		for (int i = 0; i < outList.size(); i++) {
			outamount += outList.get(i).value;
		}

		// BigDecimal(double) keeps the exact binary value, and HALF_UP at scale 2 turns it into a
		// two-decimal string.
		textView1.setText("合计：  ¥ " + new BigDecimal(inamount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		textView2.setText("合计：  ¥ " + new BigDecimal(outamount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		inAdapter.notifyDataSetChanged();
		outAdapter.notifyDataSetChanged();

		amountText.setText("¥ " + new BigDecimal(data.amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

		// A section with no items is hidden, footer and all.
		mView.findViewById(R.id.id_cost_summary_in_layout).setVisibility(inList.size() == 0 ? View.GONE : View.VISIBLE);
		mView.findViewById(R.id.id_cost_summary_out_layout).setVisibility(outList.size() == 0 ? View.GONE : View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_cost_summary_date:
			imageChooseItem(typeNames);
			break;
		case R.id.id_cost_summary_before:
			setBeforeDate();
			break;
		case R.id.id_cost_summary_after:
			setAfterDate();
			break;
		}

	}

	/**
	 * Moves the current period one step back, starting from startDate. This works because every
	 * non-custom choice leaves startDate at the start of its period.
	 */
	private void setBeforeDate() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);

		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			// Going back 7 days and then setting DAY_OF_WEEK to 1 (Sunday) gives the previous
			// Sunday-to-Saturday week.
			calendar.add(Calendar.DAY_OF_WEEK, -7);
			calendar.set(Calendar.DAY_OF_WEEK, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.DAY_OF_WEEK, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));

			break;
		case 2:
			// Start moves from the 1st of month M to the 1st of M-1. The end is one month later
			// minus one day, i.e. the last day of M-1, whatever its length.
			calendar.add(Calendar.MONTH, -1);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			calendar.add(Calendar.MONTH, -3);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			// The label uses the calendar at endDate: an end in December gives MONTH 11, and
			// 11/3+1 = 4, i.e. quarter 4.
			dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
			break;
		case 4:
			// Setting DAY_OF_YEAR to 1 after stepping the year back pins the start to the first
			// day of that year.
			calendar.add(Calendar.YEAR, -1);// 年往前一年
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);// 加一年
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		default:
			break;
		}

		setDate();
	}

	/**
	 * Mirror of setBeforeDate, stepping one period forward from startDate with the same
	 * end-of-period arithmetic.
	 */
	private void setAfterDate() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);

		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			calendar.add(Calendar.DAY_OF_WEEK, 7);
			calendar.set(Calendar.DAY_OF_WEEK, 1);

			startDate = calendar.getTime();
			calendar.add(Calendar.DAY_OF_WEEK, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			calendar.add(Calendar.MONTH, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			// Start jumps to the first month of the next quarter; the end is three months on minus
			// a day, the quarter's last day.
			calendar.add(Calendar.MONTH, 3);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
			break;
		case 4:

			calendar.add(Calendar.YEAR, 1);// 年往后一年
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);// 加一年
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		default:
			break;
		}

		setDate();
	}

	/**
	 * 选择日期类型
	 * 
	 * @param items
	 */
	private void imageChooseItem(CharSequence[] items) {

		AlertDialog imageDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(todayDate);

				switch (item) {
				case 0:// 当天
					startDate = todayDate;
					endDate = todayDate;
					dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
					break;
				case 1:// 当周
					calendar.set(Calendar.DAY_OF_WEEK, 1);// 设置一周开始时间为星期天
					startDate = calendar.getTime();
					calendar.add(Calendar.DAY_OF_WEEK, 6);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));

					break;
				case 2:// 当月
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					startDate = calendar.getTime();
					calendar.add(Calendar.MONTH, 1);
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("yyyy年MM月", startDate));
					break;
				case 3:// 当季
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					// MONTH is zero-based, so 1 is added before the range checks; each branch then
					// moves to the quarter's first month, e.g. current month 5 leads to MONTH 3
					// (April).
					int currentMonth = calendar.get(Calendar.MONTH) + 1;
					if (currentMonth >= 1 && currentMonth <= 3) {
						calendar.set(Calendar.MONTH, 0);
					} else if (currentMonth >= 4 && currentMonth <= 6) {
						calendar.set(Calendar.MONTH, 3);
					} else if (currentMonth >= 7 && currentMonth <= 9) {
						calendar.set(Calendar.MONTH, 6);
					} else if (currentMonth >= 10 && currentMonth <= 12) {
						calendar.set(Calendar.MONTH, 9);
					}
					startDate = calendar.getTime();
					calendar.add(Calendar.MONTH, 3);
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
					break;
				case 4:// 当年
					calendar.set(Calendar.DAY_OF_YEAR, 1);
					startDate = calendar.getTime();
					calendar.add(Calendar.YEAR, 1);
					// Case 4 has no break and flows into case 5. The item == 5 check there keeps
					// the custom window from opening for a year choice.
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					endDate = calendar.getTime();
					dateText.setText(DateFormat.format("yyyy年", startDate));
				case 5:// 自定义
					if (item == 5) {
						showDateWindow();
					}
					break;
				default:
					break;
				}

				// Only the period types 0–4 index into types; a custom range gets its query from
				// the date window instead.
				if (item != 5) {
					type = item;

					beforeText.setText("前一" + types[item]);
					afterText.setText("后一" + types[item]);
					beforeText.setVisibility(View.VISIBLE);
					afterText.setVisibility(View.VISIBLE);
					setDate();
				}
			}
		}).create();
		imageDialog.show();

	}

	/**
	 * 显示日期选择框
	 */
	private void showDateWindow() {
		if (dateWindow == null) {
			dateWindow = new BillDateWindow(getActivity());
			dateWindow.setWindowTitle("自定义日期");
			dateWindow.setDateClickListener(new DateClickListener() {

				@Override
				public void onClick(String startDate, String endDate) {
					// The step buttons are hidden because a custom range has no period to step
					// through.
					beforeText.setVisibility(View.GONE);
					afterText.setVisibility(View.GONE);

					startStr = startDate;
					endStr = endDate;
					dateText.setText(startDate + "至" + endDate);

					refreshLayout.setRefreshing(true);
					// Uses the same 1.5 s delayed query as setDate; the totals are not reset here,
					// but updateView resets them before summing.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							queryCostSummaryTask();
						}
					}, 1500);

				}
			});
		}
		dateWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * Binds one SummaryInfoVO row, name and two-decimal amount, into item_cost_summary.
	 */
	private class MyAdapter extends SimpleBaseAdapter<SummaryInfoVO> {

		public MyAdapter(Context context, List<SummaryInfoVO> data) {
			super(context, data);
		}

		@Override
		public View getItemView(int position, View convertView, com.obdebex.apputil.SimpleBaseAdapter<SummaryInfoVO>.ViewHolder holder) {
			
			final SummaryInfoVO vo = (SummaryInfoVO) getItem(position);

			TextView nameText = (TextView) holder.getView(R.id.item_cost_summary_name);
			TextView valueText = (TextView) holder.getView(R.id.item_cost_summary_value);

			nameText.setText(vo.name);
			valueText.setText("¥ " + new BigDecimal(vo.value).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

			// The listener is set on every bind because convertView may be reused for another row.
			// Reading startStr/endStr/storeid at click time opens the detail screen for the range
			// shown then.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CostReportDetailActivity.class);
					intent.putExtra("name", vo.name);
					intent.putExtra("id", vo.id);
					intent.putExtra("startDate", startStr);
					intent.putExtra("endDate", endStr);
					intent.putExtra("storeid", storeid);
					startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_cost_summary;
		}
	}

}
