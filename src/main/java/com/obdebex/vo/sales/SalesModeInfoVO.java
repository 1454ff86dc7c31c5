package com.obdebex.vo.sales;

public class SalesModeInfoVO {
	/**
	 * bankid 银行类型 mode 机器码（wx 微信 ali支付宝 现金是cash 习惯支付此时为空，银行和人工智能自记时传对应id
	 ***/
	public String bankid, mode;
	/**
	 * Primitive double, so an unset amount reads 0.0 rather than null.
	 */
	public double amount;
}
