/*
 * Recursive node holding an int id and a name, with child nodes of the same type in list.
 */
package com.obdebex.vo.city;

import java.util.List;

public class CityVO {

    public int id;
    public String name;

    public List<CityVO> list;
}
