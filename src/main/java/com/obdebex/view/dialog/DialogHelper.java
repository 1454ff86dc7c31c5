/*
 * Static factories that build a WaitDialog with the dialog_waiting style and a message given as a
 * string resource or as text. None of them shows the dialog.
 */
package com.obdebex.view.dialog;

import android.content.Context;

import com.obdebex.R;

public class DialogHelper {

    public static WaitDialog getWaitDialog(Context context,int resid) {
        WaitDialog dialog = null;
        // Any exception thrown while building the dialog or setting the message is printed and
        // swallowed. Callers can therefore receive null and must check before use.
        try{
            dialog = new WaitDialog(context,
                    R.style.dialog_waiting);
            dialog.setMessage(resid);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static WaitDialog getWaitDialog(Context context,String text) {
        WaitDialog dialog = null;
        try{
            dialog = new WaitDialog(context,
                    R.style.dialog_waiting);
            dialog.setMessage(text);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Same as the text variant, but setCancelable(true) also lets the back key dismiss the dialog.
     */
    public static WaitDialog getCancelableWaitDialog(Context context,String text) {
        WaitDialog dialog = null;
        try{
            dialog = new WaitDialog(context,
                    R.style.dialog_waiting);
            dialog.setMessage(text);
            dialog.setCancelable(true);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

}
