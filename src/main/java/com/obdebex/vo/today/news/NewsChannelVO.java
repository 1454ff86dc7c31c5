package com.obdebex.vo.today.news;

/**
 * 文章频道
 */
public class NewsChannelVO {

	public int cid;// 频道id
	public String name;// 频道名称
}
