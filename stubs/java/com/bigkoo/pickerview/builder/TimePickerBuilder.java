/* Replacement for the Android-PickerView library (TimePickerBuilder): sets up a TimePickerView (the date it opens at, the listener). */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
	private final Context context;
	private final OnTimeSelectListener listener;
	private Calendar date;

	public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** 打开时选中的日期，不设则为今天 */
	public TimePickerBuilder setDate(Calendar date) {
		this.date = date;
		return this;
	}

	public TimePickerView build() {
		return new TimePickerView(context, date == null ? Calendar.getInstance() : date, listener);
	}
}
