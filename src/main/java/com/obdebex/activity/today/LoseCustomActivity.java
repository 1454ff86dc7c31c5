/*
 * Hosts a single CustomFragment in the id_custom_birthday container of the
 * activity_custom_birthday layout. The fragment is set up with loseType "Y" and with
 * birthdateType, newType and arrearType all "N". onCreate sets the layout first and then calls
 * init, which needs that container to exist.
 */
package com.obdebex.activity.today;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.obdebex.R;
import com.obdebex.fragment.beautician.CustomFragment;

/**
 * 流失客户
 */
public class LoseCustomActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Panning keeps a focused input field visible when the keyboard opens, without resizing
		// the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_custom_birthday);
		init();
	}

	private void init() {

		Fragment customFragment = new CustomFragment();

		Bundle argument = new Bundle();
		argument.putString("birthdateType", "N");
		argument.putString("loseType", "Y");
		argument.putString("newType", "N");
		argument.putString("arrearType", "N");
		customFragment.setArguments(argument);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		// Using replace rather than add means a fragment restored into the container after
		// recreation is swapped out instead of being stacked under the new one.
		fragmentTransaction.replace(R.id.id_custom_birthday, customFragment);

		fragmentTransaction.commit();

	}
}
