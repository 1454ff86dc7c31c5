/*
 * Card sale line: payment mode and price, plus the sub-item's account, product, service, type and
 * times, all kept as text.
 */
package com.obdebex.vo.sales;

import java.io.Serializable;

public class SalesCardDetailVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * mode----付款方式1--现金;2--银行卡；
	 * price---金额；
	 **/
	public String mode;
	public String price;

	/**
	 * 子项ID goods----产品ID；service----服务ID；type----项目类型；times---项目次数；
	 */
	public String detailid;
	public String goods;
	public String service;
	public String type;
	public String times;
}
