/*
 * Singleton Handler that shows CustomToast messages one at a time from a FIFO queue whose head is
 * the message on screen. Three message codes form a cycle: showTop inspects the head, createView
 * attaches and reveals its view and schedules the hide step after the message's delay, and
 * showByWindow drops the head, hides or detaches its view and posts showTop for the next message.
 * show starts the cycle only when the queue was empty, while showTopByWin drains the queue at once
 * and cancels pending steps. The no-argument Handler constructor binds the handler to the looper
 * of the thread that first calls getInstance.
 */
package com.obdebex.apputil.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obdebex.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 统一管理提示消息的显示队列
 */
class TostHandler extends Handler {
	private static TostHandler instance;
	private Queue queue = new LinkedList();

	static TostHandler getInstance() {
		synchronized (TostHandler.class) {
			if (instance == null) {
				instance = new TostHandler();
			}
		}
		return instance;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case -1040157475:
			createView((CustomToast) message.obj);
			break;
		case -1040155167:
			showByWindow((CustomToast) message.obj);
			break;
		case 794631:
			showTop();
			break;
		default:
			super.handleMessage(message);
		}
	}

	/**
	 * Adds the view as a non-focusable, non-touchable toast-type window at the top of the screen,
	 * shifted down by 48 scaled through AppTostPosition: a 1080-pixel short side gives 48 × 1080 /
	 * 480 = 108 pixels.
	 */
	private void addMessView(Context context, View view, ViewGroup.LayoutParams viewGroup) {
		WindowManager wm = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.height= WindowManager.LayoutParams.WRAP_CONTENT;    //设置窗口高度
		wmParams.width= WindowManager.LayoutParams.WRAP_CONTENT;      //设置窗口宽度
		wmParams.format = PixelFormat.TRANSLUCENT; // 图片格式
		wmParams.windowAnimations = R.style.AppToast;//设置进入退出动画效果
		wmParams.type = WindowManager.LayoutParams.TYPE_TOAST; // Toast 类型窗口
		wmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON //显示期间保持屏幕常亮
		| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //窗口不获取输入焦点
		| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; // 窗口不接收触控事件
		wmParams.gravity = Gravity.TOP;// 设置位置
		wmParams.y = AppTostPosition.dipToPx(48);
		wmParams.alpha = 50.0f;
		wmParams.setTitle("Toast");
		wm.addView(view, wmParams);
	}

	private void showByWindow(CustomToast appMessage) {
		try {
			WindowManager wm = (WindowManager) appMessage.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				if (!appMessage.getVisible()) {
					appMessage.getView().setVisibility(View.GONE);
				}
				// Removes the queue head whatever message was passed; in the normal cycle the
				// argument is that head.
				this.queue.poll();
				if (appMessage.getVisible()) {
					wm.removeView(appMessage.getView());
				} else {
					appMessage.getView().setVisibility(View.INVISIBLE);
				}
				// Moves on to the next queued message, if there is one.
				sendMessage(obtainMessage(794631));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTop() {
		if (!this.queue.isEmpty()) {
			CustomToast appMessage = (CustomToast) this.queue.peek();
			if (appMessage.getContext() == null) {
				this.queue.poll();
			}
			// When the head is already on screen, this only re-checks after its delay.
			if (!appMessage.isVisible()) {
				Message message = obtainMessage(
						-1040157475);
				message.obj = appMessage;
				sendMessage(message);
			} else {
				Message message = obtainMessage(794631);
				sendMessageDelayed(message,
						appMessage.getDelayMillis());
			}
		}
	}

	private void createView(CustomToast appMessage) {
		View view = appMessage.getView();
		if (view.getParent() == null) {
			addMessView(appMessage.getContext(), view,
					appMessage.getLayoutParams());
		}
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
		// Schedules the hide step, for example 3000 ms later for the preset positions.
		Message message = obtainMessage(-1040155167);
		message.obj = appMessage;
		sendMessageDelayed(message, appMessage.getDelayMillis());
	}

	void show(CustomToast appMessage) {
		// Messages show one at a time in arrival order. A message that finds others queued waits
		// for the hide step of the one before it, so each message gets one create step.
		this.queue.add(appMessage);
		// A size of 1 means the queue was empty, so no cycle is running yet.
		if (this.queue.size() == 1) {
			showTop();
		}
	}

	void showTopByWin() {
		while (!this.queue.isEmpty()) {
			showByWindow((CustomToast) this.queue.peek());
		}
		if (this.queue != null) {
			this.queue.clear();
		}
		// Drops pending steps so that no delayed hide or next step fires against the emptied
		// queue.
		removeMessages(794631);
		removeMessages(-1040157475);
		removeMessages(-1040155167);
	}
}
