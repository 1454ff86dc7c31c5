/*
 * Public-field record of a cost entry's details, mixing int, double and String fields, plus a list
 * of ImageURLInfoVO entries.
 */
package com.obdebex.vo.cost;

import com.obdebex.vo.baseinfo.ImageURLInfoVO;

import java.util.List;

public class CostDetailInfoVO {

    public String name;
    public int type;
    public String flowid;
    public String flowtime;
    public int flowname;
    public double amount;
    public String remark;
    public String confirmor;
    public String confirmname;
    public String confirmtime;
    public List<ImageURLInfoVO> list;
}
