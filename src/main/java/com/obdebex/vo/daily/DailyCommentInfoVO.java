/*
 * Recursive comment node with a long cid, commentator fields and content, and nested
 * DailyCommentInfoVO entries in list.
 */
package com.obdebex.vo.daily;

import java.util.List;

public class DailyCommentInfoVO {

    public long  cid;
    public String commentator;
    public String commentatorname;
    public String commenttime;
    public String content;

    public List<DailyCommentInfoVO> list;
}
