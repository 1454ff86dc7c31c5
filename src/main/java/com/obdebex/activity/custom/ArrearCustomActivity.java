/*
 * Hosts CustomFragment in the activity_custom_birthday layout, passing four Y/N flags in which
 * only arrearType is "Y".
 */
package com.obdebex.activity.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.obdebex.R;
import com.obdebex.fragment.beautician.CustomFragment;

/**
 * 欠款客户
 * 
 */
public class ArrearCustomActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window so a focused input stays visible when the keyboard opens, instead of
		// resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_custom_birthday);
		init();
		
	}

	
	private void init(){
		Fragment fragment=new CustomFragment();
		Bundle bundle=new Bundle();
		bundle.putString("birthdateType", "N");
		bundle.putString("loseType", "N");
		bundle.putString("newType", "N");
		bundle.putString("arrearType", "Y");
		fragment.setArguments(bundle);
		// The container must already exist, which is why init runs after setContentView.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_custom_birthday, fragment).commit();
	}
	
	
}
