/*
 * Stand-in for the WeChat open SDK (WXAPIFactory, IWXAPI): there is no WeChat app here, so
 * the stand-in plays one that is installed and new enough for timeline sharing (isWXAppInstalled
 * true, getWXAppSupportAPI 0x21020001), so that the app's share jobs run to the end. Each request
 * the app sends is kept in SENT, in order, so a run can read what was shared; nothing leaves the
 * device.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	/** 发往微信的请求，按发送顺序 */
	public static final List<SendMessageToWX.Req> SENT = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				SENT.add(req);
				return true;
			}
		};
	}
}
