/* Stand-in for the WeChat open SDK (WXWebpageObject): a web page link shared. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
