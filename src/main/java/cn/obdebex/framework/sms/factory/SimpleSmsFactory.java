/*
 * Sends verification codes by delegating to an injected SmsSupporter. setSmsSupporter must run
 * before sendCode, which calls through the field without a null check.
 */
package cn.obdebex.framework.sms.factory;

import cn.obdebex.framework.sms.support.SmsSupporter;

/**
 * 
 * @description 交给配置的短信发送器发送的简单工厂(Spring bean)
 */
public class SimpleSmsFactory implements SmsFactory {

	/** 短信发送器 */
	protected SmsSupporter smsSupporter;

	public SmsSupporter getSmsSupporter() {
		return smsSupporter;
	}

	public void setSmsSupporter(SmsSupporter smsSupporter) {
		this.smsSupporter = smsSupporter;
	}

	@Override
	public boolean sendCode(String phone, String code) {
		return smsSupporter.sendCode(phone, code);
	}
}
