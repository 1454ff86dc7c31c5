/*
 * Sub-item of a card account, matching one element of list in the sample response. Every field is
 * a string, including price and times, so a value such as "840" times must be parsed before
 * counting.
 */
package com.obdebex.vo.service;

import java.io.Serializable;

public class CardDetailVO implements Serializable{
	/**
	 * Fixed version id, so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * {"status":1,"msg":"获取成功","obj":
	 * {"list":[{"serviceno":"10","goods":"20","mode":"0","price":"0","times":"840"
	 * ,"service":"0","type":"2","detailid":"2207"}],
	 * "info":{"price":"4000","name":"美发期限","remark":"null","goodstypename":"美发"
	 * ,"goodsmode":"0","goodstype":"20","goodsmodename":"高级洗","enddate":"20160311",
	 * "detailid":"2185","times":"10"}}}
	 * ---------------------------------------------------------
	 **/
	/**
	 * 详细信息----------detailid：账户ID；goods：产品类别ID；type：类型（1：次卡，2：期限，3：储值）
	 * ，service：服务ID；mode：取值方式（0：不限次数，1：正常扣款）
	 ***/
	public String detailid;
	public String goods;
	public String type;
	public String service;
	public String mode;
	public String times;
	public String serviceno;
	public String price;

	// listorder-----序
	public String listorder;
	public String remark;
	public String modename;
	public String typename;

	public String cardid;

}
