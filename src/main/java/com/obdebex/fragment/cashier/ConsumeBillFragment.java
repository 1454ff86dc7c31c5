/*
 * Shows a paged, filterable list of consumption bills and lets staff open a bill, void or revoke
 * some bills, and share some bills to WeChat. The filter fields, the page counter and mList are
 * shared state. refreshList and the pull gestures set the page and call execAsynQueryTypeTask,
 * which posts every filter. Its callback parses the JSON reply into mList: page 1 replaces the
 * list and later pages append. A long press on an eligible row opens chooseItem, which either
 * calls cancelCardTask or opens CancelCardActivity. The share button goes through sendToWx, which
 * needs the api that regToWx creates in onCreateView.
 */
package com.obdebex.fragment.cashier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obdebex.R;
import com.obdebex.activity.job.cashier.BillDetailActivity;
import com.obdebex.activity.job.cashier.CancelCardActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.bill.ConsumeBillInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsumeBillFragment extends Fragment {

	private XListView 									mListView;
	private MyAdapter 									mAdapter;
	private String 										startDate = "";
	private String 										endDate = "";
	private String 										name = "";
	private String 										type = "";
	private String 										status = "";
	/**
	 * Page size sent to the server. A reply with fewer rows than this counts as the last page.
	 */
	private int 										rows = 20;
	/**
	 * The page number starts at 1. It is reset to 1 for every new filter or refresh and is raised
	 * by one for each load-more.
	 */
	private int									 		page = 1;
	private String 										examstatus = "0";
	private ConsumeBillFragment.MyXListViewListener 	mListener = new MyXListViewListener();
	/**
	 * This same list object is handed to the adapter in onCreateView, and the query callback fills
	 * it in place.
	 */
	private List<ConsumeBillInfoVO> 					mList = new ArrayList<ConsumeBillInfoVO>();
	private boolean 									pending; // refreshList came before the list view

	private String APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI api;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_bill_list, container, false);
		TextView mTextView = (TextView) mView.findViewById(R.id.id_nothing);
		mListView = (XListView) mView.findViewById(R.id.id_xlistView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		// When the adapter has no rows, the list view shows the id_nothing text instead.
		mListView.setEmptyView(mTextView);
		mAdapter = new MyAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);

		// The WeChat api must exist before any row's share button can call sendToWx.
		regToWx();
		// A refreshList call made before this view existed only set pending, so the deferred query
		// runs here.
		if (pending) {
			execAsynQueryTypeTask();
		}
		return mView;
	}


	public void refreshList(Map<String,Object> reqData) {
		if (reqData != null) {
			if (reqData.get("startDate") != null) {
				startDate = reqData.get("startDate").toString(); 
			}
			if (reqData.get("endDate") != null) {
				endDate = reqData.get("endDate").toString();
			}
			if (reqData.get("name") != null) {
				name = reqData.get("name").toString(); 
			}
			if (reqData.get("type") != null) {
				type = reqData.get("type").toString(); 
			}
			if (reqData.get("status") != null) {
				status = reqData.get("status").toString();
			}
			if (reqData.get("examstatus") != null) {
				examstatus = reqData.get("examstatus").toString();
			}
		}
		// A new filter always restarts from the first page. Keys that are missing or null in
		// reqData keep their earlier values, so filters persist across calls. A null reqData just
		// reloads page 1. Before the pager has made the list, the query waits for onCreateView.
		page = 1;
		pending = mListView == null;
		if (!pending) {
			execAsynQueryTypeTask();
		}
	}


	private class MyXListViewListener implements XListView.IXListViewListener {
		public void onRefresh() {
			page = 1;
			execAsynQueryTypeTask();
		}

		@Override
		public void onLoadMore() {
			// Asks for the next page, e.g. after page 1 with 20 rows, load-more requests page 2.
			page++;
			execAsynQueryTypeTask();
		}
	}


	private void execAsynQueryTypeTask() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("startDate", startDate);
		dataMap.put("endDate", endDate);
		dataMap.put("name", name);
		dataMap.put("type", type);
		dataMap.put("status", status);
		dataMap.put("examstatus", examstatus);
		dataMap.put("rows", String.valueOf(rows));
		dataMap.put("page", String.valueOf(page));
		String tokenId = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(),tokenId, BeauticianCommand.QUERY_CONSUME_BILL, dataMap,new HttpClientBase.ResultCallback(){
			@Override
			public void doSuccess(String content) {
				// Load-more is turned back on after each success and switched off again below if
				// this page is the last one.
				mListView.setPullLoadEnable(true);
				mListView.stopRefresh();
				mListView.stopLoadMore();

				TypeToken<List<ConsumeBillInfoVO>> typeToken = new TypeToken<List<ConsumeBillInfoVO>>() {};
				Gson gson = new Gson();
				List<ConsumeBillInfoVO> jsonlist = gson.fromJson(content, typeToken.getType());

				// A null reply or a short page ends paging. For example, with rows 20 and 13 bills
				// returned, load-more is turned off.
				if(jsonlist == null || (jsonlist !=null && jsonlist.size() < rows)){
					mListView.setPullLoadEnable(false);
				}

				// Page 1 replaces the shown bills, while any later page is appended after the
				// bills already loaded.
				if(page == 1 && mList != null && mList.size() != 0 ){
					mList.clear();
				}
				if (jsonlist != null) {
					mList.addAll(jsonlist);
				}
				mAdapter.notifyDataSetChanged();

			}

			@Override
			public void doFail(String erroStr) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// After a failure, load-more stays off until a later query succeeds.
				mListView.setPullLoadEnable(false);
			}

		});

	}

	private class MyAdapter extends SimpleBaseAdapter<ConsumeBillInfoVO>{

		public MyAdapter(Context mContext, List<ConsumeBillInfoVO> mList) {
			super(mContext, mList);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_bill;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final ConsumeBillInfoVO billInfo = (ConsumeBillInfoVO) getItem(position);

			TextView consumeno  = (TextView)holder.getView(R.id.bill_consumeno);
			TextView transtime  = (TextView)holder.getView(R.id.bill_transtime);
			TextView name  = (TextView)holder.getView(R.id.bill_name);
			TextView type  = (TextView)holder.getView(R.id.bill_type);
			TextView amount  = (TextView)holder.getView(R.id.bill_amount);
			TextView status  = (TextView)holder.getView(R.id.bill_status);
			TextView share = (TextView)holder.getView(R.id.bill_share);

			// Only bills with status code S2103 show the share button. Every branch sets the
			// visibility, so a recycled row does not keep the previous bill's state.
			if (billInfo.statuscode.equals("S2103")) {
				share.setVisibility(View.VISIBLE);
			} else {
				share.setVisibility(View.GONE);
			}

			consumeno.setText(billInfo.consumeno);
			transtime.setText(billInfo.transtime);
			name.setText(billInfo.name);
			type.setText(billInfo.type);
			amount.setText(StringUtil.formalMoney(billInfo.amount) + "元");
			// Shows the status followed by the exam status name in brackets.
			status.setText(billInfo.status + " [" + billInfo.examstatusname + "]");

			// An examstatus of 2 shows the status in red, and any other value uses the dominant
			// hue.
			if(billInfo.examstatus == 2){
				status.setTextColor(getResources().getColor(R.color.text_red_color));
			} else {
				status.setTextColor(getResources().getColor(R.color.dominanthue));
			}

			// The click listener is set again on each bind because convertView is reused. This way
			// a recycled row opens its current bill, not an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), BillDetailActivity.class);
					intent.putExtra("consumeid", billInfo.consumeid);
					// Uses the same request code 6160 as the CancelCardActivity launch in
					// chooseItem.
					startActivityForResult(intent, 6160);
				}
			});

			// Long press applies only to status codes S2103 and S2102. Other rows get a null
			// listener so that a recycled row loses the handler it had before.
			if (billInfo.statuscode.equals("S2103") || billInfo.statuscode.equals("S2102")) {
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Beauty, consultant and reception roles get no menu. The listener still
						// returns true, so the long press is consumed either way.
						if(!AppUtil.isBeauty() && !AppUtil.isConsultant() && !AppUtil.isReception()){
							chooseItem(billInfo.consumeid, billInfo.typecode, billInfo.statuscode);
						}
						return true;
					}
				});
			} else {
				convertView.setOnLongClickListener(null);
			}

			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendToWx(billInfo.shareurl);
				}
			});

			return convertView;
		}
	}

	private void chooseItem(final String consumeid, final String typecode, final String statuscode) {
		// S2103 bills get the void label, and any other code that reaches here (S2102) gets the
		// revoke label.
		String typeStr = statuscode.equals("S2103") ? "作废" : "撤销";
		final String[] items = new String[] {typeStr, "取消"};
		// A final copy so the anonymous dialog listener can read the label.
		final String typeStr0 = typeStr;
		new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				if(which ==0){
					// Only a bill with type code S1809 and status S2103 goes to
					// CancelCardActivity. Every other combination calls the server directly
					// through cancelCardTask.
					if (!typecode.equals("S1809") || !statuscode.equals("S2103")) {
						cancelCardTask(consumeid,typeStr0);
					} else {
						Intent intent = new Intent(getActivity(), CancelCardActivity.class);
						intent.putExtra("consumeid",consumeid);
						startActivityForResult(intent,6160);
					}
				}
			}
		}).create().show();
	}

	private void cancelCardTask(final String consume,final String typeStr) {
		final WaitDialog waitDialog = DialogHelper.getWaitDialog(getActivity(),"正在处理...");
		// The wait dialog cannot be closed by touching outside it. Both callbacks dismiss it,
		// whether the call succeeds or fails.
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("consumeid", consume);
		dataMap.put("detailids", "");
		String tokenId = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), tokenId, BeauticianCommand.CANCEL_BILL_USED_CARD, dataMap,new HttpClientBase.ResultCallback(){
			@Override
			public void doSuccess(String arg) {
				waitDialog.dismiss();
				// The toast is built from the menu label, e.g. the void label followed by the
				// success text.
				AppToast.show(typeStr + "成功");
			}
			@Override
			public void doFail(String arg) {
				waitDialog.dismiss();
			}
		});
	}


	/**
	 * 向微信注册应用
	 */
	private void regToWx() {
		// Creates the api with signature checking on and registers the app id. sendToWx depends on
		// this api.
		api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
		api.registerApp(APP_ID);
	}

	private void sendToWx(String shareurl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareurl;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "亲，您在本店的消费单";
		msg.description = "请点击查看详情";

		try {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			if (null != bmp) {
				// The thumbnail is the app icon scaled to 200 by 200 pixels.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
				if (null != thumbBmp) {
					msg.setThumbImage(thumbBmp);
					// setThumbImage stores the thumbnail as bytes in the message, so the scaled
					// bitmap can be recycled right away.
					thumbBmp.recycle();
				}
			}
		} catch (Exception e) {
			// If the thumbnail fails, a toast shows the error and the message is still sent
			// without a thumbnail.
			AppToast.show("error:" + e.getMessage());
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends the page to a chat session.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Builds a unique transaction id from the type followed by the current milliseconds, e.g.
		// "webpage" plus the time. A null type gives the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}


}
