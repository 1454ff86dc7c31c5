/*
 * Serializable store record with id, name, count and text fields, plus an isCheck flag that starts
 * false.
 */
package com.obdebex.ui.vo;

import java.io.Serializable;

public class StoreInfoVO  implements Serializable {
    public String storeid;
    public String storename;
    public int beautynum;
    public String period;
    public String type;
    public boolean isCheck = false;
}
