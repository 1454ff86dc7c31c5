package com.obdebex.apputil.toast;

import com.obdebex.SPApplication;

public class AppContext {
	/**
	 * Null until setContext is called. AppToast and AppTostPosition read it.
	 */
	static SPApplication context;

	/**
	 * Get the latest context 获取最新的上下文
	 */
	public static SPApplication getContext() {
		return context;
	}

	/**
	 * Set the context<br />
	 * 设置上下文
	 */
	public static final void setContext(SPApplication context) {
		AppContext.context = context;
	}
}
