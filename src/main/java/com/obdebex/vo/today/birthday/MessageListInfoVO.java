package com.obdebex.vo.today.birthday;

/**
 * 消息模板(QUERY_MESSAGE_LIST 的返回):type 1 为个人常用,可删除。
 */
public class MessageListInfoVO {
	public int mid;
	public int type;
	public String content;
}
