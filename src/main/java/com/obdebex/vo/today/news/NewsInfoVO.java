package com.obdebex.vo.today.news;

import java.io.Serializable;

/**
 * 文章
 */
public class NewsInfoVO implements Serializable {

	public String acid;// 文章id
	public String title;// 标题
	public String img;// 图片地址
	public String author;// 作者
	public String channelname;// 所属频道名称
	public String url;// 文章页面地址
}
