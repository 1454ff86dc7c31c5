/*
 * Ranking row in which points is a String and status is an int.
 */
package com.obdebex.vo.points;

public class PointsRankingInfoVO {

    public String beautid;
    public String name;
    public String positionname;
    public String points;
    public int status;
}
