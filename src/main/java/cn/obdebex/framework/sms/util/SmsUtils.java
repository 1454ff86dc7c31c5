package cn.obdebex.framework.sms.util;

import cn.obdebex.framework.common.util.SpringContextUtils;
import cn.obdebex.framework.sms.factory.SimpleSmsFactory;
import cn.obdebex.framework.sms.factory.SmsFactory;

/**
 * 
 * @description 短信工具类
 */
public class SmsUtils {

	/**
	 * 
	 * @description 发送短信验证码
	 * @param phone 手机号
	 * @param code 验证码
	 * @return 是否成功
	 */
	public static boolean sendCode(String phone, String code) {
		// If no SimpleSmsFactory bean is available, this returns false instead of throwing.
		SmsFactory factory = SpringContextUtils.getBean(SimpleSmsFactory.class);
		
		if(factory != null)
			return factory.sendCode(phone, code);
		
		return false;
	}

}
