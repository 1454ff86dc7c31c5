package com.obdebex.vo.toker;

import java.io.Serializable;

/**
 * 客源信息（资源库与我的客源共用）
 * Serializable: WxResourcesActivity hands a HashMap of these to WxAutoAddFriendActivity.
 */
public class MyResourceInfoVO implements Serializable {
	public String rid;// 资源id
	public String mid;// 我的客源id
	public String name;// 号码（手机号/微信号/固话）
	public String title;// 标题
	public String remark;// 备注（存的微信号）
	public String codename;// 标签名称
	public String times;// 已加次数
	public int type;// 0 手机号 1 微信号 2 固话
	public int status;// 0 未通过 1 已通过 2 无效微信号
	public int isout;// 1 已导出
	public boolean checked;
	public long contactId;// 通讯录联系人id
}
