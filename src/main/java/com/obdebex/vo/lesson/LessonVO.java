/*
 * Serializable public-field lesson record; mediatype and listorder are ints, while price and the
 * other fields are Strings.
 */
package com.obdebex.vo.lesson;

import java.io.Serializable;

public class LessonVO  implements Serializable{

    public String lid;
    public String orgid;
    public String type;
    public String teachername;
    public String name;
    public String cover;
    public String media;
    public int mediatype;
    public String price;
    public int listorder;
}
