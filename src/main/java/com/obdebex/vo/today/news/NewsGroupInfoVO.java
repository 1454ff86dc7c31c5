package com.obdebex.vo.today.news;

import java.util.List;

/**
 * 按发布时间分组的文章
 */
public class NewsGroupInfoVO {

	public String publishtime;// 发布时间
	public List<NewsInfoVO> list;
}
