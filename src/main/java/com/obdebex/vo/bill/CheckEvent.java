/*
 * Holds a single int state and has no other fields or behaviour.
 */
package com.obdebex.vo.bill;

public class CheckEvent {

    public int state;
}
