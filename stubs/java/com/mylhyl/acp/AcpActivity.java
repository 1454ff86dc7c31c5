/* Replacement for the com.mylhyl.acp permission library (AcpActivity): a transparent screen that asks Android for the permissions Acp still misses and hands the answer back to Acp. */
package com.mylhyl.acp;

import android.app.Activity;
import android.os.Bundle;

public class AcpActivity extends Activity {
	static final String EXTRA_PERMISSIONS = "acp_permissions";
	private static final int REQUEST_CODE = 0x5a;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE) {
			Acp.getInstance(this).onResult(permissions, grantResults);
			finish();
		}
	}
}
