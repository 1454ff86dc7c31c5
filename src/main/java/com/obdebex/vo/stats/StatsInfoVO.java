package com.obdebex.vo.stats;

import java.io.Serializable;
import java.util.List;

/**
 * 统计项
 * id------统计ID title------标题 type------类型（3 可查看明细）
 * col------列，"表头:字段名;表头:字段名"，字段名为StatsDetailInfoVO的字段 child------下级统计项
 */
public class StatsInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id, title, col;
	public int type;
	public List<StatsInfoVO> child;
}
