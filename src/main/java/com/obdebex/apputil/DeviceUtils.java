/*
 * Reads device facts from the Android platform into public static fields. The IMEI is looked up
 * through TelephonyManager only while the cached value is null or empty, while the SDK level and
 * model are read again on every call.
 */
package com.obdebex.apputil;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {
	public static String IMEI;
	public static String MODEL;
	public static int SDK;
	/**
	 * 获取设备的IMEI号
	 * @param con
	 * @return
	 */
	public static String getIMEI(Context con){
		if (IMEI==null || IMEI.equals("")) {
			TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
			// The result is stored in the static field, so later calls skip the lookup and can be
			// made with any Context.
			IMEI=telephonyManager.getDeviceId();
		}
		return IMEI;
	}
	public static int getDeviceSDK(){
		SDK=Build.VERSION.SDK_INT;
		return SDK;
	}
	public static String getDeviceName(){
		MODEL=Build.MODEL;
		return MODEL;
	}
}
