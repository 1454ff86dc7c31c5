/*
 * Runs the screen that starts and stops an automated WeChat group-send run, which
 * WxAutoClickAccessibilityService carries out. The screen and the service coordinate only through
 * that service's static fields. onCreate reads the overlay permission, the accessibility switch
 * and the service's IsZanStart flag to label the two buttons. The start button passes a membership
 * check before startAutoQunfa toggles the run. The overlay button sends the user to the system
 * overlay-permission page, and onActivityResult relabels that button on return.
 */
package com.obdebex.activity.job.toker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.activity.pay.PayListActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.wechathelper.WxAutoClickAccessibilityService;

import java.util.List;

public class WxAutoQunfaActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Shown only while a run is active; it tells the user to open WeChat and go to the group-send
	 * helper there.
	 */
	private String tipInfo="*温馨提示：\n 1.当按钮灰显处关闭状态时请打开微信;\n 2.我 - 设置 - 通用 - 辅助功能 - 群发助手.";
	private EditText startNumText;


	private	TextView tipText;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toker_qunfa);

		((TextView) findViewById(R.id.head_title)).setText("群发助手");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		findViewById(R.id.floatWindow_btn).setOnClickListener(this);
		
		// Holds the starting number: startAutoQunfa reads it into the service, and onCreate
		// refills it from MaxPerson when a run is already active.
		startNumText = (EditText)findViewById(R.id.id_toker_startnum);

		//		检测悬浮窗权限是否开启
		if (!Settings.canDrawOverlays(this))
		{
			((Button) findViewById(R.id.floatWindow_btn)).setText("开启悬浮窗");
			((Button) findViewById(R.id.floatWindow_btn)).setBackgroundResource(R.drawable.btn_bank_confirm_selector);
		} 
		else 
		{
			((Button) findViewById(R.id.floatWindow_btn)).setText("关闭悬浮窗");
			((Button) findViewById(R.id.floatWindow_btn)).setBackgroundResource(R.drawable.background_gray_solid);
		}
		/**
		 * 检测无障碍模式是否开启
		 */
		tipText=(TextView) findViewById(R.id.txt_tip);
		// Picks one of three states: accessibility off shows an enable prompt, on with IsZanStart
		// set shows the running state, and on without it shows the start label.
		if (!isAccessibilitySettingsOn(WxAutoQunfaActivity.this))
		{
			((Button) findViewById(R.id.confirm_btn)).setText("开启无障碍");
			((Button) findViewById(R.id.confirm_btn)).setBackgroundResource(R.drawable.btn_bank_confirm_selector);
		} 
		else 
		{
			if (WxAutoClickAccessibilityService.IsZanStart) 
			{
				((Button) findViewById(R.id.confirm_btn)).setBackgroundResource(R.drawable.background_gray_solid);
				((Button) findViewById(R.id.confirm_btn)).setText("关闭无障碍");
				// Puts the service's MaxPerson into the field, so reopening the screen during a
				// run shows that value.
				startNumText.setText(String.valueOf(WxAutoClickAccessibilityService.MaxPerson));
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(tipInfo);

			} 
			else 
			{
				((Button) findViewById(R.id.confirm_btn)).setText("开始");
				((Button) findViewById(R.id.confirm_btn)).setBackgroundResource(R.drawable.btn_bank_confirm_selector);
				tipText.setVisibility(View.GONE);


			}

		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.navBack:
			this.finish();
			break;

			// 无障碍辅助
		case R.id.confirm_btn:

			// VIP users start at once. Others need a non-null licensedate and a licenseday above
			// zero, so licenseday 0 opens PayListActivity and starts nothing.
			if(AppUtil.isVIP())
			{
				startAutoQunfa();

			}else 
			{
				UserInfoVO userinfo=AppContext.getContext().getUserVO();
				if(userinfo.licensedate==null||userinfo.licenseday<=0)
				{
					Intent intent=new Intent(WxAutoQunfaActivity.this,PayListActivity.class);
					startActivity(intent);
				}else 
				{
					startAutoQunfa();
				}

			}

			break;
			// 跳转到权限申请页面
		case R.id.floatWindow_btn:
			//				检测悬浮窗权限是否开启
			if (!Settings.canDrawOverlays(this))
			{
				((Button) findViewById(R.id.floatWindow_btn)).setText("开启悬浮窗");
				((Button) findViewById(R.id.floatWindow_btn)).setBackgroundResource(R.drawable.btn_bank_confirm_selector);
			} 
			else 
			{
				((Button) findViewById(R.id.floatWindow_btn)).setText("关闭悬浮窗");
				((Button) findViewById(R.id.floatWindow_btn)).setBackgroundResource(R.drawable.background_gray_solid);				
			}

			// The settings page opens on every click, whatever the current state. The labels set
			// just above show the state before the visit, and onActivityResult refreshes them once
			// the user comes back.
			Intent intent1 =new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");//悬浮窗权限设置页
			intent1.setData(Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent1, 0);
			break;
		}
	}
	private void startAutoQunfa() 
	{

		// Type 6 and reset() run before the toggle, so stopping a run also resets the service.
		WxAutoClickAccessibilityService.Type = 6;
		WxAutoClickAccessibilityService.reset();

		// IsZanStart alone chooses between stop and start. The stop branch clears only that flag
		// and leaves IsQunFaStart as it is.
		if (WxAutoClickAccessibilityService.IsZanStart)
		{
			((Button) findViewById(R.id.confirm_btn)).setText("开始");
			((Button) findViewById(R.id.confirm_btn)).setBackgroundResource(R.drawable.btn_bank_confirm_selector);
			WxAutoClickAccessibilityService.IsZanStart = false;
			tipText.setVisibility(View.GONE);

		} else 
		{
			// An empty field gives Start = 1 and "5" gives Start = 5. Text that is not an integer
			// makes Integer.valueOf throw NumberFormatException.
			WxAutoClickAccessibilityService.Start=startNumText.getText().toString().equals("")?1:Integer.valueOf(startNumText.getText().toString());
			((Button) findViewById(R.id.confirm_btn)).setBackgroundResource(R.drawable.background_gray_solid);
			((Button) findViewById(R.id.confirm_btn)).setText("关闭");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(tipInfo);
			// When the service is not enabled, goAccess is tried first, and if it throws, the
			// general Settings screen opens. IsQunFaStart is set in either case.
			if (!isAccessibilitySettingsOn(this)) 
			{
				try 
				{
					WxAutoClickAccessibilityService.goAccess(this);
				} catch (Exception e) 
				{
					Intent intent3 = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent3);
				}
			}
			WxAutoClickAccessibilityService.IsQunFaStart = true; 

		}



	}
	/**
	 * Returns true only when the global accessibility switch reads 1 and the colon-separated list
	 * of enabled services holds "package/canonical class name". The match ignores case. For
	 * example, with package com.obdebex the entry would be
	 * "com.obdebex/com.obdebex.wechathelper.WxAutoClickAccessibilityService".
	 */
	private boolean isAccessibilitySettingsOn(Context mContext) 
	{
		String yourService=this.getPackageName() + "/"+ WxAutoClickAccessibilityService.class.getCanonicalName();

		// Starts at 0 so that a missing setting, caught below, counts as switched off.
		int accessibilityEnabled = 0;
		try {
			accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(),Settings.Secure.ACCESSIBILITY_ENABLED);

		} catch (Settings.SettingNotFoundException e) 
		{
			// 未找到该设置时按未开启处理
		}
		TextUtils.SimpleStringSplitter mStringColonSplitter =new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1) 
		{
			String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			// A null list means no services are enabled, so the method falls through to false.
			if (settingValue != null) 
			{
				mStringColonSplitter.setString(settingValue);
				while (mStringColonSplitter.hasNext()) {
					String componentName = mStringColonSplitter.next();
					if (componentName.equalsIgnoreCase(yourService)) {
						return true;
					}
				}
			}
		} 


		return false;
	}
	/** 
	 * 重新设置activity在任务列表中显示的位置  
	 */   
	private void resetAndReturnApp()
	{   
		// Looks at up to three running tasks and moves the first one whose top activity belongs to
		// this package to the front, together with the home screen.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);  

		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(3);  
		for (ActivityManager.RunningTaskInfo rti : taskList)
		{  
			if (getPackageName().equals(rti.topActivity.getPackageName()))
			{      
				am.moveTaskToFront(rti.id, ActivityManager.MOVE_TASK_WITH_HOME);  
				break;   
			}  

		}  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after any result, without checking the request or result code, so the overlay
		// button always matches the current permission.
		if (!Settings.canDrawOverlays(this))
		{  
			((Button) findViewById(R.id.floatWindow_btn)).setText("开启悬浮窗");
			((Button) findViewById(R.id.floatWindow_btn)).setBackgroundResource(R.drawable.btn_bank_confirm_selector);
		} 
		else 
		{
			((Button) findViewById(R.id.floatWindow_btn)).setText("关闭悬浮窗");
			((Button) findViewById(R.id.floatWindow_btn)).setBackgroundResource(R.drawable.background_gray_solid);
		}

	}

}
