package com.obdebex.vo.baseinfo;

import java.io.Serializable;
import java.util.List;

/**
 * 描述 客户基础信息实体类
 */
public class CustomBaseInfoVO implements Serializable {
    /**
     * custid is an int, while the card and account ids below are strings.
     */
    public int custid;
    public String name; // 客户姓名
    public int sex; // 客户性别
    public String mobile; // 客户手机号
    public String level; // 客户等级（级别）
    public String salesstatus; // 销售状态
    public String professional; // 专业
    public String experience; // 工作经验
    public String headimg; // 头像地址
    public String beautician; // 美容师
    public String adviser; // 顾问
    public String lasttoshop; // 最后到店时间

    /**
     * Read together with birthdatetype, which says lunar or solar; birthdatestr is the display
     * form.
     */
    public String birthdate;
    public String birthdatestr; // 生日
    public String birthdatetype; // 农历或公历

    public String toshopway; // 来店途径
    public String remark; // 备注

    /**
     * Each list's elements must be Serializable for this object to serialize.
     */
    public List<BaseKeyValueInfoVO> levelList; // 客户级别列表
    public List<BaseKeyValueInfoVO> professionalList; // 专业类型
    public List<BaseKeyValueInfoVO> salesstatusList; // 销售状态列表

    public String cardid; // 卡品种id
    public String cardname; // 卡品种名称
    /**
     * Money and points arrive as strings; parse them before doing arithmetic.
     */
    public String consume; // 卡内余额
    public String realconsume; // 真实余额
    public String amount; // 已消费金额
    public String giftamount; // 充赠消费金额
    public String total; // 累计消费金额
    public String points; // 总积分
    public String arrears; // 欠款
    public String accountno; // 客户主账号
    public String opendate; // 开卡日期
    public String address; // 客户地址
    public String storename; // 客户所属门店
    public String advisername; // 顾问姓名
    public String beauticianname; // 美容师姓名
    public String iscross; // 是否可以跨店消费

}
