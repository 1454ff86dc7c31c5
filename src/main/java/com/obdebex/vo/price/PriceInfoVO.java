/*
 * Flat, serializable record for priced entries such as courses, products, stock rows and cards.
 * Every value is kept as text, including prices, counts, discounts and dates, so callers must
 * parse before doing arithmetic. ischecked is the only non-string field, and it starts false.
 */
package com.obdebex.vo.price;

import java.io.Serializable;

public class PriceInfoVO implements Serializable {

	/**
	 * Fixed version id, so serialized copies stay compatible while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	// 卡
	/*
	 * prodname : 这里是直接勾选
	 */
	// 疗程
	/*
	 * [{"goods":"8","name":"美腿疗程1","remark":"","itemid":"24","gid":"70"
	 * ,"price":"0","times":"1"},{"goods":"3","name":"1","remark":"","itemid":"53"
	 * ,"gid":"71","price":"0","times":"1"}]
	 */

	public String name;// 疗程名称
	public String price;// 会员价格
	public String times;// 美容/美体次数
	public String number;// 这里替换几天后过期几次后提醒
	public String prodid;// 商品ID
	public String itemid;// 项目ID
	public String totaltimes;// 消耗疗程内的赠送次数
	public String goods;// 卡的类型
	public String prodname;// 产品名称
	public String unitprice;// 产品的单价
	public String curstocknum;
	public String minstocknum;
	public String housename;
	public String stockid;
	public String houseid;
	public String expdate;// 效期
	public String productdate;// 开单日期
	public String buydate;// 购买日期
	public String detailid;
	public String unitname;
	public String cardtype;// 1：次卡，2：期限，3：现金卡，4：统一折扣卡，5：连锁通卡，6：组合服务卡
	public String discount;// 折扣
	public String disprice;// 折扣金额
	public String goodstype;// 产品类别
	public String goodstypename;
	public String goodsmode;// 取值方式
	public String goodsmodename;
	public String goodsname;
	public String gid;
	public String status;
	public String remark;
	public String consumepoints;
	public String servicetypename;
	public String lefttimes;
	public String leftdays;

	public boolean ischecked = false;// -----------同是否是次卡，是：次卡

	/**
	 * Prints name through productdate, then unitname, as name='value' pairs, and a null field
	 * shows as null. buydate, detailid, cardtype and every field after cardtype are left out.
	 */
	@Override
	public String toString() {
		return "PriceInfoVO{" +
				"name='" + name + '\'' +
				", price='" + price + '\'' +
				", times='" + times + '\'' +
				", number='" + number + '\'' +
				", prodid='" + prodid + '\'' +
				", itemid='" + itemid + '\'' +
				", totaltimes='" + totaltimes + '\'' +
				", goods='" + goods + '\'' +
				", prodname='" + prodname + '\'' +
				", unitprice='" + unitprice + '\'' +
				", curstocknum='" + curstocknum + '\'' +
				", minstocknum='" + minstocknum + '\'' +
				", housename='" + housename + '\'' +
				", stockid='" + stockid + '\'' +
				", houseid='" + houseid + '\'' +
				", expdate='" + expdate + '\'' +
				", productdate='" + productdate + '\'' +
				", unitname='" + unitname + '\'' +
				'}';
	}
}
