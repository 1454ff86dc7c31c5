/*
 * Builds the "mine" page for a logged-in user. onCreateView registers the WeChat API client, then
 * init fills in the header, avatar, name, job number and position/store from the user VO in
 * AppContext and sends every row's click to onClick. Each onResume reloads the avatar and posts a
 * refresh request. On success the response is stored in the application and SharedPreferences, the
 * user type is checked against the accepted list, and init runs again to redraw. onClick opens
 * other activities, starts a WeChat share, or confirms logout, which stores the logged-out flag,
 * unbinds the token and opens the login or trial page.
 */
package com.obdebex.fragment.beautician;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obdebex.LoginActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.mine.AboutActivity;
import com.obdebex.activity.mine.FeedbackActivity;
import com.obdebex.activity.mine.ModifyPasswordActivity;
import com.obdebex.activity.mine.SettingActivity;
import com.obdebex.activity.mine.UserInfoActivity;
import com.obdebex.activity.probation.LoginProbationActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技师角色我的列表
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	private View mView;
	/**
	 * Snapshot of the user VO taken by init and replaced each time init runs again after a
	 * refresh; onResume reads it for the avatar URL, so init must have run first.
	 */
	private UserInfoVO userInfo;
	/**
	 * Found in init and reused by onResume to reload the avatar without another lookup.
	 */
	private CircleImageView headImage;
	private final static String RECOMMEND_TITEL="我向您推荐 美口袋专业运营管理专家！亲，请点击下载 *_*";
	private final static String RECOMMEND_URL="http://m.download.example/download.htm";
	//IWXAPI 是第三方app和微信通信的openApi接口
	private IWXAPI api;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_beautician_mine, container, false);
		// Runs before init, so api is set by the time the click listeners are wired.
		regToWx();
		init(mView);
		return mView;
	}
	
	private void init(View mView) {
		//设置title
		((TextView)mView.findViewById(R.id.head_title)).setText("我的");
		mView.findViewById(R.id.navBack).setVisibility(View.GONE);
		//用户基本信息
		userInfo=AppContext.getContext().getUserVO();
		
		mView.findViewById(R.id.id_mine_layout).setOnClickListener(this);
		
		((TextView)mView.findViewById(R.id.id_mine_modifyPsw)).setOnClickListener(this);
		
		//关于
		mView.findViewById(R.id.id_mine_about).setOnClickListener(this);
		//注销
		mView.findViewById(R.id.id_mine_logout).setOnClickListener(this);
		//意见反馈
		mView.findViewById(R.id.id_mine_feedback).setOnClickListener(this);
		//推荐好友
		mView.findViewById(R.id.id_mine_recommend).setOnClickListener(this);
		//设置
		mView.findViewById(R.id.id_mine_setting).setOnClickListener(this);
		
		//头像
		this.headImage = (CircleImageView) mView.findViewById(R.id.id_mine_image);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888; the default head drawable
		// is shown for an empty URI or a failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	  	.cacheOnDisk(true)
	  	.bitmapConfig(Bitmap.Config.RGB_565)
	  	.showImageForEmptyUri(R.drawable.my_head)
	  	.showImageOnFail(R.drawable.my_head)
	  	.build();
		StringBuffer originalImg = new StringBuffer();
		// The current-millis query parameter gives each load a distinct URL, e.g. url + "?" +
		// 123456789, so the loader fetches the image again instead of reusing the copy cached
		// under an earlier URL.
		originalImg.append(AppUtil.getBeautyHeadImgUrl(userInfo.beautid)).append("?").append(System.currentTimeMillis());
		ImageLoader.getInstance().displayImage(originalImg.toString(), this.headImage, options);
		//姓名
		TextView txt_mine_name=(TextView)mView.findViewById(R.id.id_mine_name);
		txt_mine_name.setText(userInfo.username);
		//工号
		TextView txt_mine_num=(TextView)mView.findViewById(R.id.id_mine_num);
		// A blank job number is replaced by an empty string, so the label reads just "工号:".
		String jobNo = StringUtil.isBlank(userInfo.jobno) ? "":userInfo.jobno;			
		txt_mine_num.setText(new StringBuilder().append("工号:").append(jobNo).toString());			
		//显示岗位和当前门店
		TextView txt_mine_type=(TextView)mView.findViewById(R.id.id_mine_type);
		// Shows position and store separated by a colon, e.g. position "A" at store "B" gives
		// "A:B".
		txt_mine_type.setText(new StringBuilder().
				append(userInfo.positionname).append(":").append(userInfo.beautname).toString());
	}

	@Override
	public void onResume() {
		// Repeats the timestamped avatar load on every resume, then posts the user-info refresh
		// whose success handler calls init again.
		super.onResume();
		// 头像
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.my_head)
				.showImageOnFail(R.drawable.my_head).build();
		StringBuffer originalImg = new StringBuffer();
		originalImg.append(AppUtil.getBeautyHeadImgUrl(userInfo.beautid))
				.append("?").append(System.currentTimeMillis());
		ImageLoader.getInstance().displayImage(originalImg.toString(),
				this.headImage, options);
		// 刷新本地用户信息
		freshenUserInfoTask();
	}
	
	private void logout(){
		SharedPreferences sharedPreferences =  getActivity().getSharedPreferences("logonContext", Context.MODE_PRIVATE);
		SPApplication app = (SPApplication) getActivity().getApplication();
		// The logged-out flag is set and persisted before the branch, so both the trial path and
		// the normal path store it.
		app.setHasLogon(AppConst.HasLogonStatus.NO.getId());
		
		AppHelper.saveLogonContext(app.getLogonContext(), sharedPreferences, getActivity());
		// Trial accounts (isTry equal to the YES id) clear local data and go to the trial page;
		// all other accounts keep their context and go to the login page.
		if (!StringUtil.isBlank(app.getIsTry()) && app.getIsTry().equals(AppConst.HasLogonStatus.YES.getId())) {
			// Runs before clearContext, so the token is read from AppContext before the local data
			// is cleared.
			unbindToken();//解绑token
			app.clearContext();//清除本地数据
			
			//去试用体验页面
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginProbationActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		} else {
			unbindToken();//解绑token
			gotoLoginPage();
		}
	}

	/**
	 * Both callbacks are empty, so logout neither waits for the unbind result nor reports a
	 * failure.
	 */
	private void unbindToken(){
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.UNBIND_TOKEN, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {}
			
			@Override
			public void doFail(String errMsg) {}
		});
	}
	
	private void gotoLoginPage(){
		Intent intent = new Intent();
    	intent.putExtra("action", getResources().getString(R.string.action_account));
		intent.setClass(getActivity(), LoginActivity.class);
    	startActivity(intent);
    	getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_mine_layout:
			startActivity(new Intent(getActivity(),UserInfoActivity.class));
			break;
		
		case R.id.id_mine_modifyPsw:
			Intent toMod=new Intent(getActivity(),ModifyPasswordActivity.class);
			startActivity(toMod);
			break;
			
		//关于	
		case R.id.id_mine_about:
			startActivity(new Intent(getActivity(),AboutActivity.class));
			break;
		//反馈
		case R.id.id_mine_feedback:
			Intent toFeedback=new Intent(getActivity(),FeedbackActivity.class);
			startActivity(toFeedback);
			break;
		case R.id.id_mine_recommend:
			// Without WeChat installed, a toast is shown and sendToWx is never reached.
			if(!api.isWXAppInstalled()){
				AppToast.show("未安装微信");
				return ;
			}
			sendToWx();
			break;
		case R.id.id_mine_setting:
			Intent toSet=new Intent(getActivity(),SettingActivity.class);
			startActivity(toSet);
			break;
		//注销
		case R.id.id_mine_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Only the positive button logs out. The negative button has a null listener, so it
			// just closes the dialog.
			builder.setTitle("提示").setMessage("您确定要退出"+getString(R.string.app_name)+"吗？").setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logout();
					// Finishes the host activity after logout has started the login or trial
					// activity.
					getActivity().finish();
				}
			}).setNegativeButton("取消", null).create();
			builder.show();
			break;
		}
	}
	
	//微信分享
	//注册到微信api接口中
	private void regToWx(){
		api=WXAPIFactory.createWXAPI(getActivity(),"WX_APP_ID_PLACEHOLDER",true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}
	
	private void sendToWx(){
		// The shared message is a webpage link to RECOMMEND_URL with RECOMMEND_TITEL as its title.
		WXWebpageObject wxObject=new WXWebpageObject();
		wxObject.webpageUrl=RECOMMEND_URL;
		WXMediaMessage mediaMessage=new WXMediaMessage(wxObject);
		mediaMessage.title=RECOMMEND_TITEL;
		
		try {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon);
			
			if(bmp!=null){
				// The app icon is scaled to a 200x200 thumbnail. If decoding or scaling throws,
				// the toast below shows the error and the message is still sent, without a
				// thumbnail.
				Bitmap thumbBmp=Bitmap.createScaledBitmap(bmp, 200, 200, true);
				if(thumbBmp!=null){
					mediaMessage.setThumbImage(thumbBmp);
					thumbBmp.recycle();
				}
			}
		} catch (Exception e) {
			AppToast.show("error:"+e.getMessage());
		}
		SendMessageToWX.Req req=new SendMessageToWX.Req();
		// Produces e.g. "webpage123456789", a unique id per request.
		req.transaction=buildTransaction("webpage");
		req.message=mediaMessage;
		// Item 0 sends the request to a chat session. Item 1 sends it to the timeline, but only
		// after the support-level check.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setItems(new String[] { "分享到微信会话", "分享到微信朋友圈" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									req.scene = SendMessageToWX.Req.WXSceneSession;
									api.sendReq(req);
								} else if (which == 1) {

									// If the installed WeChat reports a support level below this
									// constant, a toast asks for an update and nothing is sent.
									if (api.getWXAppSupportAPI() < 0x21020001) {
										AppToast.show("微信版本4.2以上支持，请更新微信版本");
										return;
									}
									req.scene = SendMessageToWX.Req.WXSceneTimeline;
									api.sendReq(req);
								}
							}
						}).create();
		dialog.show();
	  
	}
	  
	private String buildTransaction(final String type) {
		// A null type gives only the millis string; otherwise the type is prefixed to it.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	
	
	//刷新用户信息
	private void freshenUserInfoTask(){
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.FRESHEN_USER_INFO, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String json) {
				// Stores the response before the type check and before init reads the user VO
				// again.
				saveLoginInfo(json);
				
				String userType = AppContext.getContext().getUserType();
				//刷新用户类型不匹配
				if (!userType.equals(AppConst.UserType.Master.getId()) &&
						!userType.equals(AppConst.UserType.Amaldar.getId()) &&
						!userType.equals(AppConst.UserType.Manager.getId()) &&
						!userType.equals(AppConst.UserType.Beautician.getId()) &&
						!userType.equals(AppConst.UserType.Consultant.getId()) &&
						!userType.equals(AppConst.UserType.Finance.getId()) &&
						!userType.equals(AppConst.UserType.Reception.getId())) {
					AppToast.show("当前版本暂不支持您的账号类型,请更换帐号或者联系客服");
					((SPApplication)getActivity().getApplication()).clearContext();
					
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
					return;
				}
				
				// Redraws from the refreshed data; this also sets the listeners again and reloads
				// the avatar.
				init(mView);
			}
			
			@Override
			public void doFail(String errMsg) {}
		});
	}
	
	private void saveLoginInfo(String json){
		try {
			// The callback can arrive after the fragment has detached, when getActivity is null;
			// in that case nothing is saved.
			if (getActivity() != null && getActivity().getApplication() != null) {
				SPApplication app = (SPApplication) getActivity().getApplication();
				
				JSONObject obj = new JSONObject(json);
				// The "userInfo" value is read as a string and parsed again. A missing key or bad
				// JSON throws, and the catch leaves the stored login state as it was.
				String userInfo = obj.getString("userInfo");
				
				JSONObject userInfoObj = new JSONObject(userInfo);
				app.setUserInfo(userInfoObj);
				// Marks the session as logged in and writes the logon context to the same
				// "logonContext" preferences that logout uses.
				app.setHasLogon(AppConst.HasLogonStatus.YES.getId());
				
				SharedPreferences sp = (SharedPreferences) getActivity().getSharedPreferences(
						"logonContext", Context.MODE_PRIVATE);
				AppHelper.saveLogonContext(app.getLogonContext(), sp, getActivity());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
