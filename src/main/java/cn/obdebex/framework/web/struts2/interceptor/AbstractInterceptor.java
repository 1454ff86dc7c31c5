/*
 * Struts2 interceptor base whose init and destroy only log the concrete class, so subclasses
 * supply just intercept.
 */
package cn.obdebex.framework.web.struts2.interceptor;

import cn.obdebex.framework.common.util.LogUtils;

import com.opensymphony.xwork2.interceptor.Interceptor;

/**
 * 
 * @description Struts2 抽象拦截器
 */
public abstract class AbstractInterceptor implements Interceptor {

	private static final long serialVersionUID = -5332202802625132918L;

	@Override
	public void destroy() {
		LogUtils.info("Destroy Struts2 Interceptor: " + this.getClass());
	}

	@Override
	public void init() {
		LogUtils.info("init Struts2 Interceptor: " + this.getClass());
	}

}
