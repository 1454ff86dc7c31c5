/*
 * Loads a paged, filterable list of customer resources from the server and lets the user select up
 * to 50 of them. Each selected resource is written into the device address book as a local contact
 * whose display name starts with a fixed bracketed prefix, and a separate action deletes every
 * contact that carries that prefix. Filter and province choices live in the type, status and
 * province fields, which both the total-count request and the page request read, and every change
 * resets page to 1 before both are sent again. Selections are kept in checkedMap, keyed by rid,
 * which the adapter, the toolbar counter and the import path all read. Import runs in a fixed
 * order: selection-size check, VIP or trial check, server daily-limit check, batch insert into the
 * contacts provider, then a server call that marks the imported ids as exported.
 */
package com.obdebex.activity.job.toker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.pay.PayListActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.CityWindow;
import com.obdebex.view.window.ResourcesFilterWindow;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;
import com.obdebex.vo.city.CityVO;
import com.obdebex.vo.toker.MyResourceInfoVO;
import com.obdebex.wechathelper.WxAutoClickAccessibilityService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TokerAddressBookActivity extends BaseActivity implements View.OnClickListener {

	private ResourcesFilterWindow mWindow;//资源筛选器
	
	private TextView chooseProvinceBtn;
	private TextView filter;
	
	private RadioGroup mRadioGroup;
	private RadioButton myButton;
	private RadioButton libraryButton;
	private View myLayoutView;
	private View libraryLayoutView;
	
	private XListView myListView;
	private XListView libraryListView;
	
	private MyLibraryAdapter libraryAdapter;
	private List<MyResourceInfoVO> myList = new ArrayList<MyResourceInfoVO>();
	private List<MyResourceInfoVO> libraryList = new ArrayList<MyResourceInfoVO>();
	/**
	 * Parsed from the raw area resource on the first province tap and then reused.
	 */
	private List<CityVO> cityList;
	private LibraryXListViewListener libraryListener = new LibraryXListViewListener();
	private int rows = 50; //每页多少条
	private int page = 1;//第几页，默认为第一页
	private TextView libraryTotalInfoText;
	private TextView libraryChooseBtn;
	
	/**
	 * Province id as a string from the city picker. While it is null no province parameter is
	 * sent, but the nationwide choice sets it to "", which is still sent.
	 */
	private String province;
	
	/**
	 * Filter type and status come from the filter window; each is sent only when it is non-null
	 * and non-empty.
	 */
	private String type;
	private String status;
	/**
	 * Formatted total text such as "共1,234个". notifyResourcesToolbar appends the selection count
	 * to it, so before the total arrives the toolbar shows only the count part.
	 */
	private String totalInfo = "";
	
	
	 // 请求码
    private static final int SDK_PERMISSION_REQUEST = 127;

	
	
	/**
	 * Keyed by rid, so the same resource is never held twice. It survives page loads and filter
	 * changes; it is emptied all at once only by the batch-cancel branch of the select button.
	 */
	private HashMap<String, MyResourceInfoVO> checkedMap= new HashMap<String, MyResourceInfoVO>(); //存放选中的
	
	/**
	 * Set after a batch select, so the next press of the same button clears every selection
	 * instead of selecting more.
	 */
	private boolean libFlag = false;//全选真是全部
	
	/**
	 * Created on the first province tap and reused, so its listener is attached only once.
	 */
	private CityWindow cityWindow = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toker_addressbook);
		findViewById(R.id.navBack).setOnClickListener(this);//返回
		((TextView) findViewById(R.id.head_title)).setText("通讯录加人");
		filter = (TextView) findViewById(R.id.head_more);
		filter.setVisibility(View.VISIBLE);
		Drawable topDrawable = getResources().getDrawable(R.drawable.custom_filter);
		// setCompoundDrawables draws nothing for a drawable without bounds, so its bounds are set
		// to its minimum size first.
		topDrawable.setBounds(0, 0,
				 topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		 filter.setCompoundDrawables(topDrawable, null, null, null);
		filter.setOnClickListener(this);
		
		//资源库
		libraryChooseBtn = (TextView) findViewById(R.id.id_library_choose);
		libraryChooseBtn.setOnClickListener(this);
		libraryButton = (RadioButton) findViewById(R.id.id_resources_radio_library);
		libraryLayoutView = findViewById(R.id.id_resources_layout_library);
		libraryTotalInfoText = (TextView) findViewById(R.id.id_library_total);
		chooseProvinceBtn = (TextView) findViewById(R.id.id_choose_province);
		chooseProvinceBtn.setOnClickListener(this);
		libraryListView = (XListView) findViewById(R.id.id_library_listView);
		libraryListView.setPullRefreshEnable(true);
		libraryListView.setPullLoadEnable(true);
		libraryListView.setXListViewListener(libraryListener);
		// The adapter wraps libraryList itself, so the request callbacks change that list in place
		// and then call notifyDataSetChanged.
		libraryAdapter = new MyLibraryAdapter(this, libraryList);
		libraryListView.setAdapter(libraryAdapter);
		
		//导入通讯录按钮
		findViewById(R.id.id_importaddrbook).setOnClickListener(this);
		findViewById(R.id.id_deladdrbook).setOnClickListener(this);
		
		// The permission prompt is asynchronous; the two requests below start without waiting for
		// the user's answer.
		getPersimmions();
		
		 //同步客户资源总数数据
		 execAsynQueryLibraryTotalTask();
		 execAsynQueryLibraryTask(); //查询资源库数据
	}
	/**
     * android 6.0 以上需要动态申请权限
     */
    private void getPersimmions() {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_CONTACTS);
            if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_CONTACTS);
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) 
            {
                permissions.add(Manifest.permission.GET_ACCOUNTS);
            }
           
          
              // All missing permissions go into one prompt with request code 127.
              // onRequestPermissionsResult only forwards to super, so a denial causes no extra
              // handling here.
              if (permissions.size() > 0) {
                  requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
              }
        }
    }

    /**
     * Returns true when the permission is already granted or a rationale should be shown;
     * otherwise it adds the permission to permissionsList and returns false.
     */
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
    	if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
    		if(shouldShowRequestPermissionRationale(permission)){
    			return true;
    		}else{
    			permissionsList.add(permission);
    			return  false;
    		}
    	}else{
    		return true;
    	}
    	
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
       super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	
	
	private void execAsynQueryLibraryTotalTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(type != null && !type.equals("")) {
			params.put("type", type);
		}
		if(status != null && !status.equals("")) {
			params.put("status", status);
		}
		if(province != null) {
			params.put("province", province);
		}
		
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.TOTAL_RESOURCES, params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						TypeToken<CustomBaseInfoVO> token = new TypeToken<CustomBaseInfoVO>() {};
						CustomBaseInfoVO vo = new Gson().fromJson(result, token.getType());
						if(vo != null && vo.total != null) {
							// DecimalFormat with grouping size 3 turns a total of "1234567" into
							// "1,234,567" in a locale that groups with commas. A failed request
							// leaves the previous text in place.
							DecimalFormat df = new DecimalFormat();
							df.setGroupingSize(3);
							libraryTotalInfoText.setText("");
							totalInfo = "共"+ df.format(Integer.valueOf(vo.total)) +"个";
							libraryTotalInfoText.setText(totalInfo);
						}
					}

					@Override
					public void doFail(String resultCode) {
					}
				});

	}
	
	
	//查询资源库数据
	private void execAsynQueryLibraryTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		if(type != null && !type.equals("")) {
			params.put("type", type);
		}
		if(status != null && !status.equals("")) {
			params.put("status", status);
		}
			
		if(province != null) {
			params.put("province", province);
		}
		params.put("rows", String.valueOf(rows));
		params.put("page", String.valueOf(page));
		String token = AppContext.getContext().getToken();
		// A modal wait dialog that ignores outside touches stays up until either callback
		// dismisses it.
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_RESOURCES, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						// Both pull indicators are stopped whichever action started the request.
						// Load-more is enabled again and then turned off when a short page marks
						// the end, e.g. 37 rows when rows is 50. A null result leaves load-more
						// enabled.
						libraryListView.stopRefresh();
						libraryListView.stopLoadMore();
						libraryListView.setPullLoadEnable(true);
						TypeToken<List<MyResourceInfoVO>> token = new TypeToken<List<MyResourceInfoVO>>() {	};
						List<MyResourceInfoVO> resultList = new Gson().fromJson(result, token.getType());
						if(resultList != null && resultList.size() < rows) {
							libraryListView.setPullLoadEnable(false);
						}
						// Page 1 means a refresh or a new filter, so the old rows are replaced;
						// later pages are appended.
						if(page == 1) {
							if(libraryList != null && libraryList.size() != 0){
								libraryList.clear();
							}
						}
						if(resultList != null) {
							libraryList.addAll(resultList);
						}
						libraryAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String resultCode) {
						loading.dismiss();
						libraryListView.stopRefresh();
						libraryListView.stopLoadMore();
						// Undoes the increment made by onLoadMore, so the next pull asks for the
						// same page again; page 1 is never lowered.
						if(page > 1) {
							page--;
						}
					}
				});
	}

	
	
	private void notifyResourcesToolbar() {
		// With totalInfo "共1,234个" and 3 selections, the toolbar shows "共1,234个，已选3个".
		libraryTotalInfoText.setText(totalInfo + "，已选"+checkedMap.size()+"个");
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:  //返回按钮
			finish();
			break;
			
		case R.id.head_more:
			showWindow();
		   break;
			
		case R.id.id_library_choose:  //全选
			String mflag = null;
			// If the loaded list is empty this branch changes nothing and libFlag stays true.
			if(libFlag) { //全不选，取消
				if(libraryList != null && libraryList.size() > 0) {
					checkedMap.clear();
					for(MyResourceInfoVO vo : libraryList) {
						vo.checked = false;
					}
					libraryChooseBtn.setText("批量选择");
					libFlag = false;
				}
			}else{ //全选
				if(libraryList != null && libraryList.size() > 0) {
					// mflag ends up as whichever key HashMap iteration returns last; HashMap
					// iteration order is unspecified.
					if(checkedMap != null && checkedMap.size() > 0) {
						for(String key : checkedMap.keySet()) {
							mflag = key;
						}
					}
					boolean flag = false;//如果打开资源是没选中，默认系统自动选取第一个，其它重最后一次选中开始看（上一次判断）
					// Example: with an empty map and 120 loaded rows, flag turns on at the first
					// row and rows 1–50 are checked. With 10 selections and mflag matching row 30,
					// rows from 30 onward are added until the map holds 50. If mflag matches no
					// loaded row, nothing is added, yet the button still switches to cancel mode.
					for(MyResourceInfoVO vo : libraryList) {
						if(mflag == null || mflag.equals(vo.rid)) {
							flag = true;
						}
						if(flag) {
							// The cap counts earlier selections too, so batch select never takes
							// the map past 50. Single taps in the adapter have no cap, which is
							// why import checks the size again.
							if(checkedMap.size() < 50){//批量操作一次最多选取50个资源选中
								vo.checked = true;
								if(checkedMap.get(vo.rid) == null) {
									checkedMap.put(vo.rid, vo);
								}
							}
						}
					}
					libraryChooseBtn.setText("批量取消");
					libFlag = true;
				}
			}
			notifyResourcesToolbar();
			libraryAdapter.notifyDataSetChanged();
			break;
			
		case R.id.id_choose_province:  //选择省，过滤
			chooseCity();
			break;
			
		case R.id.id_importaddrbook://导入
			
			// Import needs between 1 and 50 selections.
			if(checkedMap.size() == 0) {
				 AppToast.show("请选择客户资源!");
				 return;
			}
			if(checkedMap.size() > 50) {
				AppToast.show("每次最多不能大于50个!");
				return;
			}
			
			
			if(AppUtil.isVIP()){//VIP用户
				checkValidTask();
			}else{
				// Non-VIP users need a non-null license date and a positive day count; otherwise
				// they are sent to the payment list and nothing is imported.
				final UserInfoVO vo = AppContext.getContext().getUserVO();
				if(vo.licensedate == null || vo.licenseday <= 0) {//试用过期
					Intent intent = new Intent(this, PayListActivity.class);
					startActivity(intent);
				}else{
					checkValidTask();
				}
			}
			
		    break;
		    
		case R.id.id_deladdrbook: //删除通讯加人
			// Only the positive button runs the delete; the negative button just closes the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alerttitle_info)
					.setMessage("我们不会误删您原有联系人，只删除前缀为[拓客狗]的联系人，确认删除?")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog,int which) {
							batchDelContact();
						}
					}).setNegativeButton("取消", null).create();
			builder.show();
			break;
			
			
		default:
			break;
		}
	}
	
	
	
	
	/**
	 * 批量移除通讯录联系人
	 */
	public void batchDelContact() {
		List<MyResourceInfoVO> mresultData = new ArrayList<MyResourceInfoVO>();
		// Scans phone rows rather than contacts and matches the prefix anywhere in the display
		// name with contains, so a contact with two numbers is collected twice.
		Cursor mCursor = this.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		while (mCursor.moveToNext()) {
			String mDisName = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			if(mDisName != null && mDisName.contains("[拓客狗]")) {
				long contactId = mCursor.getLong(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
				MyResourceInfoVO myvo = new MyResourceInfoVO();
				myvo.remark = mDisName;
				myvo.contactId = contactId;
				mresultData.add(myvo);
			}
		}
		if(mCursor != null) mCursor.close();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for(int i=0;i<mresultData.size();i++) {
			MyResourceInfoVO myvo = mresultData.get(i);
			// Deletes by raw contact id, which removes the whole raw contact with all of its data
			// rows, not just the phone row.
			operations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,myvo.contactId)).withYieldAllowed(true).build());
		}
		try {
			// All deletes go through one applyBatch call, and the success toast appears even when
			// nothing matched and the list is empty.
			this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
			AppToast.show("删除成功！");
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch(Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alerttitle_info)
					.setMessage("请在应用权限里打开新建/修改/删除联系人权限!")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog,int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
							Uri uri = Uri.fromParts(SCHEME, TokerAddressBookActivity.this.getPackageName(),null);  
							intent.setData(uri);  
							TokerAddressBookActivity.this.startActivity(intent); 
						}
					}).create();
			builder.show();
		}
	}
	
	
	
	/**
	 * Combined with the package name, this forms the package:<name> URI that
	 * ACTION_APPLICATION_DETAILS_SETTINGS expects.
	 */
	private static final String SCHEME = "package";  
	
	
	/**
	 * 批量添加联系人
	 */
	private boolean batchAddContacts() {
		// Each selected resource adds three operations: a raw contact, a name row and a phone row.
		// Everything is applied in one applyBatch call.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		String ids = "";
		for(MyResourceInfoVO vo : checkedMap.values()) {
			ids += vo.rid +",";
			// Create our RawContact
			int rawContactInsertIndex = operations.size();
			// The raw contact's index is read before it is added, e.g. 3 for the second resource,
			// so that resource's name and phone rows back-reference operation 3's new id. Null
			// account type and name make a device-local raw contact.
			operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).withYieldAllowed(true).build());

			// Create a Data record of common type 'StructuredName' for our RawContact
			operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "[拓客狗]"+(vo.remark != null && !vo.remark.equals("")? vo.remark : vo.name).trim())
							.withYieldAllowed(true).build());
			
			// Create a Data record of common type 'Phone' for our RawContact
			operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, vo.name.trim())
							.withValue(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
							.withYieldAllowed(true).build());
		}
		// The display name is the prefix plus remark when non-empty, else name, trimmed. The phone
		// number is vo.name trimmed and typed as mobile through DATA2. Any exception shows the
		// settings dialog and returns false, so the caller skips marking resources as exported.
		try {

			getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
			
			return true;
		}catch (RemoteException re) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alerttitle_info)
					.setMessage("请在应用权限里打开新建/修改/删除联系人权限!")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog,int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
							Uri uri = Uri.fromParts(SCHEME, TokerAddressBookActivity.this.getPackageName(),null);  
							intent.setData(uri);  
							TokerAddressBookActivity.this.startActivity(intent); 
						}
					}).create();
			builder.show();
		}catch (OperationApplicationException oae) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alerttitle_info)
					.setMessage("请在应用权限里打开新建/修改/删除联系人权限!")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog,int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
							Uri uri = Uri.fromParts(SCHEME, TokerAddressBookActivity.this.getPackageName(),null);  
							intent.setData(uri);  
							TokerAddressBookActivity.this.startActivity(intent); 
						}
					}).create();
			builder.show();
		}catch(Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alerttitle_info)
					.setMessage("请在应用权限里打开新建/修改/删除联系人权限!")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog,int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
							Uri uri = Uri.fromParts(SCHEME, TokerAddressBookActivity.this.getPackageName(),null);  
							intent.setData(uri);  
							TokerAddressBookActivity.this.startActivity(intent); 
						}
					}).create();
			builder.show();
		}
		return false;
	}
	
	
	
	
	/**
	 * 检查每日导出次数限制，未超限则导入通讯录
	 */
	private void checkValidTask() {
		// The loading dialog is dismissed here when the import stops or fails, and handed to
		// updateTask when the contacts are written.
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "1");//导入通讯录次数
		HttpClientBase.postAsyn(TokerAddressBookActivity.this, AppContext.getContext().getToken(),
				BeauticianCommand.CHECK_VALID, params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						TypeToken<BaseKeyValueInfoVO> token = new TypeToken<BaseKeyValueInfoVO>() {};
						BaseKeyValueInfoVO uvo = new Gson().fromJson(result, token.getType());
						// When the id field parses to a positive number, the import stops and the
						// toast shows that number as the daily cap. A null or non-positive id lets
						// the import proceed.
						if(uvo.id != null && Integer.valueOf(uvo.id) > 0) {
							AppToast.show("每天最多导出"+uvo.id+"!");
							loading.dismiss();
						}else{
							if(batchAddContacts()){
								// Keys "a" and "b" give "a,b," with a trailing comma. The success
								// toast appears as soon as the update request is sent, before the
								// server answers.
								String ids = "";
								Iterator<String> itr = checkedMap.keySet().iterator();
								while(itr.hasNext()){
									ids += itr.next() + ",";
								}
								updateTask(ids, loading);
								 AppToast.show("批量导入成功!");
							}else{
								loading.dismiss();//关闭
							}
						}
					}

					@Override
					public void doFail(String resultCode) {
						loading.dismiss();
					}
				});
	}
	
	
	 /**
     * 标记资源为已导出
     */
  private void updateTask(String ids, final WaitDialog loading) {
  	// Either outcome only closes the dialog; the response body is not read.
  	Map<String, Object> params = new HashMap<String, Object>();
      params.put("ids", ids);
  	HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), 
  			BeauticianCommand.SET_MYRESOURCESISOUT, params, new HttpClientBase.ResultCallback() {

  		@Override
  		public void doSuccess(String result) {
  			loading.dismiss();
  		}

  		@Override
  		public void doFail(String resultCode) {
  			loading.dismiss();
  		}
  	});
  }
	
	
	
	/**
	 * 选择省
	 */
	private void chooseCity() {
		if(cityList == null) {
			cityList = getCityList();
		}
		if(cityWindow == null) {
			cityWindow  = new CityWindow(this, cityList);
			cityWindow.setItemClickListener(new CityWindow.ItemClickListener() {
				
				@Override
				public void onClick(List<CityVO> user) {
					// Only the first entry of the picker's list is used. A null or empty list
					// means nationwide, and page is reset before both requests are sent again.
					if(user != null && user.size() > 0) {
						CityVO mUser = user.get(0);
						chooseProvinceBtn.setText(mUser.name);
						province = String.valueOf(mUser.id);
					}else{
						chooseProvinceBtn.setText("全国");
						province ="";
					}
					page = 1;
					execAsynQueryLibraryTotalTask();
					execAsynQueryLibraryTask();
				}
			});
		}
		cityWindow.showAtLocation(this.getWindow().getDecorView(),Gravity.NO_GRAVITY,0, 0);
	}

	/**
	 * 获取数据
	 * @return
	 */
	private List<CityVO> getCityList() {
		// The stream is closed in finally even if reading throws; the text is then parsed as a
		// JSON list of CityVO.
		InputStream in = getResources().openRawResource(R.raw.area);
		String json;
		try {
			json = getString(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		TypeToken<List<CityVO>> token = new TypeToken<List<CityVO>>() {};
		return new Gson().fromJson(json, token.getType());
	}
	 
	/**
	 * Get String from a stream.
	 * 
	 * @param in The inputStream.
	 * @return String.
	 */
	public static String getString(InputStream in) {
		// Decodes as GBK and appends "\n" after every line, so "a\nb" becomes "a\nb\n". IO errors
		// are printed and whatever was read so far is returned.
		StringBuffer out = new StringBuffer("");
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(in,"gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader br = new BufferedReader(reader);
		try {
			String data;
			while ((data = br.readLine()) != null) {
				out.append(data).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}
	
	
	/**
	 * 显示过滤窗口
	 */
	private void showWindow() {
		if(mWindow == null) {
			// Built once with argument 1 and reused. Its callback replaces type and status, then
			// resets paging and reloads both the count and the list.
			mWindow = new ResourcesFilterWindow(this, 1);
			mWindow.setItemClickListener(new ResourcesFilterWindow.ItemClickListener() {
				
				@Override
				public void onClick(String type, String status) {
					TokerAddressBookActivity.this.type = type;
					TokerAddressBookActivity.this.status = status;
					page = 1;
					execAsynQueryLibraryTotalTask();
					execAsynQueryLibraryTask();
				}
			});
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(),Gravity.NO_GRAVITY,0, 0);
	}
	

	//资源库
	private class MyLibraryAdapter extends SimpleBaseAdapter<MyResourceInfoVO> {
		public MyLibraryAdapter(Context context, List<MyResourceInfoVO> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			final MyResourceInfoVO vo = (MyResourceInfoVO) getItem(position);
			
			CheckedTextView checkedCheckedTextView = (CheckedTextView) holder.getView(R.id.id_checked);
			// The checkbox state comes from checkedMap, not from vo.checked, so it stays correct
			// after view recycling and page reloads for rows with the same rid.
			if(checkedMap.get(vo.rid) == null) {
				checkedCheckedTextView.setChecked(false);
			}else{
				checkedCheckedTextView.setChecked(true);
			}
			
			String isExport = "";
			if(vo.isout == 1){ //已导出
				isExport = " [已导出]";
			}
			String content = "";
			
			// The second line is chosen in this order: the type-1 label even when a remark exists,
			// then a non-null remark, then the type-2 label, else the mobile label.
			if(vo.type == 1){ //微信
				content = "微信号";
			}else if(vo.remark != null) {//存的有微信号
				content = vo.remark;
			}else if(vo.type == 2){ //固话
				content = "电话号码";
			}else{
				content = "手机号";
			}
			String result = vo.title + isExport+"\n"+ content;
			SpannableString style=new SpannableString(result); 
			int blackColor = ContextCompat.getColor(context, R.color.text_black_color);
			int pinkColor = ContextCompat.getColor(context, R.color.text_pink_color);
			
			// The true flag makes 18 a dip size rather than pixels.
			style.setSpan(new AbsoluteSizeSpan(18 ,true), 0,result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Text up to and including the last "*" is black and the rest pink. With no "*",
			// lastIndexOf gives -1, so the black span is empty and all the text is pink.
			style.setSpan(new ForegroundColorSpan(blackColor ),0,result.lastIndexOf("*")+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(pinkColor ),result.lastIndexOf("*")+1,result.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(vo.isout == 1){ //已导出
				int yellowColor = ContextCompat.getColor(context, R.color.boss_text_yellow);
				// Yellow runs from the last "[" to the last "]" inclusive, covering the exported
				// tag on the first line.
				style.setSpan(new ForegroundColorSpan(yellowColor ),result.lastIndexOf("["),result.lastIndexOf("]")+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			checkedCheckedTextView.setText(style);
			
			// A tap toggles map membership and the view's checked state together, then refreshes
			// the toolbar count; there is no limit here.
			checkedCheckedTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckedTextView checkedView = (CheckedTextView)v;
					if(checkedMap.get(vo.rid) == null){
						 checkedMap.put(vo.rid, vo);
					}else{
						checkedMap.remove(vo.rid);
					}
					checkedView.toggle();
					
					notifyResourcesToolbar();//广播，上部导航菜单，显示数量
				}
			});
			
			//复制电话号码 
			checkedCheckedTextView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("Label", vo.name));
					AppToast.show("已复制");
					return true;
				}
			});
			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_resources_list;
		}
	}
	
	/**
	 * 资源库监听器
	 */
	private class LibraryXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Resets to page 1 and queries after 2 seconds on the main-thread Handler; the total
			// count is not refreshed by a pull.
			page = 1;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					execAsynQueryLibraryTask();
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			// The page is raised before the request; the failure callback lowers it back.
			page++;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					execAsynQueryLibraryTask();
				}
			}, 2000);
		}
	}
	
	/**
	 * 以当前时间戳生成标识
	 * @return
	 */
	private String buildTransaction(final String type) {
		// A type of "t" gives "t" followed by the current millisecond count; null gives the digits
		// alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+ System.currentTimeMillis();
	}
	
	
	
	 // To check if service is enabled
    private boolean isAccessibilitySettingsOn(Context mContext) {
        // Stays 0 when the setting is missing, which is treated as accessibility being off.
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/" + WxAutoClickAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        // ENABLED_ACCESSIBILITY_SERVICES holds colon-separated "package/class" entries, and each
        // one is compared case-insensitively with this app's service name.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
    
    // 设置完成后返回到原来的界面
    private void resetAndReturnApp() {
        final ActivityManager activityManager
                = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Looks at up to three running tasks and moves the first whose top activity belongs to
        // this package to the front along with home; if none matches, nothing happens.
        List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(3);

        for (ActivityManager.RunningTaskInfo task : appTask) {
            if (this.getPackageName().equals(task.topActivity.getPackageName())) {
                activityManager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                return;
            }
        }
    }

}
