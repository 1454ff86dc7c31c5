package com.obdebex.vo.today;

/**
 * 今日消息数（QUERY_TODAY_INFO）
 */
public class TodayFragmentInfoVO {

	public int appointment;// 预约
	public int consume;// 消费单
	public int birthdate;// 客户生日
	public int visit;// 邀约回访
	public int cares;// 护理记录
	public int approve;// 呈报审批
	public int apply;// 申请单
	public int article;// 摇钱树文章
	public int isinit;// 1：需要初始化
	public int toker;// 1：拓客狗不可用
	public String loseday;// 失客天数
}
