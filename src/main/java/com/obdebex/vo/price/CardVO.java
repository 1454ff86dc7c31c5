package com.obdebex.vo.price;

import com.obdebex.vo.service.CardDetailVO;

import java.util.List;

/**
 * Card summary mirroring the sample response above. Every value, numbers included, is a String,
 * and missing names arrive as the text "null".
 */
public class CardVO {
	/**
	 * {"status":1,"msg":"成功*","obj":
	 * {"cardamount":"1000","times":"20","cardno":"000001",
	 * "type":"1","valid":"1201","typename":"null","status":"3",
	 * "servicetypename":"null","statusname":"正常","giftamount":"1000",
	 * "remark":"null","timestype":"6","points":"0","timestypename":"null",
	 * "experience":"0","servicetype":"3","cardname":"测试卡","cardid":"52"}
	 * }
	 ***/
	public String cardname;// cardname----卡名称；
	public String cardamount;// cardamount----卡金额；
	public String giftamount;// giftamount----赠送金额；
	public String times;// times----次数；
	public String cardno;// cardno----卡号；
	public String cardid;// cardid----卡ID；
	public String type;// type----次卡1,期限2,现金卡3,统一折扣卡4,连锁通卡5,组合服务卡6；
	public String typename;
	public String remark;// remark----备注；
	public String timestype;// timestype----期限类型3,按月6,按天；
	public String timestypename;
	public String points;// points----卡积分
	public String valid;// valid----有效期；
	public String experience;// experience----体验卡有效期
	public String servicetype;// servicetype----服务类型 0 美容 1 美体 2手法 3 通用（美容，美体） 4无权益
	public String servicetypename;
	public String status;// status ----状态 1 新卡 3使用中 9过期 10失效
	public String statusname;
	public String price;// price----销售金额；
	public String validtype;// validtype----有限期类型
	public String validtypename;
	/**
	 * Service rows of the card. This is null until assigned, so check it before iterating.
	 */
	public List<CardDetailVO> list;
}
