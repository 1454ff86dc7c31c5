/*
 * Source of a discount: discounting card and sub-account ids, product id and name, and remaining
 * amount, all kept as text.
 */
package com.obdebex.vo.sales;

import java.io.Serializable;

public class SalesDisSourceVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * accountid----优惠卡ID；goods----产品ID；syamount----
	 * 优惠卡金额； did----优惠卡ID；detailid----
	 * 被优惠子账户Id；goodsname----产品名称；
	 **/

	public String accountid;
	public String goods;
	public String syamount;
	public String did;
	public String detailid;
	public String goodsname;
}
