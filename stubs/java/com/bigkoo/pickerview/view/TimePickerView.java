/*
 * Replacement for the Android-PickerView library (TimePickerView): a dialog with a DatePicker,
 * 取消 and 确定; 确定 reports the chosen date (at 00:00) to the OnTimeSelectListener, with the
 * DatePicker as the view.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
	private final AlertDialog dialog;

	public TimePickerView(Context context, Calendar date, final OnTimeSelectListener listener) {
		final DatePicker picker = new DatePicker(context);
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog = new AlertDialog.Builder(context)
				.setView(picker)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						picker.clearFocus();
						Calendar chosen = Calendar.getInstance();
						chosen.clear();
						chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
						if (listener != null) {
							listener.onTimeSelect(chosen.getTime(), picker);
						}
					}
				})
				.create();
	}

	public void show() {
		dialog.show();
	}
}
