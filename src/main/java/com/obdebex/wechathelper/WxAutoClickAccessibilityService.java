package com.obdebex.wechathelper;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信自动操作无障碍服务：拓客狗各页面设好任务类型后，打开微信即按类型在微信界面上逐个点击。
 * The run state lives in static fields that the toker screens read and set.
 */
public class WxAutoClickAccessibilityService extends AccessibilityService {

	public static final String WX_PACKAGE = "com.tencent.mm";

	/** 任务类型：0 附近拓客 1 群内拓客 2 朋友圈点赞 3 添加好友 6 群发助手 */
	public static int Type = 0;
	/** 从第几个开始 */
	public static int Start = 1;
	/** 当前进行到第几个 */
	public static int MaxPerson = 0;
	/** 任务正在微信中运行 */
	public static boolean IsZanStart = false;
	/** 已请求开始：下次进入微信时开始运行 */
	public static boolean IsQunFaStart = false;
	/** 待添加的好友（微信号/手机号），Type 3 用 */
	public static List<String> Friends = new ArrayList<String>();

	/** 每种任务在微信界面上点击的按钮文字 */
	private static final String[] ACTIONS = { "打招呼", "添加到通讯录", "赞", "添加到通讯录", "", "", "发送" };

	private static boolean connected = false;

	/** 重置进度与开始请求，不改变运行状态 */
	public static void reset() {
		MaxPerson = 0;
		IsQunFaStart = false;
	}

	/** 打开系统无障碍设置页，让用户开启本服务 */
	public static void goAccess(Context context) {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 服务是否已被系统连接（无障碍已开启） */
	public static boolean isConnected() {
		return connected;
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		connected = true;
	}

	@Override
	public void onDestroy() {
		connected = false;
		super.onDestroy();
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getPackageName() == null || !WX_PACKAGE.equals(event.getPackageName().toString())) {
			return;
		}
		if (IsQunFaStart) {
			IsQunFaStart = false;
			IsZanStart = true;
			MaxPerson = Start;
		}
		if (!IsZanStart) {
			return;
		}
		AccessibilityNodeInfo root = getRootInActiveWindow();
		if (root != null) {
			step(root);
		}
	}

	/** 在当前微信界面上执行一步：点击第 MaxPerson 个对应按钮 */
	void step(AccessibilityNodeInfo root) {
		if (Type < 0 || Type >= ACTIONS.length || ACTIONS[Type].length() == 0) {
			return;
		}
		if (Type == 3 && MaxPerson > Friends.size()) {
			IsZanStart = false;
			return;
		}
		List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(ACTIONS[Type]);
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		AccessibilityNodeInfo node = nodes.get(0);
		while (node != null && !node.isClickable()) {
			node = node.getParent();
		}
		if (node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
			MaxPerson++;
		}
	}

	@Override
	public void onInterrupt() {
		IsZanStart = false;
	}
}
