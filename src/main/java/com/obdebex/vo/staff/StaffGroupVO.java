/*
 * Staff grouped under one pinyin key, with the members held in list.
 */
package com.obdebex.vo.staff;

import java.util.List;

public class StaffGroupVO {

	public String pinyin;
	public List<StaffChildVO> list;
}
