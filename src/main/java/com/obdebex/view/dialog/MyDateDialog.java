/*
 * Date picker dialog whose only change is an empty onStop override.
 */
package com.obdebex.view.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

public class MyDateDialog extends DatePickerDialog {

    public MyDateDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
                        int dayOfMonth) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);
    }

    /**
     * The empty body does not call super, so none of DatePickerDialog's own stop handling runs.
     */
    @Override
    protected void onStop() {
    }
}
