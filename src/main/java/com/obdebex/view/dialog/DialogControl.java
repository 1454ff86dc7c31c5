/*
 * Contract for hosts that show a wait dialog, with optional text, and hide it.
 */
package com.obdebex.view.dialog;

public interface DialogControl {

	public WaitDialog showWaitDialog();

	public WaitDialog showWaitDialog(int resid);

	public WaitDialog showWaitDialog(String text);

	public void hideWaitDialog();

}
