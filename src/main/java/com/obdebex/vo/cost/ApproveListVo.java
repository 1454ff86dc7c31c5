/*
 * Public-field record of one approval step; listorder and opinion are ints, the rest are Strings.
 */
package com.obdebex.vo.cost;

public class ApproveListVo {

    public String aid;
    public String approvedate;
    public String approver;
    public String approvername;
    public int listorder;
    public int opinion;
    public String remark;
}
