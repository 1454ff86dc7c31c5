/*
 * Public-field record pairing a name with an int tid and an int type.
 */
package com.obdebex.vo.cost;

public class CostTypeInfoVO {

    public String name;
    public int tid;
    public int type;
}
