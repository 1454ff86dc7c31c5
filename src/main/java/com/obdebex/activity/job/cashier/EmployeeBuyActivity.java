/*
 * Records an internal purchase for one staff member. The staff id and name arrive in the launching
 * Intent. Goods are added through a chooser screen and edited through a detail screen; both return
 * through onActivityResult, which merges them into goodsList. Two totals are kept in step:
 * totalPrice, the sum of item prices, and payPrice, the sum of the payment fields, which text
 * watchers recompute on every keystroke. Submission needs at least one item and a displayed paid
 * total equal to totalPrice; it then posts the staff id, remark, chosen date, items and one
 * payment record per channel, and closes the screen on success.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.AutoHeightListView;
import com.obdebex.view.SetAutoHeightListViewHeight;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.GoodsInfoVO;
import com.obdebex.vo.sales.SalesModeInfoVO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 员工内购
 */
public class EmployeeBuyActivity extends BaseActivity {

	/**
	 * 整型 员工id
	 */
	public int beautid;

	/**
	 * 字符串 员工名称
	 */
	public String beautname;
	/**
	 * 员工头像
	 */
	private ImageView headImage;
	
	/**
	 * 列表
	 */
	private AutoHeightListView mListView;
	/**
	 * 适配器
	 */
	private MyAdapter mAdapter;
	
	/**
	 * Set only by the date picker callback and sent unchanged as the transtime request parameter.
	 */
	private String transtime = "";
	
	/**
	 * 现金金额
	 */
	private EditText cashText;
	
	/**
	 * 银行刷卡金额
	 */
	private EditText bankText;
	
	/**
	 * 支付宝扫码金额
	 */
	private EditText zfbText;
	
	/**
	 * 微信扫码金额
	 */
	private EditText wxText;
	
	/**
	 * 合计
	 */
	private TextView totalText;
	
	/**
	 * 支付时间
	 */
	private TextView transtimeText;
	
	/**
	 * 购买金额
	 */
	private TextView totalpriceText;
	
	/**
	 * 备注
	 */
	private EmojiconEditText remarkText;

	/**
	 * 购买总额
	 */
	private BigDecimal totalPrice = BigDecimal.ZERO;

	/**
	 * 付款总额
	 */
	private BigDecimal payPrice = BigDecimal.ZERO;

	/**
	 * 业绩金额
	 */
	private BigDecimal performanceAmount = BigDecimal.ZERO;
	/**
	 * 刷卡次消的金额
	 */
	private double swingcard = 0;


	/**
	 * Backing list shared with mAdapter. onActivityResult rebuilds it in place with clear and
	 * addAll instead of replacing it, so the adapter keeps pointing at the same list.
	 */
	List<GoodsInfoVO> goodsList = new ArrayList<GoodsInfoVO>();
	
	
	
	
	@Override
	protected void init(Bundle savedInstanceStat) {
		super.init(savedInstanceStat);
		
		 // A missing extra yields 0, which skips the head image below. The name line still runs
		 // with whatever beautname holds, possibly null.
		 beautid = getIntent().getIntExtra("beautid", 0);
		 beautname = getIntent().getStringExtra("beautname");
		
		if(beautid != 0){
			headImage = (ImageView)this.findViewById(R.id.id_custom_head);
			headImage.setOnClickListener(this);
			//显示员工头像
			Picasso.with(this).load(AppUtil.getBeautyHeadImgUrl(String.valueOf(beautid)))
				.error(R.drawable.my_head).placeholder(R.drawable.my_head)
				.into(headImage);
		}
		
		//显示员工姓名
		TextView cc = (TextView)this.findViewById(R.id.id_custom_name);
		cc.setText(beautname);
		
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_sales_choose_layout).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		
		mListView = (AutoHeightListView)findViewById(R.id.id_sales_listView);
		mAdapter = new MyAdapter(this, goodsList);
		mListView.setAdapter(mAdapter);
		//让listview根据数据自动调整高度
		SetAutoHeightListViewHeight setHeight = new SetAutoHeightListViewHeight();
		setHeight.setHegiht(mListView);
		
		cashText = (EditText)findViewById(R.id.id_sales_cash);
		bankText = (EditText)findViewById(R.id.id_sales_bank);
		zfbText = (EditText)findViewById(R.id.id_sales_zfb);
		wxText = (EditText)findViewById(R.id.id_sales_wx);
		totalText = (TextView)findViewById(R.id.id_sales_totalAmount);
		
		transtimeText = (TextView)findViewById(R.id.id_sales_transtime);
		//默认显示当前日期（仅显示，transtime 保持为空直到手动选择）
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");   
		String today = formatter.format(new Date(System.currentTimeMillis()));
		transtimeText.setText(today);
		transtimeText.setOnClickListener(this);
		//购买金额
		totalpriceText = (TextView)findViewById(R.id.id_sales_totaPrice);
		// Each amount field gets its own watcher bound to that field, so trimming writes back to
		// the field being edited. Every change recomputes the paid total from all four fields.
		wxText.addTextChangedListener(new AmountTextWatcher(wxText));
		zfbText.addTextChangedListener(new AmountTextWatcher(zfbText));
		cashText.addTextChangedListener(new AmountTextWatcher(cashText));
		bankText.addTextChangedListener(new AmountTextWatcher(bankText));
		remarkText = (EmojiconEditText)findViewById(R.id.id_sales_remark);
	}


	/**
	 * 设置应付款
	 */
	private void setTotalprice(List<GoodsInfoVO> list) {
		//本次消费金额
		totalPrice = BigDecimal.ZERO;//先初始化消费金额
		// Rebuilt from scratch on each call. For example, items of 100 in mode S2302 and 50 in
		// mode S2303 give totalPrice 100. Items whose goodsmode is null are skipped too, because
		// the condition needs a non-null mode.
		for (GoodsInfoVO vo : list) {
			//S2303 模式的商品不计入
			if (vo.goodsmode != null && !vo.goodsmode.equals("S2303")) {
				totalPrice = totalPrice.add(BigDecimal.valueOf(vo.price));
			}
		}
		
		totalpriceText.setText(formalMoney(totalPrice));
	}



	/**
	 * 保留2位小数点
	 */
	public static String formalMoney(double number){
		// The pattern "#.##" drops trailing zeros and keeps at most two decimals: 10.00 shows
		// "10", 12.5 shows "12.5" and 3.456 shows "3.46".
		DecimalFormat from = new DecimalFormat("#.##");
		return from.format(number);
	}
	
	/**
	 * 保留2位小数点
	 */
	public static String formalMoney(BigDecimal number){
		DecimalFormat from = new DecimalFormat("#.##");
		return from.format(number);
	}
	
	/**
	 * 自动显示用户刷卡、支付宝、微信,现金支付总计 
	 */
	private void setTotalText() {
		//支付总金额
		payPrice = BigDecimal.ZERO;
		performanceAmount = BigDecimal.ZERO;
		BigDecimal cash = getEditTextToNumber(cashText.getText().toString());
		BigDecimal bank = getEditTextToNumber(bankText.getText().toString());
		BigDecimal zfb = getEditTextToNumber(zfbText.getText().toString());
		BigDecimal wx = getEditTextToNumber(wxText.getText().toString());
		//总计显示
		payPrice = cash.add(bank).add(zfb).add(wx).add(BigDecimal.valueOf(swingcard));
		//支付业绩
		performanceAmount = cash.add(bank).add(zfb).add(wx);
		// payPrice includes swingcard, while performanceAmount leaves it out. The text set here is
		// what employeeBuyTask later parses back and compares with totalPrice.
		totalText.setText(formalMoney(payPrice));
	}

	/**
	 * 文本输入框输入两位小数
	 */
	private void setAmountFormat(CharSequence amount,EditText editText){
		
		//1.首位输入"."替换为"0."
		//2.第一位为"0"时，只能输入"."，否则，删除,例如：09
		//3.只能输入两位小数
		//4.无小数点时最多输入8位数
		if(amount.toString().contains(".")){
            // The rules run in order on the current text, and each setText re-enters this field's
            // watcher with the shortened text. For "12.345", 6 minus 1 minus index 2 gives 3
            // fraction digits, so the text is cut at index 2+3 to "12.34".
            if(amount.length() - 1 - amount.toString().indexOf(".") > 2){
                    amount = amount.toString().subSequence(0,
                    		amount.toString().indexOf(".") + 3);
                    editText.setText(amount);
                    editText.setSelection(amount.length());
            }
		}else{
			 // Without a point, "123456789" is cut to its first eight characters, "12345678".
			 if(amount.length() > 8){
				 amount = amount.toString().subSequence(0,8);
				 editText.setText(amount);
				 editText.setSelection(amount.length());
	         }
		}
		// A lone "." becomes "0." with the cursor placed after the point.
		if((amount.toString().trim()).substring(0).equals(".")){
			   amount = "0"+amount;
			  editText.setText(amount);
			  editText.setSelection(2);
		}
		// A leading zero followed by anything but a point is cut back to "0": typing "05" leaves
		// "0", while "0.5" passes unchanged.
		if(amount.toString().startsWith("0")
				&&amount.toString().trim().length()>1){
		    if(!amount.toString().substring(1, 2).equals(".")){
		    	editText.setText(amount.subSequence(0, 1));
		    	editText.setSelection(1);
		        	return;
		     }
	    }
	}

	/**
	 * 支付金额，空值为0
	 */
	private BigDecimal getEditTextToNumber(String amount){
		// Blank input counts as zero, so empty payment fields add nothing. Other text goes
		// straight to the BigDecimal constructor, which throws NumberFormatException if the text
		// is not a number.
		if(StringUtil.isBlank(amount)){
			return BigDecimal.ZERO;
		}else{
			BigDecimal number = new BigDecimal(amount);
			return number;
		}
	}
	
	/**
	 * 文本转整数，空值为0
	 */
	private int getEditTextToInt(String count){
		// Blank text gives 0. Other text must parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		if(StringUtil.isBlank(count)){
			return 0;
		}else{
			int number = Integer.valueOf(count);
			return number;
		}
	}
	
	
	/**
	 * 金额监视器：小数位不能超过2位，并更新合计
	 */
	private class AmountTextWatcher implements TextWatcher{
		private EditText editText;
		public AmountTextWatcher(EditText editText) {
			this.editText = editText;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The text is trimmed here, and the total is recomputed afterwards in
			// afterTextChanged.
			setAmountFormat(s,editText);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			setTotalText();//金额监听器，设置总金额
		}
	}
	

	/**
	 * Recomputes the paid total after each change, without applying any format rules to the text.
	 */
	private class PointsTextWatcher implements TextWatcher{
		private EditText editText;
		
		public PointsTextWatcher(EditText editText) {
			this.editText = editText;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
	
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			setTotalText();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回
		case R.id.navBack:
			this.finish();
			break;
		// 时间
		case R.id.id_sales_transtime:
			transtimeChooseItem();
			break;
		case R.id.confirm_btn:// 内购确定
			employeeBuyTask();
			break;
		case R.id.id_sales_choose_layout:
			// 添加商品
			Intent intentAddGoods = new Intent();
			intentAddGoods.setClass(EmployeeBuyActivity.this,
					ChooseGoodsListActivity.class);
			intentAddGoods.putExtra("operate", 4);
			// Request code 6700 pairs with result code 6701 in onActivityResult. The "operate"
			// value 4 is passed to the chooser as is.
			startActivityForResult(intentAddGoods, 6700);
			break;
		default:
			break;
		}
		

	}
	
	
	/**
	 * 选择时间
	 */
	private void transtimeChooseItem() {
		//确定默认的时间：
		final Calendar c = Calendar.getInstance();  
		// The picker always opens on today's date, not on a date picked earlier.
		c.setTimeInMillis(System.currentTimeMillis());
		new DatePickerDialog(EmployeeBuyActivity.this, 
				  new DatePickerDialog.OnDateSetListener() {  
				   @Override  
				   public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) { 
					   // DatePicker months are zero-based, hence month+1. Month and day are not
					   // zero-padded, unlike the yyyy-MM-dd text shown at start.
					   transtime = year+"-"+(month+1)+"-"+dayOfMonth;
					   transtimeText.setText(transtime);
					  }  
		 }, c.get(Calendar.YEAR), c.get(Calendar.MONTH) , c.get(Calendar.DAY_OF_MONTH)).show();  
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// New goods are appended after the items already listed, and each gets a fresh random
		// detailid that the edit branch below uses to find its row. Adding the same product again
		// therefore makes a second row.
		if( requestCode == 6700 && resultCode == 6701){
			if(data.getSerializableExtra("goodsList") != null){
				List<GoodsInfoVO> list = new ArrayList<GoodsInfoVO>();
				if(goodsList != null && goodsList.size()>0)
					list.addAll(goodsList);
				List<GoodsInfoVO> goodsListResult = (List<GoodsInfoVO>) data.getSerializableExtra("goodsList");
				for(GoodsInfoVO vo : goodsListResult){
					vo.detailid = UUID.randomUUID().toString();
					// Each new item starts undiscounted, with its discounted price equal to its
					// list price.
					vo.discount = 10 ; // 默认不打折
					vo.disprice = vo.price;//折扣后价格
					/*
					 * 跟据商品类型，默认该商品的交易模式,
					 */
					if(vo.goodstype.equals("S2005") && vo.stockid == null){
						vo.goodsmode = "S2308";
						vo.goodsmodename = "预售";
					}else{
						vo.goodsmode = "S2302";
					}
					
					//未设置使用次数时默认为1
					if(vo.times == null || vo.times.equals("") || vo.times.equals("0")){
						vo.times = "1";
					}
					
					//设置单次价格
					if(!vo.times.equals("-99")){
						// The unit price is price divided by times, passed through
						// StringUtil.formalMoney and parsed back. A price of 300 with times "3"
						// gives 100. Times "-99" skips the division and uses the whole price. Any
						// other times value must parse as an integer.
						vo.unitprice = Double.valueOf(StringUtil.formalMoney(vo.price/Integer.valueOf(vo.times))) ;
					}else{
						vo.unitprice = vo.price;
					}
					
					for (GoodsInfoVO cgoods : goodsList) {
						if(cgoods.gid.equals(vo.gid)){
							//结果未被使用
							cgoods.goodstype.equals("S2004");
						}
					}
					list.add(vo);
				}
				
				goodsList.clear();
				goodsList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// totalPrice is recomputed after the merge, so the check in employeeBuyTask counts
				// the new items.
				setTotalprice(goodsList);
			}
		}
		
		//修改商品
				if(requestCode == 940 && resultCode == 950){
					if(data.getSerializableExtra("goods") != null){
						GoodsInfoVO goods = (GoodsInfoVO)data.getSerializableExtra("goods");
						List<GoodsInfoVO> list = new ArrayList<GoodsInfoVO>();
						if(goodsList != null && goodsList.size()>0)
							list.addAll(goodsList);
						
						for (GoodsInfoVO vo : list) {
							if(vo.detailid.equals(goods.detailid)){
								vo.unitprice = goods.unitprice;//单次价格
								vo.price = goods.price;//合计
								vo.times = goods.times;//次数
								//设置模式
								vo.goodsmodename = goods.goodsmodename;//模式
								vo.goodsmode = goods.goodsmode;
								//设置折扣
								vo.dissourcename = goods.dissourcename;
								vo.dissource = goods.dissource;
								vo.remark = goods.remark;
								vo.swingcard = goods.swingcard;
								//设置承担信息
								vo.commissionList = goods.commissionList;
							}
						}
						
						
						goodsList.clear();
						goodsList.addAll(list);
						mAdapter.notifyDataSetChanged();
						setTotalprice(goodsList);
					}
				}
				// Runs after every result, including unmatched codes, so the paid total always
				// matches the current fields.
				setTotalText();
	}
	
	
	
	
	
	/**
	 * 员工内购
	 */
	private void employeeBuyTask() {
		
		// At least one item must be chosen before any amount is checked.
		if (goodsList.size() == 0) {
			AppToast.show("请选择销售明细!");
			return;
		}
		
		//实际支付总金额		
		BigDecimal totalAmount = getEditTextToNumber(totalText.getText().toString());
		
		//现金金额
		BigDecimal cash = getEditTextToNumber(cashText.getText().toString());
		//银联刷卡金金额
		BigDecimal bankCard = getEditTextToNumber(bankText.getText().toString());
		//支付宝金额
		BigDecimal zfb = getEditTextToNumber(zfbText.getText().toString());
		//微信金额
		BigDecimal wx = getEditTextToNumber(wxText.getText().toString());
		
		//实际付款与应付金额不一致
		if(totalAmount.compareTo(totalPrice) != 0 ){
			// compareTo ignores scale, so "100" parsed from totalText matches a totalPrice of
			// 100.0. Example: items of 100 and 50, the 50 in S2303, give 100; cash 60 plus WeChat
			// 40 shows "100" and passes. The comparison uses the rounded text that formalMoney
			// displayed.
			AppToast.show("收款金额有误!请核对");
			return;
		}
		
		String remark= remarkText.getText().toString().trim();


		//模式列表
		List<SalesModeInfoVO> modeList = new ArrayList<SalesModeInfoVO>();
		//现金
		SalesModeInfoVO cashSales = new SalesModeInfoVO();
		// A record is added for each of the four channels, including channels whose amount is
		// zero, and each is tagged with its own mode code.
		cashSales.amount = cash.doubleValue();
		cashSales.mode = "S1902";
		modeList.add(cashSales);
		//银联刷卡
		SalesModeInfoVO bankCardSales = new SalesModeInfoVO();
		bankCardSales.amount = bankCard.doubleValue();
		bankCardSales.mode = "S1907";
		modeList.add(bankCardSales);
		//微信
		SalesModeInfoVO wxSales = new SalesModeInfoVO();
		wxSales.amount = wx.doubleValue();
		wxSales.mode = "S1913";
		modeList.add(wxSales);
		//支付宝
		SalesModeInfoVO zfbSales = new SalesModeInfoVO();
		zfbSales.amount = zfb.doubleValue();
		zfbSales.mode = "S1914";
		modeList.add(zfbSales);
		
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("transtime", transtime);
		params.put("beautid", beautid);//int
		params.put("remark", remark);
		params.put("consumeList", goodsList);// List<GoodsInfoVO>
		params.put("modeList", modeList);// List<SalesModeInfoVO>
		// Tapping outside cannot dismiss the wait dialog, and both callbacks dismiss it. On
		// failure the screen stays open with its data, so the user can submit again.
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this,AppContext.getContext().getToken(),BeauticianCommand.EMPLOYEE_BUY, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String response) {
				loading.dismiss();
				AppToast.show("员工内购成功!");
				EmployeeBuyActivity.this.finish();
			}
			
			@Override
			public void doFail(String errorMsg) {
				loading.dismiss();
			}
		});
		
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_employee_buy;
	}


	/**
	 * 销售列表适配器
	 * 
	 */
	private class MyAdapter extends SimpleBaseAdapter<GoodsInfoVO>{
		
		/**
		 * Given the activity's goodsList, so changes made there show after notifyDataSetChanged.
		 */
		public MyAdapter(Context context,List<GoodsInfoVO> dataList) {
			super(context, dataList);
		}
		@Override
		public int getItemResource() {
			return R.layout.item_salesgoods;
		}


		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			// 绑定数据
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position);
			
			//商品名字
			RelativeLayout card_layout = (RelativeLayout)holder.getView(R.id.card_layout);
			LinearLayout card_title = (LinearLayout)holder.getView(R.id.card_title);
			TextView card_goodsname = (TextView)holder.getView(R.id.card_goodsname);
			//商品模式
			TextView buymode = (TextView)holder.getView(R.id.buymode);
			//购买金额
			TextView card_buyamount = (TextView)holder.getView(R.id.card_buyamount);
			//购买次数
			TextView card_times = (TextView)holder.getView(R.id.card_times);
			//界面显示
			card_goodsname.setText((position+1)+". [" + vo.goodstypename + "]" +vo.goodsname);
			buymode.setText(vo.goodsmodename);
			card_buyamount.setText(String.valueOf(vo.price));
			card_times.setText(vo.times);
			// Rows in mode S2303 are drawn brown and all others pink. S2303 is also the mode that
			// setTotalprice leaves out of totalPrice.
			if(vo.goodsmode != null && vo.goodsmode.equals("S2303")){//S2303 模式使用不同的颜色
				card_layout.setBackgroundColor(getResources().getColor(R.color.file_brown));
				card_title.setBackgroundColor(getResources().getColor(R.color.file_brown));
			}else{
				card_layout.setBackgroundColor(getResources().getColor(R.color.file_pink));
				card_title.setBackgroundColor(getResources().getColor(R.color.file_pink));
			}
				
			
			
			//单击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//销售详情
					Intent intentSalesInfo = new Intent(EmployeeBuyActivity.this,VisitorGoodsDetailActivity.class);
					//已经选择的商品
					intentSalesInfo.putExtra("goods", vo);
					
					// The detail screen's result returns with request code 940 to the edit branch
					// in onActivityResult. vo is captured per row, so each row opens its own item.
					startActivityForResult(intentSalesInfo, 940);
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(EmployeeBuyActivity.this).setItems(new String[]{"删除","取消"},
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								
								//删除商品
								remove(position);
								//刷新listview
								mListView.invalidate();
								// Both totals are then recomputed, from goodsList and from the
								// payment fields.
								setTotalprice(goodsList);
								//更新合计
								setTotalText();
								break;
							default:
								break;
							}
						}
					}).create().show();
					
					// Returning true consumes the long press, so the click listener does not also
					// open the detail screen.
					return true;
				}
			});
			return convertView;
		
		}
	}
	

}
