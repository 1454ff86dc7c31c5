/*
 * Holds string keys for message type and message content, plus the code that marks an expired
 * token.
 */
package com.obdebex.constant;

public class KeyConstant {
	/**消息类型**/
	public static final String MSG_TYPE ="flag";
	
	/**消息类型**/
	public static final String MSG_TYPE_DOWN ="msgType";
	
	/**消息内容**/
	public static final String MESSAGE = "message";
	
	public static final String TOKEN_INVALID_CODE = "001";		// Token失效

}
