/*
 * Unified-order response. JAXB unmarshals a root element named xml into the fields that have no
 * annotation, and sets them directly through field access, which is why those fields have only
 * getters. The three @XmlTransient fields are never read from the XML and are filled in separately
 * for the page that starts payment.
 */
package cn.obdebex.framework.weixin.payment.protocol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 统一下单应答; timeStamp、signature、paySign 是交给前端调起支付用的
 */
@XmlRootElement(name = "xml")
@XmlAccessorType(XmlAccessType.FIELD)
public class PayResult {

	/** 通信标识 SUCCESS/FAIL */
	private String return_code;
	private String return_msg;
	/** 业务结果 SUCCESS/FAIL */
	private String result_code;
	private String err_code;
	private String err_code_des;
	private String nonce_str;
	private String trade_type;
	/** 预支付交易会话标识 */
	private String prepay_id;

	/** 时间戳(秒), 应答生成时取当前时间 */
	@XmlTransient
	private String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
	/** JS-SDK 签名 */
	@XmlTransient
	private String signature;
	/** 支付签名 */
	@XmlTransient
	private String paySign;

	public String getReturn_code() {
		return return_code;
	}

	public String getReturn_msg() {
		return return_msg;
	}

	public String getResult_code() {
		return result_code;
	}

	public String getErr_code() {
		return err_code;
	}

	public String getErr_code_des() {
		return err_code_des;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public String getTrade_type() {
		return trade_type;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPaySign() {
		return paySign;
	}

	public void setPaySign(String paySign) {
		this.paySign = paySign;
	}
}
