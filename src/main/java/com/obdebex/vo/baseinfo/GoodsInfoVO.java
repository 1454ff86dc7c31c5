/*
 * Serializable holder for one goods line, used for selling cards, for what is left on a card, and
 * for consumption details. The fields are grouped by those three uses. Prices, discounts and the
 * swipe amount are stored as doubles, while times, stock, remaining days and remaining counts are
 * kept as strings. Nested lists carry the counted service items and the editable commission
 * entries.
 */
package com.obdebex.vo.baseinfo;

import com.obdebex.vo.sales.SalesCardDetailVO;
import com.obdebex.vo.usecard.CommitStaffInfoVO;

import java.io.Serializable;
import java.util.List;

/**
 * 剩余商品信息保存类
 * 或者消耗明细信息
 */
public class GoodsInfoVO implements Serializable {
    /**
     * A fixed version id, so serialized instances stay readable after changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public String detailid;

    // 售卡时
    public double unitprice;
    public double price;
    public String times;
    public String goodsname;
    public String gid;
    public String goodstype;
    public String goodstypename;
    public String goodsmode;
    public String goodsmodename;

    // 剩余

    public String cardtype; // 时效还是次数 0时效 1次数
    public String discounttype; // 打折的种类 0折扣 1打折
    public double discount; // 折扣数目
    public double disprice;
    public String remark; // 备注

    // 消耗明细
    public double swingcard;
    public String dissource;
    public String dissourcename;
    public String timestype; // 时效刷卡方式，0按天，1按月
    public String curstocknum; // 当前库存
    public String leftdays; // 剩余天数
    public String lefttimes; // 剩余次数
    public String buydate;

    public int points;  // 积分
    public String status; // 状态（1启用，2未启用，3禁用）
    public List<SalesCardDetailVO> serviceList; // 计次项目

    public List<CommitStaffInfoVO> commissionList; // 业绩提成（可自定义）

    public String stockid;

    /**
     * Builds a debug string with the fields in quotes; discounttype, points, status and both lists
     * are left out.
     */
    @Override
    public String toString() {
        return "GoodsInfoVO{" +
                "detailid='" + detailid + '\'' +
                ", price='" + price + '\'' +
                ", times='" + times + '\'' +
                ", goodsname='" + goodsname + '\'' +
                ", gid='" + gid + '\'' +
                ", goodstype='" + goodstype + '\'' +
                ", goodstypename='" + goodstypename + '\'' +
                ", goodsmode='" + goodsmode + '\'' +
                ", goodsmodename='" + goodsmodename + '\'' +
                ", cardtype='" + cardtype + '\'' +
                ", discount='" + discount + '\'' +
                ", disprice='" + disprice + '\'' +
                ", remark='" + remark + '\'' +
                ", price='" + price + '\'' +
                ", unitprice='" + unitprice + '\'' +
                ", swingcard='" + swingcard + '\'' +
                ", dissource='" + dissource + '\'' +
                ", dissourcename='" + dissourcename + '\'' +
                ", times='" + times + '\'' +
                ", stockid='" + stockid + '\'' +
                ", timestype='" + timestype + '\'' +
                ", curstocknum='" + curstocknum + '\'' +
                ", leftdays='" + leftdays + '\'' +
                ", lefttimes='" + lefttimes + '\'' +
                ", buydate='" + buydate + '\'' +
                '}';
    }
}
