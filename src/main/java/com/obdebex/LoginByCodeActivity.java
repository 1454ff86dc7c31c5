/*
 * Lets a user log in with a phone number and an SMS verification code. Typing a number enables the
 * send-code toggle. getUserCode posts SEND_CODE, keeps the returned usercode, locks the number
 * field and starts a 90-second resend countdown that handler and runnable drive. goLogin then
 * posts GO_LOGIN with the number, usercode and typed code. saveLoginInfo stores the result in the
 * application object, and the user either reaches the beautician main screen or sees a
 * no-permission dialog. The hasBind flag, set by getBindState, decides whether saveLoginInfo
 * overwrites the stored token and user info.
 */
package com.obdebex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.activity.probation.LoginProbationActivity;
import com.obdebex.activity.probation.RegisterProbationActivity;
import com.obdebex.activity.register.RegisterActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.DataModel;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.push.BaiduPushUtils;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <B>说明：</B><br/>
 *     验证码登录
 */
public class LoginByCodeActivity extends BaseActivity {
	/**
	 * Only getBindState sets this, and it runs only from the unbind click and clearText, so until
	 * unbind is pressed it stays false and every login stores a fresh token.
	 */
	private boolean hasBind;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		//设置顶部标题
		((TextView)findViewById(R.id.head_title)).setText("手机验证码登录");
		
		//添加监听器
		findViewById(R.id.navBack).setOnClickListener(this);

		// The toggle starts checked and unclickable, shown grey, until AccountTextWatcher sees a
		// non-blank number.
		loginButton = (Button) findViewById(R.id.id_login_login);
		loginButton.setOnClickListener(this);

		smsButton = (ToggleButton) findViewById(R.id.id_login_sms);
		smsButton.setClickable(false);				//设置初始不可点
		smsButton.setChecked(true);					//设置按钮状态为选中,即灰色

		nameText = (EditText) findViewById(R.id.id_login_name);
		codeText = (EditText) findViewById(R.id.id_login_verifycode_editText);
		// The code field also uses the phone keypad, since codes are typed as digits.
		codeText.setInputType(InputType.TYPE_CLASS_PHONE);		// 使用电话号码键盘
		smsButton.setOnClickListener(this);
		nameText.addTextChangedListener(new AccountTextWatcher());			// 给手机号码编辑框加入监听器，来控制发送验证码按钮的是否可点
		findViewById(R.id.id_login_unbind).setOnClickListener(this);
		findViewById(R.id.id_login_register).setOnClickListener(v -> gotoRegisterPager());
		findViewById(R.id.id_login_probation).setOnClickListener(v -> gotoProbationPager());

	}

	/**
	 * Enables the send-code toggle only while the trimmed number is non-empty. For example, "  "
	 * trims to length 0, so the toggle stays grey. clearText's setText("") also passes through
	 * here and greys it again.
	 */
	private class AccountTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			int count = nameText.getText().toString().trim().length();
			if (count > 0) {
				smsButton.setClickable(true);
				smsButton.setChecked(false);
			} else {
				smsButton.setClickable(false);
				smsButton.setChecked(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
	 * Server token returned by SEND_CODE under the "usercode" key and echoed back on login. It
	 * stays "" if no code was requested or the reply failed to parse.
	 */
	private String usercode = "";

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_login_login:
			goLogin();
			break;
		case R.id.id_login_sms:
			// A click on a ToggleButton flips its checked state first, so this resets it to
			// unchecked while the request runs. After a failed send the toggle is left usable for
			// a retry.
			smsButton.setChecked(false);
			getUserCode();
			break;
		// The bind state is read before the app context is cleared, and that hasBind decides whether
		// unbindToken runs. clearText then re-reads the cleared state.
		case R.id.id_login_unbind:
			getBindState();
			if (hasBind)
				unbindToken();
			clearBindApp();
			clearText();
			break;
		case R.id.navBack:
			finish();
		default:
		}
	}

	private void gotoRegisterPager() {
		Intent intent = new Intent();
		intent.setClass(LoginByCodeActivity.this, RegisterActivity.class);
		this.startActivity(intent);
		finish();
	}

	/**
	 * The "hadTry" flag in the "tryContext" preferences picks the screen: true opens the probation
	 * login, false or absent opens probation registration. This activity finishes either way.
	 */
	private void gotoProbationPager() {
		SharedPreferences preferences = getSharedPreferences("tryContext",
				MODE_PRIVATE);
		boolean hadTry = preferences.getBoolean("hadTry", false);
		Intent intent = new Intent();
		if (hadTry) {
			intent.setClass(LoginByCodeActivity.this,
					LoginProbationActivity.class);
		} else {
			intent.setClass(LoginByCodeActivity.this,
					RegisterProbationActivity.class);
		}
		this.startActivity(intent);
		/*-----------------跳转后本activity结束掉-----------------*/
		this.finish();

	}

	/**
	 * Clears the application context and shows the success message without waiting on
	 * unbindToken's request. That request already read the token, so clearing here does not change
	 * what was sent.
	 */
	public void clearBindApp() {
		SPApplication app = (SPApplication) getApplication();
		app.clearContext();
		AppHelper.showMessage(this, R.string.alerttitle_info, R.string.msg_clearbindsuccess);
	}

	/**
	 * Resets hasBind first, so each call reflects the current user object. A non-blank login name
	 * is copied into the number field, which is then locked.
	 */
	private void getBindState() {
		hasBind = false;
		UserInfoVO info;
		info = ((SPApplication) getApplication()).getUserVO();
		String userName = info.loginname;
		if (userName != null && !StringUtil.isBlank(userName)) {
			nameText.setText(userName);
			nameText.setEnabled(false);
			hasBind = true;
		}
	}

	/**
	 * The emptiness test is not trimmed, so a spaces-only entry would be posted. The watcher keeps
	 * the toggle grey in that case, though.
	 */
	private void getUserCode() {
		String name = nameText.getText().toString();
		if (name == null || name.equals("")) {
			AppToast.show("请输入手机号");
			return;
		}
		// The request carries only the login name, keyed by the model's id, and goes out with an
		// empty token.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(DataModel.UserInfoModel.LoginName.getId(), name);
		final WaitDialog dialog = DialogHelper.getWaitDialog(LoginByCodeActivity.this,
				"正在获取验证码...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(LoginByCodeActivity.this, "",
				BeauticianCommand.SEND_CODE, params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String userCode) {
						// A malformed reply only logs here. The steps below still lock the field
						// and start the countdown, and login will then send an empty usercode.
						try {
							usercode = new JSONObject(userCode).getString("usercode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						nameText.setEnabled(false);
						setButtonTime();
						codeText.addTextChangedListener(new CodeTextWatcher());
					}

					@Override
					public void doFail(final String error) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Greys and locks the toggle and shows 90 seconds. The first tick is posted one second later.
	 */
	private void setButtonTime() {
		smsButton.setChecked(true);
		smsButton.setClickable(false);
		resendSMSTime = 90;
		smsButton.setText("重新发送\n还有" + resendSMSTime + "秒");
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * Created during construction on the UI thread, so the runnable's view updates run on that
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Each tick lowers the count by one and reposts itself. Starting at 90, the label reaches "0"
	 * after 90 ticks, and the tick after that, about 91 seconds after sending, re-enables the
	 * toggle and stops reposting.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (smsButton != null) {
				if (resendSMSTime <= 0) {
					// Drops any still-queued copy of this runnable so the countdown cannot restart
					// on its own.
					handler.removeCallbacks(runnable);
					smsButton.setClickable(true);
					smsButton.setChecked(false);
				} else {
					resendSMSTime--;
					smsButton.setText("重新发送\n还有" + resendSMSTime + "秒");
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Seconds left before a resend is allowed. setButtonTime sets it, and only the runnable counts
	 * it down.
	 */
	private int resendSMSTime;				
	private ToggleButton smsButton;			// 发送验证码按钮

	private Button loginButton;
	private EditText nameText;
	private EditText codeText;

	/**
	 * Both fields are checked untrimmed, number first, so only one toast shows per attempt.
	 */
	private void goLogin() {
		String name = nameText.getText().toString();
		String code = codeText.getText().toString();
		if (name == null || name.equals("")) {
			AppToast.show("请输入手机号");
			return;
		} else if (code == null || code.equals("")) {
			AppToast.show("请输入验证码");
			return;
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(DataModel.UserInfoModel.LoginName.getId(), name);
			// The usercode from the earlier SEND_CODE reply goes back with the typed phone code.
			params.put("usercode", usercode);
			params.put("phonecode", code);
			// apptype and mode are sent as fixed strings, and appseq carries the push channel id.
			params.put("apptype", "0");
			params.put("appseq", BaiduPushUtils.getChannelIdInfo());
	        params.put("mode", "1");

			final WaitDialog dialog = DialogHelper.getWaitDialog(LoginByCodeActivity.this,
					"正在登录...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			HttpClientBase.postAsyn(LoginByCodeActivity.this, "",
					BeauticianCommand.GO_LOGIN, params, new HttpClientBase.ResultCallback() {

						@Override
						public void doSuccess(final String result) {
							dialog.dismiss();
							saveLoginInfo(result);
							Intent intent = new Intent();
							UserInfoVO info = AppContext.getContext().getUserVO();
							// A blank beautician id or an org id of "0" means the account may not
							// log in. The context is cleared so the token just saved is not kept,
							// and the user stays on this screen.
							if (StringUtil.isBlank(info.beautid) || info.orgid.equals("0")) {
								// 如果通过登录拿不到美容师ID或者机构ID为0
								((SPApplication) getApplication()).clearContext(); 	// 需要清除前面存储的TOKEN等信息
								AlertDialog.Builder builder = new AlertDialog.Builder(
										LoginByCodeActivity.this);
								builder.setTitle(R.string.alerttitle_info)
										.setMessage("暂无登录权限，请联系客服！")
										.setIcon(android.R.drawable.ic_dialog_info)
										.setPositiveButton("确定", null).create();
								builder.show();
							} else {
								intent.setClass(LoginByCodeActivity.this,
										BeauticianMainActivity.class);
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void doFail(final String error) {
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * <b>说明：</b><br>
	 * 保存登录成功后获取的数据及信息。
	 * 
	 * @param result
	 */
	private void saveLoginInfo(String result) {
		// When hasBind is true, the existing token and user info are kept and only the status
		// flags change. When it is false, a parse failure jumps to the catch before the flags and
		// preferences are written.
		try {
	    	SPApplication app = (SPApplication)getApplication();
	    	if (!hasBind){
	        	String token = new JSONObject(result).getString("token");
	        	String userInfo = new JSONObject(result).getString("userInfo");
	        	app.setUserInfo(new JSONObject(userInfo));
	        	app.setToken(token);
	    	}
	    	// Marks the session as a real, non-trial login, then persists the logon context to the
	    	// "logonContext" preferences.
	    	app.setIsTry(AppConst.HasLogonStatus.NO.getId());
	    	app.setHasLogon(AppConst.HasLogonStatus.YES.getId());
			// 记录登录的一些信息
	    	SharedPreferences sharedPreferences = getSharedPreferences("logonContext", MODE_PRIVATE);
	    	AppHelper.saveLogonContext(app.getLogonContext(), sharedPreferences, this);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the token before clearBindApp clears the context, which is why the unbind click calls
	 * this first. Both outcomes only close the dialog.
	 */
	private void unbindToken() {
		String token = AppContext.getContext().getToken();
		final WaitDialog dialog = DialogHelper.getWaitDialog(LoginByCodeActivity.this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(LoginByCodeActivity.this, token,
				BeauticianCommand.UNBIND_TOKEN, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(final String result) {
						dialog.dismiss();
					}

					@Override
					public void doFail(final String error) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Emptying the number field also greys the send-code toggle through AccountTextWatcher. If the
	 * user object still has a login name, getBindState refills the field and locks it again.
	 */
	private void clearText() {
		nameText.setText("");
		codeText.setText("");
		nameText.setEnabled(true);
		getBindState();
	}

	/**
	 * Back returns false only while the logon status is NO. Every other key, and Back after logon,
	 * returns true without calling super, so this activity reports them as handled.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		SPApplication app = ((SPApplication)getApplication());
        if (keyCode == KeyEvent.KEYCODE_BACK && app.getHasLogon() != null && app.getHasLogon().equals(AppConst.HasLogonStatus.NO.getId())) {
            return false;
        }
        return true;
    }

	/* (non-Javadoc)
	 * @see com.obdebex.ui.activity.base.BaseActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_code;
	}
	
	private class CodeTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			int count_code = codeText.getText().toString().trim().length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
