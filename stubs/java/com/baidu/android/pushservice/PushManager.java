/*
 * Stand-in for the Baidu push SDK (PushManager): there is no push server here. startWork binds
 * at once with a fixed stand-in channel id ("standin-channel") and hands onBind, on the main
 * thread, to each receiver of the app's manifest that extends PushMessageReceiver, as the push
 * service would after a successful bind. No message is ever pushed by it.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class PushManager {
	public static final String CHANNEL_ID = "standin-channel";
	public static final String USER_ID = "standin-user";

	public static void startWork(Context context, int loginType, final String apiKey) {
		final Context app = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(PushConstants.ACTION_BIND);
				intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
				intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
				intent.putExtra(PushConstants.EXTRA_USER_ID, USER_ID);
				intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, CHANNEL_ID);
				intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
				deliver(app, intent);
			}
		});
	}

	/** 交给应用清单里的 PushMessageReceiver */
	static void deliver(Context app, Intent intent) {
		ActivityInfo[] receivers;
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_RECEIVERS);
			receivers = info.receivers;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if (receivers == null) {
			return;
		}
		for (ActivityInfo receiver : receivers) {
			try {
				Class<?> type = Class.forName(receiver.name);
				if (PushMessageReceiver.class.isAssignableFrom(type)) {
					((PushMessageReceiver) type.newInstance()).onReceive(app, intent);
				}
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
	}
}
