package cn.obdebex.framework.sms.support;

/**
 * 
 * @description 短信发送器
 */
public interface SmsSupporter {

	/**
	 * 发送验证码, 成功返回 true
	 */
	boolean sendCode(String phone, String code);

	/**
	 * 发送器名称
	 */
	String getName();
}
