package com.obdebex.constant.beautician;

/**
 * Fields are public static but not final, so they are read at runtime rather than inlined, and any
 * class may reassign them. Every value here is distinct. Groups are not kept in numeric order, so
 * check the whole list before adding one.
 */
public class BeauticianCommand {
	/****系统参数****/
	public static int GET_VERSION_INFO = 1;//系统升级
	/**
	 * This block is not sequential: 1, 8, 6, 3, 4. 5 and 7 are unused, and 2 is DELETE_IMAGE
	 * further down.
	 */
	public static int CHECK_LICENSE_PERIOD = 8;//验证有效期
	public static int ISINIT = 6;//获取是否初始化
	public static int GET_AD = 3;//获取广告
	public static int GET_LUNAR = 4;//获取农历
	
	/*****登录接口****/
	public static int SEND_CODE = 101;//请求验证码
	public static int GO_LOGIN = 102;//登录
	public static int UNBIND_TOKEN = 103;//注销用户
	public static int MODIFY_PASSWORD = 104;//修改密码
	public static int PROBATION_REGISTER = 105;//试用注册
	public static int PROBATION_LOGIN = 106;//试用登录
	public static int REGISTER = 107;//注册
	public static int QUERY_TODAY_COUNT = 108;//查询今日资料
	
	/*****美容师模块****/
	public static int SAVE_FEEDBACK = 301;//保存反馈
	public static int SAVE_HEADIAMGE = 302;//头像上传图片
	public static int SAVE_USERINFO = 303;//保存美容师信息
	public static int QUERY_SIGNIN_TODAY = 304;//今天签到情况
	public static int QUERY_SIGNIN_LIST = 305;//用户签到月
	public static int SAVE_SIGNIN = 306;//保存签到
	public static int ITEM_TYPE = 307;//项目分类
	public static int ITEM_PRICE = 308;//项目定价
	public static int PRODUCT_TYPE = 309;//产品类别
	public static int PRODUCT_PRICE = 310;//产品定价
	public static int GET_QR_CODE = 313;//获取二维码
	/**
	 * QUERY_TODAY_FILE is 314 and QUERY_TODAY_FILE_NEW is 412; each _NEW name in this class is a
	 * separate number, not a variant flag.
	 */
	public static int QUERY_TODAY_FILE = 314;//今日有效客户
	public static int QUERY_TODAY_INFO = 315;//首页统计数据
	public static int GET_BEAUTICIAN_LIST = 316;//获取美容师列表
	public static int GET_ADVISER_LIST = 317;//获取顾问列表
	/**
	 * Values jump from 317 to 322; 318 to 321 are not defined here.
	 */
	public static int FRESHEN_USER_INFO = 322;//刷新用户信息
	/****档案功能模块****/
	public static int QUERY_CUSTOM_LIST = 401;//用户列表
	public static int QUERY_CUSTOM_INFO = 402;//用户资料
	public static int QUERY_CUSTOM_CARD_LIST = 403;//使用资源
	public static int QUERY_CUSTOM_CARD_INFO = 404;//使用资源详情
	public static int QUERY_CUSTOM_FILE = 405;//查询档案
	public static int SAVE_CUSTOM_INFO = 406;//保存顾客信息
	public static int QUERY_CUSTOM_PRIVACY = 407;//查询顾客信息
	public static int SAVE_CUSTOM_PRIVACY = 408;//编辑顾客信息
	public static int QUERY_CUSTOM_SALESSTATUS = 409;//查询销售进度数据
	public static int QUERY_PROFESSIONAL = 410;//专业度
	public static int QUERY_TOSHOPWAY = 411;//到店方式
	public static int QUERY_TODAY_FILE_NEW = 412;//今日有效数据
	public static int DELETE_INVITE = 416;//删除邀约
	public static int SAVE_INVITE = 414;//保存邀约信息
	public static int MODIFY_INVITE = 415;//编辑邀约信息
	public static int QUERY_CHECK = 419;//查询复查信息
	public static int QUERY_CUSTOM_PRIVACY_NEW = 420;//查询顾客信息(新)
	public static int TOTAL_LOST_CUSTOM = 421;//统计流失客户数量
	public static int QUERY_CUSTOM_BASE_LIST = 422;//根据条件查询用户列表
	public static int DELETE_CUSTOM = 423;//删除顾客
	public static int QUERY_LEVLE = 424;//安全级别设置
	public static int QUERY_INVITE_LIST_NEW = 425;//查询待回访列表
	/**
	 * 413 is declared after 425; the numbers, not the order, identify commands.
	 */
	public static int QUERY_INVITE_LIST = 413;//查询待回访客户列表
	public static int QUERY_INVITE_COMMENT = 417;//查询临时邀约备注信息
	public static int TOTAL_CUSTOM = 426;//购买类客户统计
	
	/****绩效功能模块****/
	//业绩
	public static int QUERY_PERFORMANCE = 501;//自我业绩总表
	public static int QUERY_STATS_DETAIL = 502;//自我业绩统计明细
	public static int QUERY_PERFORMANCE_NEW = 505;//业绩统计(新)
	
	//分成
	public static int GET_STATS_LIST = 503;//分成列表
	public static int GET_STATS_INFO = 504;//分成详情
	
	/****会员卡功能模块****/
	public static int QUERY_CARD_TYPE = 349;//会员卡种类
	public static int QUERY_MEMBERCARD_LIST = 346;//会员卡列表
	public static int QUERY_CARD_DETAIL = 347;//会员卡详情
	public static int PRODUCT_STOCK = 348;//产品库存
	public static int LOAD_CARD = 350;//查询会员卡
	public static int SAVE_CARD = 351;//保存会员卡
	public static int DELETE_CARD = 352;//删除会员卡
	public static int QUERY_CARDSTATUS = 355;//查询会员卡状态
	
	
	public static int QUERY_TIMESTYPE = 353;//查询会员卡种类
	public static int QUERY_SHARECODE = 354;//获取识别码
	
	public static int PHOTO_SIGNIN = 358;//照片签到
	public static int QUERY_SERVICE_TYPE_FOR_ITEM = 359;//服务类型查询项目
	public static int QUERY_SERVICE_TYPE_FOR_CARD  = 360;//服务类型查询会员卡
	
	public static int QUERY_EMPLOYEE_ACCOUNT = 337;//查询员工账户
	public static int SAVE_ITEM = 338;//新增项目
	public static int LOAD_ITEM = 339;//项目查询
	public static int DELETE_ITEM = 340;//删除项目
	public static int SAVE_PROD = 341;//保存产品
	public static int LOAD_PROD = 342;//查询产品
	public static int DELETE_PROD = 343;//删除产品
	
	/****服务分类****/
	public static int GET_PRODUNIT_LIST = 344;//查询产品单位
	public static int GET_PRODLABEL_LIST = 345;//查询产品系列
	
	/*****健康记录*****/
	public static int QUERY_FINISH_TARGET = 335;//查询服务进度
	public static int SAVE_FINISH_TARGET = 334;//保存服务进度
	public static int SAVE_TARGET = 332;//保存服务目标
	public static int QUERY_TARGET_LIST = 330;//服务目标列表
	public static int QUERY_TARGET_DETAIL = 331;//服务目标详情
	public static int DELETE_TARGET = 333;//删除服务目标
	public static int QUERY_TARGET_TYPE = 329;//服务目标类型
	
	public static int QUERY_GROUP_STAFF = 328;//查询员工组
	public static int QUERY_STAFF_SIGN = 327;//员工签到
	public static int DELETE_FILE_IMAGE = 326;//删除档案图片
	public static int UPLOAD_FILE_IMAGE = 325;//上传档案图片
	public static int SAVE_FILE_DETAIL = 324;//保存档案信息
	
	/*****门店与员工*****/
	public static int SAVE_BEAUTY = 710;//新建美昵店
	public static int SAVE_STORE = 711;//保存美昵店
	public static int QUERY_STORE = 712;//查询美昵店
	public static int QUERY_STORE_FORCHOOSE = 716;//查询可选美昵店
	public static int SAVE_GROUP = 714;//保存美容组
	public static int QUERY_GROUP = 713;//查询美容组
	public static int REQUEST_JOIN_STORE = 708;//请求加入美昵店
	public static int AGREE_JOIN = 709;//同意加入美昵店
	public static int DELETE_STAFF_INFO = 706;//删除员工
	public static int MODIFY_STAFF_INFO = 705;//编辑员工数据
	public static int ADD_STAFF_INFO = 704;//新增员工
	public static int INIT_STAFF_INFO = 707;//初始化员工数据
	public static int QUERY_STAFF_INFO = 703;//查询同店员工信息
	public static int QUERY_STAFF_LIST = 702;//职位下员工列表
	public static int QUERY_POSITION = 701;//查询职位
	public static int QUERY_FILE_DETAIL = 323;//每日维护档案信息
	/**
	 * ITEM_CLASS is 203 here, but ReaderCommands.ITEM_CLASS_COMM is 204, so the two cannot be
	 * swapped.
	 */
	public static int ITEM_CLASS = 203;//关键词
	
	/**
	 * 204 here is APPOINT_OPERATORE, while ReaderCommands uses 206, which in this class is
	 * STORE_ARRIVAL.
	 */
	public static int APPOINT_OPERATORE = 204;//预约操作
	public static int QUERY_APPOINT_BEAUTICIAN = 207;//查询预约美容师
	public static int STORE_ARRIVAL = 206;//门店接单
	public static int QUERY_SCHEDULE = 201;//查询日程
	public static int QUERY_ORG_APPOINT = 209;//店长预约 
	public static int QUERY_PLACE = 210;//店长预约地点 
	
	/****培训****/
	public static int QUERY_GKK_LESSON = 1601;//GKK课程
	public static int QUERY_JPK_LESSON = 1602;//精品课程
	public static int QUERY_TOP_LESSON = 1603;//热门课程
	
	/*****试用*****/
	public static int SAVE_USED_GOODS = 625;//保存试用商品
	public static int QUERY_CHANGE_DETAIL = 623;//异动记录
	public static int QUERY_SHENHE_DETAIL = 622;//审核明细
	public static int QUERY_BANK_INFO = 621;//银行账户信息
	public static int QUERY_STOCK_GOODS = 620;//查询商品库存
	public static int SAVE_USE_GOODS = 619;//保存使用商品
	public static int QUERY_GOODS_INFO = 618;//商品信息
	
	/*****商品*****/
	public static int QUERY_GOODS_LIST = 617;//商品列表
	/**
	 * QUERY_GOODS_LIST stays in the 61x range, while the next two use 1801 and 1802.
	 */
	public static int QUERY_GOODS = 1801;//查询商品
	public static int SUBMIT_ORDERS = 1802;//提交订单
	
	/*****账单*****/
	public static int CANCEL_BILL_USED_CARD = 616;//取消账单已用卡
	public static int UPDATE_ACCOUNTDETAILR_REMARK = 610;//更新账目明细备注信息
	public static int UPLOAD_TICKET_IAMGE = 608;//上传票据图片
	public static int QUERY_BILL_DETAIL = 607;//账单明细
	/**
	 * QUERY_COMMISSION_STAFF is 605; QUERY_COMMISSION_STAFF_NEW is the separate value 644.
	 */
	public static int QUERY_COMMISSION_STAFF = 605;//查询员工提成
	public static int COMMIT_USECARD = 606;//提交用卡
	public static int QUERY_CONSUME_BILL = 603;//查询消费账单
	public static int QUERY_COMMISSION_INFO = 604;//提成统计
	public static int QUERY_UPDATE_CARD_LIST = 614;//扣款记录
	public static int UPLOAD_POINTS = 609;//上传积分
	public static int CARD_RECHARGE = 612;//卡片充值
	
	/*****电子卡*****/
	public static int QUERY_RECHARGE_CARD_LIST = 613;//查询充值卡明细
	/**
	 * 601 to 616 are shared between the bill and E-card groups; 611 and 615 are unused.
	 */
	public static int OPEN_ACCOUNT = 601;//开户
	public static int QUERY_UES_CARD = 602;//查询在用卡
	
	
	/****客戶聊天列表****/
	public static int QUERY_MESSAGE = 1201;//用戶消息
	public static int QUERY_MESSAGE_LIST = 1202;//用戶消息列表
	public static int SAVE_MESSAGE = 1203;//最新消息
	public static int DELETE_MESSAGE = 1204;//删除消息
	
	/****E-卡*****/
	public static int CARD_PRICE = 312;//卡的价格
	/**
	 * DELETE_IMAGE is 2, unrelated to IntentReqCodeConstant.DELETE_IMAGE_REQ, which is 3261.
	 */
	public static int DELETE_IMAGE = 2;//删除图片
	public static int CARD_TYPE = 311;//初始化卡的类型
	public static int COST_UPLOAD_PHOTO = 1101;//照片上传
	public static int COST_DELETE_PHOTO = 1102;//照片删除
	public static int SAVE_KPI = 1506;//保存绩效基本信息
	public static int CHECK_KPI = 1510;//查询绩效明细
	public static int LOAD_KPI_INFO = 1509;//读取绩效信息
	public static int DEL_LEAVE = 357;//删除请假
	public static int QUERY_LEAVE_LIST = 356;//查询请假列表
	
	/****费用报销****/
	public static int QUERY_COST_TYPE = 1007;//费用科目列表
	public static int EXAM_COST = 1008;//审核报销单
	public static int QUERY_COSTDETAIL_LIST = 1009;//查询报销单明细
	public static int DEL_COST = 1010;//撤销报销单
	public static int QUERY_COST = 1004;//查询报销单
	public static int QUERY_COST_LIST = 1003;//查询我的报销单列表
	public static int QUERY_COST_SUM = 1002;//获取待处理报销单数量
	public static int MODIFY_COST = 1001;//提交新增报销单信息
	
	/****工作日报****/
	public static int EXAM_DAILY = 804;//审核日报
	public static int SAVE_DAILY = 803;//保存工作日报
	public static int QUERY_STAFF_DAILY = 802;//查询员工今日工作日报
	public static int QUERY_DAILY = 801;//查询日报
	public static int QUERY_DISCOUNT = 645;//折扣规则
	
	/****访客****/
	public static int QUERY_POINTSRATIO = 646;//积分比例
	public static int VISITOR_CONSUME = 647;//访客消费
	
	public static int EMPLOYEE_BUY = 648;//员工权益
	
	/****新闻****/
	public static int NEWS_CILCK_TIMES = 902;//新闻点击率
	public static int QUERY_NEWS = 901;//查询新闻
	public static int QUERY_STUDY = 903;//查询学习内容
	public static int QUERY_TOP_STUDY = 906;//热门学习内容
	public static int QUERY_STUDY_FOR_KEYWORD = 907;//按关键词查询学习内容
	public static int QUERY_TOKER_CHANNEL = 908;//拓客频道
	public static int QUERY_TOP_TOKER = 909;//热门拓客
	
	/***E-卡管理**/
	public static int QUERY_BUYMODE = 630;//查询购卡天数
	public static int QUERY_DISSOURCE = 631;//查询款项来源
	public static int QUERY_ACCOUNTDETAIL_INFO = 632;//交易流水
	public static int QUERY_UES_CARD_NEW = 633;//查询在用卡
	public static int CHANGE_ACCOUNTNO = 634;//换账号
	public static int REPAYMENT = 635;//还款
	public static int QUERY_ARREAE_CONSUME = 636;//欠款消费
	public static int CHANGECARD = 637;//开通第二张电子卡
	public static int QUERYMYCARD = 638;//查询我的cardno
	public static int QUERY_HANDWORK_INFO = 639;//手工开卡
	public static int QUERY_ACCOUNT_DETAIL_LIST = 640;//查询交易明细
	public static int QUERY_CARD_CONSUME_LIST = 641;//查询卡卡消费明细
	public static int DELAY_CARD = 642;//电子卡延长
	
	public static int CANCEL_CARD = 643;//卡卡解绑
	public static int QUERY_COMMISSION_STAFF_NEW = 644;//查询提成统计
	
	/****E-卡****/
	public static int QUERY_ACCOUNTDETAIL_LIST = 629;//查询卡片交易流水
	
	/*****初始化客户数据*****/
	public static int INITCARD = 627;//初始化卡
	public static int INITCUSTOM = 628;//所有客户已经开卡信息
	
	/*****销售系统*****/
	public static int SALES = 626;//销售系统
	
	/*****在途资源*****/
	public static int QUERY_REDPACKET_LIST = 1719;//查询在途资源列表
	public static int SAVE_REDPACKET = 1720;//保存在途资源
	public static int LOAD_REDPACKET = 1721;//读取在途资源
	public static int DEL_REDPACKET = 1722;//删除在途资源
	public static int LOAD_REDPACKET_REMAEK = 1723;//读取在途资源备注
	
	/******资源管理*****/
	public static int QUERY_RESOURCES_USAGESTATUS_FORADDR = 1718;//卡使用情况(车位)
	public static int QUERY_RESOURCES_TYPE_FORADDR = 1717;//查询类别名称(车位)
	public static int QUERY_RESOURCES_USAGESTATUS = 1716;//卡使用情况
	public static int SET_MYRESOURCESISOUT = 1715;//设置是否外借
	public static int SET_MYRESOURCESTAG = 1714;//设置标记
	public static int GET_MYRESOURCESTAG = 1712;//获取标记
	public static int CHECK_VALID = 1713;//验证是否有效
	public static int ALLOT_RESOURCES = 1710;//分配内部资源
	public static int QUERY_RESOURCES_TYPE = 1711;//查询资源类别
	public static int UPDATE_MYRESOURCES = 1707;//更新我的资源
	public static int QUERY_SHARE = 1706;//查询分享
	public static int DELETE_MYRESOURCES = 1705;//删除我的资源
	public static int IMPORT_MYRESOURCES = 1704;//导入我的资源
	public static int TOTAL_RESOURCES = 1702;//统计我的资源
	public static int QUERY_RESOURCES = 1701;//查询资源
	public static int QUERY_MYRESOURCES = 1703;//查询我的资源
	
	/*****进销存*****/
	public static int INIT_STOCK = 1419;//初始化库存
	
	/**
	 * The 14xx inventory codes run from 1401 to 1425, with only 1411 unused; the 1401 to 1403
	 * names carry the same note.
	 */
	public static int QUERY_REPLACEMENT = 1414;//代用品查询
	public static int LOAD_STOCK_TAKING = 1418;//查询盘点信息
	public static int SAVE_STOCK_TAKING = 1417;//保存盘点信息
	public static int QUERY_STOCK_TAKING = 1416;//查询盘点信息
	public static int REPLACEMENT_GOODS = 1415;//代用品扣减
	public static int DELETE_STOCK = 1413;//删除库存
	public static int SAVE_STOCK = 1412;//保存库存(新增库存，出库)
	public static int QUERY_UP_DETAIL = 1409;//查询上传或者显示详情
	public static int QUERY_PRUD_SALESSTATUS = 1410;//查询销售记录
	public static int QUERY_PURSH_DETAIL = 1403;//查询初始库存用卡
	
	public static int QUERY_PURSHOUT_DETAIL = 1402;//查询初始库存用卡
	public static int QUERY_PURSHDETAIL_DETAIL = 1401;//查询初始库存用卡
	public static int QUERY_TAKE_DETAIL = 1405;//查询盘点结果
	public static int QUERY_PURSHLIST_DETAIL = 1404;//查询库存使用记录
	public static int QUERY_IN_DETAIL = 1406;//查询入库记录
	public static int QUERY_CHECK_DETAIL = 1407;//查询审核明细
	public static int QUERY_PURDH_DETAIL = 1408;//查询采购明细
	public static int QUERY_STOCKLOG_LIST= 1421;//查询库存日志
	public static int QUERY_STOCKAPPLY_LIST = 1420;//查询库存申请
	
	public static int QUERY_PRODREPLACE_LIST = 1422;//查询代用申请
	public static int UPLOAD_SIGN = 1423;//上传电子签名
	public static int CANCEL_PRODREPLACE = 1424;//取消代用申请
	public static int LOAD_PRODREPLACE = 1425;//读取代用申请
	
	/*****PKG配置****/
	public static int ADD_POINT_KPI = 1511;//增加积分
	public static int DEDUCT_POINT_KPI = 1512;//减少积分
	public static int DEL_POINT_KPI = 1513;//删除积分
	public static int QUERY_EMPLOYEEPOINTS_BYDATE_LIST = 1514;
	public static int QUERY_CUSTOMPOINTSFLOW_LIST = 1515;
	
	public static int QUERY_EMPLOYEEPOINTS_LIST = 1502;//积分流水
	public static int QUERY_KPI_LIST = 1503;
	public static int QUERY_STOREEMPLOYEEPOINTS_LIST = 1504;
	public static int QUERY_EMPLOYEEKPI_LIST = 1505;
	
	/** 积分配置模块****/
	public static int DEL_KPI = 1507;//删除KPI积分
	public static int QUERY_FREQUENCY_LIST = 1508;//查询频次
	
	public static int QUERY_POINTSFLOW_LIST = 1501;//积分流水
	
	/****销售管理模块****/
	public static int QUERY_WAIT_LIST = 1303;//待确认申请
	public static int QUERY_CPOST_LIST = 1302;//代领人
	public static int QUERY_POST_DETAIL = 1304;//岗位人员
	public static int QUERY_CPOST_TYPE = 1301;//查询稽核岗位名称
	public static int QUERY_ADD_DETAIL = 1305;//查询新增信息
	public static int QUERY_UPPIC_DETAIL = 1306;//查询上传明细
	public static int QUERY_DETAIL_DETAIL = 1307;//查询出库明细
	
	/****申请报销模块****/
	public static int QUERY_SAVE_DETAIL = 624;//保存详情
	public static int COST_UPLOAD_FILE = 1205;//上传附件
	public static int QUERY_STUDY_SLIDER = 904;//学习轮播
	public static int QUERY_STUDY_CHANNEL = 905;//学习频道
}
