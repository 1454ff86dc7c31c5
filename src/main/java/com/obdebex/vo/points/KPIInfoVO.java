/*
 * KPI record of String fields and an int type, plus pass and nopass booleans that both start false
 * and are set independently.
 */
package com.obdebex.vo.points;

public class KPIInfoVO {

    public String kid;
    public String name;
    public String frequency;
    public String frequencyname;
    public String result1;
    public String result2;
    public String ischeck;
    public String listorder;
    public int type;
    public String condition1;
    public String condition2;

    public boolean pass;
    public boolean nopass;
}
