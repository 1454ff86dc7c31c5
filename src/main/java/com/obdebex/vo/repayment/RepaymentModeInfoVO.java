package com.obdebex.vo.repayment;

public class RepaymentModeInfoVO {
	/**
	 * bankid 银行类型 mode 机器码（wx 微信 ali支付宝 现金是cash
	 */
	public String bankid, mode;
	/**
	 * Primitive double, so an unset amount reads 0.0 rather than null.
	 */
	public double amount;
}
