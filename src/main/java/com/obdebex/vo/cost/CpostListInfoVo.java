/*
 * Public-field row of String values, where even rid and aid are kept as text.
 */
package com.obdebex.vo.cost;

public class CpostListInfoVo {

    public String rid;
    public String applicantname;
    public String dept;
    public String reportdate;
    public String subject;
    public String aid;
    public String statusname;
}
