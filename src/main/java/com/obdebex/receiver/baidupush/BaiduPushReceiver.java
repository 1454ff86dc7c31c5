package com.obdebex.receiver.baidupush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.obdebex.SplashActivity;
import com.obdebex.activity.AppointActivity;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.activity.job.cashier.ConsumeBillActivity;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.activity.today.news.TodayNewsActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.utils.push.BaiduPushUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 百度推送 
 * @ClassName BaiduPushReceiver
 *
 */
public class BaiduPushReceiver extends PushMessageReceiver {
	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 * @return none
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		BaiduPushUtils.saveChannelIdInfo(channelId);

	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
	
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		//判断app进程是否存活
	
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isAlive = false;;
		for (ActivityManager.RunningTaskInfo taskInfo : am.getRunningTasks(100)) {
			
			if(taskInfo.topActivity.getPackageName().equals("com.obdebex.shoppass") || taskInfo.baseActivity.getPackageName().equals("com.obdebex.shoppass") ){
			//如果程序在运行前就已启动,什么都不做.直接跳到对应界面
				isAlive = true;
				break;
			}
		}
		//判断是否是登录状态
		boolean isLogon = false;
		Map<String,String> logonContext = AppHelper.getLogonContextFromShare(AppContext.getContext().getSharedPreferences("logonContext",Context.MODE_PRIVATE));
		
		if(logonContext != null){
			if(!logonContext.get("hasLogon").equals(AppConst.HasLogonStatus.NO.getId()) && logonContext.get("hasLogon").equals(AppConst.HasLogonStatus.YES.getId())){
				isLogon = true;
			}
		}
		
		
		//如果app不在运行
		if(!isAlive){
			//启动闪屏
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), SplashActivity.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
		
		if(isLogon){
				try {
				JSONObject contentjson = new JSONObject(customContentString);
				final String token = contentjson.getString("token");
			//判断是不是本设备
				if(token.equals(AppContext.getContext().getToken()) ){
					final int code = contentjson.getInt("code");
					
					Handler handler=new Handler();
					Runnable runnable=new Runnable(){
					@Override
					public void run() {
						Intent intent = new Intent();

						// 按推送类型跳转到对应界面
						switch (code) {
							case 0:
								intent.setClass(context.getApplicationContext(), AppointActivity.class);
								break;
								
							case 1:
								intent.setClass(context.getApplicationContext(), ConsumeBillActivity.class);
								break;
							case 2:
								intent.setClass(context.getApplicationContext(), StaffActivity.class);
								break;
							case 3:
								intent.setClass(context.getApplicationContext(), BeauticianMainActivity.class);
								break;
							case 4:
								intent.setClass(context.getApplicationContext(), TodayNewsActivity.class);
								break;
							}
						
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(intent);
						
					}};
					
					
						handler.postDelayed(runnable, 1000);
				}
				} catch (JSONException e) {
					e.printStackTrace();
			}
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param successTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.unbindAppChannel() 的回调函数
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	/**
	 * 当前SDK的通知方式为 通知栏显示及通知声音 下天送的通知时调用。 开发者可以在此方法中自定义通知的显示。 注：
	 * 需要java代码中设置通知的display方式。
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 * @param customContentString
	 *            自定义内容内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
	}

}
