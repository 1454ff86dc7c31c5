package com.obdebex.apputil.toast;

import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

public class AppTostPosition extends ViewConfiguration {
	private final float scale;
	private int width;
	private int height;

	private static AppTostPosition instance;

	/**
	 * construct you should through the getInstance static method
	 * <p/>
	 * 构建你应该通过getInstance静态方法
	 */
	public AppTostPosition() {
		super();
		float scale2;
		try {
			DisplayMetrics dm = AppContext.getContext().getResources()
					.getDisplayMetrics();
			this.width = dm.widthPixels;
			this.height = dm.heightPixels;

			// Scale is the shorter side divided by 480, e.g. 1080x1920 gives 2.25. Any failure,
			// such as an unset context, leaves the scale at 1.0.
			int base = this.width > this.height ? this.height : this.width;
			scale2 = (float) base / 480.0F;
		} catch (Exception e) {
			scale2 = 1.0F;
		}

		this.scale = scale2;
	}

	/**
	 * scale the value by the ratio of the screen's shorter side to 480 pixels
	 * <p/>
	 * 按屏幕短边与480像素的比例缩放数值
	 */
	public static int dipToPx(int dip) {
		instance = getInstance();
		// Truncates toward zero, e.g. 10 at scale 2.25 gives 22.
		return instance != null ? (int) ((float) dip * instance.scale) : dip;
	}

	/**
	 * get a singleton
	 * <p/>
	 * 得到一个单实例
	 */
	public static AppTostPosition getInstance() {
		// Screen size is read only at first creation, so later rotation is not reflected.
		if (instance != null) {
			return instance;
		}
		instance = new AppTostPosition();
		return instance;
	}
}
