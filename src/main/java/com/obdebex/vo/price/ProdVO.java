package com.obdebex.vo.price;

public class ProdVO {
	/*************************************************************************************************************
	 * // 商品ID// 商品编码 商品名称 商品包装// 备注// // 商品单位 单价 积分 标签名称 标志// // 标签// 状态// 状态名称
	 * gid----商品ID；goodsno----商品编码；goodsname----商品名称； volume----商品包装；
	 * remark----备注；unit----商品单位；price----单价；points----积分；
	 * labelname----标签名称；
	 **/
	public String gid;
	public String goodsno;
	public String goodsname;
	public String volume;
	public String remark;
	public String unit;
	public String price;
	public String points;
	/** 标签名称 **/
	public String labelname;
	public String unitname;

	/** 标志 **/
	public String label;
	/** 状态 **/
	public int status;
	/** 状态名称 **/
	public String statusname;
}
