/*
 * Groups CustomInfoVO entries under a single pinyin string.
 */
package com.obdebex.vo.custom;

import java.util.List;

public class CustomGroup {

    public String pinyin;
    public List<CustomInfoVO> list;
}
