/*
 * Checks the birthday editor. Confirming with no date only shows a toast. Opening the lunar picker
 * loads its table from the service into a dialog. Accepting the dialog's default choice fills the
 * shown text, and the second confirm returns the date and its type code as the activity result.
 */
package com.obdebex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.activity.custom.ModifyBirthdayActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 设置生日：未选日期的提示；农历表从服务端取得，选中后返回日期及类型 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startStandIn();
		TestSupport.login();
	}

	@Test
	public void lunarBirthdayIsReturned() throws Exception {
		// One year with one month holding two days; the dialog's default choice is the first entry
		// at each level.
		ServiceStandIn.answer(BeauticianCommand.GET_LUNAR,
				"[{id:1990,name:'庚午',list:[{id:1,name:'正月',list:[{id:1,name:'初一'},{id:2,name:'初二'}]}]}]");
		// BaseInfoFragment 生日
		final ModifyBirthdayActivity birthday = Robolectric.buildActivity(ModifyBirthdayActivity.class, new Intent()).setup().get();
		birthday.findViewById(R.id.id_modify_birthday_confirm).performClick();
		// With nothing chosen, confirm gives only this toast and sets no result.
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());

		birthday.findViewById(R.id.id_modify_birthday_lunar_layout).performClick();
		// The dialog appears only after the lunar table is answered, so the test waits for it.
		assertTrue(TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog lunar = ShadowAlertDialog.getLatestAlertDialog();
		lunar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs tasks posted by the click, so the text view is updated
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("庚午1990-正月-初一",
				((TextView) birthday.findViewById(R.id.id_modify_birthday_lunar_text)).getText().toString());

		birthday.findViewById(R.id.id_modify_birthday_confirm).performClick();
		assertEquals(172, shadowOf(birthday).getResultCode());
		Intent result = shadowOf(birthday).getResultIntent();
		// The date is built from the ids of the chosen year, month and day, not from their names.
		assertEquals("1990-1-1", result.getStringExtra("birthdate"));
		assertEquals("S2603", result.getStringExtra("birthdatetype"));
	}
}
