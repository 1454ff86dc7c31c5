package com.obdebex.vo.target;

import java.util.List;

/**
 * 目标详情(QUERY_TARGET_DETAIL 的返回)
 */
public class TargetDetailInfoVO {
	public String tid;
	public String targetname;
	public String startdate;
	public String enddate;
	public List<AddTargetInfoVO> list;
}
