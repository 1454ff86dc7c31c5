package cn.obdebex.framework.sms.factory;

/**
 * 
 * @description 短信工厂
 */
public interface SmsFactory {

	/**
	 * 发送短信验证码
	 */
	boolean sendCode(String phone, String code);
}
