/*
 * Record with a single int field, day; every other field is a String.
 */
package com.obdebex.vo.files;

public class FilesInfoVO {
    public String detailid;
    public String statusname;
    public int day;
    public String beautname;
    public String content;
    public String status;
}
