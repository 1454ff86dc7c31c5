package com.obdebex.vo.usecard;

import java.io.Serializable;

/**
 * 卡内服务
 * detailid------卡明细ID goodsname------卡名称 serviceid------服务ID servicename------服务名称 price------单价
 * servicetimes------服务次数（0 抵扣总次数，-99 不限） servicelefttimes------服务剩余次数 consumepoints------消耗积分
 * servicelefttimesCount、hadUse为界面状态
 */
public class CardServiceInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String detailid, goodsname, serviceid, servicename, servicetimes, servicelefttimes, consumepoints;
	public double price;

	public int servicelefttimesCount;
	public boolean hadUse;
}
