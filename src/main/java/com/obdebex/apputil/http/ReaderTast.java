/*
 * Abstract AsyncTask that runs doReader on a background thread and routes its result on the UI
 * thread. onPostExecute always calls doComplete first. It then calls doException when doReader
 * threw, and otherwise doSuccess or doFail depending on result.getErrorCode(). Finally, dismiss
 * closes any wait dialog. hasException carries the failure from doInBackground to onPostExecute
 * and is cleared in onPreExecute.
 */
package com.obdebex.apputil.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.obdebex.apputil.toast.AppToast;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

public abstract class ReaderTast extends
		AsyncTask<String, Integer, ReaderBase> {
	boolean hasException = false;
	protected Activity activity;
	/**
	 * When true, doException also finishes the activity.
	 */
	private boolean isFinish;
	protected WaitDialog mWaitDialog;

	public ReaderTast(Activity activity, boolean isFinish) {
		super();
		this.activity = activity;
		this.isFinish = isFinish;
	}

	public ReaderTast(Activity activity) {
		super();
		this.activity = activity;
		this.isFinish = false;
	}

	/**
	 * 关闭等待框
	 */
	public void dismiss() {
		if (activity != null)
			if (mWaitDialog != null)
				hideWaitDialog();
	}

	/**
	 * 后台执行读取
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public abstract ReaderBase doReader(String[] params) throws Exception;

	/**
	 * 读取完成
	 * 
	 * @param result
	 */
	public void doComplete(ReaderBase result) {
	}

	/**
	 * 读取异常
	 */
	public void doException() {
		cancel(true);// 停止线程运行
		if (isFinish) {
			if (activity != null)
				activity.finish();
		}
		if (UseToast()) {
		}
	}

	/**
	 * 失败
	 * 
	 * @param result
	 */
	public void doFail(ReaderBase result) {
		// Shows nothing for a null result or a null message; the code "001" is replaced by a
		// login-expired notice, and any other message is shown as is.
		if (activity == null || result == null)
			return;
		if(result.getErrorMsg()==null) return;
		if (result.getErrorMsg().equals("001")) {
			AppToast.show("登录已过期，请重新登录");
		} else {
			AppToast.show(result.getErrorMsg());
		}
	}

	/**
	 * 成功
	 * 
	 * @param result
	 */
	public abstract void doSuccess(ReaderBase result);

	@Override
	public ReaderBase doInBackground(String... params) {
		ReaderBase result = null;
		try {
			result = doReader(params);
		} catch (Exception e) {
			e.printStackTrace();
			// result stays null here, and onPostExecute then takes the exception branch.
			hasException = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(ReaderBase result) {
		try {
			doComplete(result);
			if (hasException) {
				doException();
				dismiss();
			} else {
				// If doReader returned null without throwing, this call throws and the catch below
				// routes to doException and dismiss.
				result.getErrorCode();
				if (result.getErrorCode()) {
					doSuccess(result);
				} else {
					doFail(result);
				}
				dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			doException();
			dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		hasException = false;
	}

	protected boolean UseToast() {
		return true;
	}

	/**
	 * 显示等待框
	 * 
	 * @param message
	 */
	public WaitDialog showWaitDialog(Context context, String message) {
		// The dialog is created once and reused; later calls only replace its message.
		if (mWaitDialog == null)
			mWaitDialog = DialogHelper.getWaitDialog(context, message);
		mWaitDialog.setMessage(message);
		mWaitDialog.show();
		return mWaitDialog;
	}

	/**
	 * 隐藏等待框
	 */
	public void hideWaitDialog() {
		if (mWaitDialog != null) {
			try {
				mWaitDialog.dismiss();
				// Cleared so that the next showWaitDialog builds a new dialog.
				mWaitDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
