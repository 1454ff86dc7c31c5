/*
 * Serializable wrapper that holds a single message string.
 */
package com.obdebex.vo.baseinfo;

import java.io.Serializable;

/**
 * 描述 消息实体类
 */
public class MessageVO implements Serializable {
    public String message;
}
