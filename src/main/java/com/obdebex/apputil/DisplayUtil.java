/*
 * Screen helpers that read metrics and configuration through the context returned by
 * AppContext.getContext. dpToPixel and getScreenWidth both build fresh DisplayMetrics from the
 * default display on each call.
 */
package com.obdebex.apputil;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obdebex.apputil.toast.AppContext;

public class DisplayUtil {
	/**
	 * 判断设备是否是平板
	 * @return
	 */
	public static boolean isTablet() {
	    // Masking keeps only the screen-size bits, so both large and xlarge layouts count as
	    // tablets.
	    return (AppContext.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	public static float dpToPixel(float dp) {
	    DisplayMetrics metrics = getDisplayMetrics();
	    // 160 dpi is the baseline density; for example, at 480 dpi, 10 dp gives 10 × 3 = 30
	    // pixels.
	    return dp * (metrics.densityDpi / 160f);
	}
	
	/**
	 * 获取设备的屏幕信息
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	/**
	 * 获取屏幕宽度
	 * @return
	 */
	public static float getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}
}
