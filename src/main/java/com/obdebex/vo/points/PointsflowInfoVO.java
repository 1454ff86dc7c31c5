/*
 * One points-flow entry with a long fid, int operate and command, and points kept as a String.
 */
package com.obdebex.vo.points;

public class PointsflowInfoVO {

    public long fid;
    public String source;
    public String rule;
    public String rulename;
    public String flowtimeStr;
    public int operate;
    public String points;
    public int command;
    public String remark;
    public String operator;
}
