package com.obdebex.vo.today;

/**
 * 今日消息宫格项
 */
public class TodayGridItemVo {

	private int imageId;
	private String name;
	private String secondname;

	public int getImageId() {
		return imageId;
	}

	public String getName() {
		return name;
	}

	public String getSecondname() {
		return secondname;
	}
}
