/*
 * Discount applied to a sale: share account, discount type, discounting card, sub-account,
 * inherited card id, and a double discount amount.
 */
package com.obdebex.vo.sales;

import java.io.Serializable;

public class SalesDisCountVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/*****
	 * type(优惠类型 1卡共享2卡转卡3共享达次、4包含折扣)、 did(优惠卡ID)、discount(优惠金额)、 detailid(优惠子账号ID)、
	 * cardid(被共享的卡ID)
	 **/
	/** adid----分享共享账户ID；cardid----支持共享账户的卡ID **/
	public String adid;
	public String type;
	public String did;
	public double discount;
	public String cardid;// 继承上级

	public String detailid;
}
