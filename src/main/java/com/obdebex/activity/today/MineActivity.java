/*
 * Builds the settings screen for the logged-in user. The avatar, name, job number and position
 * line come from the UserInfoVO held by AppContext, and every row's tap goes through onClick. Most
 * rows just start another activity. Logout asks for confirmation, then clears the stored logon
 * state and sends the user to either the trial login screen or the normal login screen. Recommend
 * shares a download link to WeChat as a web page, which needs the IWXAPI that regToWx creates at
 * the end of init.
 */
package com.obdebex.activity.today;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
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
import com.obdebex.activity.BeauticianMainActivity;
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
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;

/**
 * 描述：设置
 */
public class MineActivity extends BaseActivity {

	private final static String RECOMMEND_TITEL = "我向您推荐 美口袋 专业运营管理专家！亲，请点击下载 *_*";

	private final static String RECOMMEND_URL = "http://download.example/download.htm";

	private UserInfoVO userInfo;

	private CircleImageView headImage;

	private View mView;

	/**
	 * Created by regToWx during init; onClick and sendToWx use it directly, so init must have run
	 * before any tap.
	 */
	private IWXAPI api;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		userInfo = AppContext.getContext().getUserVO();
		headImage = (CircleImageView) findViewById(R.id.id_mine_image);

		// 标题
		((TextView) findViewById(R.id.head_title)).setText("设置");

		// RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888, which halves
		// the avatar's memory. my_head is shown when the URI is empty or the load fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.my_head)
				.showImageOnFail(R.drawable.my_head).build();
		String headImg = AppUtil.getBeautyHeadImgUrl(userInfo.beautid);

		// The current time in milliseconds is appended as a query string, so every visit requests
		// a different URL and an avatar cached on disk from an earlier visit is not reused; a
		// changed photo therefore shows up.
		ImageLoader.getInstance().displayImage(
				headImg + "?" + System.currentTimeMillis(), headImage, options);

		// 名字
		((TextView) findViewById(R.id.id_mine_name)).setText(userInfo.username);
		// 工号
		((TextView) findViewById(R.id.id_mine_num)).setText("工号:"
				+ (StringUtil.isBlank(userInfo.jobno) ? "" : userInfo.jobno));
		// 所属类型
		String userType = AppContext.getContext().getUserType();// 类型
		if (!userType.equals(AppConst.UserType.Amaldar.getId())
				&& !userType.equals(AppConst.UserType.Beautician.getId())
				&& !userType.equals(AppConst.UserType.Consultant.getId())
				&& !userType.equals(AppConst.UserType.Manager.getId())
				&& !userType.equals(AppConst.UserType.Master.getId())) {
			userType.equals(AppConst.UserType.Reception.getId());
		}
		((TextView) findViewById(R.id.id_mine_type))
				.setText(userInfo.positionname + ":" + userInfo.beautname);

		// 头像
		findViewById(R.id.id_mine_layout).setOnClickListener(this);
		// 修改密码
		findViewById(R.id.id_mine_modifyPsw).setOnClickListener(this);
		// 意见反馈
		findViewById(R.id.id_mine_feedback).setOnClickListener(this);
		// 关于
		findViewById(R.id.id_mine_about).setOnClickListener(this);
		// 退出登陆
		findViewById(R.id.id_mine_logout).setOnClickListener(this);
		// 向好友推荐
		findViewById(R.id.id_mine_recommend).setOnClickListener(this);
		// 高级设置
		findViewById(R.id.id_mine_setting).setOnClickListener(this);
		// 返回
		findViewById(R.id.navBack).setOnClickListener(this);

		regToWx();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_mine_layout:
			// 头像
			startActivity(new Intent(this, UserInfoActivity.class));
			break;
		case R.id.id_mine_modifyPsw:
			// 修改密码
			startActivity(new Intent(this, ModifyPasswordActivity.class));
			break;
		case R.id.id_mine_feedback:
			// 意见反馈
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.id_mine_about:
			// 关于
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.id_mine_logout:
			// 退出
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示")
					.setMessage("您确定要退出" + getString(R.string.app_name) + "吗？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									logout();
									finish();
								}

							}).setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.id_mine_recommend:
			// 向好友推荐
			if (!api.isWXAppInstalled()) {

				AppToast.show("未安装微信");
			} else {

				sendToWx();
			}
			break;
		case R.id.id_mine_setting:
			// 设置
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.navBack:
			finish();
			break;
		}
	}

	// 注册到微信
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * @description: 调用微信
	 */
	private void sendToWx() {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = RECOMMEND_URL;

		final WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = RECOMMEND_TITEL;

		// One request is built before the dialog is shown and is shared by both choices; only its
		// scene is set once the user picks an item.
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String[] items = new String[] { "分享到微信会话", "分享到微信朋友圈" };
		DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 0 shares to a chat session and 1 shares to the
				// timeline.
				if (which == 0) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);

				} else if (which == 1) {

					// Timeline sharing needs a minimum WeChat API level. If the reported level is
					// below the constant checked next, a toast asks the user to update and nothing
					// is sent.
					int wxSdkVersion = api.getWXAppSupportAPI();
					// 朋友圈分享所需的最低微信 SDK 版本
					if (wxSdkVersion < 0x21020001) {
						AppToast.show("微信版本4.2以上支持，请更新微信版本");

						return;
					} else {

						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					}

				}

			}
		};
		builder.setItems(items, dialogButtonListener);

		AlertDialog ad = builder.create();
		ad.show();
	}

	private String buildTransaction(final String type) {
		// The type is put in front of the current time in milliseconds, so "webpage" with 1234
		// gives "webpage1234"; a null type gives only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	// 退出所有
	private void logout() {
		// Mode 0 is MODE_PRIVATE. The logon context is written here after hasLogon is set to NO,
		// so the saved state no longer records a login.
		SharedPreferences logonSp = getSharedPreferences("logonContext", 0);
		SPApplication application = (SPApplication) getApplication();
		application.setHasLogon(AppConst.HasLogonStatus.NO.getId());
		AppHelper.saveLogonContext(application.getLogonContext(), logonSp, this);
		// A trial login is one whose isTry equals the YES id; a blank isTry goes to the normal
		// login page.
		if (!StringUtil.isBlank(application.getIsTry())
				&& application.getIsTry().equals(AppConst.HasLogonStatus.YES.getId())) {// 试用登录
			// The token is read from AppContext when this call is made, which is before
			// clearContext runs. The request is sent asynchronously and both callbacks ignore the
			// result.
			unbindToken();
			application.clearContext();
			Intent intent = new Intent();
			intent.setClass(this, LoginProbationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			// The main activity is finished through its static instance so that it is not left in
			// the back stack behind the trial login screen.
			BeauticianMainActivity.instance.finish();
		} else {
			gotoLoginPage();
		}

	}

	private void unbindToken() {
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.UNBIND_TOKEN, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {

					}

					@Override
					public void doFail(String result) {
					}

				});
	}

	/**
	 * @description: 页面跳转
	 *
	 */
	private void gotoLoginPage() {
		Intent intent = new Intent();
		// The action extra passes the action_account string resource to LoginActivity; the slide
		// animation is the same one used on the trial path.
		intent.putExtra("action",
				getResources().getString(R.string.action_account));
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mine;
	}
}
