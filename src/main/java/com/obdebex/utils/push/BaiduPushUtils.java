/*
 * Stores one push channel id string in a private SharedPreferences file and reads it back. Both
 * methods use the same file name and key constants, so renaming either constant leaves values
 * saved earlier unreachable.
 */
package com.obdebex.utils.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdebex.apputil.toast.AppContext;

/**
 * 百度推送：保存绑定推送后得到的channel id（BaiduPushReceiver.onBind），
 * 登录时作为appseq上传（LoginByCodeActivity），服务端按它给本机推送。
 */
public class BaiduPushUtils {

	private static final String PUSH_CONTEXT = "pushContext";
	private static final String CHANNEL_ID = "channelId";

	/**
	 * 保存推送绑定返回的channel id
	 */
	public static void saveChannelIdInfo(String channelId) {
		SharedPreferences.Editor editor = AppContext.getContext()
				.getSharedPreferences(PUSH_CONTEXT, Context.MODE_PRIVATE).edit();
		// A null id is stored as an empty string, so a read cannot tell a null save apart from no
		// save at all.
		editor.putString(CHANNEL_ID, channelId == null ? "" : channelId);
		editor.commit();
	}

	/**
	 * 取保存的channel id，未绑定时为空串
	 */
	public static String getChannelIdInfo() {
		return AppContext.getContext()
				.getSharedPreferences(PUSH_CONTEXT, Context.MODE_PRIVATE).getString(CHANNEL_ID, "");
	}
}
