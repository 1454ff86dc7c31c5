package com.obdebex.vo.recharge;

/**
 * 银行账户
 * bankid------银行ID name------银行名称 accountno------账号
 */
public class BankVo {

	private String bankid;
	private String name;
	private String accountno;

	public String getBankid() {
		return bankid;
	}

	public String getName() {
		return name;
	}

	public String getAccountno() {
		return accountno;
	}
}
