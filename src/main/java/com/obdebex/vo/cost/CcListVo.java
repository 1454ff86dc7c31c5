/*
 * Public-field record of one cc entry, with an int listorder beside String fields.
 */
package com.obdebex.vo.cost;

public class CcListVo {

    public String cid;
    public String cc;
    public String ccname;
    public int listorder;
}
