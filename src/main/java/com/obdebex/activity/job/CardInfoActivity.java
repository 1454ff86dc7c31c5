/*
 * Shows a form for creating or editing a card, with its list of detail items, and saves it to the
 * server. init reads an optional cardid extra. Without it, the form is set up for a new card of
 * the type given in the cardtype extra, and the first service type is fetched as a default; with
 * it, execAsynLoadTask fetches the stored card and fills the fields. Each choice dialog (validity,
 * experience, service type, times type, status) writes a label into a TextView and a code into a
 * field, and confirm posts those codes. Detail items come back from ChooseGoodsListActivity
 * through onActivityResult into mList, which ServiceListAdapter renders and edits in place before
 * confirm sends it.
 */
package com.obdebex.activity.job;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.cashier.ChooseGoodsListActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.GoodsInfoVO;
import com.obdebex.vo.price.CardVO;
import com.obdebex.vo.service.CardDetailVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//次卡录入页面
public class CardInfoActivity extends BaseActivity {
	/**
	 * Null or empty means a new card; otherwise it is sent as cardid both when loading the card
	 * and when saving it.
	 */
	private String cardid;
	/**
	 * Comes from the cardtype extra for a new card or from the loaded card; onActivityResult and
	 * ServiceListAdapter compare it with KLX03, KLX02 and KLX04 to pick row defaults and which
	 * times boxes can be edited.
	 */
	private String type="";// 卡类型 KLX
	private String status="";// 卡状态 SYZT
	/**
	 * Always holds an index into experiences as text, because the loaded value is parsed back with
	 * Integer.parseInt to pick the label.
	 */
	private String experience="";// 体验卡 0 不是体验卡--1 体验卡
	/**
	 * Options of the validity dialog, built in init: the first entry (id -99) is the default, and
	 * the last entry, with an empty id, is the custom row that gets an input box and a button.
	 */
	private List<BaseKeyValueInfoVO> validList = new ArrayList<BaseKeyValueInfoVO>();
	
	private UserInfoVO userInfo;
	private EditText cardnameText,cardamontText;
	private EditText giftamountText,giftpointsText;
	private EditText timesText;// 卡项的有多少个项目，这些项目能够通用的次数
	private EditText usetimeText;
	private EditText remarkText;
	private EditText cardpriceText;
	
	
	private TextView experienceText,serviceTypeText,statusText,validText,timesTypeText;
	/**
	 * The position of a label here is the stored experience value, so index 0 is sent as "0" and
	 * index 1 as "1".
	 */
	private final CharSequence[] experiences = { "否", "是" };
	
	/**
	 * These three lists stay null until their first fetch succeeds; onClick uses null to decide
	 * between fetching first and opening the dialog at once.
	 */
	private List<BaseKeyValueInfoVO> timesTypeList = null;
	private List<BaseKeyValueInfoVO> statusList = null;
	private List<BaseKeyValueInfoVO> serviceTypes = null;
	/**
	 * Code of the chosen service type; confirm sends it as servicetype only when it is not empty.
	 */
	private String serviceType="";

	/**
	 * Code of the chosen times type: KXJCLX03 and KXJCLX05 switch between the times and price
	 * fields, and the adapter gets the same code through setTimestype.
	 */
	private String timesType="";
	/**
	 * Holds a month count as text, -99 for the unlimited option, or the number typed into the
	 * custom box; confirm sends it as valid.
	 */
	private String valid="";/*有效期*/
	private int validType = 0;//有效期类型 自定义类型 输入的固定值情况
	/**
	 * The validity dialog most recently opened by chooseItems; row clicks in ListBaseAdapter
	 * dismiss it through this field.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Text last typed into the custom validity box; it is cleared when a fixed option is picked
	 * and read when the custom button is pressed.
	 */
	private String word;

	/**
	 * One adapter instance is reused by every validity dialog that chooseItems opens.
	 */
	private ListBaseAdapter listBaseAdapter = new ListBaseAdapter();
	
	private String cardtypename;
	private NoScrollListView mListView;
	private ServiceListAdapter mAdapter;
	/**
	 * The same list object is handed to mAdapter, so rows change by adding to or removing from it
	 * and then calling notifyDataSetChanged; confirm posts it as list.
	 */
	private List<CardDetailVO> mList= new ArrayList<CardDetailVO>(); 
	
	/**
	 * Filled in init with two fixed modes. onActivityResult uses entry 0 (S2302) as the default
	 * for KLX03 cards and entry 1 (S2303) for all other types, so their order matters.
	 */
	private final List<BaseKeyValueInfoVO> modeList = new ArrayList<BaseKeyValueInfoVO>(); //服务方式 赠送 / 购买
	
	/**
	 * Binds the views, builds the fixed option lists, and sets the form up for a new or an
	 * existing card. Save, add and choice-row listeners are attached only when AppUtil.isMaster,
	 * isManager or isInit is true. For any other user the save and add buttons are hidden and the
	 * choice rows do nothing when tapped.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The casts hold because this activity is passed elsewhere as a View.OnClickListener;
		// every click lands in onClick below.
		super.findViewById(R.id.navBack).setOnClickListener((android.view.View.OnClickListener) this);
		super.findViewById(R.id.head_more).setOnClickListener((android.view.View.OnClickListener) this);
		
		cardnameText = (EditText) this.findViewById(R.id.id_card_cardname);
		cardamontText = (EditText) this.findViewById(R.id.id_card_cardamont);
		giftamountText = (EditText)this.findViewById(R.id.id_card_giftamount);
		giftpointsText = (EditText)this.findViewById(R.id.id_card_points);
		timesText = (EditText)this.findViewById(R.id.id_card_cardtimes);
		remarkText = (EditText)this.findViewById(R.id.id_card_remark);
		cardpriceText = (EditText)this.findViewById(R.id.id_card_price);
		
		experienceText = (TextView)this.findViewById(R.id.id_card_experience);
		serviceTypeText = (TextView)this.findViewById(R.id.id_card_servicetype);

		//服务方式
		BaseKeyValueInfoVO modeVO = new BaseKeyValueInfoVO();
		modeVO.codename = "购买";
		modeVO.id = "S2302";
		modeList.add(modeVO);
		modeVO = new BaseKeyValueInfoVO();
		modeVO.codename = "赠送";
		modeVO.id = "S2303";
		modeList.add(modeVO);
		
		//有效期
		BaseKeyValueInfoVO unlimitedVO = new BaseKeyValueInfoVO();
		unlimitedVO.codename = "不限";
		unlimitedVO.id = "-99";
		validList.add(unlimitedVO);
		BaseKeyValueInfoVO validVO = new BaseKeyValueInfoVO();
		validVO.codename = "3月";
		validVO.id = "3";
		validList.add(validVO);
		validVO = new BaseKeyValueInfoVO();
		validVO.codename = "6月";
		validVO.id = "6";
		validList.add(validVO);
		validVO = new BaseKeyValueInfoVO();
		validVO.codename = "12月";
		validVO.id = "12";
		validList.add(validVO);
		validVO = new BaseKeyValueInfoVO();
		validVO.codename = "24月";
		validVO.id = "24";
		validList.add(validVO);
		// The empty id makes the custom button refuse to close the dialog until a number has been
		// typed.
		validVO = new BaseKeyValueInfoVO();//自定义
		validVO.codename = "自定义";
		validVO.id = "";
		validList.add(validVO);
		
		validText = (TextView) findViewById(R.id.id_card_valid);
		// A new card starts with unlimited validity; execAsynLoadTask overwrites these values for
		// an existing card.
		validText.setText(unlimitedVO.codename);
		valid = unlimitedVO.id;
		validType = 0;

		/**店员不可以更改 设置隐藏保存*/
		if (!AppUtil.isMaster() && !AppUtil.isManager() && !AppUtil.isInit()) {
			findViewById(R.id.confirm_btn).setVisibility(View.GONE);// 保存按钮
			findViewById(R.id.id_add_goods_layout).setVisibility(View.GONE);// 添加按钮
		} else {
			findViewById(R.id.confirm_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.confirm_btn).setOnClickListener(this);
			findViewById(R.id.id_card_valid_layout).setOnClickListener(this);
			findViewById(R.id.id_card_timestype_layout).setOnClickListener(this);
			findViewById(R.id.id_card_servicetype_layout).setOnClickListener(this);
			findViewById(R.id.id_card_status_layout).setOnClickListener(this);
			findViewById(R.id.id_add_goods_layout).setOnClickListener(this);//增加一条布局
			findViewById(R.id.id_card_experience_layout).setOnClickListener(this);
		}
		
		statusText = (TextView)this.findViewById(R.id.id_card_status);
		timesTypeText = (TextView)this.findViewById(R.id.id_card_timestype);

		mListView = (NoScrollListView) findViewById(R.id.id_card_detail_listView);
		mAdapter = new ServiceListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		if(getIntent()!= null ){
			cardid = getIntent().getStringExtra("cardid");
		}
		
		// No cardid means a new card: the type comes from the intent and nothing is loaded from
		// the server.
		if(cardid==null || cardid.equals("")){
			//新建卡时 卡类型由调用方传入
			type=getIntent().getStringExtra("cardtype");
			cardtypename=getIntent().getStringExtra("cardtypename");
			((TextView)findViewById(R.id.head_title)).setText(cardtypename);
			// For any type other than KLX03, including a missing type, the service type, times
			// type, times and experience rows are hidden, and KLX02 also shows the gift amount
			// rows.
			if(type==null || !type.equals("KLX03")){///限次卡 和充值一样 不用次数
				if(type!=null && type.equals("KLX02")){//  充值卡 多了赠送金额的显示
					this.findViewById(R.id.id_card_giftamount_line).setVisibility(View.VISIBLE);//赠送金额
					this.findViewById(R.id.id_card_giftamount_layout).setVisibility(View.VISIBLE);//赠送金额
				}
				this.findViewById(R.id.id_card_servicetype_line).setVisibility(View.GONE);// 业务类型
				this.findViewById(R.id.id_card_servicetype_layout).setVisibility(View.GONE);// 业务类型

				this.findViewById(R.id.id_card_timestype_line).setVisibility(View.GONE);// 卡次类型
				this.findViewById(R.id.id_card_timestype_layout).setVisibility(View.GONE);// 卡次类型

				this.findViewById(R.id.id_card_cardtimes_line).setVisibility(View.GONE);// 卡次
				this.findViewById(R.id.id_card_cardtimes_layout).setVisibility(View.GONE);// 卡次

				this.findViewById(R.id.id_card_experience_line).setVisibility(View.GONE);// 体验卡
				this.findViewById(R.id.id_card_experience_layout).setVisibility(View.GONE);// 体验卡

			}
			// Defaults for a new card; confirm sends these codes unless the user picks other
			// options.
			status="SYZT02";//默认为上架
			statusText.setText("上架");// 卡状态
			experience="0";//默认为否
			experienceText.setText(experiences[0]);// 体验卡
			// Passing true makes the fetch select the first service type silently instead of
			// opening the choice dialog.
			queryServiceTypeTask(true);
		}else{
			///加载已有卡数据
			execAsynLoadTask();
		}
	}

	// 有效期选择列表的适配器
	private class ListBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return validList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return validList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses the row view when one is given. Position 0 hides the input box and the button,
		 * and the last position shows them. The last row is confirmed through its button; every
		 * other row is chosen by tapping the row itself.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CardInfoActivity.this).inflate(R.layout.item_add_card, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textName.setText(validList.get(position).codename);
			// Every row's input box is given the shared custom text, not only the last row's box.
			holder.ziName.setText(word);

			if (position == 0) {
				holder.ziName.setVisibility(View.GONE);// 输入框
				holder.btnText.setVisibility(View.GONE);// 自定义按钮 +
			}

			if (position == (validList.size() - 1)) {
				holder.ziName.setVisibility(View.VISIBLE);
				holder.btnText.setVisibility(View.VISIBLE);
				holder.btnText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With nothing typed, the custom row's own id is used, and since it is
						// empty the toast shows and the dialog stays open. Typing 18 instead sets
						// the label to 18月 and valid to "18".
						if(word==null || word.equals("")){
							// 未输入自定义月份
							if(validList.get(position).id.equals("")){
								AppToast.show("请设置自定义月份");
								return;
							}
							
							validText.setText(validList.get(position).codename);
							valid=validList.get(position).id;
						}else{
							validText.setText(word+"月");
							valid=word;
						}
						mAlertDialog.dismiss();
					}
				});
			} else {
				// Picking a fixed option clears word so that old custom text is not reused; for
				// example, the 6月 row sets valid to "6".
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						word = "";
						validText.setText(validList.get(position).codename);
						valid=validList.get(position).id;
						mAlertDialog.dismiss();
					}
				});
			}

			// Copies the box's full text into word after each edit, so the custom button reads the
			// latest input.
			holder.ziName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					word = holder.ziName.getText().toString();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView textName;
			private EditText ziName;
			private TextView btnText;

			public ViewHolder(View view) {
				textName = (TextView) view.findViewById(R.id.textName);
				ziName = (EditText) view.findViewById(R.id.ziName);// 输入框
				btnText = (TextView) view.findViewById(R.id.btnName);// 自定义按钮 +
			}
		}
	}

	// 体验卡选项框
	private void experiencesChooseItem() {
		// The tapped index becomes experience as text, which keeps the stored value in step with
		// the experiences labels.
		Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setItems(experiences, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				experience=String.valueOf(which);
				experienceText.setText(experiences[which]);
			}
		});
		// This local variable shadows the field of the same name, so opening this dialog leaves
		// the validity dialog reference unchanged.
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	// 有效期选项框
	private void chooseItems() {
		// Builds a new dialog on every call around the shared listBaseAdapter and stores it in
		// mAlertDialog so that row clicks can dismiss it.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.item_add_gs, null);
		ListView mview = (ListView) view.findViewById(R.id.listView);
		mview.setAdapter(listBaseAdapter);
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		// The content view is set after show. Clearing FLAG_ALT_FOCUSABLE_IM lets the custom month
		// box bring up the soft keyboard inside the dialog.
		Window window = mAlertDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(view);

	}


	/**
	 * 获取卡的相关数据
	 */
	private void execAsynLoadTask() {
		// Posts cardid to LOAD_CARD and fills the form from the returned CardVO. If the load
		// fails, the message is shown and the screen closes, since there is nothing to edit.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cardid", this.cardid);

		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.LOAD_CARD, params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(final String jsonStr) {
						TypeToken<CardVO> token = new TypeToken<CardVO>() {};
						// Gson returns null for an empty response, and in that case none of the
						// fields are filled.
						CardVO cardInfo = new Gson().fromJson(jsonStr, token.getType());
						if(cardInfo!=null){
							//加载卡数据
							type=cardInfo.type;
							// Unlike the new-card path, this leaves the service type and
							// experience rows visible: for a type other than KLX03 only the times
							// type and times rows are hidden, and KLX02 also shows the gift rows.
							if(!type.equals("KLX03")){// 限次卡不显示次卡类型
								if(type.equals("KLX02")){// 充值卡显示赠送金额
									CardInfoActivity.this.findViewById(R.id.id_card_giftamount_line).setVisibility(View.VISIBLE);//赠送金额
									CardInfoActivity.this.findViewById(R.id.id_card_giftamount_layout).setVisibility(View.VISIBLE);//赠送金额
								}					
								CardInfoActivity.this.findViewById(R.id.id_card_timestype_line).setVisibility(View.GONE);// 卡次类型
								CardInfoActivity.this.findViewById(R.id.id_card_timestype_layout).setVisibility(View.GONE);// 卡次类型

								CardInfoActivity.this.findViewById(R.id.id_card_cardtimes_line).setVisibility(View.GONE);// 卡次
								CardInfoActivity.this.findViewById(R.id.id_card_cardtimes_layout).setVisibility(View.GONE);// 卡次
							}
							if(cardInfo.typename!=null ){
								((TextView)findViewById(R.id.head_title)).setText(cardInfo.typename);
							}
							cardnameText.setText(cardInfo.cardname);
							cardamontText.setText(cardInfo.cardamount);
							
							// The service type is restored only when the card has a times type.
							if(cardInfo.timestype!=null ){
								timesType = String.valueOf(cardInfo.timestype);
								timesTypeText.setText(cardInfo.timestypename);
								
								serviceType = cardInfo.servicetype;
								serviceTypeText.setText(cardInfo.servicetypename);
								
								// These branches mirror timesTypeChooseItem. KXJCLX03 shows times
								// and hides price. KXJCLX05 shows price, defaults it to "0" when
								// empty and sets times to "0". Any other code shows times.
								if(timesType.equals("KXJCLX03")){// 有效次数
									CardInfoActivity.this.findViewById(R.id.id_card_cardtimes_line).setVisibility(View.VISIBLE);
									CardInfoActivity.this.findViewById(R.id.id_card_cardtimes_layout).setVisibility(View.VISIBLE);
									
									CardInfoActivity.this.findViewById(R.id.id_card_price_line).setVisibility(View.GONE);
									CardInfoActivity.this.findViewById(R.id.id_card_price_layout).setVisibility(View.GONE);
								}else if(timesType.equals("KXJCLX05")){//按价格，不输入次数  输入价格 
									CardInfoActivity.this.findViewById(R.id.id_card_cardtimes_line).setVisibility(View.GONE);
									CardInfoActivity.this.findViewById(R.id.id_card_cardtimes_layout).setVisibility(View.GONE);

									CardInfoActivity.this.findViewById(R.id.id_card_price_line).setVisibility(View.VISIBLE);
									CardInfoActivity.this.findViewById(R.id.id_card_price_layout).setVisibility(View.VISIBLE);
									cardpriceText.setText(cardInfo.price);
									if(cardpriceText.getText().toString().equals("")){
										cardpriceText.setText("0");
									}
									timesText.setText("0");//按价格 不用输入用多少次
								}else{//按项目
									CardInfoActivity.this.findViewById(R.id.id_card_cardtimes_line).setVisibility(View.VISIBLE);
									CardInfoActivity.this.findViewById(R.id.id_card_cardtimes_layout).setVisibility(View.VISIBLE);
									
									CardInfoActivity.this.findViewById(R.id.id_card_price_line).setVisibility(View.GONE);
									CardInfoActivity.this.findViewById(R.id.id_card_price_layout).setVisibility(View.GONE);
									// 按项目 含多个项目	
									timesText.setFocusable(true);
									timesText.setFocusableInTouchMode(true);
									timesText.requestFocus();
									
									timesText.setTextColor(getResources().getColor(R.color.black));
								}
							}
							// Runs after the branches above, so a stored times value replaces the
							// "0" set for KXJCLX05.
							if(cardInfo.times!=null ){
								timesText.setText(cardInfo.times);//有效次数
							}
							
							if(cardInfo.valid!=null ){//有效期文本
								// A valid of -99 shows the unlimited label; otherwise the number
								// is followed by validtypename, so "6" is shown as 6 plus that
								// name.
								validText.setText(cardInfo.valid.equals("-99") ? "不限":cardInfo.valid+cardInfo.validtypename);
								valid=cardInfo.valid;
								
								if( cardInfo.validtype!=null ){
									validType = Integer.valueOf(cardInfo.validtype);// 有效期类型 自定义类型 输入的固定值情况
								}
							}
							if(cardInfo.giftamount!=null ){
								giftamountText.setText(cardInfo.giftamount);
							}
							if(cardInfo.points!=null ){
								giftpointsText.setText(cardInfo.points);
							}
							if(cardInfo.remark!=null ){
								remarkText.setText(cardInfo.remark);
							}
							if(cardInfo.status!=null ){//状态
								status=String.valueOf(cardInfo.status);
								statusText.setText(cardInfo.statusname);
							}
							if(cardInfo.experience!=null ){//是否体验卡
								experience= cardInfo.experience;
								// The stored value must be "0" or "1" here, because it indexes the
								// two-entry experiences array.
								experienceText.setText(experiences[Integer.parseInt(cardInfo.experience)]);
							}else{
								experience= "0";
								experienceText.setText(experiences[0]);
							}
							// Type and times type are passed to the adapter before the refresh,
							// because they decide whether each row's times box can be edited. A
							// card with no details hides the list, and onActivityResult shows it
							// again when items are added.
							if(cardInfo.list!=null && cardInfo.list.size()>0){//加载明细
								mList.addAll(cardInfo.list);
								mAdapter.setCardtype(type);
								mAdapter.setTimestype(timesType);
								mAdapter.notifyDataSetChanged();
							}else{
								mListView.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void doFail(String msg) {
						AppToast.show(msg);
						CardInfoActivity.this.finish();
					}
				});
	}
	
	/***从添加项目 选择器选择项目返回时用*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the goods picker started with request code 980, which answers with result code
		// 990 and a goodsList extra. A goods item whose gid already appears as a detailid in mList
		// is skipped, so picking the same item twice adds it only once; every other item becomes a
		// new CardDetailVO row.
		super.onActivityResult(requestCode, resultCode, data);
		//选择项目结果
		if (requestCode == 980 && resultCode == 990) {
			if (data.getSerializableExtra("goodsList") != null) {
				List<GoodsInfoVO> gList = (List<GoodsInfoVO>) data.getSerializableExtra("goodsList");
				List<CardDetailVO> outList = new ArrayList<CardDetailVO>();
				CardDetailVO vo;
				boolean isadd;
				for (GoodsInfoVO goodsInfoVO : gList) {
					isadd=false;//初始化
					for (CardDetailVO tmp : mList) {//和已经选择的商品对比 相同的就不加了
						if(tmp.detailid.equals(goodsInfoVO.gid)){
							isadd=true;
							break;
						}
					}
					if(isadd){
						continue;
					}
					vo =new CardDetailVO();
					vo.detailid=goodsInfoVO.gid;
					vo.service=goodsInfoVO.goodsname;
					vo.goods = goodsInfoVO.gid;
					// Goods type S2004 maps to detail type KXFWLX02 and every other type to
					// KXFWLX03; only KXFWLX02 rows count toward the card's total times in
					// ServiceListAdapter.
					if(goodsInfoVO.goodstype!=null && goodsInfoVO.goodstype.equals("S2004")){
						vo.type="KXFWLX02";
					}else{
						vo.type="KXFWLX03";
					}
					
					vo.typename = goodsInfoVO.goodstypename;
					vo.price = String.valueOf(goodsInfoVO.price);
					
					// On a KLX03 card a new row gets 1 time under KXJCLX03 and 0 under any other
					// times type, plus modeList entry 0. Other card types get 1 time and entry 1.
					// A row whose times is 0 later shows the placeholder label instead of a
					// number.
					if(type.equals("KLX03")){//当卡的类型为限次卡
						if(timesType.equals("KXJCLX03")){//按项目次数
							vo.times = "1";
						}else{
							vo.times = "0";
						}
						vo.mode=modeList.get(0).id;//默认为购买
						vo.modename=modeList.get(0).codename;
					}else{//其他卡类型
						vo.times = "1";
						vo.mode=modeList.get(1).id;//默认为赠送
						vo.modename=modeList.get(1).codename;
					}
					
					outList.add(vo);
				}
				// The list is made visible again here because execAsynLoadTask hides it when a
				// loaded card has no details.
				if (outList.size() > 0) {
					mList.addAll(outList);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setCardtype(type);
					mAdapter.setTimestype(timesType);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Routes clicks from the header and the form rows. The service type, status and times type
	 * rows fetch their options on first use and open the dialog from the fetch callback; later
	 * clicks open the dialog directly from the cached list.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.finish();
			break;
		case R.id.confirm_btn://保存
			this.confirm();
			break;
		case R.id.id_add_goods_layout:// 添加项目
			Intent outIntent = new Intent();
			outIntent.setClass(this, ChooseGoodsListActivity.class);// 选择商品列表
			outIntent.putExtra("operate",2);// 选择项目
			// Request code 980 must match the check in onActivityResult.
			this.startActivityForResult(outIntent, 980);
			break;
		case R.id.id_card_experience_layout:
			this.experiencesChooseItem();//选择体验卡
			break;
		case R.id.id_card_valid_layout:
			this.chooseItems();//选择有效期
			break;

		case R.id.id_card_servicetype_layout:
			//加载列表
			if (this.serviceTypes == null) {
				// Passing false makes the callback open the choice dialog as soon as the list
				// arrives.
				this.queryServiceTypeTask(false);
				break;
			}
			this.serviceTypeChooseItem();
			break;
		case R.id.id_card_status_layout:
			if (this.statusList == null) {
				this.queryStatusTask();
				break;
			}
			this.statusChooseItem();
			break;
		case R.id.id_card_timestype_layout:
			if (this.timesTypeList == null) {
				this.queryTimesTypeTask();
				break;
			}
			this.timesTypeChooseItem();
			break;
		}
	}
	/*查询次卡业务类型*/
	private void queryServiceTypeTask(final boolean isdefalut) {
		// Fetches the service types and caches them in serviceTypes. A failed fetch leaves
		// serviceTypes null, so the next tap on the row tries again.
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_SERVICE_TYPE_FOR_CARD,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String jsonStr) {
						TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>() {
						};
						serviceTypes = new Gson().fromJson(jsonStr, token.getType());
						if (serviceTypes != null) {
							// The silent default applies only to a non-empty list; an empty list
							// still goes on to open the choice dialog.
							if(isdefalut && serviceTypes.size()>0){
								serviceType = serviceTypes.get(0).id;
								serviceTypeText.setText(serviceTypes.get(0).codename);
								return;
							}
							serviceTypeChooseItem();
						}
					}

					@Override
					public void doFail(String msg) {
						AppToast.show("查询次卡业绩类型"+msg);
					}
				});
	}
	
	/**
	 * Shows serviceTypes as a plain list; picking an entry stores its id in serviceType and its
	 * name in the label. It needs serviceTypes to be loaded already.
	 */
	private void serviceTypeChooseItem() {
		SimpleBaseAdapter<BaseKeyValueInfoVO> mAdpter = new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, serviceTypes) {

			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				BaseKeyValueInfoVO keyValueInfoVO = getItem(position);
				TextView textView = (TextView) holder.getView(android.R.id.text1);
				textView.setText(keyValueInfoVO.codename);
				return convertView;
			}

		};
		Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(mAdpter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				serviceType = serviceTypes.get(which).id;
				serviceTypeText.setText(serviceTypes.get(which).codename);
				return;
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/*查询卡次数类型*/
	private void queryTimesTypeTask() {
		 // Shows a wait dialog that a touch outside cannot dismiss, fetches the times types,
		 // dismisses the wait dialog whether the fetch succeeds or fails, and on success opens the
		 // choice dialog from the cached list.
		 final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
	        loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),  
			BeauticianCommand.QUERY_TIMESTYPE, new HttpClientBase.ResultCallback() {

				@Override
				public void doSuccess(String jsonStr) {
					loading.dismiss();
					TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>() {
					};
					timesTypeList = new Gson().fromJson(jsonStr, token.getType());
					timesTypeChooseItem();
				}

				@Override
				public void doFail(String msg) {
					loading.dismiss();
					AppToast.show("查询卡次数类型"+msg);
				}
			});
	}


	
	/**
	 * Picking a times type switches between the times and price fields and passes the code to
	 * mAdapter, so the rows can rebind with the matching edit rules.
	 */
	private void timesTypeChooseItem() {
		SimpleBaseAdapter<BaseKeyValueInfoVO> mAdpter = new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, timesTypeList) {

			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				BaseKeyValueInfoVO keyValueInfoVO = getItem(position);
				TextView textView = (TextView) holder.getView(android.R.id.text1);
				textView.setText(keyValueInfoVO.codename);
				return convertView;
			}
		};
		Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(mAdpter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timesType = timesTypeList.get(which).id;
				timesTypeText.setText(timesTypeList.get(which).codename);
				if(timesType.equals("KXJCLX03")){// 有效次数
					findViewById(R.id.id_card_cardtimes_line).setVisibility(View.VISIBLE);
					findViewById(R.id.id_card_cardtimes_layout).setVisibility(View.VISIBLE);
					
					findViewById(R.id.id_card_price_line).setVisibility(View.GONE);
					findViewById(R.id.id_card_price_layout).setVisibility(View.GONE);
					
					// A leftover times value of -99 is cleared so that the user types a count.
					if(timesText.getText().toString().equals("-99")){
						timesText.setText("");
					}
				}else if(timesType.equals("KXJCLX05")){//按价格，不输入次数
					findViewById(R.id.id_card_cardtimes_line).setVisibility(View.GONE);
					findViewById(R.id.id_card_cardtimes_layout).setVisibility(View.GONE);

					findViewById(R.id.id_card_price_line).setVisibility(View.VISIBLE);
					findViewById(R.id.id_card_price_layout).setVisibility(View.VISIBLE);
					
					/*按价格，不输入次数时，价格默认值不再为空*/
					if(cardpriceText.getText().toString().equals("")){
						cardpriceText.setText("0");
					}
				}else{
					findViewById(R.id.id_card_cardtimes_line).setVisibility(View.VISIBLE);
					findViewById(R.id.id_card_cardtimes_layout).setVisibility(View.VISIBLE);
					
					findViewById(R.id.id_card_price_line).setVisibility(View.GONE);
					findViewById(R.id.id_card_price_layout).setVisibility(View.GONE);

					if(timesText.getText().toString().equals("-99")){
						timesText.setText("");
					}
					// 按项目 含多个项目	
					timesText.setFocusable(true);
					timesText.setFocusableInTouchMode(true);
					timesText.requestFocus();

					timesText.setTextColor(getResources().getColor(R.color.black));
				}
				// The adapter keeps its own copy of the times type, so it must be updated here
				// before the refresh for its edit rules to follow the new choice.
				mAdapter.setTimestype(timesType);
				mAdapter.notifyDataSetChanged();
				return;
			}
		});
		builder.create().show();
	}
	/*查询卡类型上、下架状态*/
	private void queryStatusTask() {
		// Uses the same wait-dialog pattern as queryTimesTypeTask and caches the result in
		// statusList before opening the status dialog.
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
	        loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), 
				BeauticianCommand.QUERY_CARDSTATUS, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String jsonStr) {
						loading.dismiss();
						TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>() {
						};
						statusList = new Gson().fromJson(jsonStr, token.getType());
						statusChooseItem();
					}

					@Override
					public void doFail(String msg) {
						loading.dismiss();
						AppToast.show("查询状态失败"+msg);
					}
				});
	}
	
	/**
	 * Stores the chosen status id, which confirm sends as status.
	 */
	private void statusChooseItem() {
		SimpleBaseAdapter<BaseKeyValueInfoVO> mAdpter = new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, statusList) {

			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				BaseKeyValueInfoVO keyValueInfoVO = getItem(position);
				TextView textView = (TextView) holder.getView(android.R.id.text1);
				textView.setText(keyValueInfoVO.codename);
				return convertView;
			}
		};
		Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(mAdpter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				status = statusList.get(which).id;
				statusText.setText(statusList.get(which).codename);
				return;
			}
		});
		builder.create().show();
	}
	
	/**
	 * Validates only the name, then posts the form and the detail rows to SAVE_CARD. Optional
	 * values are left out when empty, while cardamount, points, type and status are always sent,
	 * even as empty strings. On success the screen closes; on failure the message is shown and the
	 * form stays open for another try.
	 */
	private void confirm(){		
		/*----保存卡及明细----*/
		String cardname=cardnameText.getText().toString().trim();
		// The name is trimmed first, so a name made only of spaces is rejected.
		if (cardname==null || cardname.equals("")) {
			AppToast.show("名称不能为空!");
			return;
		}
		Map<String,Object> params = new HashMap<String,Object>();
		// Only an existing card sends cardid; for a new card the key is left out.
		if(cardid!=null && !cardid.equals("")){//如果卡id有了
			params.put("cardid",this.cardid);
		}
		
		params.put("cardname",cardname);
		params.put("cardamount", cardamontText.getText().toString().trim());
		// The gift amount is sent whenever its box has text, even if its row is hidden for the
		// current type.
		if(giftamountText!=null && !giftamountText.getText().toString().equals("")){
			params.put("giftamount",giftamountText.getText().toString().trim());
		}
		if(experience!=null && !experience.equals("")){
			params.put("experience",this.experience);
		}
		params.put("points",giftpointsText.getText().toString().trim());
		params.put("type",this.type);
		params.put("status", status);//上下架状态
		// Times and price are sent whenever their boxes have text, whether or not their rows are
		// visible.
		if(this.timesText!=null && !this.timesText.getText().toString().equals("")){
			params.put("times",this.timesText.getText().toString().trim());//有效次数
		}
		if(this.timesType!=null){
			params.put("timestype",this.timesType);//卡次数类型
		}
		if(this.cardpriceText!=null && !this.cardpriceText.getText().toString().equals("")){
			params.put("price",this.cardpriceText.getText().toString().trim());
		}
		// valid is given a value in init and is only ever replaced with another value, so it is
		// sent on every save, as -99 when unlimited.
		if(this.valid!=null){
			params.put("valid",this.valid);
		}
		if(this.serviceType!=null && !this.serviceType.equals("")){
			params.put("servicetype",this.serviceType);
		}
		if(!remarkText.getText().toString().trim().equals("")){
			params.put("remark", remarkText.getText().toString().trim());
		}
		// Each row carries the mode chosen in its dialog and the times its watcher last copied in.
		if(mList!=null && mList.size()>0){
			params.put("list",this.mList);
		}
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
	    loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this,AppContext.getContext().getToken(),BeauticianCommand.SAVE_CARD,params, new HttpClientBase.ResultCallback(){
			
			@Override
			public void doSuccess(String jsonStr) {
				loading.dismiss();
				AppToast.show("保存成功");
				CardInfoActivity.this.finish();
				
			}
			
			@Override
			public void doFail(String msg) {
		    	loading.dismiss();
				AppToast.show(msg);
				
			}
		}) ;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_card_info;
	}

	
	
	/**
	 * Renders the detail rows from the list it was given and edits those items in place. For the
	 * three roles checked in init, each row gets a mode picker and a delete action. The times box
	 * is editable when the times type is KXJCLX03 or KXJCLX04, or when the card type is KLX02 or
	 * KLX04; for other users the rows are read-only and the delete button is hidden.
	 */
	public class ServiceListAdapter extends SimpleBaseAdapter<CardDetailVO>{

		/**
		 * The activity sets the card type and times type before refreshing; both decide whether a
		 * row's times box can be edited.
		 */
		private String cardtype;
	
		public void setCardtype(String cardtype) {
			this.cardtype = cardtype;
		}

		private String timestype;
		public void setTimestype(String timestype) {
			this.timestype = timestype;
		}

		public ServiceListAdapter(Context context, List<CardDetailVO> operateHistoryList) {
			super(context, operateHistoryList);
		}

		
		private boolean canEditor =false;
		
		
		public void setCanEditor(boolean canEditor) {
			this.canEditor = canEditor;
		}


		@Override
		public int getItemResource() {
			return R.layout.item_carddetail;
		}



		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			// Binds one row. The watcher left by an earlier binding of this recycled view is
			// removed before the text is reset, so the setText below cannot write into another
			// item's times.
			CardDetailVO tmp = getItem(position);
			((TextView)holder.getView(R.id.id_service_name)).setText("【"+tmp.typename+"】"+tmp.service);
			final TextView modeText = ((TextView)holder.getView(R.id.id_service_mode));
			modeText.setText(tmp.modename);
			final EditText timesText = ((EditText)holder.getView(R.id.id_service_times));
			removeTimesWatcher(timesText);
	        // Blank or "0" times show a placeholder label instead of a number; for example, a
	        // KLX03 row added under a times type other than KXJCLX03 starts at "0" and shows the
	        // label.
	        if(StringUtil.isBlank(tmp.times) || tmp.times.equals("0")){
	        	timesText.setText("抵扣总次数");//默认
	        }else{
	        	timesText.setText(tmp.times);
	        }
	        // The mode dialog writes mode and modename straight into this item, and confirm later
	        // sends them.
	        final CardDetailVO vo = tmp;
			if(AppUtil.isMaster() || AppUtil.isManager() || AppUtil.isInit()){//店长 和店主
				holder.getView(R.id.id_service_mode_layout).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Builder builder = new AlertDialog.Builder(CardInfoActivity.this);
						builder.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(CardInfoActivity.this, modeList) {
							
							@Override
							public int getItemResource() {
								return android.R.layout.simple_list_item_1;
							}
							
							@Override
							public View getItemView(int position, View convertView, ViewHolder holder) {
								BaseKeyValueInfoVO keyValueInfoVO = getItem(position);
								TextView textView = (TextView) holder.getView(android.R.id.text1);
								textView.setText(keyValueInfoVO.codename);
								return convertView;
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								vo.mode = modeList.get(which).id;
								vo.modename = modeList.get(which).codename;
								modeText.setText(vo.modename);
							}
						});

						builder.create().show();
					}
				});
				
				holder.getView(R.id.service_del).setVisibility(View.VISIBLE);
				holder.getView(R.id.service_del).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Builder builder = new AlertDialog.Builder(CardInfoActivity.this);
						builder.setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// position is the row's index at bind time, and the refresh right
								// after the removal rebinds the later rows with their new indexes.
								if(which == 0 && mList.get(position)!=null){
									String type = mList.get(position).type;
									mList.remove(position);
				    				mListView.invalidate();
				    				mAdapter.notifyDataSetChanged();
				    				
				    				/*按项目删除项目时，将次卡次数设置成已剩次数之和*/
				    				if(timestype!=null && timestype.equals("KXJCLX03")){
				    					if(type!=null && type.equals("KXFWLX02")){
				    						int num=0;
				    						for(int i=0;i<mList.size();i++){
				    							if(mList.get(i).type !=null && mList.get(i).type.equals("KXFWLX02") && mList.get(i).times!=null && !mList.get(i).times.equals("") && !mList.get(i).times.equals("抵扣总次数")){
				    								num = num + Integer.valueOf(mList.get(i).times);
				    							}
				    						}
				    						setTimes(num);//显示更新后的有效次数
				    					}
				    				}
								}
							}
						});
						builder.create().show();
					}
				});
				
				/*卡次类型为KXJCLX03/KXJCLX04或卡类型为KLX02/KLX04时次数可以编辑*/
				if((timestype!=null && (timestype.equals("KXJCLX03") || timestype.equals("KXJCLX04"))) || (cardtype!=null && (cardtype.equals("KLX02") || cardtype.equals("KLX04")))){
					timesText.setFocusable(true);
					timesText.setFocusableInTouchMode(true);
					timesText.requestFocus();
					timesText.setTextColor(getResources().getColor(R.color.text_pink_color));
					/*显示修改后的总次数，同时给每个项目对应的次数赋值*/
					timesText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Gaining focus swaps the placeholder for "0" before the watcher is
							// attached, so the swap alone does not change the item's times.
							if(hasFocus){
								if(timesText.getText().toString().trim().equals("抵扣总次数")){
									timesText.setText("0");
								}
							}
							// Keeps at most one watcher per box: the old one, found through the
							// view tag, is removed before the new one is added and tagged.
							if(timesText.hasFocus()){
								removeTimesWatcher(timesText);
								TextWatcher watcher = new TextWatcher() {
									
									@Override
									public void onTextChanged(CharSequence s, int start, int before, int count) {}
									
									@Override
									public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
									
									@Override
									public void afterTextChanged(Editable s) {
										// The size check stops a watcher from writing to an index
										// that removals have made out of range. Each edit stores
										// the text as this item's times. For a KXFWLX02 item the
										// KXFWLX02 times are summed again, and on a KLX03 card the
										// total goes to the card's times box; for example, rows at
										// 2 and 4 edited to 2 and 6 give 8.
										if(mList.size()>position){
											mList.get(position).times =s.toString();
											if( mList.get(position).type!=null && mList.get(position).type.equals("KXFWLX02") && mList.get(position).times !=null && !mList.get(position).times.equals("")){
												int num=0;
												for(int i=0;i<mList.size();i++){
													if(mList.get(i).type !=null && mList.get(i).type.equals("KXFWLX02")){
														if(mList.get(i)!=null && mList.get(i).times!=null && !mList.get(i).times.equals("") && !mList.get(i).times.equals("抵扣总次数")){
															num = num+ Integer.valueOf(mList.get(i).times);
														}
													}
												}
												if(cardtype.equals("KLX03")){//当卡的类型为限次卡
													setTimes(num);//显示更新后的有效次数
												}
											}
										}
									}
								};
								timesText.addTextChangedListener(watcher);
								timesText.setTag(R.id.id_service_times, watcher);
							}
						}
					});
				}
				
			}else{//店员和咨询
				holder.getView(R.id.service_del).setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	
	/**
	 * The watcher is kept in the box's tag under the id_service_times key so that it can be found
	 * and removed when the row is rebound or gains focus again; the tag is cleared in every case.
	 */
	private void removeTimesWatcher(EditText box){
		Object old = box.getTag(R.id.id_service_times);
		if(old instanceof TextWatcher){
			box.removeTextChangedListener((TextWatcher) old);
		}
		box.setTag(R.id.id_service_times, null);
	}

	/**
	 * Writes a computed total into the activity's own times box, not a row's box; inside the
	 * adapter, the local timesText would otherwise shadow this field.
	 */
	private void setTimes(int num){
		if(timesText!=null){
			timesText.setText(String.valueOf(num));
		}
	}
}
