/*
 * String-only file detail record, custid included as text, plus a list of ImageURLInfoVO entries.
 */
package com.obdebex.vo.files;

import com.obdebex.vo.baseinfo.ImageURLInfoVO;

import java.util.List;

public class FileDetailInfoVO {
    public String name;
    public String custid;
    public String time;
    public String beautname;
    public String content;
    public String suggest;
    public String visittime;
    public String effect;
    public String reaction;
    /**
     * salesstatus and salesstatusname are set independently; this class does not keep them
     * consistent.
     */
    public String salesstatus;
    public String salesstatusname;
    public String gwexamcontent;
    public String examcontent;
    public String nexttime;
    public List<ImageURLInfoVO> list;
}
