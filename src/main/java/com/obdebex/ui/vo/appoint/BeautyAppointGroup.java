/*
 * One group of appointments: a key and the items filed under it.
 */
package com.obdebex.ui.vo.appoint;

import java.util.LinkedList;
import java.util.List;

public class BeautyAppointGroup {

    public String key;
    /**
     * Starts as an empty LinkedList; initKey in the grouping classes gives pre-created groups an
     * ArrayList instead.
     */
    public List<BeautyAppointInfoVO> list = new LinkedList<>();
}
