/*
 * Shows a stock order screen whose layout, title and editability depend on the intent's "flag"
 * extra. Flags "0" and "1" build a new purchase order or return, and "3" and "4" show an existing
 * order read-only. For new orders, onResume copies the products held in SPApplication.priceInfoVOs
 * into infoVOs and proListVos and sums price times quantity into detailNum, which is shown in
 * dismount1. MyAdapter rows edit both lists by position and keep that total in step. For detail
 * views, init calls queryGoodsDetailTask to fill the form from the server, and queryPageInfoTask
 * posts a form and finishes with result 10041 on success.
 */
package com.obdebex.activity.job.stock;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.approval.PurshListActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.ExtendedEditText;
import com.obdebex.view.MyListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.cost.OrdersVo;
import com.obdebex.vo.cost.PurchListVo;
import com.obdebex.vo.cost.PurshTaVo;
import com.obdebex.vo.cost.SaleListVo;
import com.obdebex.vo.job.ProListVo;
import com.obdebex.vo.price.PriceInfoVO;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**添加收货*/
public class StockApplyDetailActivity extends BaseActivity{
	private TextView issuetimeText,getText,shKuText,caiName,disText1,xiaoName,disText2;
	private EditText addEdit,remarkText;
	private String confirmtime,id,houseid;
	/**
	 * Delivery labels for the first picker; the entry at each index pairs with the id at the same
	 * index in idlist.
	 */
	private List<CharSequence> charSequences1=new ArrayList<CharSequence>();
	/**
	 * Warehouse names for the second picker; the entry at each index pairs with the id at the same
	 * index in houidList.
	 */
	private List<CharSequence> charSequences2=new ArrayList<CharSequence>();
	/**
	 * Both lists are filled by queryGoodsInfoTask in step with the label lists, so the index
	 * chosen in typeChoose maps a shown label to the id that is sent.
	 */
	private List<String> houidList=new ArrayList<String>(), idlist=new ArrayList<String>();
	/**
	 * urlM holds the request command chosen by queryPageInfoTask before it posts.
	 */
	private int flag,urlM;
	private Boolean inflag;
	/**
	 * Sum of price times quantity sent as "disamount"; queryPageInfoTask adds to it without
	 * resetting it first.
	 */
	private float allNumber;
	/**
	 * Rows shown by the adapters. onResume points it at the shared SPApplication list itself, so
	 * row removals here also change that shared list; the detail callbacks replace it with a fresh
	 * list.
	 */
	private List<PriceInfoVO> infoVOs=new ArrayList<PriceInfoVO>();
	/**
	 * Submit payload kept parallel to infoVOs: adapter callbacks change both lists at the same
	 * position, so their indexes must stay aligned.
	 */
	private List<ProListVo> proListVos=new ArrayList<ProListVo>();
	/**
	 * Filled from the detail reply; orders picks the section, while purchaseList and saleList
	 * supply the rows of the first and second section.
	 */
	private List<OrdersVo> ordersVos=new ArrayList<OrdersVo>();
	private List<PurchListVo> purchListVos=new ArrayList<PurchListVo>();
	private List<SaleListVo> saleListVos=new ArrayList<SaleListVo>();
	private MyListView mListView,myListView;
	private MyAdapter mAdapter;
	/**
	 * Set from the intent for inflag 1, and from the last non-purchase order seen in
	 * queryGoodsDetailTask; inflag 2 of queryPageInfoTask reads it.
	 */
	private String orderid;
	/**
	 * Running total shown in dismount1; the increase and reduce buttons change it by one unit
	 * price rather than summing every row again.
	 */
	private Float detailNum;
	/**
	 * Item most recently bound by getItemView; it is overwritten on every row bind.
	 */
	private PriceInfoVO vo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stockapply_detail;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Every branch below calls equals on the "flag" extra, so the extra must be present or
		// init throws a NullPointerException.
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		caiName=(TextView) findViewById(R.id.caiName);
		xiaoName=(TextView) findViewById(R.id.xiaoName);
		disText1=(TextView) findViewById(R.id.dismount1);
		disText2=(TextView) findViewById(R.id.dismount2);
		(findViewById(R.id.id_all_goods_confirmbtn)).setVisibility(View.GONE);
		(findViewById(R.id.id_add_goods_layout)).setVisibility(View.GONE);
		// Shows the total passed in the "dismount" extra until onResume or the detail reply
		// overwrites it.
		disText1.setText("合计    "+getIntent().getStringExtra("dismount")+"元");
		disText1.setVisibility(View.VISIBLE);
		// "0" and "1" are new-order forms; any other value gets the read-only detail layout with
		// the arrows hidden.
		if(getIntent().getStringExtra("flag").equals("0")){
			//进货
			(findViewById(R.id.disImage)).setVisibility(View.GONE);
			this.caiName.setVisibility(View.GONE);
			xiaoName.setVisibility(View.GONE);
			((TextView)findViewById(R.id.head_title)).setText("添加采购订货");
			(findViewById(R.id.textView5)).setVisibility(View.GONE);
		}else if(getIntent().getStringExtra("flag").equals("1")){
			//出货
			(findViewById(R.id.disImage)).setVisibility(View.GONE);
			this.caiName.setVisibility(View.GONE);
			xiaoName.setVisibility(View.GONE);
			((TextView)findViewById(R.id.head_title)).setText("添加采购退货");
			((TextView)findViewById(R.id.tuili)).setText("发货方式");
			((TextView)findViewById(R.id.inaddress)).setText("发货地址");
			(findViewById(R.id.id_add_shku_typelayout)).setVisibility(View.GONE);
		}else{
			(findViewById(R.id.disImage)).setVisibility(View.GONE);
		   //入库出库
			if(AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())){
				(findViewById(R.id.typelayout)).setVisibility(View.GONE);
			}
			(findViewById(R.id.textView5)).setVisibility(View.GONE);
			(findViewById(R.id.View5)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.head_title)).setText("采购详情");
			(findViewById(R.id.id_arrow)).setVisibility(View.GONE);
			(findViewById(R.id.id_arrow3)).setVisibility(View.GONE);
			(findViewById(R.id.id_arrow4)).setVisibility(View.GONE);
			(findViewById(R.id.arrow)).setVisibility(View.GONE);
			(findViewById(R.id.arrow3)).setVisibility(View.GONE);
			(findViewById(R.id.arrow4)).setVisibility(View.GONE);
		}
		(findViewById(R.id.id_add_goods_typelayout)).setVisibility(View.GONE);
		mListView=(MyListView)findViewById(R.id.id_add_goods_listView);
		this.addEdit=(EditText)findViewById(R.id.id_add_goods_typeaddress);
		remarkText=(EditText)findViewById(R.id.id_add_remark_type);
		TextView drawerTxt= ((TextView)findViewById(R.id.id_add_person_type));
		drawerTxt.setText(AppContext.getContext().getUserVO().beautname);
		(findViewById(R.id.id_add_goods_datelayout)).setOnClickListener(this);
		(findViewById(R.id.id_add_take_typelayout)).setOnClickListener(this);
		(findViewById(R.id.id_add_shku_typelayout)).setOnClickListener(this);
		(findViewById(R.id.id_add_goods_layout)).setOnClickListener(this);
		issuetimeText=((TextView)this.findViewById(R.id.id_add_goods_orderdate));
		getText=((TextView)this.findViewById(R.id.id_add_goods_type));
		shKuText=((TextView)this.findViewById(R.id.id_add_goods_typeshku));
		// The default order date is today in yyyy-MM-dd form; the date picker writes its own
		// format over it.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		Date date=new Date(System.currentTimeMillis());
		issuetimeText.setText(simpleDateFormat.format(date));
		// Empties the shared product list so the onResume that follows this init starts with no
		// rows instead of rows from an earlier screen.
		SPApplication.priceInfoVOs.clear();

		//listView的显示
		mAdapter=new MyAdapter(StockApplyDetailActivity.this,infoVOs);
		// The adapter starts on an empty list; onResume swaps in a new adapter over the shared
		// list.
		mListView.setAdapter(mAdapter);

		//出库
		if(getIntent().getStringExtra("flag").equals("4")){
			((TextView)findViewById(R.id.tuili)).setText("发货方式");
			((TextView)findViewById(R.id.inaddress)).setText("发货地址");
			(findViewById(R.id.id_add_shku_typelayout)).setVisibility(View.GONE);
			(findViewById(R.id.shku_typelayout)).setVisibility(View.GONE);
		}

		// Flags "3" and "4" disable the inputs in both sections and load the saved order, and
		// onResume skips them so the loaded rows are kept.
		if(getIntent().getStringExtra("flag").equals("3") || getIntent().getStringExtra("flag").equals("4")){
			//入库出库查看详情
			this.addEdit.setEnabled(false);
			this.remarkText.setEnabled(false);
			(findViewById(R.id.goods_typeaddress)).setEnabled(false);
			(findViewById(R.id.remark_type)).setEnabled(false);
			(findViewById(R.id.id_add_number_typelayout)).setVisibility(View.VISIBLE);
			queryGoodsDetailTask();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_add_goods_layout:
			// Clears the shared list before the product picker opens, so on return onResume
			// rebuilds the rows from whatever the list then holds.
			SPApplication.priceInfoVOs.clear();
			Intent intent2=new Intent(StockApplyDetailActivity.this,PurshListActivity.class);
			intent2.putExtra("activity", "PurshDetailActivity");
			intent2.putExtra("flag", getIntent().getStringExtra("flag"));
			StockApplyDetailActivity.this.startActivityForResult(intent2, 10050);
			break;
		case R.id.id_add_take_typelayout:
			// Opens the delivery picker in mode 0, which stores the picked id in the id field.
			this.typeChoose(charSequences1.toArray(new CharSequence[charSequences1.size()]), 0);
			break;
		case R.id.id_add_shku_typelayout:
			// Opens the warehouse picker in mode 1, which stores the picked id in houseid.
			this.typeChoose(charSequences2.toArray(new CharSequence[charSequences2.size()]), 1);
			break;
		case R.id.id_add_goods_datelayout:
			confirmtimeChooseItem();
			break;
		default:
			break;
		}
	}
	//配送日期的时间选择
		private void confirmtimeChooseItem(){
			final Calendar c=Calendar.getInstance();  
		    c.setTimeInMillis(System.currentTimeMillis());  
			// The dialog opens on today's date, not on the date already shown.
			DatePickerDialog alertDialog=new DatePickerDialog(this, 
					new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
							 // monthOfYear is zero-based, hence the +1; month and day are not
							 // zero-padded, so a single-digit day is written as "3" rather than
							 // "03", unlike the yyyy-MM-dd default.
							 confirmtime=year + "-" + (monthOfYear+ 1) + "-" + dayOfMonth;
							 StockApplyDetailActivity.this.issuetimeText.setText(confirmtime);
						}
					},  c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));  
			  alertDialog.show();
		}	
	/**
	 * Shows items as a list; mode 0 sets the delivery text and id, mode 1 sets the warehouse text
	 * and houseid, and any other mode only closes the dialog.
	 */
	private void typeChoose(final CharSequence[] items,final int flag){
		AlertDialog.Builder builder =new AlertDialog.Builder(StockApplyDetailActivity.this);
		AlertDialog dialog = builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(flag==0){
					StockApplyDetailActivity.this.getText.setText(items[which]);
					// Reads idlist at the same index as the label, which relies on both lists
					// being filled together.
					id = idlist.get(which);
				}else if(flag==1){
					StockApplyDetailActivity.this.shKuText.setText(items[which]);
					houseid = houidList.get(which);
				}
			}
		}).create();
		dialog.show();
	}
	
	//获取类别信息
		private void queryGoodsInfoTask(int type,final int inflag){
			// Maps 1 and 2 to request commands; any other value is passed on unchanged as the
			// command.
			if(type==1){
				type=BeauticianCommand.QUERY_TAKE_DETAIL;
			}else if(type==2){
				type=BeauticianCommand.QUERY_CHECK_DETAIL;
			}
			// The wait dialog cannot be dismissed by touching outside it, so it stays until the
			// request succeeds or fails.
			final WaitDialog dialog=DialogHelper.getWaitDialog(StockApplyDetailActivity.this,"正在处理...");
		        dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			String token=AppContext.getContext().getToken();
			HttpClientBase.postAsyn(this, token, type, 
					new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String json) {
						dialog.dismiss();
						Gson gson = new Gson();
						TypeToken<List<PurshTaVo>> tt = new TypeToken<List<PurshTaVo>>() {};
						List<PurshTaVo> entities = gson.fromJson(json, tt.getType());
						// Mode 1 appends delivery code names and ids, mode 2 appends warehouse
						// names and ids; nothing is cleared first, so a repeated call adds the
						// entries again.
						if(inflag==1){
						for(int i=0;i<entities.size();i++){
							charSequences1.add(entities.get(i).codename);
							idlist.add(entities.get(i).id);
						}
						}else if(inflag==2){
							for(int i=0;i<entities.size();i++){
								charSequences2.add(entities.get(i).name);
								houidList.add(entities.get(i).houseid);
							}
					  }

					}
					@Override
					public void doFail(String error) {
						 dialog.dismiss();
					}
				});
		}
	
	//查询页面信息
		private void queryPageInfoTask(int inflag){
			// inflag 0 posts a new order or return, 1 posts the intent's orderid, and 2 posts the
			// orderid loaded by queryGoodsDetailTask; any failed check shows a toast and returns
			// before a request is made.
			String token=AppContext.getContext().getToken();
			Map<String, Object> params=new HashMap<String, Object>();
			if(inflag==0){
				//订货
				if(this.issuetimeText.getText().toString().equals("")){
					AppToast.show("请输入订单日期");
					return;
				}else{
					params.put("orderdate", this.issuetimeText.getText().toString());
					// The warehouse is required only for flag "0"; for flag "1" houseid is not
					// sent.
					if(getIntent().getStringExtra("flag").equals("0")){
						if(houseid==null){
							AppToast.show("请输入收货仓库");
							return;
						}
						params.put("houseid", houseid);
					}
					if(id==null){
						AppToast.show("请输入收货方式");
						return;
					}
					params.put("delivery", id);
					// The address is sent only when not empty, while the remark is always sent,
					// even when empty.
					if(!this.addEdit.getText().toString().equals("")){
						params.put("address", this.addEdit.getText().toString());
					}
					params.put("supplier", AppContext.getContext().getUserVO().orgid);
					params.put("remark", this.remarkText.getText().toString());
					params.put("drawer", AppContext.getContext().getUserVO().beautid);
					// Checks for products only after the other fields, so the toast for a missing
					// product shows last.
					if(this.proListVos.size()<=0){
						AppToast.show("请选择产品");
						return;
					}
					params.put("prodList", proListVos);
					for(int i=0;i<proListVos.size();i++){
						// Each product adds price times quantity; prices "2.5" and "0" with
						// quantities "4" and "3" add 10.0 to allNumber. Empty prices were set to
						// "0" in onResume, but quantities are parsed as they are.
						allNumber=allNumber+Float.parseFloat(proListVos.get(i).price)*Float.parseFloat(proListVos.get(i).goodsnum);
					}
					params.put("disamount", allNumber);
					// Flags other than "0" and "1" leave urlM at its previous value.
					if(getIntent().getStringExtra("flag").equals("0")){
						urlM=BeauticianCommand.QUERY_PURSHDETAIL_DETAIL;
					}else if(getIntent().getStringExtra("flag").equals("1")){
						urlM=BeauticianCommand.QUERY_PURSHOUT_DETAIL;
					}
				}
			}else if(inflag==1){
				//入库
				orderid=getIntent().getStringExtra("orderid");
				if(orderid==null){
					AppToast.show("参数有误");
					return;
				}else{
					params.put("orderid", getIntent().getStringExtra("orderid"));
					urlM=BeauticianCommand.QUERY_IN_DETAIL;
				}
			}else if(inflag==2){
				//出库
				if(orderid==null){
					AppToast.show("参数有误");
					return;
				}else{
					params.put("orderid", orderid);
					urlM=BeauticianCommand.QUERY_UP_DETAIL;
				}
			}
			final WaitDialog dialog=DialogHelper.getWaitDialog(StockApplyDetailActivity.this,"正在处理...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			HttpClientBase.postAsyn(this, token, urlM, params, 
					new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String json) {
						dialog.dismiss();
						// Code 10041 tells the opening screen that the post succeeded.
						setResult(10041);
						finish();
					}
					@Override
					public void doFail(String error) {
						 dialog.dismiss();
					}
				});
		}
		
		
	 //查看进货详情
		private void queryGoodsDetailTask(){
			// Loads the saved order for flags "3" and "4"; errors are ignored and the form stays
			// as init left it.
			String token=AppContext.getContext().getToken();
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("orderid", getIntent().getStringExtra("orderid"));
			HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_PURDH_DETAIL, params, 
					new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String json) {
						Gson gson = new Gson();
						TypeToken<PurshTaVo> tt = new TypeToken<PurshTaVo>() {};
						PurshTaVo vo = gson.fromJson(json, tt.getType());
						// The reply must carry orders and purchaseList; only saleList is checked
						// for null.
						ordersVos.addAll(vo.orders);
						purchListVos.addAll(vo.purchaseList);
						if(vo.saleList!=null){
							saleListVos.addAll(vo.saleList);
						}
						(findViewById(R.id.id_add_goods_datelayout)).setEnabled(false);
						(findViewById(R.id.id_add_take_typelayout)).setEnabled(false);
						(findViewById(R.id.id_add_shku_typelayout)).setEnabled(false);
						for(int i=0;i<ordersVos.size();i++){
							// Orders of type KCDDLX02 or KCDDLX03 fill the top section with
							// purchaseList rows, and every other type fills the lower section
							// through updateView with saleList rows. KCDDLX04 also relabels that
							// section's delivery and address titles.
							if(!ordersVos.get(i).type.equals("KCDDLX03") && !ordersVos.get(i).type.equals("KCDDLX02")){
								if(ordersVos.get(i).type.equals("KCDDLX04")){
									//出库
									((TextView)findViewById(R.id.changetype)).setText("发货方式");
									((TextView)findViewById(R.id.changeAddress)).setText("发货地址");
								}
								disText2.setText("合计     "+ordersVos.get(i).disamount+"元");
								orderid=ordersVos.get(i).orderid;
								updateView(ordersVos.get(i),saleListVos);
							}else{
								caiName.setText(""+ordersVos.get(i).typename);
								disText1.setText("合计     "+ordersVos.get(i).disamount+"元");
								disText1.setVisibility(View.VISIBLE);
								((TextView)findViewById(R.id.id_add_number_typename)).setText(ordersVos.get(i).orderno);
								((TextView)findViewById(R.id.id_add_person_type)).setText(ordersVos.get(i).drawername);
								((TextView)findViewById(R.id.id_add_purchasername)).setText(ordersVos.get(i).purchasername);
								if(ordersVos.get(i).remark!=null && ordersVos.get(i).remark.length()>0){
									remarkText.setText(ordersVos.get(i).remark);
								}else{
									// Blank spaces are written instead of leaving the field empty.
									remarkText.setText("   ");
								}
								if(ordersVos.get(i).address!=null && ordersVos.get(i).address.length()>0){
									addEdit.setText(ordersVos.get(i).address);
								}else{
									addEdit.setText("  ");
								}
								issuetimeText.setText(ordersVos.get(i).orderdate);
								getText.setText(ordersVos.get(i).deliveryname);
								shKuText.setText(ordersVos.get(i).housename);
								// Builds a new list instead of reusing infoVOs, then binds a new
								// adapter, so the top list shows only the purchase rows.
								infoVOs=new ArrayList<PriceInfoVO>();
								for(int j=0;j<purchListVos.size();j++){
									PriceInfoVO infoVO=new PriceInfoVO();
									infoVO.price=purchListVos.get(j).price;
									infoVO.productdate=purchListVos.get(j).productdate;
									infoVO.expdate=purchListVos.get(j).expdate;
									infoVO.number=purchListVos.get(j).goodsnum;
									infoVO.name=purchListVos.get(j).prodname;
									infoVO.unitname=purchListVos.get(j).unitname;
									infoVOs.add(infoVO);
								}
								  //listView的显示
								mAdapter=new MyAdapter(StockApplyDetailActivity.this,infoVOs);
								mListView.setAdapter(mAdapter);
							}
						}
					}
					@Override
					public void doFail(String error) {
					}
				});
		}
		
		
	   //对详情页进行赋值
		private void updateView(OrdersVo ordersVos,List<SaleListVo> saleListVos){
			// The parameters shadow the ordersVos and saleListVos fields, so this reads only the
			// one order and sale list passed in.
			xiaoName.setText(ordersVos.typename);
			(findViewById(R.id.layout)).setVisibility(View.VISIBLE);
			(findViewById(R.id.datelayout)).setEnabled(false);
			(findViewById(R.id.take_typelayout)).setEnabled(false);
			(findViewById(R.id.shku_typelayout)).setEnabled(false);
			((TextView)findViewById(R.id.number_typename)).setText(ordersVos.orderno);
			myListView=(MyListView)findViewById(R.id.goods_listView);
			((TextView)findViewById(R.id.person_type)).setText(ordersVos.drawername);
			((TextView)findViewById(R.id.typename)).setText(ordersVos.suppliername);
			if(ordersVos.remark!=null && ordersVos.remark.length()>0){
				((EditText)findViewById(R.id.remark_type)).setText(ordersVos.remark);
			}else{
				((EditText)findViewById(R.id.remark_type)).setText("   ");
			}
			if(ordersVos.address!=null && ordersVos.address.length()>0){
				((EditText)findViewById(R.id.goods_typeaddress)).setText(ordersVos.address);
			}else{
				((EditText)findViewById(R.id.goods_typeaddress)).setText("   ");
			}
			
			((TextView)findViewById(R.id.orderdate)).setText(ordersVos.orderdate);
			((TextView)findViewById(R.id.goods_type)).setText(ordersVos.deliveryname);
			((TextView)findViewById(R.id.goods_typeshku)).setText(ordersVos.housename);

			// Rebuilds infoVOs from the sale rows and binds it to the second list, goods_listView;
			// mAdapter now refers to this adapter, and the top list keeps its own.
			infoVOs=new ArrayList<PriceInfoVO>();
			for(int j=0;j<saleListVos.size();j++){
				PriceInfoVO mVO=new PriceInfoVO();
				mVO.price=saleListVos.get(j).price;
				mVO.productdate=saleListVos.get(j).productdate;
				mVO.expdate=saleListVos.get(j).expdate;
				mVO.number=saleListVos.get(j).goodsnum;
				mVO.name=saleListVos.get(j).prodname;
				mVO.unitname=saleListVos.get(j).unitname;
				infoVOs.add(mVO);
			}
			  //listView的显示
			mAdapter=new MyAdapter(StockApplyDetailActivity.this,infoVOs);
			myListView.setAdapter(mAdapter);
		}
		
		
	/**
	 * Treats null or "" as zero; any other text goes to Float.parseFloat, which throws
	 * NumberFormatException if it is not a number.
	 */
	private static float parseAmount(String s){
		return (s==null || s.equals("")) ? 0 : Float.parseFloat(s);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Detail views keep the rows loaded from the server, so the shared list is not read for
		// them.
		if(getIntent().getStringExtra("flag").equals("3") || getIntent().getStringExtra("flag").equals("4")){
			return;
		}
		infoVOs=SPApplication.priceInfoVOs;
		proListVos=new ArrayList<ProListVo>();
		detailNum=(float) 0;
		// With no products the total line is hidden and the list is bound to an empty adapter.
		if(infoVOs.size()==0){
			disText1.setVisibility(View.GONE);
		}else{
			for(int i=0;i<infoVOs.size();i++){
				ProListVo proListVo=new ProListVo();
				proListVo.goods=infoVOs.get(i).prodid;
				proListVo.goodsnum=infoVOs.get(i).number;
				proListVo.price=infoVOs.get(i).price;
				// Only flag "1" sends the stock id and dates that tie the product to an existing
				// stock batch.
				if(getIntent().getStringExtra("flag").equals("1")){
					proListVo.stockid=infoVOs.get(i).stockid;
					proListVo.expdate=infoVOs.get(i).expdate;
					proListVo.productdate=infoVOs.get(i).productdate;
				}
				// A missing price becomes "0" in the payload so the sum below can parse it; the
				// row in infoVOs keeps its empty price.
				if(proListVo.price==null || proListVo.price.equals("")){
					proListVo.price="0";
				}
				// Example: quantities "4" and "3" at prices "2.5" and "" give 4×2.5 + 3×0, and the
				// total shows as "合计     10.0元".
				detailNum=detailNum+(Float.parseFloat(proListVo.goodsnum)*Float.parseFloat(proListVo.price));
				proListVos.add(proListVo);
			}
			(findViewById(R.id.dismount1)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.dismount1)).setText("合计     "+detailNum+"元");
		}
		 //listView的显示
		mAdapter=new MyAdapter(StockApplyDetailActivity.this,infoVOs);
		mListView.setAdapter(mAdapter);
	}
	private class MyAdapter extends SimpleBaseAdapter<PriceInfoVO>{
		public MyAdapter(Context context, List<PriceInfoVO> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView,ViewHolder holder) {
			// Every row bind overwrites the vo field with the item at this position.
			vo=getItem(position);
			TextView addressEdit = holder.getView(R.id.id_add_goods_prodname);
			TextView addresEdit = holder.getView(R.id.id_add_goods_goodsnum);
			TextView addressEdit1 = holder.getView(R.id.id_add_goods_curstocknum);
			final ExtendedEditText priceEdit = holder.getView(R.id.id_add_goods_price);
			Button reduceBtn = holder.getView(R.id.item_reduce);
			final ExtendedEditText numberEdit = holder.getView(R.id.item_number);
			Button increaseBtn=holder.getView(R.id.item_increase);
			ImageView inImage=holder.getView(R.id.inImage);
			addressEdit.setText(vo.name);
			priceEdit.setText(String.valueOf(vo.price));
			// Detail flags hide the stock line and keep the read-only count. Other flags show the
			// delete icon, the price and quantity inputs and the +/- row, and hide the unit-count
			// text.
			if(getIntent().getStringExtra("flag").equals("3") || getIntent().getStringExtra("flag").equals("4")){
				addressEdit1.setVisibility(View.GONE);
			}else{
				(holder.getView(R.id.inImage)).setVisibility(View.VISIBLE);
				addresEdit.setVisibility(View.GONE);
				(findViewById(R.id.disImage)).setVisibility(View.INVISIBLE);
				priceEdit.setEnabled(true);
				numberEdit.setEnabled(true);
				(holder.getView(R.id.id_goodlist_chooselayout)).setVisibility(View.VISIBLE);
			}
			if(getIntent().getStringExtra("flag").equals("0")){
				addressEdit1.setVisibility(View.GONE);
			}else if(getIntent().getStringExtra("flag").equals("1")){
				// Only returns show the current stock and unit.
				addressEdit1.setText("库存"+vo.curstocknum+vo.unitname);
			}
			if(vo.unitname!=null){
				addresEdit.setText(""+vo.number+vo.unitname);
				numberEdit.setText(String.valueOf(vo.number));
			}else{
				addresEdit.setText(""+vo.number);
				numberEdit.setText(String.valueOf(vo.number));
			}
			inImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Removes by the item at this position from both lists, so the total is
					 // recomputed from what is left, with empty prices and numbers counted as
					 // zero, and the list is redrawn.
					 infoVOs.remove(infoVOs.get(position));
					 proListVos.remove(proListVos.get(position));
						if(infoVOs.size()==0){
							disText1.setVisibility(View.GONE);
						}else{
							detailNum=(float) 0;
							for(int i=0;i<infoVOs.size();i++){
								detailNum=detailNum+(parseAmount(infoVOs.get(i).price)*parseAmount(infoVOs.get(i).number));
							}
							((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
						}
					 notifyDataSetChanged();
				}
			});
			priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				 @Override
				 public void onFocusChange(View v, boolean hasFocus) {
				    // A watcher is added each time the field gains focus, and every watcher is
				    // removed when it loses focus, so watchers do not build up across focus
				    // changes.
				    if (priceEdit.hasFocus()){
				    	//获得焦点
				    	priceEdit.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start,int before, int count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start,int count, int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								// Writes the typed price into both lists at this row's position,
								// even when the text is empty.
								infoVOs.get(position).price=s.toString();
								proListVos.get(position).price=infoVOs.get(position).price;
								// Only the new-order flags update the total; rows with an empty
								// price are skipped in the sum.
								if(getIntent().getStringExtra("flag").equals("0") || getIntent().getStringExtra("flag").equals("1")){
									detailNum=(float) 0;
									for(int i=0;i<infoVOs.size();i++){
										if(!infoVOs.get(i).price.equals("")){
											detailNum=detailNum+(Float.parseFloat(infoVOs.get(i).price)*parseAmount(infoVOs.get(i).number));
										}
									}
									((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
								}
								
							}
						} 
				    ); 
				  }else{
				    //失去焦点
					  priceEdit.clearTextChangedListeners();
				  }
			 }
			}); 
			
			numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				 @Override
				 public void onFocusChange(View v, boolean hasFocus) {
				    if (numberEdit.hasFocus()){
				    	//获得焦点
				    	numberEdit.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start,int before, int count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start,int count, int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								// The raw text is stored first, so even text that does not parse
								// is kept in the row and the payload.
								infoVOs.get(position).number=s.toString();
								proListVos.get(position).goodsnum=infoVOs.get(position).number;
								float count;
								try {
									count=Float.parseFloat(infoVOs.get(position).number);
								} catch (NumberFormatException e) {
									// Text that is not a number leaves the total as it was.
									return;
								}
								// A count of 0 or less also leaves the total unchanged, so
								// clearing a row to 0 does not lower it.
								if(count>0){
									detailNum=(float) 0;
									for(int i=0;i<infoVOs.size();i++){
										detailNum=detailNum+(parseAmount(infoVOs.get(i).price)*parseAmount(infoVOs.get(i).number));
									}
									((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
								}
							}
						} 
				    ); 
				  }else{
				    //失去焦点
					  numberEdit.clearTextChangedListeners();
				  }
			 }
			}); 

			increaseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					numberEdit.setEnabled(false);
					// An empty price is treated as 0 before it is added.
					String price=infoVOs.get(position).price;
					if(price.equals("")){
						price="0";
					}
					((TextView)findViewById(R.id.dismount1)).setText("合计     "+(detailNum+Float.parseFloat(price))+"元");
					detailNum=detailNum+Float.parseFloat(price);
					// Adds one to the shown quantity; String.valueOf on a float keeps a decimal,
					// so "2" becomes "3.0".
					infoVOs.get(position).number=String.valueOf(parseAmount(numberEdit.getText().toString())+1);
					proListVos.get(position).goodsnum=infoVOs.get(position).number;
					numberEdit.setText(infoVOs.get(position).number);
					numberEdit.setEnabled(true); 
				}
			});
			reduceBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					numberEdit.setEnabled(false);
		            // An empty field counts as 0. DecimalFormat "0.#" drops a trailing ".0", so
		            // "3" becomes "2" and "1.5" becomes "0.5".
		            float goodsSaleNumberInt = parseAmount(numberEdit.getText().toString());  
		            --goodsSaleNumberInt;  
		            String decimalNumber =new DecimalFormat("0.#").format(goodsSaleNumberInt);
		            // A step below zero is ignored: "0" would give -1, so neither the count nor
		            // the total changes.
		            if (goodsSaleNumberInt >= 0) {
		           ((TextView)findViewById(R.id.dismount1)).setText("合计     "+(detailNum-parseAmount(infoVOs.get(position).price))+"元");
		           detailNum=detailNum-parseAmount(infoVOs.get(position).price);
		           infoVOs.get(position).number=decimalNumber;
		           proListVos.get(position).goodsnum=infoVOs.get(position).number;
	               numberEdit.setText(infoVOs.get(position).number);
		            }
		            numberEdit.setEnabled(true); 
				}
			});

			// The views are reached through the holder; convertView itself is returned unchanged.
			return convertView;
		}
		@Override
		public int getItemResource() {
			// Layout used for each row by the SimpleBaseAdapter base class.
			return R.layout.item_add_goods;
		}
	}
}
