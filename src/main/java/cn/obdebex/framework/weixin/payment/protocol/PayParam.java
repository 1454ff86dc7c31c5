/*
 * Unified-order request body. JAXB marshals it as a root element named xml, whose children are the
 * inherited BaseParam fields plus the order fields here, each under its field name. Only the
 * fields marked @XmlTransient stay out of that XML.
 */
package cn.obdebex.framework.weixin.payment.protocol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 统一下单参数; jsapiTicket 与 pageUrl 只用于前端 JS-SDK 签名, 不发送
 */
@XmlRootElement(name = "xml")
@XmlAccessorType(XmlAccessType.FIELD)
public class PayParam extends BaseParam {

	private static final long serialVersionUID = -2751379604372212547L;

	/** 商品描述 */
	private String body;
	/** 商户订单号 */
	private String out_trade_no;
	/** 总金额, 单位: 分 */
	private Integer total_fee;
	/** 终端IP */
	private String spbill_create_ip;
	/** 通知地址 */
	private String notify_url;
	/** 交易类型, 见 WxPaymentConstant.TradeType 的 id */
	private String trade_type;
	/** 用户标识(JSAPI 必传) */
	private String openid;

	/**
	 * Both transient fields travel on the same object, so one PayParam can carry the data for the
	 * unified-order request and for the page-side signature without a second type.
	 */
	@XmlTransient
	private String jsapiTicket;
	@XmlTransient
	private String pageUrl;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	/**
	 * Integer rather than int, so an unset amount stays null and JAXB leaves the element out
	 * instead of sending 0. Amounts are whole fen, so 1.50 yuan is set as 150.
	 */
	public Integer getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(Integer total_fee) {
		this.total_fee = total_fee;
	}

	public String getSpbill_create_ip() {
		return spbill_create_ip;
	}

	public void setSpbill_create_ip(String spbill_create_ip) {
		this.spbill_create_ip = spbill_create_ip;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getTrade_type() {
		return trade_type;
	}

	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getJsapiTicket() {
		return jsapiTicket;
	}

	public void setJsapiTicket(String jsapiTicket) {
		this.jsapiTicket = jsapiTicket;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
}
