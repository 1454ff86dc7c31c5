/*
 * Holds the integer codes a screen passes when it starts another for a result, and the codes the
 * started screen sends back. Most entries come as a REQ/RES pair, with the result code one or ten
 * above the request code, for example BOOKING 100 and 110 or ADDRESS 6400 and 6401. A few stand
 * alone with no partner, such as CONTENT_RES, MOBILE_RES and BOOKED_REQ_CODE. A handler tells
 * replies apart only by these numbers, so a new code should not reuse a value already here.
 */
package com.obdebex.constant;

/**
 * 发送intent
 *
 */
public class IntentReqCodeConstant {

	/******************************************************************************/
	/** 发送intent的时候使用的resCode **/

	public static final int CONTENT_RES = 161;
	/**
	 * MOBILE_RES (151) and CONTENT_RES (161) are result codes with no matching request code in
	 * this class.
	 */
	public static final int MOBILE_RES = 151;

	/** 个人信息的时候 **/
	public static final int INFO_BIRTHDAY_REQ = 171;
	/**
	 * Birthday, account number, points and consumption form consecutive pairs, 171/172 and then
	 * 181 through 186, with an odd request and an even result.
	 */
	public static final int INFO_BIRTHDAY_RES = 172;

	public static final int INFO_ACCOUNTNO_REQ = 181;
	public static final int INFO_ACCOUNTNO_RES = 182;

	public static final int INFO_POINTS_REQ = 183;
	public static final int INFO_POINTS_RES = 184;

	public static final int INFO_CONSUME_REQ = 185;
	public static final int INFO_CONSUME_RES = 186;


	/** 今日预约 **/
	public static final int BOOKING_REQ_CODE = 100;
	/**
	 * The result code sits ten above its request: 100 becomes 110.
	 */
	public static final int BOOKING_RES_CODE = 110;

	/** 今日预约 **/
	public static final int BOOKED_REQ_CODE = 200;
	
	/** 今日养生计划 **/
	public static final int DAILY_EXAM_REQ = 101;
	/**
	 * DAILY_EXAM follows the same plus-ten step, 101 to 111, while the save and modify requests
	 * below have no result code here.
	 */
	public static final int DAILY_EXAM_RES = 111;

	public static final int DAILY_SAVE_REQ = 121;
	public static final int DAILY_MODIFY_REQ = 131;

	/** 个人信息 **/
	public static final int INFO_REQ = 141;

	/** 姓名 **/
	public static final int NAME_REQ = 142;

	/** 工号 **/
	public static final int JOBNO_REQ = 143;

	/** 年龄段 **/
	public static final int YEAE_REQ = 144;

	//接单设置  205
	public static final int INTRODUCE_REQ = 205;
	/**
	 * INTRODUCE pairs 205 with 206, which is a step of one, unlike the booking pair above.
	 */
	public static final int INTRODUCE_RES = 206;	
	/*******************************************************************************/

	/*******************************************************************************/
	/** 为了保证预约 ，顾客在预约时，我们做出顾客筛选的动作。当选中预约的顾客时向那个页面返回的数据 **/
	public static final int BOOKER_TEL_REQ_CODE = 760;
	/**
	 * Tel, name and plain booker requests use 760, 750 and 780, and 790 and 800 are the two result
	 * codes in this group.
	 */
	public static final int BOOKER_NAME_REQ_CODE = 750;
	public static final int BOOKER_REQ_CODE = 780;
	public static final int BOOKER_RES_CODE = 790;
	public static final int APPOINT_MODIFY_CODE = 890;  //预约编辑返回  AppointmentActivity ==>>AppointMdoifyActivity(预约编辑)
	public static final int BOOKER_RES1_CODE = 800;

	/*******************************************************************************/

	/** 发送备注 **/
	public static final int REMARK_REQ_CODE = 650;
	public static final int REMARK_RES_CODE = 660;

	/** 上传产品 **/
	public static final int SALES_GOODS_REQ_CODE = 940;
	public static final int SALES_GOODS_RES_CODE = 950;

	/** 关键词 **/
	public static final int ITEM_CLASS_REQ_CODE = 820;
	public static final int ITEM_CLASS_RES_CODE = 830;

	/** 地址 **/
	public static final int ADDRESS_REQ_CODE = 6400;
	public static final int ADDRESS_RES_CODE = 6401;

	/*******************************************************************************/

	public static final int SALES_REQ_CODE = 900; // 请求增加客户信息
	public static final int SALES_RES_CODE = 910; // 请求增加客户信息

	/**
	 * From here on, every pair of four or more digits steps by one, as in 6200/6201.
	 */
	public static final int KPIEXAM_REQ_CODE = 6200;
	public static final int KPIEXAM_RES_CODE = 6201;

	/**
	 * Card initialisation and update keep the three-digit step of ten: 920/930 and 960/970.
	 */
	public static final int INIT_ADD_CARD_REQ_CODE = 920; // 请求增加客户信息
	public static final int INIT_ADD_CARD_RES_CODE = 930; // 请求增加客户信息

	public static final int INIT_UPDATE_CARD_REQ_CODE = 960; // 请求增加客户信息
	public static final int INIT_UPDATE_CARD_RES_CODE = 970; // 请求增加客户信息

	public static final int CARD_REQ_CODE = 980;
	public static final int CARD_RES_CODE = 990;

	public static final int ITEM_INFO_REQ_CODE = 870;      //扫描回调 ItemInfoEditActivity==>  ItemClassLibraryActivity
	public static final int ITEM_INFO_RES_CODE = 880;

	/*******************************************************************************/

	/*** 使用资源 **/
	public static final int USECARD_REQ = 605;
	public static final int USECARD_RES = 606;

	//代用资源更新
	public static final int REPLACEMENT_GOODS_UPDATE_REQ = 6500;
	public static final int REPLACEMENT_GOODS_UPDATE_RES = 6501;

	/**消息**/
	public static final int QUERY_MESSAGE_LIST_REQ = 6100;
	public static final int QUERY_MESSAGE_LIST_RES = 6101;

	/**
	 * DELETE_MESSAGE_LIST_RES (6151) has no request partner. It sits in the message block but is
	 * separate from the 6100/6101 pair.
	 */
	public static final int DELETE_MESSAGE_LIST_RES = 6151;

	/**充值**/
	public static final int RECHARGE_SUCCESS_REQ = 6120;
	public static final int RECHARGE_SUCCESS_RES = 6121;

	public static final int INITCUSTOM_CARD_REQ = 6180;
	public static final int INITCUSTOM_CARD_RES = 6181;

	public static final int SIGN_REQ = 6170;
	public static final int SIGN_RES = 6171;

	/** 取消卡 **/
	public static final int CANCEL_CARD_REQ = 6160;
	public static final int CANCEL_CARD_RES = 6161;

	public static final int REPAYMENT_REQ = 6190;
	public static final int REPAYMENT_RES = 6191;

	/*** 添加来访登记 **/
	public static final int VISITOR_REQ_CODE = 6600;
	/**
	 * Visitor and employee use 6600/6601 and 6700/6701, which are a hundred apart like most other
	 * blocks in the 6000s.
	 */
	public static final int VISITOR_RES_CODE = 6601;

	/*** 增加员工 **/
	public static final int EMPLOYEE_REQ_CODE = 6700;
	public static final int EMPLOYEE_RES_CODE = 6701;

	public static final int DELETE_IMAGE_REQ = 3261;
	public static final int DELETE_IMAGE_RES = 3262;

	//替换代用品
	public static final int REPLACEMENT_GOODS_REQ = 6300;
	public static final int REPLACEMENT_GOODS_RES = 6301;



	//信息
	public static final int PRIVACY_CHECK_REQ = 191;
	public static final int PRIVACY_CHECK_RES = 192;
	/**
	 * Privacy check and modify use 191/192 and 195/196, which leaves 193 and 194 unassigned.
	 */
	public static final int PRIVACY_MODIFY_REQ = 195;
	public static final int PRIVACY_MODIFY_RES = 196;

	/** 添加美昵店 */
	public static final int ADD_STORE_REQ = 7111;
	public static final int ADD_STORE_RES = 7112;

	/**
	 * Stock initialisation moves to five digits, 10060/10061, next to the 10010 to 10050 pairs at
	 * the end.
	 */
	public static final int INIT_STOCK_REQ = 10060;
	public static final int INIT_STOCK_RES = 10061;


	/***添加员工**/
	public static final int ADD_STAFF_REQ = 3301;
	public static final int ADD_STAFF_RES = 3302;

	/***员工信息集合修改**/
	public static final int MODIFY_STAFF_LIST_REQ = 7051;
	/**
	 * Staff list and staff info use adjacent pairs, 7051/7052 and 7053/7054, so their two result
	 * codes differ by two.
	 */
	public static final int MODIFY_STAFF_LIST_RES = 7052;

	/***更改员工信息**/
	public static final int MODIFY_STAFF_INFO_REQ = 7053;
	public static final int MODIFY_STAFF_INFO_RES = 7054;

	/** 新增项目 **/
	public static final int MODIFY_COST_REQ = 10010;
	public static final int MODIFY_COST_RES = 10011;
	
	//修改稽核人
	public static final int MODIFY_CPOST_REQ = 10020;
	public static final int MODIFY_CPOST_RES = 10021;
	
	/**财务科目，采购物品修改**/
	public static final int MODIFY_AUDITOR_REQ = 10030;
	public static final int MODIFY_AUDITOR_RES = 10031;

	/**默认采购人**/
	public static final int MODIFY_PURSH_REQ = 10040;
	public static final int MODIFY_PURSH_RES = 10041;

	/**流程发起人**/
	public static final int MODIFY_PULIS_REQ = 10050;
	/**
	 * The block from 10010 to 10050 steps by ten between pairs and by one inside each pair.
	 */
	public static final int MODIFY_PULIS_RES = 10051;

}
