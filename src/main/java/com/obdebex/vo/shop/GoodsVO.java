/*
 * Goods or project entry with id, name, discount, discount amount, status, price and type, all
 * kept as text.
 */
package com.obdebex.vo.shop;

import java.io.Serializable;

public class GoodsVO implements Serializable {

	/****
	 * 商品名称，价格，备注，类别，gid----产品ID；goodsname----产品名称；discount----产品折扣；
	 * disprice----产品折扣金额；
	 * status----产品状态；price----价格；type----类别（1：产品，2：项目）；
	 * remark---备注；
	 ***/

	private static final long serialVersionUID = 1L;

	public String gid;
	public String goodsname;
	public String discount;
	public String disprice;
	public String remark;
	public String status;
	public String price;
	public String type;

	/**
	 * Builds the text by concatenating name='value' pairs under the GoodsInfoVO label. A null
	 * field prints as null, and type is not included.
	 */
	@Override
	public String toString() {
		return "GoodsInfoVO{" +
				", price='" + price + '\'' +
				", goodsname='" + goodsname + '\'' +
				", gid='" + gid + '\'' +
				", discount='" + discount + '\'' +
				", disprice='" + disprice + '\'' +
				", remark='" + remark + '\'' +
				", price='" + price + '\'' +
				", discount='" + discount + '\'' +
				", disprice='" + disprice + '\'' +
				", status='" + status + '\'' +
				'}';
	}
}
