package com.obdebex.vo.stock;

/**
 * 库存日志
 */
public class StockLogListInfoVO {
	public float quantify;// 变动数量(正数入库，负数出库)
	public String operatedateStr;// 操作日期
	public String operatename;// 操作名称
	public String curstocknum;// 当前库存
	public String remark;// 备注
}
