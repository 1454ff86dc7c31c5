/*
 * Loads per-store appointment counts from the server and shows them as a list with month and week
 * totals. When the view is created, the fragment binds its views, shows a wait dialog and posts a
 * QUERY_ORG_APPOINT request with the session token. On success, the JSON is parsed into dataList
 * and update() runs. update() sums the stores into four header totals and rebuilds the list
 * adapter. Tapping a row opens BossDetailActivity with that store's id and name.
 */
package com.obdebex.ui.fragment.boss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.appointment.BossDetailActivity;
import com.obdebex.ui.fragment.base.BaseFragment;
import com.obdebex.ui.vo.appoint.OrgAppointVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.List;

/**
 * 老板助手 首页
 *
 */
public class BossMainFragment extends BaseFragment {

	/**
	 * Stays null until the first successful response, and each later response replaces it
	 * wholesale.
	 */
	private List<OrgAppointVO> dataList;
	private ListView listView;

	private TextView curTotalView;// 本月预约
	private TextView curYmlTotalView;// 本月预约中包含的意面粮数量
	private TextView weekTotalView;// 本周预约
	private TextView weekYmlTotalView;// 本周预约中包含的意面粮数量

	private View progressView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_boss_main, null);
		init(view);
		return view;
	}

	private void init(View view) {

		// Only the layout is hidden; update() still writes the four total views found below.
		view.findViewById(R.id.id_lb_layout).setVisibility(View.GONE);// 隐藏下面的统计数据练

		progressView = view.findViewById(R.id.progress_bar);

		curTotalView = (TextView) view.findViewById(R.id.id_lb_booked_total);
		curYmlTotalView = (TextView) view.findViewById(R.id.id_lb_booked_yi);
		weekTotalView = (TextView) view.findViewById(R.id.id_lb_finish_total);
		weekYmlTotalView = (TextView) view.findViewById(R.id.id_lb_finish_yi);

		listView = (ListView) view.findViewById(R.id.id_lb_booked_listview);
		// The request starts only after every view is bound, because the success callback calls
		// update(), which writes to them.
		storeArrivalTask();
	}

	/**
	 * 
	 * 方法描述：更新页面，主要用于更新本次预约，本周预约，本月预约中包含的意面粮数据统计
	 */
	public void update() {
		// Guards calls made before any response has arrived.
		if (dataList == null) {
			return;
		}
		int curYmlSum = 0;// 本月意面粮数量
		int curSum = 0;// 本月预约数量
		int weekSum = 0;// 本周预约数量
		int weekYmlSum = 0;// 本周意面粮数量

		// For example, two stores with cur_amount 3 and 5 give curSum 8.
		for (OrgAppointVO it : dataList) {
			curYmlSum += it.cur_yml_amount;
			curSum += it.cur_amount;
			weekSum += it.week_amount;
			weekYmlSum += it.week_yml_amount;
		}
		// The yml totals are shown in parentheses, the plain counts without them.
		curYmlTotalView.setText("(" + curYmlSum + ")");
		curTotalView.setText(String.valueOf(curSum));
		weekTotalView.setText(String.valueOf(weekSum));
		weekYmlTotalView.setText("(" + weekYmlSum + ")");
		// A new adapter is built on each update so the list always reflects the latest dataList.
		listView.setAdapter(new AppointsListAdapter(getActivity(), dataList));
	}

	/** 获取预约到店核查的门店信息 */
	private void storeArrivalTask() {
		// The progress bar is hidden because waiting is shown by the dialog instead.
		progressView.setVisibility(View.GONE);
		String token = AppContext.getContext().getToken();
		final WaitDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
		// Touching outside cannot close the dialog, so it stays until one of the callbacks
		// dismisses it.
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_ORG_APPOINT, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String data) {
				waitDialog.dismiss();
				// The anonymous TypeToken subclass keeps the generic type, so Gson builds a List
				// of OrgAppointVO rather than untyped maps.
				TypeToken<List<OrgAppointVO>> token = new TypeToken<List<OrgAppointVO>>() {
				};
				dataList = new Gson().fromJson(data, token.getType());
				update();
			}

			@Override
			public void doFail(String msg) {
				// On failure only the dialog closes, and dataList and the views keep their
				// previous content.
				waitDialog.dismiss();
			}
		});
	}

	/**
	 * As an inner class it can call the fragment's getActivity() and startActivity() from row
	 * clicks.
	 */
	public class AppointsListAdapter extends SimpleBaseAdapter<OrgAppointVO> {
		public AppointsListAdapter(Context mContext, List<OrgAppointVO> list) {
			super(mContext, list);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder viewHolder) {
			final OrgAppointVO item = (OrgAppointVO) getItem(position);

			((TextView) viewHolder.getView(R.id.id_lb_list_shop)).setText(item.storename);

			// The rate is both shown as a number and used below to choose the status icon.
			int rate = item.rate;
			((TextView) viewHolder.getView(R.id.id_lb_list_free)).setText(String.valueOf(rate));
			((TextView) viewHolder.getView(R.id.id_lb_list_booked_total)).setText(String.valueOf(item.cur_amount));

			TextView curYmlTotalView = (TextView) viewHolder.getView(R.id.id_lb_list_booked_yi);
			// Visibility is set in both branches so a reused row cannot keep another store's
			// count.
			if (item.cur_yml_amount != 0) {
				curYmlTotalView.setText("(" + item.cur_yml_amount + ")");
				curYmlTotalView.setVisibility(View.VISIBLE);
			} else {
				curYmlTotalView.setVisibility(View.GONE);
			}
			((TextView) viewHolder.getView(R.id.id_lb_list_finish_total)).setText(String.valueOf(item.week_amount));
			TextView weekYmlTotalView = (TextView) viewHolder.getView(R.id.id_lb_list_finish_yi);
			if (item.week_yml_amount != 0) {
				weekYmlTotalView.setText("(" + item.week_yml_amount + ")");
				weekYmlTotalView.setVisibility(View.VISIBLE);
			} else {
				weekYmlTotalView.setVisibility(View.GONE);
			}
			ImageView statusView = (ImageView) viewHolder.getView(R.id.id_lb_list_state);
			// For example, rate 10 gives the full icon, 30 busy, 75 normal, and 100 or more free.
			if (rate < 25) {
				statusView.setImageResource(R.drawable.work_status_full_l);
			} else if (rate < 50) {
				statusView.setImageResource(R.drawable.work_status_busy_l);
			} else if (rate < 100) {
				statusView.setImageResource(R.drawable.work_status_normal_l);
			} else {
				statusView.setImageResource(R.drawable.work_status_free_l);
			}

			// The listener is set again on every bind so it captures this position's item.
			viewHolder.getView(R.id.store_detail_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BossDetailActivity.class);
					intent.putExtra("storeid", item.storeid);
					intent.putExtra("storename", item.storename);
					startActivity(intent);
				}
			});
			return convertView;
		}

		// ListView每个条目内的view
		@Override
		public int getItemResource() {
			// Layout inflated for each row and searched by the ViewHolder.
			return R.layout.item_boss_main;
		}
	}

}
