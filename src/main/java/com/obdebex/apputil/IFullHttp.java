/*
 * Extends IHttp with callbacks taking a total count and an exception.
 */
package com.obdebex.apputil;

public interface IFullHttp extends IHttp{
	public void OnPostProcess(int total);
	public void OnException(Exception ex);
}
