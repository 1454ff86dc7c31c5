/*
 * Screen for creating one staff member: it gathers name, job number, mobile, login name and
 * password from text fields, and sex, position, store, appointment and cross-store flags through
 * dialogs and pop-up windows. The position list is fetched from the server on the first click and
 * kept in memory. Choosing a position decides which of the store, appointment and cross-store rows
 * are shown, and presets their flags. On confirm, the fields are checked in a fixed order and
 * posted with ADD_STAFF_INFO; on success the screen finishes with result code 3302.
 */
package com.obdebex.activity.job.staff;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.ContactsListWindow;
import com.obdebex.view.window.StoreSelectWindow;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**美容师：创建员工界面
 * 
 *
 */
public class AddStaffActivity extends BaseActivity{

	
	/**
	 * Request code passed with the contacts permission request; onRequestPermissionsResult does
	 * not look at it.
	 */
	private final int SDK_PERMISSION_REQUEST = 127;
	
	private EditText beautnameText;
	
	private EditText jobnoText;
	private EditText upasswordText;
	private EditText loginnameText;
	private EditText mobileText;
	
	private String storeid;
	private String position;
	private String permissionInfo;
	
	/**
	 * Index picked in the {"女","男"} dialog, so 0 is "女" and 1 is "男"; it is sent as 0 when never
	 * chosen.
	 */
	private int sex =0;
	/**
	 * Holds a dialog index where 0 is "是" and 1 is "否". Choosing a position also sets it, to 1 for
	 * types 0 and 1 and to 0 for type 2.
	 */
	private int isappointment;
	/**
	 * Holds a dialog index where 0 is "不允许" and 1 is "允许". Choosing a position presets it the same
	 * way as isappointment.
	 */
	private int iscross;
	
	private StoreSelectWindow mWindow  = null;
	private ContactsListWindow contactsWindow = null;
	
	/**
	 * Stays null until queryPositionTask succeeds; onClick uses null to decide whether to fetch
	 * the list.
	 */
	private List<BaseKeyValueInfoVO> positionList;
	/**
	 * Only master users get this list; other users instead get a fixed storeid in init.
	 */
	private List<StoreInfoVO> storeList;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_staff;
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView)findViewById(R.id.head_title)).setText("创建员工");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_addStaff_confirm).setOnClickListener(this);
		
		beautnameText = (EditText)findViewById(R.id.id_addStaff_beautname); //员工姓名
		
		jobnoText = ((EditText)findViewById(R.id.id_addStaff_jobno));//员工工号
		upasswordText = ((EditText)findViewById(R.id.id_addStaff_upassword));//登陆密码
		loginnameText = ((EditText)findViewById(R.id.id_addStaff_loginname));//登录帐号
		mobileText = ((EditText)findViewById(R.id.id_addStaff_mobile));//手机号码
		
		mobileText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Copies every edit of the mobile into the login name, so typing in the mobile
				// field overwrites any login name entered by hand.
				loginnameText.setText(s);
			}
		});
		
		findViewById(R.id.id_addStaff_contacts).setOnClickListener(this);
		findViewById(R.id.id_addStaff_sex_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_storeid_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_position_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_isappointment_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_iscross_layout).setOnClickListener(this);
		
		SPApplication appcontext = (SPApplication)AppContext.getContext();
		
		// A master user picks the store from a list, while any other user is tied to their own
		// store id from the start.
		if(AppUtil.isMaster()){
			storeList = appcontext.getUserVO().storeList;
		}else{
			storeid = appcontext.getUserVO().storeid;
		}
		// Asks for contacts access at startup so the contacts picker can read the phone book
		// later.
		getPersimmions();
	}
	
	/**
	 * 动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidManifest中声明权限，还要使用如下代码动态获取
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void getPersimmions() {
	    // Runtime permission checks only exist from API 23; older devices rely on the manifest
	    // grant alone.
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        ArrayList<String> permissions = new ArrayList<String>();
	        /*** 读取联系人权限 ***/
	        
	        if(checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
	            permissions.add(Manifest.permission.READ_CONTACTS);
	        } 
	        if (permissions.size() > 0) {
	        requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
	    	}
	    }
	}
	
	// 如果应用没有获得对应权限,则添加到列表中,准备批量申请
	private boolean addPermission(ArrayList<String> permissionsList, String permission) {
	    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
	        if (shouldShowRequestPermissionRationale(permission)){
	            return true;
	        }else{
	            permissionsList.add(permission);
	            return false;
	        }
	    }else{
	    	return true;
	    }
	}
	
	
	 /**
	  * Passes the permission result straight to the base class; nothing here reacts to a denial.
	  */
	 @TargetApi(23)
	 @Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_addStaff_confirm://提交信息
			commitInfo();
			break;
		case R.id.id_addStaff_contacts://获取手机联系人
			showContactsWindow();
			break;
		case R.id.id_addStaff_sex_layout://选择性别
			chooseItem(new CharSequence[]{"女","男"},R.id.id_addStaff_sex);
			break;
		case R.id.id_addStaff_storeid_layout://选择门店
			showStoreWindow();
			break;
		case R.id.id_addStaff_position_layout://选择职务
			// The first click fetches the positions and opens the dialog once they arrive; later
			// clicks reuse the cached list.
			if(positionList == null){
				queryPositionTask();
			}else{
				positionChooseItem();
			}
			break;
		case R.id.id_addStaff_isappointment_layout://可否预约
			chooseItem(new CharSequence[]{"是","否"},R.id.id_addStaff_isappointment);
			break;
		case R.id.id_addStaff_iscross_layout://可否跨店
			chooseItem(new CharSequence[]{"不允许","允许"},R.id.id_addStaff_iscross);
			break;
		case R.id.navBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择职务
	 */
	private void positionChooseItem(){
		new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, positionList) {
			
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
			
			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				BaseKeyValueInfoVO vo = getItem(position);
				TextView textView = (TextView) holder.getView(android.R.id.text1);
				textView.setText(vo.name);
				return convertView;
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the position id; the display name only goes to the text view.
				position = positionList.get(which).id;
				
				// A new position changes which stores are allowed, so a master's earlier store
				// choice is dropped. A non-master keeps their fixed storeid, though the store text
				// is cleared for everyone.
				if(AppUtil.isMaster()){
					storeid = "";
				}
				((TextView)findViewById(R.id.id_addStaff_storeid)).setText("");
				((TextView)findViewById(R.id.id_addStaff_position)).setText(positionList.get(which).name);
				
				// Example: picking "MRZW13" gives type 1, which shows the store row and hides the
				// appointment and cross-store rows. Both flags become 1, so the labels read "否"
				// and "允许".
				int type = getPositionType();
				
				switch (type) {
				case 0:
					setTypeVisible(View.GONE,View.GONE,View.GONE);
					isappointment = 1;
					iscross = 1;
					break;
				case 1:
					setTypeVisible(View.VISIBLE,View.GONE,View.GONE);
					isappointment = 1;
					iscross = 1;
					break;
				case 2:
					if(AppUtil.isMaster()){
						setTypeVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE);					
					}else{
						setTypeVisible(View.GONE,View.VISIBLE,View.VISIBLE);
					}
					isappointment = 0;
					iscross = 0;
					break;
				default:
					break;
				}
				((TextView)findViewById(R.id.id_addStaff_isappointment)).setText(isappointment == 0 ? "是" : "否");
				((TextView)findViewById(R.id.id_addStaff_iscross)).setText(iscross == 0 ? "不允许" : "允许");
			}
		}).create().show();
	}
	
	
	/**
	 * Maps a position code to one of three visibility types. A null position, any listed type-2
	 * code and any code not listed here all give 2.
	 */
	private int getPositionType(){
		if (position == null) {
			return 2;
		}
		switch (position) {
		case "MRZW05": //店长
		case "MRZW12": // 店助
		case "MRZW10":// 美容顾问
		case "MRZW09": //接待
			return 0;
		case "MRZW13":// 收银
		case "MRZW14"://前台
			return 1;
		case "MRZW04": // 美容师
		case "MRZW08": // 头疗师
		case "MRZW07": // 体疗师
		case "MRZW06":
		case "MRZW03": // 中医
		case "MRZW11": // 经理
		case "MRZW02": //美容总监
		default:
			return 2;
		}
	}
	
	/**
	 * The cross-store row has no separator line, so only its layout is toggled.
	 */
	private void setTypeVisible(int isstoreidstatus,int isappointmentstatus,int iscrossstatus){
		
		findViewById(R.id.id_addStaff_storeid_layout).setVisibility(isstoreidstatus);
		findViewById(R.id.id_addStaff_storeid_line).setVisibility(isstoreidstatus);
		
		findViewById(R.id.id_addStaff_isappointment_layout).setVisibility(isappointmentstatus);
		findViewById(R.id.id_addStaff_isappointment_line).setVisibility(isappointmentstatus);
		
		findViewById(R.id.id_addStaff_iscross_layout).setVisibility(iscrossstatus);
	}
	
	
	/**
	 * 显示手机通讯录
	 */
	private void showContactsWindow(){
		// The window is built once and reused. Its listener fills name, mobile and login name;
		// setting the mobile would also fill the login name through the text watcher.
		if (contactsWindow == null) {
			contactsWindow = new ContactsListWindow(this);
			contactsWindow.setItemClickListener(new ContactsListWindow.ItemClickListener() {

			@Override
			public void onClick(String name, String mobile) {
					beautnameText.setText(name);
					mobileText.setText(mobile);
					loginnameText.setText(mobile);
				}
			});
		}
		
		contactsWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * 显示门店Wnidow
	 */
	private void showStoreWindow(){
		if(mWindow == null){
			// The store list is captured when the window is first created; later changes to
			// storeList do not reach this instance.
			mWindow = new StoreSelectWindow(this, storeList);
			mWindow.setItemClickListener(new StoreSelectWindow.ItemClickListener() {
				@Override
				public void onClick(String id, String storeName) {
					storeid = id;
					((TextView) findViewById(R.id.id_addStaff_storeid)).setText(storeName);
				}
			});
		}

		// These are the same two codes that getPositionType maps to type 1; they switch the
		// window's selection mode to false.
		if("MRZW13".equals(position) || "MRZW14".equals(position)){
			mWindow.setSelectType(false);
		}else{
			mWindow.setSelectType(true);
		}

		// Clears old checks when no store is held, for example after a position change has reset
		// storeid.
		if(StringUtil.isBlank(storeid)){
			mWindow.cleanChedk();
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	
	// 记录所选的值并把选中项文本显示到对应控件
	private void chooseItem(final CharSequence[] chooseItems, final int textViewId){
		new AlertDialog.Builder(this).setItems(chooseItems, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The raw dialog index is stored, so the order of each label array in onClick sets
				// the meaning of 0 and 1. That order must match the labels positionChooseItem
				// writes.
				switch (textViewId) {
				case R.id.id_addStaff_sex:
					sex = which;
					break;
				case R.id.id_addStaff_isappointment:
					isappointment=which;
					break;
				case R.id.id_addStaff_iscross:
					iscross = which;
					break;
				}
				((TextView)findViewById(textViewId)).setText(chooseItems[which]);
			}
		}).create().show();
	}

	/**提交到服务端*/
	private void commitInfo() {
	
		queryStaffTask();
	}
	
	/**校验输入并提交创建员工请求
	 */
	private void queryStaffTask() {
		
		// Checks run in this order: name, mobile, store, position. Because a null position counts
		// as type 2, a form missing both store and position reports the store first.
		final String beautname = beautnameText.getText().toString().trim();
		String jobno = jobnoText.getText().toString().trim();
		String mobile = mobileText.getText().toString().trim();
		String loginname = loginnameText.getText().toString().trim();
	
		
		String upassword = upasswordText.getText().toString().trim();
		if(StringUtil.isBlank(beautname)){
			AppToast.show("请填写姓名");
			return;
		}
		
		// Only a minimum length of 11 is enforced; longer numbers and non-digit text pass this
		// check.
		if(StringUtil.isBlank(mobile) || mobile.length()<11){
			AppToast.show("请填写正确的手机号码");
			return;
		}
		
		// The store is required for every position type except 0, whose store row is hidden.
		if(StringUtil.isBlank(storeid) && getPositionType() != 0){
			
			AppToast.show("请选择门店");
			return;
		}
		
		if(StringUtil.isBlank(position)){
			AppToast.show("请选择职务");
			return;
		}
		// An empty password field falls back to a fixed default before encoding, so the account
		// always gets a password.
		upassword= StringUtil.isBlank(upassword) ? "123456" : upassword;
		
		// The encoded value, not the text typed in, is what the request carries.
		final String password = AppHelper.passwordEncode(upassword);
		
		final WaitDialog loading= DialogHelper.getWaitDialog(this, "正在处理...");
		// 设置点击屏幕Dialog不消失
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("jobno", jobno);
		
		params.put("beautname", beautname);
		params.put("sex", sex);
		params.put("mobile", mobile);
		params.put("loginname", loginname);
		
		params.put("position", position);
		params.put("isappointment", isappointment);
		params.put("iscross", iscross);
		params.put("upassword", password);
		params.put("storeid", storeid);
		
		String token = AppContext.getContext().getToken();
		// The parameters are copied without the password so the log line never holds it.
		Map<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("upassword");
		Log.i("AddStaff", logParams.toString());
		 HttpClientBase.postAsyn(this, token, BeauticianCommand.ADD_STAFF_INFO,params, new HttpClientBase.ResultCallback() {
			 @Override
				public void doSuccess(String result) {
				AppToast.show("创建成功！");
				// 3302 tells the calling screen that a staff member was created.
				setResult(3302);
				finish();
				loading.dismiss();
			}
			
			@Override
			public void doFail(String result) {
				// On failure the dialog closes and the form stays filled so the user can submit
				// again; no message is shown here.
				loading.dismiss();
			}

		});
	}
	
	/**
	 * 查询职务
	 */
	private void queryPositionTask(){
		final WaitDialog loading= DialogHelper.getWaitDialog(this, "正在处理...");
		// 设置点击屏幕Dialog不消失
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		
		String token = AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_POSITION,new HttpClientBase.ResultCallback(){
			@Override
			public void doSuccess(String result) {	
				TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>(){};
				// The response is parsed as a JSON array of id/name pairs and cached in
				// positionList, and the choice dialog opens right away.
				positionList = new Gson().fromJson(result, token.getType());
				
				positionChooseItem();
				
				loading.dismiss();
				
			}
			@Override
			public void doFail(String result) {
				loading.dismiss();
			}

		});
	}
}
