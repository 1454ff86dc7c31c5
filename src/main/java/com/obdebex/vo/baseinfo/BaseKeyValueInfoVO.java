/*
 * Serializable key and value entry holding an id, name and codename.
 */
package com.obdebex.vo.baseinfo;

import java.io.Serializable;

public class BaseKeyValueInfoVO implements Serializable{
    public String id;
    public String name;
    public String codename;
}
