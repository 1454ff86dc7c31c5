/*
 * Recursive node of an int id and a name, with children in list, the same shape as CityVO.
 */
package com.obdebex.vo.lunar;

import java.util.List;

public class LunarInfoVO {

    public int id;

    public String name;

    public List<LunarInfoVO> list;
}
