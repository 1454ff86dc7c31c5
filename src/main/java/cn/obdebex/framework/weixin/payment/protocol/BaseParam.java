/*
 * Shared request fields for WeChat Pay protocol objects. With XmlAccessType.FIELD, JAXB reads and
 * writes the fields directly and does not bind the getters and setters. A subclass such as
 * PayParam therefore marshals these inherited fields next to its own, and only @XmlTransient keeps
 * a field like key out of the XML. The class is abstract, so only subclasses are instantiated.
 */
package cn.obdebex.framework.weixin.payment.protocol;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 微信支付请求的公共参数; 字段名即 XML 标签名, 非空字段参与签名
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class BaseParam implements Serializable {

	private static final long serialVersionUID = 4183617407466130371L;

	/** 公众账号ID */
	protected String appid;
	/** 商户号 */
	protected String mch_id;
	/** 随机字符串 */
	protected String nonce_str;
	/** 签名 */
	protected String sign;
	/** 商户支付密钥, 只用于签名, 不发送 */
	@XmlTransient
	protected String key;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getMch_id() {
		return mch_id;
	}

	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
