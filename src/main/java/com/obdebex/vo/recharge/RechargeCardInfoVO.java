/*
 * Account summary from a recharge list: id, name and category, plus totals for paid, gift and
 * remaining amount kept as doubles.
 */
package com.obdebex.vo.recharge;

import java.io.Serializable;

public class RechargeCardInfoVO implements Serializable{

	/*****
	 * detailid----账户ID；amount---账户金额总和；giftamount----账户赠送金额总和；syamount
	 * ----账户剩余金额总和；
	 * 
	 * name----账户名称；typename---产品类别名称；goodstype---产品类别；
	 * 
	 * {"status":1
	 * ,"msg":"请求成功","obj":[{"amount":0,"detailid":"52","name":"记次卡充值","price"
	 * :0,"times":0,"typename":"美发","goodstype":"20"},{"amount":660,"detailid":"53",
	 * "name":"拉皮充值","price":0,"times":10,"typename":"护理","goodstype":"8"}]}
	 */
	public String detailid;
	/**
	 * Declared together on one line, and filled from JSON numbers rather than the quoted strings
	 * used for the ids.
	 */
	public double amount, giftamount;
	public double syamount;
	public String name;
	public String typename;
	public String goodstype;

}
