/*
 * Puts a CustomFragment into the id_custom_birthday container, passing fixed string flags:
 * birthdateType is "Y", and loseType, newType and arrearType are "N".
 */
package com.obdebex.activity.today;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.obdebex.R;
import com.obdebex.fragment.beautician.CustomFragment;

/***
 * 用户生日
 *
 */
public class CustomBirthdayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan mode shifts the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The layout must be set before init(), because the transaction needs the
        // id_custom_birthday container to exist.
        setContentView(R.layout.activity_custom_birthday);
        init();

    }

    private void init() {

        CustomFragment c = new CustomFragment();
        Bundle args = new Bundle();
        args.putString("birthdateType", "Y");
        args.putString("loseType", "N");
        args.putString("newType", "N");
        args.putString("arrearType", "N");
        c.setArguments(args);
        // replace() takes out any fragment already in the container, so the screen holds one
        // CustomFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_custom_birthday, c).commit();

    }
}
