/*
 * Shows a short system toast through the application context that AppContext holds.
 */
package com.obdebex.apputil.toast;

import android.widget.Toast;

public class AppToast {
	private static Toast toast;

	public static void show(String msg) {
		Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

}
