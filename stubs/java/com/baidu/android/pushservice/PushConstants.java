/* Stand-in for the Baidu push SDK (PushConstants): the login type of PushManager.startWork, and the actions and extras of the intents that hand push events to PushMessageReceiver. */
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;

	public static final String ACTION_BIND = "com.baidu.android.pushservice.standin.BIND";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.standin.MESSAGE";
	public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.standin.NOTIFICATION_ARRIVED";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.standin.NOTIFICATION_CLICKED";

	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
}
