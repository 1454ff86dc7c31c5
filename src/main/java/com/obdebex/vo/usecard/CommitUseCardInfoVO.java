package com.obdebex.vo.usecard;

import java.io.Serializable;
import java.util.List;

/**
 * 提交的耗卡
 * detailid------卡明细ID goodsname------卡名称 serviceid------服务ID servicename------服务名称 price------单价
 * quantity------耗卡次数 peoplenum------人数 points------积分 list------员工提成
 */
public class CommitUseCardInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String detailid, goodsname, serviceid, servicename, price;
	public int quantity, peoplenum, points;
	public List<CommitStaffInfoVO> list;
}
