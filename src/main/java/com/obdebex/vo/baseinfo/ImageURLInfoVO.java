/*
 * Serializable record for a home-page image, holding an id and its URL.
 */
package com.obdebex.vo.baseinfo;

import java.io.Serializable;

/**
 * 描述 首页图片信息实体类
 */
public class ImageURLInfoVO implements Serializable {
    public String id;
    public String url; // 图片保存的url
}
