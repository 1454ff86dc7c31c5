/*
 * Declares a single custom permission name as a string constant.
 */
package com.obdebex;

public final class Manifest { 
    public static final class permission { 
        public static final String obdebex="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.obdebex"; 
    } 
}
