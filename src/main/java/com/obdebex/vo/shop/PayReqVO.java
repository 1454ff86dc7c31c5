/*
 * Payment request parameters returned for an app payment: prepay id, partner id, app id, nonce,
 * timestamp, signature and extdata, plus a status. extdata carries outTrades and price, as in the
 * documented example.
 */
package com.obdebex.vo.shop;

import java.io.Serializable;

public class PayReqVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * {"status"="1" ,msg"=" 请求失败!" obj={"status":"-2"} obj={"prepayid", --------微信预支付交易标识；
	 * "sign", ------签名；"partnerid", ---微信分配的商户号；"noncestr", ------随机串；
	 * "timestamp",-----时间戳；"extdata", ------扩展字段；
	 * "appid"------appid } noncestr------随机字符串；
	 * extdata------扩展字段，需要传入两个参数：outTrades-商户订单ID，price-订单价格。
	 * 例：outTrades=1451033884111;price=30； appid---APP的appid；
	 * sign-----签名；patnerid----商户号；
	 * timestamp-----时间戳；prepayid----支付ID；
	 **/

	public String status;
	public String prepayid;
	public String sign;
	public String partnerid;
	public String noncestr;
	public String timestamp;
	public String extdata;
	public String appid;

	/**
	 * Lists every field except status as name='value' pairs, and nulls print as null.
	 */
	@Override
	public String toString() {
		return "PayReqVO{" +
				", prepayid='" + prepayid + '\'' +
				", partnerid='" + partnerid + '\'' +
				", appid='" + appid + '\'' +
				", sign='" + sign + '\'' +
				", noncestr='" + noncestr + '\'' +
				", extdata='" + extdata + '\'' +
				", timestamp='" + timestamp + '\'' +
				'}';
	}
}
