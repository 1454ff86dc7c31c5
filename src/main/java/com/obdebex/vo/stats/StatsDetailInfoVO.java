package com.obdebex.vo.stats;

import java.io.Serializable;

/**
 * 统计明细
 * id------ID detailId------明细ID（为空时不能查看下级明细） storeid------门店ID name------名称 value------数值
 * 列表按StatsInfoVO.col中的字段名反射读取字段
 */
public class StatsDetailInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id, detailId, storeid, name, value;
}
