/*
 * Sends a verification code and reads an account balance through the UegateSoap client. appId,
 * appSecret and accessCode are set through the setters before any call, and each method builds its
 * own client. sendCode puts the code into the content template and succeeds only when the reply
 * starts with "0" before the first "#@#"; getBalance reads the second "#@#" item of the QueryMo
 * reply.
 */
package cn.obdebex.framework.sms.support.youyi;

import cn.obdebex.framework.common.util.CheckUtils;
import cn.obdebex.framework.common.util.LogUtils;
import cn.obdebex.framework.common.util.MathUtils;
import cn.obdebex.framework.sms.support.SmsSupporter;

/**
 * 
 * @description 优易短信发送器
 *
 */
public class YouYiSmsSupporter implements SmsSupporter {

	/** 用户ID */
	protected String appId;

	/** 密码 */
	protected String appSecret;

	/** 接入码 */
	protected String accessCode;

	/** 消息内容 */
	protected String content = "尊敬的用户，您的短信验证码是：%s，请在15分钟内提交验证码，切勿将验证码泄露于他人【示例平台】";

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public boolean sendCode(String phone, String code) {
		LogUtils.info(getName() + "开始发送短信【" + phone + "】到手机【" + code + "】");

		UegateSoap api = new UegateSoap();
		// The template needs one %s for the code; String.format ignores the extra argument if the
		// template has none, so the text would go out without a code.
		String result = api.Submit(appId, appSecret, accessCode, String.format(content, code), phone);

		// A reply like "0#@#..." gives code2 "0" and returns true; an empty reply, one without
		// "#@#", or any other prefix before it falls through to the failure log.
		if (!CheckUtils.isEmpty(result) && result.indexOf("#@#") >= 0) {
			String code2 = result.substring(0, result.indexOf("#@#"));
			if (code2.equals("0"))
				return true;
		}

		LogUtils.error("短信发送失败，网络异常或服务通讯异常！");
		return false;
	}

	public static void main(String[] args) throws Exception {
		YouYiSmsSupporter supporter = new YouYiSmsSupporter();
		supporter.setAppId("YOUR_APP_ID");
		supporter.setAppSecret("YOUR_APP_SECRET");
		supporter.setAccessCode("YOUR_ACCESS_CODE");
		System.out.println(supporter.sendCode("13000000000", "333"));
	}

	@Override
	public String getName() {
		return "优易短信";
	}

	public double getBalance() {
		UegateSoap api = new UegateSoap();
		// 返回用 #@# 分隔的结果，第二项为余额
		String result = api.QueryMo(appId, appSecret);

		LogUtils.info(result);

		// The reply must hold at least two "#@#"-separated items for index 1 to exist; that item
		// is parsed by MathUtils.getDouble and divided by 80.
		String[] str = result.split("#@#");
		return MathUtils.getDouble(str[1]) / 80;
	}
}
