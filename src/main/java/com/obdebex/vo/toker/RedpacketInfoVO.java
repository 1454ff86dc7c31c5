package com.obdebex.vo.toker;

import java.io.Serializable;

/**
 * 红包拓客活动
 */
public class RedpacketInfoVO implements Serializable {
	public String id;
	public String name;// 活动标题
	public String startdate;
	public String enddate;
	public String remark;// 活动内容
	public String url;// 分享地址
	public int status;// 1 已发布
}
