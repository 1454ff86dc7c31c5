package com.obdebex.vo.service;

import java.io.Serializable;

/**
 * Account summary. Counts and amounts such as times, lefttimes and leftamount are Strings and must
 * be parsed before arithmetic. type uses only 1 to 3.
 */
public class InfoVO implements Serializable {
	/**** info--------type：类型（1：次卡，2：期限，3：储值） ******/

	private static final long serialVersionUID = 1L;
	/***
	 * buydate------购买日期 goodstype------产品类别ID goodsmode---取值（0：不限，1：正常）
	 * goodsmodename-----取值名称 usedamount-------已消费金额 leftamount------账户剩余金额
	 * buytype-----购买类型 usedtimes-----账户已消费次数 lefttimes-----账户剩余次数 remark-----备注
	 * timestype--------期限类型 times-----账户次数 enddate------到期时间
	 * detailid----账户ID name--------账户名称 goodstypename ---------产品类别名 price----购买价格 type:
	 * 类型（1：次卡，2：期限，3：储值）
	 ***/

	public String buydate;
	public String goodstype;
	public String goodsmode;
	public String goodsmodename;
	public String usedamount;
	public String leftamount;
	public String buytype;
	public String usedtimes;
	public String lefttimes;
	public String remark;
	public String timestype;
	public String times;
	public String enddate;
	public String detailid;
	public String name;
	public String goodstypename;
	public String price;
	/** type---次卡=1,期限=2,储值=3 **/
	public String type;

	/**
	 * buyamount 购买金额
	 **/
	public String buyamount;
}
