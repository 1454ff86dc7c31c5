/*
 * One stock-taking record, with its number, the people involved, the warehouse, the date, a remark
 * and the counted goods lines.
 */
package com.obdebex.vo.bill;

import java.util.List;

/**
 * 描述 盘点信息实体类
 */
public class StockTakingInfoVO {
    public long stid;
    public String stno;
    public String drawername;
    public String housename;
    public String operatorname;
    public String stdatestr;
    public String remark;
    public List<GoodsListDetail> prodsList;
}
