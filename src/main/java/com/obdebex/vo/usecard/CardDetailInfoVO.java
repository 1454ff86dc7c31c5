package com.obdebex.vo.usecard;

import java.io.Serializable;
import java.util.List;

/**
 * 卡项明细
 * goodsname------卡名称 goodstype------卡类型 goodsmode------卡模式（S2303 …） goodsmodename------卡模式名称
 * membercard------是否会员卡（1 是） buyamount------购买金额 times------总次数 lefttimes------剩余次数（-99 不限）
 * remark------备注 list------卡内服务
 * lefttimesCount、hadUse、isShow为界面状态
 */
public class CardDetailInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String goodsname, goodstype, goodsmode, goodsmodename, buyamount, times, lefttimes, remark;
	public int membercard;
	public List<CardServiceInfoVO> list;

	public int lefttimesCount;
	public boolean hadUse, isShow;
}
