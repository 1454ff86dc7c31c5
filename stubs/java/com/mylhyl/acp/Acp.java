/*
 * Replacement for the com.mylhyl.acp permission library (Acp): asks Android for runtime permissions.
 * Permissions already granted (ContextCompat.checkSelfPermission) are reported at once through
 * onGranted; otherwise the transparent AcpActivity asks the user for the missing ones and the answer
 * comes back as onGranted or onDenied(the refused ones). Under Robolectric, granting follows
 * ShadowApplication.grantPermissions.
 */
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Acp {
	private static Acp instance;

	private final Context context;
	private AcpListener pending;

	private Acp(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized Acp getInstance(Context context) {
		if (instance == null) {
			instance = new Acp(context);
		}
		return instance;
	}

	public void request(AcpOptions options, AcpListener listener) {
		List<String> missing = missing(options.getPermissions());
		if (missing.isEmpty()) {
			listener.onGranted();
			return;
		}
		pending = listener;
		Intent intent = new Intent(context, AcpActivity.class);
		intent.putExtra(AcpActivity.EXTRA_PERMISSIONS, missing.toArray(new String[missing.size()]));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	List<String> missing(String[] permissions) {
		List<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT < 23) {
			return missing;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}

	/** AcpActivity 收到系统的授权结果 */
	void onResult(String[] permissions, int[] grantResults) {
		AcpListener listener = pending;
		pending = null;
		if (listener == null) {
			return;
		}
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty()) {
			listener.onGranted();
		} else {
			listener.onDenied(denied);
		}
	}
}
