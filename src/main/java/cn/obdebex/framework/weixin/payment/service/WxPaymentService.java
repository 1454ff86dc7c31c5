package cn.obdebex.framework.weixin.payment.service;

import cn.obdebex.framework.weixin.payment.protocol.PayParam;
import cn.obdebex.framework.weixin.payment.protocol.PayResult;

/**
 * 支付接口封装；
 */
public interface WxPaymentService {
	
	/**
	 * 支付调用；
	 * @param payParam
	 * @return
	 * @throws Exception 
	 */
	public abstract PayResult pay(PayParam payParam) throws Exception;
	
}
