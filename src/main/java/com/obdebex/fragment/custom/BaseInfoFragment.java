/*
 * Shows one customer's basic record and lets the operator edit it, one field at a time. On
 * creation it reads the customer id from the arguments and the store from the logged-in operator.
 * It then hides or locks rows according to the operator's role and starts the record query. For
 * roles other than beauty and master it also loads the beautician and adviser pick lists. Each
 * edit, whether picked in a dialog or returned from another activity, writes one field and then
 * calls modifyInfoTask. That method posts every field at once and then re-queries the record, and
 * updateView overwrites the fields with what the server returns.
 */
package com.obdebex.fragment.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.ModifyAddressActivity;
import com.obdebex.activity.ModifyContentActivity;
import com.obdebex.activity.ModifyPhoneActivity;
import com.obdebex.activity.ModifyRemarkActivity;
import com.obdebex.activity.custom.ModifyBirthdayActivity;
import com.obdebex.activity.custom.PrivacyActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.BeauticianInfoVO;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**项目客户信息
 */
public class BaseInfoFragment extends Fragment implements View.OnClickListener {

	// 布局View
	private View mView;
	/**
	 * Operator read once in onCreateView; only its storeid is used, for the staff list requests.
	 */
	private UserInfoVO userInfo;

	// 客户的标识
	private String custid;
	// 客户的姓名
	private String name;
	// 客户的性别
	private int sex;
	// 生日类型
	private String birthdatetype;
	// 生日
	private String birthdate;
	// 手机号码
	private String mobile;
	// 职业
	private String professional;
	/**
	 * Key/value list shown in the job dialog and used by updateView to turn the professional id
	 * into a label; null until the first record query answers.
	 */
	private List<BaseKeyValueInfoVO> jobList;

	/**
	 * Filled first from the record query, then replaced by each level list fetch before the level
	 * dialog opens.
	 */
	private List<BaseKeyValueInfoVO> levelList;

	// 指定的美容师
	private String beautician;

	// 指定的导购
	private String adviser;

	// 销售状态
	private String salesstatus;

	/**
	 * Same role as jobList, for the sales status id and its dialog.
	 */
	private List<BaseKeyValueInfoVO> salesstatusList;

	// 是否允许跨店消费 0:不允许 1:允许
	private String iscross;
	// 是否体验过 0:否 1:是
	private String experience;

	// 客户备注
	private String remark;

	/**
	 * Sent as the only parameter of both staff list requests.
	 */
	private String storeid;

	/**
	 * Holds the id picked from levelList; updateView writes the record's level value straight into
	 * the text view, without a label lookup.
	 */
	private String level;

	/**
	 * Shown in the address row and passed to the address editor as its starting value.
	 */
	private String address;

	//美容师集合
	private List<BeauticianInfoVO> beauticianList = new ArrayList<BeauticianInfoVO>();
	//导购集合
	private List<BeauticianInfoVO> adviserList = new ArrayList<BeauticianInfoVO>();
	
	/**
	 * Role checks run before the record query, and the beautician and adviser rows get no listener
	 * here. Those rows become clickable only when their list request succeeds. For the beauty and
	 * master roles no such request is made, so those rows never respond.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		mView = inflater.inflate(R.layout.fragment_baseinfo, container, false);

		// 获取客户id
		if (getArguments().getString("custid") != null) {
			custid = getArguments().getString("custid");
		}
		// 获取操作员信息
		userInfo = AppContext.getContext().getUserVO();
		// Needs a logged-in operator; a null user object would fail here.
		storeid = userInfo.storeid;

		// 此类用户没有查看客户手机号码的权限时隐藏手机号
		if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
			// Phone rows are hidden only when the role is beauty or consultant and the phone
			// permission is off; every other role always sees the number.
			if (!AppUtil.isShowPhone()) {
				mView.findViewById(R.id.id_baseinfo_phone_layout).setVisibility(View.GONE);
				mView.findViewById(R.id.id_baseinfo_phone_line).setVisibility(View.GONE);
			}
		}

		// 美容师不能指定美容师和导购
		if (AppUtil.isBeauty()) {
			// Both the row and its divider line are hidden, so no gap is left in the layout.
			mView.findViewById(R.id.id_baseinfo_beautician_layout).setVisibility(View.GONE);
			mView.findViewById(R.id.id_baseinfo_beautician_line).setVisibility(View.GONE);
			mView.findViewById(R.id.id_baseinfo_adviser_layout).setVisibility(View.GONE);
			mView.findViewById(R.id.id_baseinfo_adviser_line).setVisibility(View.GONE);
		}
		// 总部账号显示门店名称，美容师和导购只读
		else if (AppUtil.isMaster()) {
			// Store name rows stay hidden for every role except master.
			mView.findViewById(R.id.id_baseinfo_storename_layout).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.id_baseinfo_storename_line).setVisibility(View.VISIBLE);
			TextView adviserTextView = (TextView) mView.findViewById(R.id.id_baseinfo_adviser);
			// Clearing all four compound drawables removes any indicator on the right of the
			// value, showing it cannot be changed.
			adviserTextView.setCompoundDrawables(null, null, null, null);

			TextView beauticianTextView = (TextView) mView.findViewById(R.id.id_baseinfo_beautician);
			beauticianTextView.setCompoundDrawables(null, null, null, null);
		}
		// 获取导购列表和美容师列表
		else{
			// Only roles that are neither beauty nor master reach this branch.
			getBeauticianListTask();
		}

		// 请求后台查询客户基础信息
		execAsynQueryInfoTask();

		// 姓名
		mView.findViewById(R.id.id_baseinfo_name_layout).setOnClickListener(this);
		// 性别
		mView.findViewById(R.id.id_baseinfo_sex_layout).setOnClickListener(this);
		// 生日
		mView.findViewById(R.id.id_baseinfo_birthday_layout).setOnClickListener(this);
		// 手机号
		mView.findViewById(R.id.id_baseinfo_phone_layout).setOnClickListener(this);
		// 职业
		mView.findViewById(R.id.id_baseinfo_job_layout).setOnClickListener(this);
		// 美容师和导购在列表加载完成后绑定点击事件
		
		// 销售状态
		mView.findViewById(R.id.id_baseinfo_salesstatus_layout).setOnClickListener(this);
		// 是否允许跨店消费
		mView.findViewById(R.id.id_baseinfo_iscross_layout).setOnClickListener(this);
		// 是否体验过
		mView.findViewById(R.id.id_baseinfo_experience_layout).setOnClickListener(this);
		// 客户隐私
		mView.findViewById(R.id.id_baseinfo_privacy_layout).setOnClickListener(this);
		// 安全级别
		mView.findViewById(R.id.id_baseinfo_level_layout).setOnClickListener(this);
		// 备注信息
		mView.findViewById(R.id.id_baseinfo_remark_layout).setOnClickListener(this);
		// 客户地址
		mView.findViewById(R.id.id_baseinfo_address_layout).setOnClickListener(this);
		
		// Rows that depend on jobList or salesstatusList open their dialogs over those lists,
		// which are filled only once the record query has answered.
		return mView;
	}

	/**显示数据
	 * @param baseInfoVO*/
	private void updateView(CustomBaseInfoVO baseInfoVO) {
		// 赋值
		name = baseInfoVO.name;
		// Kept as an int and sent as its decimal string; 0 shows 女 and any other value shows 男.
		sex = baseInfoVO.sex;
		// Type and date are set together here and again in the birthday result branch, and are
		// always sent as a pair.
		birthdatetype = baseInfoVO.birthdatetype;
		birthdate = baseInfoVO.birthdate;
		mobile = baseInfoVO.mobile;
		professional = baseInfoVO.professional;
		jobList = baseInfoVO.professionalList;
		levelList = baseInfoVO.levelList;
		// Holds an id from beauticianList; "-1" is the placeholder meaning none chosen.
		beautician = baseInfoVO.beautician;
		adviser = baseInfoVO.adviser;
		salesstatus = baseInfoVO.salesstatus;
		salesstatusList = baseInfoVO.salesstatusList;
		iscross = baseInfoVO.iscross;
		remark = baseInfoVO.remark;
		level = baseInfoVO.level;
		// The experience flag is not copied from the record here, so the field keeps its last
		// dialog choice, or null if none was made.
		address = baseInfoVO.address;
		
		// 显示
		((TextView) mView.findViewById(R.id.id_baseinfo_name)).setText(baseInfoVO.name);
		((TextView) mView.findViewById(R.id.id_baseinfo_sex)).setText((baseInfoVO.sex == 0 ? "女" : "男"));
		
		((TextView) mView.findViewById(R.id.id_baseinfo_birthday)).setText(baseInfoVO.birthdatestr);
		((TextView) mView.findViewById(R.id.id_baseinfo_phone)).setText(baseInfoVO.mobile);
		
		((TextView) mView.findViewById(R.id.id_baseinfo_way)).setText(baseInfoVO.toshopway);
		
		((TextView) mView.findViewById(R.id.id_baseinfo_lastTime)).setText(baseInfoVO.lasttoshop);
		
		((TextView) mView.findViewById(R.id.id_baseinfo_beautician)).setText(baseInfoVO.beauticianname);
		((TextView) mView.findViewById(R.id.id_baseinfo_adviser)).setText(baseInfoVO.advisername);
		((TextView) mView.findViewById(R.id.id_baseinfo_storename)).setText(baseInfoVO.storename);
		
		((TextView) mView.findViewById(R.id.id_baseinfo_iscross)).setText((baseInfoVO.iscross != null && baseInfoVO.iscross.equals("1") ? "允许" : "不允许"));
		
		((TextView) mView.findViewById(R.id.id_baseinfo_experience)).setText((baseInfoVO.experience != null && baseInfoVO.experience.equals("1") ? "是" : "否"));
		
		((TextView) mView.findViewById(R.id.id_baseinfo_address)).setText(baseInfoVO.address);
		
		((TextView) mView.findViewById(R.id.id_baseinfo_remark)).setText(baseInfoVO.remark);
		
		((TextView) mView.findViewById(R.id.id_baseinfo_level)).setText(baseInfoVO.level);
		

		// Linear search by id. If no entry matches, or the record's value is null, the job label
		// keeps whatever text it showed before.
		for (BaseKeyValueInfoVO key : jobList) {
			if (key.id.equals(baseInfoVO.professional)) {
				((TextView) mView.findViewById(R.id.id_baseinfo_job)).setText(key.name);
				// Stops at the first match, so a duplicated id shows the earlier entry's name.
				break;
			}
		}
		// 销售状态
		for (BaseKeyValueInfoVO key : salesstatusList) {
			// Same lookup as the job label, applied to the sales status list.
			if (key.id.equals(baseInfoVO.salesstatus)) {
				((TextView) mView.findViewById(R.id.id_baseinfo_salesstatus)).setText(key.name);
				break;
			}
		}
	}

	/**
	 * Editors opened with startActivityForResult pair a request code with a result code checked in
	 * onActivityResult: 142/161 name, 171/172 birthday, 141/151 phone, 650/660 remark, 6400/6401
	 * address.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 姓名
		case R.id.id_baseinfo_name_layout:
			// The current name goes in as the starting text and the title labels the shared text
			// editor.
			Intent intent = new Intent(getActivity(),ModifyContentActivity.class);
			intent.putExtra("content", name);
			intent.putExtra("title", "姓名");
			startActivityForResult(intent, 142);
			break;
		// 性别
		case R.id.id_baseinfo_sex_layout:
			// Item order gives the stored value: index 0 is 女, which matches updateView showing 女
			// for sex 0.
			sexChooseItem(new CharSequence[] { "女", "男" });
			break;
		// 生日
		case R.id.id_baseinfo_birthday_layout:
			Intent intent2 = new Intent(getActivity(), ModifyBirthdayActivity.class);
			// No current value is passed; the editor returns both birthdatetype and birthdate.
			startActivityForResult(intent2, 171);
			break;
		// 手机号
		case R.id.id_baseinfo_phone_layout:
			Intent intent3 = new Intent(getActivity(), ModifyPhoneActivity.class);
			intent3.putExtra("mobile", mobile);
			startActivityForResult(intent3, 141);
			break;
		// 职业
		case R.id.id_baseinfo_job_layout:		
			jobChooseItem();
			break;
		// 指定美容师
		case R.id.id_baseinfo_beautician_layout:			
			beauticianChooseItem();
			break;
		// 指定导购
		case R.id.id_baseinfo_adviser_layout:			
			adviserChooseItem();
			break;
		// 销售状态
		case R.id.id_baseinfo_salesstatus_layout:		
			salesstatusChooseItem();
			break;
		// 是否允许跨店消费
		case R.id.id_baseinfo_iscross_layout:
			// Index 0 becomes "0" and index 1 becomes "1"; updateView shows 允许 only for "1", so
			// the order must stay as written.
			iscrossChooseItem(new CharSequence[] { "不允许", "允许" });
			break;
		// 是否体验过
		case R.id.id_baseinfo_experience_layout:
			// Same index-to-string mapping as the cross-store choice: "否" is "0" and "是" is "1".
			experienceChooseItem(new CharSequence[] { "否", "是" });
			break;
		// 备注信息
		case R.id.id_baseinfo_remark_layout:
			Intent intent7 = new Intent(getActivity(), ModifyRemarkActivity.class);
			intent7.putExtra("remark", remark);
			startActivityForResult(intent7, 650);
			break;
		// 客户隐私
		case R.id.id_baseinfo_privacy_layout:
			Intent intent4 = new Intent(getActivity(), PrivacyActivity.class);
			intent4.putExtra("custid", custid);
			// Started without a result code, so nothing returns to onActivityResult and no save
			// follows.
			startActivity(intent4);
			break;
		// 安全级别
		case R.id.id_baseinfo_level_layout:
			// The level list is fetched on every tap before the dialog appears.
			queryLevelTask();
			break;
		// 客户的地址
		case R.id.id_baseinfo_address_layout:
			Intent intent8 = new Intent(getActivity(), ModifyAddressActivity.class);
			intent8.putExtra("address", address);
			startActivityForResult(intent8, 6400);
			break;
		default:
			break;
		}
	}
	/**美容师选择
	 */
	private void beauticianChooseItem() {
		// Builds a single-choice list over beauticianList; row i of the dialog is element i of the
		// list.
		new AlertDialog.Builder(getActivity()).setAdapter(new SimpleBaseAdapter<BeauticianInfoVO>(getActivity(), beauticianList) {
			@Override
			public View getItemView(int position, View convertView,SimpleBaseAdapter<BeauticianInfoVO>.ViewHolder holder) {
				BeauticianInfoVO beauticianVO = getItem(position);
				((TextView) holder.getView(android.R.id.text1)).setText(beauticianVO.beautname);
				return convertView;
			}
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Index 0 is the placeholder, so picking it stores "-1" and sends that as the
				// beautician.
				beautician = beauticianList.get(i).beautid;
				modifyInfoTask();
			}
		}).create().show();
	}
	/**导购选择
	 */
	private void adviserChooseItem() {
		// Mirrors beauticianChooseItem, over adviserList.
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		// 加载员工
		build.setAdapter(new SimpleBaseAdapter<BeauticianInfoVO>(getActivity(), adviserList) {

			@Override
			public View getItemView(int position, View convertView,
					SimpleBaseAdapter<BeauticianInfoVO>.ViewHolder holder) {
				// 绑定数据
				BeauticianInfoVO beauticianVO = getItem(position);
				((TextView) holder.getView(android.R.id.text1)).setText(beauticianVO.beautname);
				return convertView;
			}

			@Override
			public int getItemResource() {

				return android.R.layout.simple_list_item_1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
					// As with beauticians, row 0 stores "-1" for no adviser.
					adviser = adviserList.get(i).beautid;
					modifyInfoTask();
			}
		}).create().show();
	}
	/**用户性别选择
	 * @param sexDialg*/
	private void sexChooseItem(CharSequence[] sexDialg) {
		new android.app.AlertDialog.Builder(getActivity()).setItems(sexDialg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog index is stored directly as the sex value, then the whole record is
				// saved.
				sex = which;
				modifyInfoTask();
			}
		}).create().show();
	}
	/**是否允许跨店消费
	 *@param isDialg*/
	private void iscrossChooseItem(CharSequence[] isDialg) {
		new android.app.AlertDialog.Builder(getActivity()).setItems(isDialg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index becomes the string flag, so 1 gives "1" and the row shows 允许.
				iscross = String.valueOf(which);
				modifyInfoTask();
			}
		}).create().show();
	}
	/**是否体验消费
	 *@param expDialg*/
	private void experienceChooseItem(CharSequence[] expDialg) {
		new android.app.AlertDialog.Builder(getActivity()).setItems(expDialg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This is the only place the field gets a value, and that lets modifyInfoTask
				// include experience in later saves.
				experience = String.valueOf(which);
				modifyInfoTask();
			}
		}).create().show();
	}

	/**职业选择
	 */
	private void jobChooseItem() {
		// Row i maps to jobList element i; the job's id, not its name, is stored.
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		// 加载职业
		build.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(getActivity(), jobList) {

			@Override
			public View getItemView(int position, View convertView,SimpleBaseAdapter<BaseKeyValueInfoVO>.ViewHolder holder) {
				// 绑定数据
				BaseKeyValueInfoVO professionalVO = getItem(position);
				((TextView) holder.getView(android.R.id.text1)).setText(professionalVO.name);
				return convertView;
			}
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The saved id later drives the label lookup in updateView after the re-query.
				professional = jobList.get(i).id;
				modifyInfoTask();
			}
		}).create().show();
	}

	/**请求后台获取客户等级列表*/
	private void queryLevelTask() {
		// 阻塞加载
		final WaitDialog progressDialog = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
		// Touches outside the dialog are ignored, so it stays open until either callback dismisses
		// it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		String token = AppContext.getContext().getToken();
		// Posted with only the token and command, without a parameter map.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_LEVLE, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				progressDialog.dismiss();
				//获取解析Json数据
				Type type = new TypeToken<List<BaseKeyValueInfoVO>>() {}.getType();
				// The level list is replaced with the parsed response before the dialog is built,
				// so the dialog always shows the latest fetch.
				levelList = new Gson().fromJson(result, type);
				levelChooseItem();
			}
			@Override
			public void doFail(String errorMsg) {
				progressDialog.dismiss();
				// On failure no dialog opens and levelList keeps its previous contents.
				AppToast.show("查询失败" + errorMsg);
			}
		});

	}


	/**客户等级选择
	 */
	private void levelChooseItem() {
		// Reads levelList as set by queryLevelTask, which always runs first.
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		// 加载等级
		build.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(getActivity(), levelList) {

			@Override
			public View getItemView(int position, View convertView,
					SimpleBaseAdapter<BaseKeyValueInfoVO>.ViewHolder holder) {
				// 绑定数据
				BaseKeyValueInfoVO kvVO = getItem(position);
				((TextView) holder.getView(android.R.id.text1)).setText(kvVO.name);
				return convertView;
			}

			@Override
			public int getItemResource() {

				return android.R.layout.simple_list_item_1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			   // Stores the chosen entry's id; the display shows the raw level value returned by
			   // the next query.
			   level = levelList.get(i).id;
			   modifyInfoTask();
			}
		}).create().show();
	}
	
	/**
	 * Offers salesstatusList and saves the chosen entry's id, in the same way as jobChooseItem.
	 */
	private void salesstatusChooseItem() {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		// 加载销售状态
		build.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(getActivity(), salesstatusList) {
			@Override
			public View getItemView(int position, View convertView,
			          SimpleBaseAdapter<BaseKeyValueInfoVO>.ViewHolder holder) {
				// 绑定数据
				BaseKeyValueInfoVO infoVO = getItem(position);
				((TextView) holder.getView(android.R.id.text1)).setText(infoVO.name);
				return convertView;
			}
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The index is valid only for the list the dialog was built over.
				salesstatus = salesstatusList.get(i).id;
				modifyInfoTask();
			}
		}).create().show();
	}

	/**
	 * 获取Activity返回的内容
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs its own request code, the matching result code and non-null data; any
		// other combination is ignored.
		super.onActivityResult(requestCode, resultCode, data);

		// 手机号码
		if (requestCode == 141 && resultCode == 151) {
			if (null != data) {
				// Stores exactly what the editor returned, including null if the extra is missing,
				// and then saves.
				String modifyPhone = data.getStringExtra("mobile");
				// 讲数据赋给显示
				mobile = modifyPhone;
				// 请求后台
				modifyInfoTask();
			}
		}

		// 客户名字
		if (requestCode == 142 && resultCode == 161) {
			if (null != data) {
				// The shared text editor returns its text under "content".
				String modifyName = data.getStringExtra("content");
				// 讲数据赋给显示
				name = modifyName;
				// 请求后台
				modifyInfoTask();
			}
		}

		// 客户备注信息
		if (requestCode == 650 && resultCode == 660) {
			if (null != data) {
				// Same pattern as the name branch, for the remark field.
				String modifyRemark = data.getStringExtra("remark");
				// 讲数据赋给显示
				remark = modifyRemark;
				// 请求后台
				modifyInfoTask();
			}
		}
		// 客户地址信息
		if (requestCode == 6400 && resultCode == 6401) {
			if (null != data) {
				// This local variable hides the field of the same name, so the assignment below
				// needs this.
				String address = data.getStringExtra("address");
				// 讲数据赋给显示
				this.address = address;
				// 请求后台
				modifyInfoTask();
			}
		}
		// 修改生日
		if (requestCode == 171 && resultCode == 172) {
			if (null != data) {
				// 获取返回的数据
				birthdatetype = data.getStringExtra("birthdatetype");
				// Type and date arrive together, and the save sends both.
				birthdate = data.getStringExtra("birthdate");
				// 请求后台
				modifyInfoTask();
			}
		}
	}

	/**修改基本信息请求，后台
	 */
	private void modifyInfoTask() {
		// 请求参数
		Map<String, Object> param = new HashMap<String, Object>();
		// Sends a snapshot of every field, not just the one changed, so a save writes the
		// last-queried values for all other fields.
		param.put("custid", custid);
		param.put("name", name);
		param.put("sex", String.valueOf(sex));
		param.put("birthdatetype", birthdatetype);
		param.put("birthdate", birthdate);
		param.put("mobile", mobile);
		param.put("professional", professional);
		// 美容师不能修改指定导购和指定美容师
		if(!AppUtil.isBeauty()){
			param.put("beautician", beautician);
			param.put("adviser", adviser);
		}
		param.put("salesstatus", salesstatus);
		// Experience is sent only once it holds a value, which happens only after the experience
		// dialog has been used.
		if (experience != null && !experience.equals("")) {
			param.put("experience", experience);
		}
		param.put("iscross", iscross);
		param.put("level", level);
		param.put("address", address);
		param.put("remark", remark);
		// 令牌
		String token = AppContext.getContext().getToken();
		// 阻塞加载
		final WaitDialog progressDialog = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
		// Touches outside the dialog are ignored, so it blocks the screen until the save answers.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// All edits go through this one call and this one command.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.SAVE_CUSTOM_INFO, param, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// 成功
				progressDialog.dismiss();
				// Re-querying makes the screen show what the server actually stored, instead of
				// the local fields.
				execAsynQueryInfoTask();
				AppToast.show("修改成功");
			}

			@Override
			public void doFail(String errorMsg) {
				// 失败
				progressDialog.dismiss();
				// The failure path re-queries the record too, so the display is redrawn from the
				// server's current values.
				execAsynQueryInfoTask();
			}
		});
	}
	/**查询客户信息*/
	private void execAsynQueryInfoTask() {
		// 请求参数
		Map<String, Object> param = new HashMap<String, Object>();
		// The customer id is the only parameter of the record query.
		param.put("custid", custid);
		// 令牌
		String token = AppContext.getContext().getToken();
		// Runs without a wait dialog; a failed query changes nothing on screen.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_CUSTOM_INFO, param, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// 更新显示
				Type type = new TypeToken<CustomBaseInfoVO>() {}.getType();
				// Parsed into CustomBaseInfoVO and passed to updateView, which also refreshes
				// every field used by the next save.
				CustomBaseInfoVO entityVo = new Gson().fromJson(result, type);
				updateView(entityVo);
			}
			@Override
			public void doFail(String errorMsg) {
			}
		});
	}

	/**获取美容师和导购数据*/
	private void getBeauticianListTask() {
		// 请求参数
		Map<String, Object> param = new HashMap<String, Object>();
		// Both staff requests share this map, so they query the same store.
		param.put("storeid", storeid);
		// 令牌
		String token = AppContext.getContext().getToken();

		// The beautician and adviser lists come from two independent requests; either can succeed
		// or fail alone.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_BEAUTICIAN_LIST, param, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// 更新显示
				Type type = new TypeToken<List<BeauticianInfoVO>>() {}.getType();
				List<BeauticianInfoVO> beauticianVoList = new Gson().fromJson(result, type);
				BeauticianInfoVO infoVo = new BeauticianInfoVO();
				// A "-1" placeholder is always added first, so the list is never empty and row 0
				// means none chosen.
				infoVo.beautid = "-1";
				infoVo.beautname = "--未指定--";
				beauticianList.add(infoVo);

				// A null or empty response leaves only the placeholder.
				if (beauticianVoList != null && beauticianVoList.size() > 0) {
					beauticianList.addAll(beauticianVoList);
				}
				// 绑定事件
				mView.findViewById(R.id.id_baseinfo_beautician_layout).setOnClickListener(BaseInfoFragment.this);
			}
			@Override
			public void doFail(String errorMsg) {
			}
		});

		// Same handling as the beautician request, but it fills adviserList and binds the adviser
		// row.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_ADVISER_LIST, param, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// 更新显示
				Type type = new TypeToken<List<BeauticianInfoVO>>() {}.getType();
				List<BeauticianInfoVO> beauticianVoList = new Gson().fromJson(result, type);
				BeauticianInfoVO infoVo = new BeauticianInfoVO();
				infoVo.beautid = "-1";
				infoVo.beautname = "--未指定--";
				adviserList.add(infoVo);
				if (beauticianVoList != null && beauticianVoList.size() > 0) {
					// The row listener is bound only when this request succeeds, so after a
					// failure the adviser row stays unclickable.
					adviserList.addAll(beauticianVoList);
				}
				// 绑定事件
				mView.findViewById(R.id.id_baseinfo_adviser_layout).setOnClickListener(BaseInfoFragment.this);
			}

			@Override
			public void doFail(String errorMsg) {
			}
		});
	}


}
