/*
 * Places an order through WxPaymentUtils.send, then adds the two signatures a browser page needs,
 * both built from the nonce and timestamp returned in the result. The first is a SHA signature
 * over the ticket, nonce, timestamp and page URL. The second is an MD5 paySign over the pay
 * fields.
 */
package cn.obdebex.framework.weixin.payment.service.impl;

import cn.obdebex.framework.common.util.EncryptUtils;
import cn.obdebex.framework.common.util.LogUtils;
import cn.obdebex.framework.weixin.payment.protocol.PayParam;
import cn.obdebex.framework.weixin.payment.protocol.PayResult;
import cn.obdebex.framework.weixin.payment.service.WxPaymentService;
import cn.obdebex.framework.weixin.payment.util.WxPaymentConstant;
import cn.obdebex.framework.weixin.payment.util.WxPaymentUtils;

import java.util.Map;
import java.util.TreeMap;

import org.springframework.stereotype.Service;

/**
 * 微信支付；
 */
@Service("wxPaymentService")
public class WxPaymentServiceImpl implements WxPaymentService {

	@Override
	public PayResult pay(PayParam payParam) throws Exception {

		PayResult payResult = WxPaymentUtils.send(WxPaymentConstant.PAY_URL, payParam, PayResult.class);
		// 前端 JS-SDK 使用的 SHA1 签名
		String str = "jsapi_ticket=" + payParam.getJsapiTicket() + "&noncestr=" + payResult.getNonce_str() + "&timestamp="
				+ payResult.getTimeStamp() + "&url=" + payParam.getPageUrl();
		LogUtils.info("signature=" + str);
		String signature = EncryptUtils.SHAEncode(str);
		LogUtils.info("signature=" + signature);
		payResult.setSignature(signature);
		// getSign sorts the keys as appId, nonceStr, package, signType, timeStamp and signs with
		// payParam's key. A prepay id "p1" enters the signature as "package=prepay_id=p1".
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("appId", payParam.getAppid());
		map.put("nonceStr", payResult.getNonce_str());
		map.put("package", "prepay_id=" + payResult.getPrepay_id());
		map.put("signType", "MD5");
		map.put("timeStamp", payResult.getTimeStamp());
		payResult.setPaySign(WxPaymentUtils.getSign(map, payParam.getKey()));
		return payResult;
	}

}
