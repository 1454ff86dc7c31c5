/*
 * Shows a customer's opened account items in a list and lets the user add, open or delete them.
 * Each list load posts QUERY_ACCOUNTDETAIL_LIST for custid. Adding starts ChooseGoodsListActivity
 * (request 920); a 930 result posts the chosen goods to INITCARD with operate 1. A long press
 * offers a delete, posted with operate 4 and the item's detailid. A tap opens
 * InitCardDetailActivity (request 960), and a 970 result reloads the list. Each successful change
 * reloads the list, and the adapter shares mList, which is refilled in place.
 */
package com.obdebex.fragment.cashier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.cashier.ChooseGoodsListActivity;
import com.obdebex.activity.job.cashier.InitCardDetailActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.baseinfo.GoodsInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitCardFragment extends Fragment implements View.OnClickListener{
	
	private ListView mListView;
	private CardListAdapter mAdapter;
	/**
	 * Handed to the adapter once in init. It must be cleared and refilled rather than reassigned,
	 * or the adapter would keep showing the old list.
	 */
	private List<GoodsInfoVO> mList=new ArrayList<GoodsInfoVO>();
	/**
	 * Sent as the customer key in every request and passed on to the detail screen.
	 */
	private String custid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView=inflater.inflate(R.layout.fragment_initcard_list, container,false);
		if(getArguments().getString("custid")!=null){
			custid=getArguments().getString("custid");
		}
		init(mView);
		return mView;
	}

	private void init(View mView){
		mView.findViewById(R.id.id_card_choose_layout).setOnClickListener(this);
		mListView=(ListView) mView.findViewById(R.id.id_card_listview);
		mAdapter=new CardListAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		// Loads the list once when the view is created. Later reloads come only from successful
		// changes or a 970 result.
		execAsynQueryInfoTask();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_card_choose_layout:
			Intent intent=new Intent();
			intent.putExtra("operate", 1);
			intent.setClass(getActivity(), ChooseGoodsListActivity.class);
			startActivityForResult(intent, 920);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the 920/930 pair adds goods; any other result from the chooser is ignored.
		if(requestCode==920 && resultCode==930){
			if(data.getSerializableExtra("goodsList")!=null){
				List<GoodsInfoVO> list=(List<GoodsInfoVO>) data.getSerializableExtra("goodsList");
				addTask(list);
			}
		}
		
		if(requestCode==960 && resultCode==970){
			execAsynQueryInfoTask();
		}
	}
	
	/**
	 * Only position 0 deletes; position 1 just closes the dialog.
	 */
	private void chooseItem(final String id){
		String[] array=new String[]{"删除","取消"};
		new AlertDialog.Builder(getActivity()).setItems(array, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int position) {
				if(position==0){
					deleteTask(id);
				}
			}
		}).create().show();
	}

	private void addTask(List<GoodsInfoVO> list){
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("custid", custid);
		params.put("operate", 1);
		params.put("goodsList", list);
		String token=AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.INITCARD, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String data) {
				execAsynQueryInfoTask();
			}
			
			// Failures are silent and the list is not reloaded, so it keeps its old content.
			@Override
			public void doFail(String data) {
				
			}
		});
	}
	
	private void deleteTask(String detailid){
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("custid", custid);
		params.put("operate", 4);
		params.put("detailid", detailid);
		String token=AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.INITCARD, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String data) {
				execAsynQueryInfoTask();
			}
			
			@Override
			public void doFail(String data) {
				
			}
		});
	}
	
	private void execAsynQueryInfoTask(){
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("custid", custid);
		
		String token=AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_ACCOUNTDETAIL_LIST, params ,new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String data) {
				Type type = new TypeToken<List<GoodsInfoVO>>() {}.getType();
				List<GoodsInfoVO> list=new Gson().fromJson(data,type);
				// The list is cleared before the null check, so a null parse result leaves the
				// list empty.
				mList.clear();
				if(list!=null){
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void doFail(String data) {
				
			}
		});
	}


	public class CardListAdapter extends SimpleBaseAdapter<GoodsInfoVO>{

		public CardListAdapter(Context context, List<GoodsInfoVO> mList) {
			super(context, mList);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_initcard;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final GoodsInfoVO vo=getItem(position);
			
			final RelativeLayout cardLayout=(RelativeLayout) holder.getView(R.id.card_layout);
			final LinearLayout cardTitle=(LinearLayout) holder.getView(R.id.card_title);
			
			TextView goodsNameText=(TextView) holder.getView(R.id.card_goodsname);
			TextView buyModeText=(TextView) holder.getView(R.id.buymode);
			TextView buyDateText=(TextView) holder.getView(R.id.card_buydate);
			TextView buyAmountText=(TextView) holder.getView(R.id.card_buyamount);
			TextView timesText=(TextView) holder.getView(R.id.card_times);
			TextView leftTimesText=(TextView) holder.getView(R.id.card_lefttimes);
			
			// "S2303" gets brown; a null or any other mode gets pink.
			if(vo.goodsmode!=null && vo.goodsmode.equals("S2303")){
				cardLayout.setBackgroundColor(getResources().getColor(R.color.file_brown));
				cardTitle.setBackgroundColor(getResources().getColor(R.color.file_brown));
			}else{
				cardLayout.setBackgroundColor(getResources().getColor(R.color.file_pink));
				cardTitle.setBackgroundColor(getResources().getColor(R.color.file_pink));
			}
			
			
			// For "S2502" a fixed label replaces goodstypename. The number prefix is position+1,
			// so the first row reads "1. ...".
			if(vo.goodstype.equals("S2502")){
				goodsNameText.setText((position+1)+". [会员卡]"+vo.goodsname);
			}
			else{
				goodsNameText.setText((position+1)+". ["+vo.goodstypename+"]"+vo.goodsname);
			}
			
			buyModeText.setText(vo.goodsmodename);
			buyAmountText.setText(vo.price+"元");
			buyDateText.setText(vo.buydate);
			// The days row is reset on every bind because rows are reused. Without this, a reused
			// view from an unlimited item would keep showing its days.
			holder.getView(R.id.card_leftdays_line).setVisibility(View.GONE);
			((TextView) holder.getView(R.id.card_leftdays)).setText("");
			// For these two types both count fields show "无" and the days row stays hidden.
			if(vo.goodstype.equals("S2502")||vo.goodstype.equals("S2507")){
				timesText.setText("无");
				leftTimesText.setText("无");
			}else{
				// "-99" stands for an unlimited number of times
				timesText.setText(vo.times.equals("-99")?"不限":vo.times+"次");
				leftTimesText.setText(!vo.lefttimes.equals("-99")?vo.lefttimes+"次":"不限");
				if(vo.times.equals("-99")){
					// The days row is shown only when times is unlimited.
					holder.getView(R.id.card_leftdays_line).setVisibility(View.VISIBLE);
					TextView leftDaysTitleText=(TextView) holder.getView(R.id.card_leftdays_title);
					TextView leftDaysText=(TextView) holder.getView(R.id.card_leftdays);
					
					if(vo.leftdays!=null){
						// A non-negative value shows the days with a suffix, for example "12"
						// becomes "12天". A negative one such as "-3" shows "已过期". An empty string
						// that passes this check shows blank text.
						if(StringUtil.convert(vo.leftdays)>=0){
							leftDaysText.setText(!vo.leftdays.equals("")?vo.leftdays+"天":"");
						}else{
							leftDaysText.setText("已过期");
						}
					}else{
						leftDaysText.setText("");
					}
				}
			}
			
			// Listeners are set on every bind and capture this position's vo, so a reused view
			// always acts on the item it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),InitCardDetailActivity.class);
					intent.putExtra("detailid", vo.detailid);
					intent.putExtra("custid", custid);
					// Request 960 pairs with result 970 in onActivityResult, which reloads the
					// list.
					startActivityForResult(intent, 960);
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					chooseItem(vo.detailid);
					// Returning true consumes the long press, so no click fires after it.
					return true;
				}
			});
			return convertView;
		}
		
	}

}
