/*
 * Groups FilesInfoVO entries under one time string.
 */
package com.obdebex.vo.files;

import java.util.List;

public class FilesGroup {

    public String time;
    public List<FilesInfoVO> list;
}
