/*
 * String-only report record, used as the report field of CpostDetailVo; even status and rid are
 * kept as text.
 */
package com.obdebex.vo.cost;

public class ReportVo {

    public String applicantname;
    public String subject;
    public String status;
    public String rid;
    public String orgid;
    public String reportnum;
    public String reportdate;
    public String content;
    public String dept;
    public String object;
}
