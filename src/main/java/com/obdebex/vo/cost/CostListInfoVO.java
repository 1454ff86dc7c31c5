/*
 * Serializable public-field row for a cost list; amount is a double, while the confirm time is
 * kept only as the String confirmtimeStr.
 */
package com.obdebex.vo.cost;

import java.io.Serializable;

public class CostListInfoVO implements Serializable{

    public String name;
    public int type;
    public String cashtype;
    public double amount;
    public String flowid;
    public String remark;
    public int examstatus;
    public String examstatusname;
    public String confirmtimeStr;
}
